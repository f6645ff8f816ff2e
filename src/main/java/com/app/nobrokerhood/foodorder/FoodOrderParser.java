package com.app.nobrokerhood.foodorder;

import com.app.nobrokerhood.models.FoodOrder;

import d.b.c.f_2;

import org.json.JSONObject;

public class FoodOrderParser {
    /**
     * Every section is read as a JSON string and converted separately. If any section is missing
     * or malformed, the whole result is null, never a partly filled order.
     */
    public static FoodOrder parse(JSONObject jsonObject) {
        f_2 gson = new f_2();
        FoodOrder order = null;
        try {
            FoodOrder.DishInfo dishInfo = gson.j(jsonObject.getString("dishInfo"), FoodOrder.DishInfo.class);
            FoodOrder.OrderInfo orderInfo = gson.j(jsonObject.getString("orderInfo"), FoodOrder.OrderInfo.class);
            FoodOrder.CustomerInfo customerInfo = gson.j(jsonObject.getString("customerInfo"), FoodOrder.CustomerInfo.class);
            FoodOrder.Header header = gson.j(jsonObject.getString("header"), FoodOrder.Header.class);
            FoodOrder.Body body = gson.j(jsonObject.getString("body"), FoodOrder.Body.class);
            order = new FoodOrder();
            order.setDishInfo(dishInfo);
            order.setOrderInfo(orderInfo);
            order.setCustomerInfo(customerInfo);
            order.setHeader(header);
            order.setBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }
}
