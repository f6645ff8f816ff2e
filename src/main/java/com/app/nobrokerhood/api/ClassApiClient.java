/*
 * Wraps four class-related HTTP calls: listing bookings, listing classes, subscribing and
 * unsubscribing. Each public method builds a ResponseCallback adapter that logs and forwards to
 * the caller's ClassCallback, puts its arguments into a string map, builds a URL with
 * AppUtils.buildUrl and executes an ApiRequest at once. The GET calls pass the same map to both
 * the URL builder and the request. The POST calls build the URL from an empty map and hand the
 * fields only to the request. No state is kept between calls, so one instance can serve any number
 * of requests.
 */
package com.app.nobrokerhood.api;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ClassBookingListingResponse;
import com.app.nobrokerhood.models.ClassListingResponse;
import com.app.nobrokerhood.models.ClassSubscribeResponse;
import com.app.nobrokerhood.models.ClassUnSubscribeResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;

public class ClassApiClient {

    /**
     * Result contract for callers. onFailure carries no error detail, because the adapter in each
     * method only logs the VolleyError message before calling it.
     */
    public interface ClassCallback<T> {
        void onSuccess(T response);

        void onFailure();
    }

    /**
     * Fetches the bookings for one person, society and apartment with a GET. The three ids go into
     * both the URL builder and the request params.
     */
    public void getClassBookings(String personId, String societyId, String apartmentId, ClassCallback<ClassBookingListingResponse> callback) {
        // Adapter from the request layer's ResponseCallback to ClassCallback. A VolleyError is
        // reduced to a debug log line and a bare onFailure call.
        ResponseCallback<ClassBookingListingResponse> listener = new ResponseCallback<ClassBookingListingResponse>() {
            @Override
            public void onSuccess(ClassBookingListingResponse response) {
                Logger.debug("FacilityApiClient", "onSuccess: ");
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("FacilityApiClient", "onError: " + error.getMessage());
                callback.onFailure();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("personId", personId);
        params.put("societyId", societyId);
        params.put("apartmentId", apartmentId);
        String url = AppUtils.buildUrl(ApiUrls.CLASS_BOOKINGS_URL, params);

        new ApiRequest<ClassBookingListingResponse>(url, params, Request.Method.GET, listener, ClassBookingListingResponse.class)
                .execute();
    }

    /**
     * Fetches the class listing by GET. Unlike getClassBookings, type is not put in the map; it is
     * passed to buildUrl as a separate argument, while personId and apartmentId travel as params.
     */
    public void getClasses(String type, String personId, String apartmentId, ClassCallback<ClassListingResponse> callback) {
        ResponseCallback<ClassListingResponse> listener = new ResponseCallback<ClassListingResponse>() {
            @Override
            public void onSuccess(ClassListingResponse response) {
                Logger.debug("FacilityApiClient", "onSuccess: ");
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("FacilityApiClient", "onError: " + error.getMessage());
                callback.onFailure();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("personId", personId);
        params.put("apartmentId", apartmentId);
        String url = AppUtils.buildUrl(ApiUrls.CLASSES_URL, params, type);

        new ApiRequest<ClassListingResponse>(url, params, Request.Method.GET, listener, ClassListingResponse.class)
                .execute();
    }

    /**
     * Subscribes a person to a class by POST. personId, classId and apartmentId go only into the
     * request params.
     */
    public void subscribeClass(String personId, String classId, String apartmentId, ClassCallback<ClassSubscribeResponse> callback) {
        ResponseCallback<ClassSubscribeResponse> listener = new ResponseCallback<ClassSubscribeResponse>() {
            @Override
            public void onSuccess(ClassSubscribeResponse response) {
                Logger.debug("FacilityApiClient", "onSuccess: ");
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("FacilityApiClient", "onError: " + error.getMessage());
                callback.onFailure();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("personId", personId);
        params.put("classId", classId);
        params.put("apartmentId", apartmentId);

        // A fresh empty map is given to the URL builder so the three ids are not also added to the
        // URL. They reach the server only through the params argument of ApiRequest.
        String url = AppUtils.buildUrl(ApiUrls.SUBSCRIBE_CLASS_URL, new HashMap<>());

        new ApiRequest<ClassSubscribeResponse>(url, params, Request.Method.POST, listener, ClassSubscribeResponse.class)
                .execute();
    }


    /**
     * Mirror of subscribeClass with the unsubscribe endpoint and response type. It uses the same
     * three fields, the same POST shape and the same empty map for the URL.
     */
    public void unsubscribeClass(String personId, String classId, String apartmentId, ClassCallback<ClassUnSubscribeResponse> callback) {
        ResponseCallback<ClassUnSubscribeResponse> listener = new ResponseCallback<ClassUnSubscribeResponse>() {
            @Override
            public void onSuccess(ClassUnSubscribeResponse response) {
                Logger.debug("FacilityApiClient", "onSuccess: ");
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("FacilityApiClient", "onError: " + error.getMessage());
                callback.onFailure();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("personId", personId);
        params.put("classId", classId);
        params.put("apartmentId", apartmentId);

        String url = AppUtils.buildUrl(ApiUrls.UNSUBSCRIBE_CLASS_URL, new HashMap<>());

        new ApiRequest<ClassUnSubscribeResponse>(url, params, Request.Method.POST, listener, ClassUnSubscribeResponse.class)
                .execute();
    }
}
