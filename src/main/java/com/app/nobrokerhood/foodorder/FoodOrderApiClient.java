/*
 * Sends a chef's decision on a food order to the server as a GET request to the editOrder
 * endpoint, carrying the order id and a target state. Each method builds the URL, wraps an
 * optional OrderCallback in a ResponseCallback that logs every outcome, and hands an Origin header
 * to ApiRequest.execute.
 */
package com.app.nobrokerhood.foodorder;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.models.FoodOrderAcceptResponse;
import com.app.nobrokerhood.models.FoodOrderRejectResponse;
import com.app.nobrokerhood.utilities.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class FoodOrderApiClient {

    /**
     * Callers get the parsed response on success; onError carries no details, because the
     * VolleyError is only logged here.
     */
    public interface OrderCallback<T> {
        void onSuccess(T o);

        void onError();
    }

    /**
     * Marks the order as Accepted; the origin travels only as the Origin request header.
     */
    public void acceptOrder(String id, String origin, final OrderCallback<FoodOrderAcceptResponse> listener) {
        Uri.Builder builder = Uri.parse(com.app.nobrokerhood.utilities.ApiUrls.baseUrl + "craving/api/order/android/chef/editOrder").buildUpon();
        builder.appendQueryParameter("orderId", id);
        builder.appendQueryParameter("state", "Accepted");
        com.app.nobrokerhood.callbacks.ResponseCallback<FoodOrderAcceptResponse> callback = new com.app.nobrokerhood.callbacks.ResponseCallback<FoodOrderAcceptResponse>() {
            @Override
            public void onSuccess(FoodOrderAcceptResponse response) {
                Log.d("FoodOrderApiClient", "onSuccess: " + response.toString());
                // listener may be null: FoodOrderApprovalActivity and
                // FoodOrderNotificationReceiver both pass null, so for them only the log line
                // runs.
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("FoodOrderApiClient", "onError: " + error.getMessage());
                if (listener != null) {
                    listener.onError();
                }
            }
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("Origin", origin);
        ApiRequest<FoodOrderAcceptResponse> request = new ApiRequest<>(builder.build().toString(), null, Request.Method.GET, callback, FoodOrderAcceptResponse.class);
        request.execute(headers);
    }

    /**
     * Same flow as acceptOrder, but it requests the Declined state.
     */
    public void rejectOrder(String id, String origin, final OrderCallback<FoodOrderRejectResponse> listener) {
        Uri.Builder builder = Uri.parse(com.app.nobrokerhood.utilities.ApiUrls.baseUrl + "craving/api/order/android/chef/editOrder").buildUpon();
        builder.appendQueryParameter("orderId", id);
        builder.appendQueryParameter("state", "Declined");
        // Unlike acceptOrder, the origin is also appended as a query parameter, on top of the
        // Origin header added below.
        builder.appendQueryParameter("Origin", origin);
        com.app.nobrokerhood.callbacks.ResponseCallback<FoodOrderRejectResponse> callback = new com.app.nobrokerhood.callbacks.ResponseCallback<FoodOrderRejectResponse>() {
            @Override
            public void onSuccess(FoodOrderRejectResponse response) {
                Log.d("FoodOrderApiClient", "onSuccess: " + response.toString());
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("FoodOrderApiClient", "onError: " + error.getMessage());
                if (listener != null) {
                    listener.onError();
                }
            }
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("Origin", origin);
        ApiRequest<FoodOrderRejectResponse> request = new ApiRequest<>(builder.build().toString(), null, Request.Method.GET, callback, FoodOrderRejectResponse.class);
        request.execute(headers);
    }
}
