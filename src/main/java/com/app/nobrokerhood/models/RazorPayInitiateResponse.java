/*
 * Reply to a payment-order request. It has a message, an int sts and a data holder that pairs a
 * RazorPayOrder with ExtraFields. The outer class and data holder expose only getters, so their
 * values come from whatever fills the private fields. RazorPayOrder and ExtraFields implement
 * Serializable; the outer class and the data holder do not.
 */
package com.app.nobrokerhood.models;

import java.io.Serializable;

public class RazorPayInitiateResponse {

    private RazorPayInitiateResponseData data;
    private String msg;
    private int sts;

    public RazorPayInitiateResponseData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getSts() {
        return sts;
    }

    /**
     * Groups the order and its extra fields; either getter returns null if that part was absent.
     */
    public static class RazorPayInitiateResponseData {

        private ExtraFields extraFields;
        private RazorPayOrder razorPayOrder;

        public ExtraFields getExtraFields() {
            return extraFields;
        }

        public RazorPayOrder getRazorPayOrder() {
            return razorPayOrder;
        }
    }

    /**
     * Every order field, including amount, is kept as a String, so callers convert amount
     * themselves before doing any arithmetic.
     */
    public static class RazorPayOrder implements Serializable{

        private String amount;
        private String currency;
        private String id;
        private String paymentKeyId;
        private String status;

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getId() {
            return id;
        }

        public String getPaymentKeyId() {
            return paymentKeyId;
        }

        public String getStatus() {
            return status;
        }
    }

    public static class ExtraFields implements Serializable{
        private String imageUrl;
        private String name;
        private String webViewUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        /**
         * The accessor pair is spelled getwebViewUrl and setwebViewUrl with a lowercase w; callers
         * must use these exact names.
         */
        public String getwebViewUrl() {
            return webViewUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setwebViewUrl(String webViewUrl) {
            this.webViewUrl = webViewUrl;
        }
    }
}
