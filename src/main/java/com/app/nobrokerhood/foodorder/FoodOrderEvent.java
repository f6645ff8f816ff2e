/*
 * Message posted over EventBus that identifies a handled order by its notification id, the hash of
 * the body id, for FoodOrderApprovalActivity.
 */
package com.app.nobrokerhood.foodorder;

import com.app.nobrokerhood.models.FoodOrder;

public class FoodOrderEvent {
    private int notificationId;
    private FoodOrder order;

    public FoodOrderEvent(int notificationId, FoodOrder order) {
        this.notificationId = notificationId;
        this.order = order;
    }

    public FoodOrder getOrder() {
        return order;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
