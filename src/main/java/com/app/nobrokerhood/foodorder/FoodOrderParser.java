/*
 * Builds a FoodOrder from a notification payload. Each of the five sections, dishInfo, orderInfo,
 * customerInfo, header and body, is read as JSON text and mapped by Gson onto its nested FoodOrder
 * class.
 */
package com.app.nobrokerhood.foodorder;

import com.app.nobrokerhood.models.FoodOrder;

import com.google.gson.Gson;

import org.json.JSONObject;

public class FoodOrderParser {
    public static FoodOrder parse(JSONObject jsonObject) {
        Gson gson = new Gson();
        FoodOrder order = null;
        try {
            FoodOrder.DishInfo dishInfo = gson.fromJson(jsonObject.getString("dishInfo"), FoodOrder.DishInfo.class);
            FoodOrder.OrderInfo orderInfo = gson.fromJson(jsonObject.getString("orderInfo"), FoodOrder.OrderInfo.class);
            FoodOrder.CustomerInfo customerInfo = gson.fromJson(jsonObject.getString("customerInfo"), FoodOrder.CustomerInfo.class);
            FoodOrder.Header header = gson.fromJson(jsonObject.getString("header"), FoodOrder.Header.class);
            FoodOrder.Body body = gson.fromJson(jsonObject.getString("body"), FoodOrder.Body.class);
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
