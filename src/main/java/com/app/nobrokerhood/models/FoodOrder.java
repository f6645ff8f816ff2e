/*
 * Groups one food order into five Serializable parts: an id body, customer details, dish details,
 * a header with auth and origin strings, and pickup time with quantity. Each part is a bean with a
 * no-argument constructor and getters and setters, so the object can be filled field by field and
 * serialized as a whole. Identity rests on the body alone: two orders are equal when their bodies
 * carry equal ids, whatever the other parts hold.
 */
package com.app.nobrokerhood.models;

import java.io.Serializable;
import java.util.Objects;

public class FoodOrder implements Serializable {

    private Body body;
    private CustomerInfo customerInfo;
    private DishInfo dishInfo;
    private Header header;
    private OrderInfo orderInfo;

    public FoodOrder() {
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    public DishInfo getDishInfo() {
        return dishInfo;
    }

    public void setDishInfo(DishInfo dishInfo) {
        this.dishInfo = dishInfo;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Compares only body, so orders that differ in customer, dish or quantity still count as equal
     * when their body ids match; body.equals is called directly, so this order's body must be set
     * before comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FoodOrder order = (FoodOrder) o;
        return body.equals(order.body);
    }

    /**
     * Hashes body alone, which keeps it consistent with equals; Objects.hash gives a fixed value
     * when body is null.
     */
    @Override
    public int hashCode() {
        return Objects.hash(body);
    }

    /**
     * Carries the order id that decides equality for the enclosing order.
     */
    public static class Body implements Serializable {
        private String id;

        public Body() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Two bodies are equal when their id strings match exactly, case included; this body's id
         * must be non-null because equals is called on it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Body body = (Body) o;
            return id.equals(body.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }
    }

    public static class CustomerInfo implements Serializable {
        private String apartment;
        private String name;
        private String phone;

        public CustomerInfo() {
        }

        public String getApartment() {
            return apartment;
        }

        public void setApartment(String apartment) {
            this.apartment = apartment;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Price is kept as a string and picture as an array of strings; the array is stored and
     * returned as the same reference, so changes made through the getter show in the model.
     */
    public static class DishInfo implements Serializable {
        private String description;
        private String dine;
        private boolean isVeg;
        private String name;
        private String orderType;
        private String[] picture;
        private String price;

        public DishInfo() {
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDine() {
            return dine;
        }

        public void setDine(String dine) {
            this.dine = dine;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String[] getPicture() {
            return picture;
        }

        public void setPicture(String[] picture) {
            this.picture = picture;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public boolean isVeg() {
            return isVeg;
        }

        public void setVeg(boolean veg) {
            isVeg = veg;
        }
    }

    /**
     * The field is named Origin with a capital letter, while its accessors are getOrigin and
     * setOrigin.
     */
    public static class Header implements Serializable {
        private String auth;
        private String Origin;

        public Header() {
        }

        public String getAuth() {
            return auth;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public String getOrigin() {
            return Origin;
        }

        public void setOrigin(String origin) {
            Origin = origin;
        }
    }

    /**
     * Pickup time is kept as an unparsed string alongside the quantity.
     */
    public static class OrderInfo implements Serializable {
        private String pickUpTime;
        /**
         * Plain int with no bounds check; 0 until set.
         */
        private int quantity;

        public OrderInfo() {
        }

        public String getPickUpTime() {
            return pickUpTime;
        }

        public void setPickUpTime(String pickUpTime) {
            this.pickUpTime = pickUpTime;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
