// Stand-in for the app's backend server: push delivery receipts, push-token registration and the food-order service's
// accept/reject of an order.
package stubs.backend;

import com.google.gson.JsonObject;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "notificationStatus" (id, status, userId), "pushTokens" (deviceId, messagingId, enable, userId) and
 * "foodOrders" (id, state, origin); an order can be accepted or declined only while it is "Placed".
 */
public final class PushEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.post("api/v1/secured/notification-status", rq -> {
            rq.store.insert("notificationStatus", rec("id", rq.require("id"), "status", rq.require("status"), "userId", rq.userId));
            return ok("", null);
        });
        r.post("api/v1/secured/push-token", this::pushToken);
        r.get("craving/api/order/android/chef/editOrder", this::editOrder);
    }

    private JsonObject pushToken(Router.Request rq) {
        String device = rq.param("deviceId") != null ? rq.param("deviceId") : rq.require("device_id");
        String token = rq.param("messagingId") != null ? rq.param("messagingId") : rq.param("messaging_id");
        JsonObject row = rq.store.first("pushTokens", "deviceId", device);
        if (row == null) row = rq.store.insert("pushTokens", rec("deviceId", device));
        row.addProperty("messagingId", token);
        row.addProperty("enable", Boolean.parseBoolean(rq.require("enable")));
        row.addProperty("userId", rq.userId);
        return ok("", null);
    }

    private JsonObject editOrder(Router.Request rq) {
        JsonObject order = rq.store.byId("foodOrders", rq.require("orderId"));
        if (order == null) return fail("Order not found");
        String state = rq.require("state");
        if (!"Accepted".equals(state) && !"Declined".equals(state)) return fail("Unknown state " + state);
        if (!"Placed".equals(str(order, "state"))) return fail("Order already " + str(order, "state"));
        order.addProperty("state", state);
        order.addProperty("origin", rq.headers.get("origin") != null ? rq.headers.get("origin") : rq.param("Origin"));
        return ok("Order " + state, null);
    }
}
