/*
 * Issues the facility booking HTTP calls: the facility listing, time slots for a date, creating,
 * cancelling and reading a booking, and a person's own bookings. Each method pairs a
 * ResponseCallback adapter, which logs and forwards to the caller's FacilityCallback, with an
 * ApiRequest that is executed immediately. Path ids such as societyId, facilityId and bookingId
 * are handed to AppUtils.buildUrl as an extra argument, and query fields go in the params map.
 * POST fields go only to the request, while the URL is built from an empty map. getBookingDetails
 * alone formats its URL with String.format, and the class keeps no state.
 */
package com.app.nobrokerhood.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.CancelFacilityBookingResponse;
import com.app.nobrokerhood.models.FacilityBookingResponse;
import com.app.nobrokerhood.models.FacilityListingResponse;
import com.app.nobrokerhood.models.FacilityTimeSlotsResponse;
import com.app.nobrokerhood.models.MyFacilityBookingResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;

public class FacilityApiClient {

    /**
     * Result contract for callers. onFailure has no argument, so a transport error is visible only
     * in the debug log written by each adapter.
     */
    public interface FacilityCallback<T> {
        void onSuccess(T response);

        void onFailure();
    }

    /**
     * Lists the facilities of a society by GET. The params map stays empty, and societyId reaches
     * the URL only as buildUrl's extra argument.
     */
    public void getFacilities(String societyId, FacilityCallback<FacilityListingResponse> callback) {
        ResponseCallback<FacilityListingResponse> listener = new ResponseCallback<FacilityListingResponse>() {
            @Override
            public void onSuccess(FacilityListingResponse response) {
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
        String url = AppUtils.buildUrl(ApiUrls.FACILITIES_URL, params, societyId);

        new ApiRequest<FacilityListingResponse>(url, params, Request.Method.GET, listener, FacilityListingResponse.class)
                .execute();
    }

    /**
     * Gets the slots of one facility for one date: date is a param, and facilityId goes to
     * buildUrl as the extra argument. The date string is passed through unchanged, so its format
     * is whatever the caller supplies.
     */
    public void getTimeSlots(String facilityId,String date, FacilityCallback<FacilityTimeSlotsResponse> callback) {
        ResponseCallback<FacilityTimeSlotsResponse> listener = new ResponseCallback<FacilityTimeSlotsResponse>() {
            @Override
            public void onSuccess(FacilityTimeSlotsResponse response) {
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
        params.put("date",date);
        String url = AppUtils.buildUrl(ApiUrls.TIME_SLOTS_URL, params, facilityId);

        new ApiRequest<FacilityTimeSlotsResponse>(url, params, Request.Method.GET, listener, FacilityTimeSlotsResponse.class)
                .execute();
    }

    /**
     * Creates a booking by POST with up to ten fields. Every field except amount is always put
     * into the map, even when its value is null.
     */
    public void bookFacility(String bookedEntityId, String personId, String entityType,
                             String fromTime, String toTime,String date,
                             String societyId, String apartmentId, String unit,
                             String amount,FacilityCallback<FacilityBookingResponse> callback
                            ) {
        ResponseCallback<FacilityBookingResponse> listener = new ResponseCallback<FacilityBookingResponse>() {
            @Override
            public void onSuccess(FacilityBookingResponse response) {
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
        params.put("bookedEntityId", bookedEntityId);
        params.put("personId", personId);
        params.put("entityType", entityType);
        params.put("fromTime", fromTime);
        params.put("toTime", toTime);
        params.put("date", date);
        params.put("societyId", societyId);
        params.put("apartmentId", apartmentId);
        params.put("unit", unit);
        // TextUtils.isEmpty is true for both null and an empty string, and in either case the
        // amount key is left out. For example, amount "" sends nine fields, while amount "500"
        // sends ten.
        if(!TextUtils.isEmpty(amount)){
            params.put("amount", amount);
        }

        // The empty map keeps the booking fields out of the URL; they travel through the params
        // argument below.
        String url = AppUtils.buildUrl(ApiUrls.BOOK_FACILITY_URL,new HashMap<>());

        new ApiRequest<FacilityBookingResponse>(url, params, Request.Method.POST, listener, FacilityBookingResponse.class)
                .execute();
    }


    /**
     * Cancels one booking by POST. bookingId goes to buildUrl as the extra argument, and the
     * request's params map is empty, so no other fields are sent.
     */
    public void cancelBooking(String bookingId, FacilityCallback<CancelFacilityBookingResponse> callback) {
        ResponseCallback<CancelFacilityBookingResponse> listener = new ResponseCallback<CancelFacilityBookingResponse>() {
            @Override
            public void onSuccess(CancelFacilityBookingResponse response) {
                Logger.debug("FacilityApiClient", "onSuccess: ");
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("FacilityApiClient", "onError: " + error.getMessage());
                callback.onFailure();
            }
        };

        // This empty map is what ApiRequest receives, and the URL is built from a separate empty
        // map.
        HashMap<String, String> params = new HashMap<>();
        String url = AppUtils.buildUrl(ApiUrls.CANCEL_BOOKING_URL, new HashMap<>(), bookingId);

        new ApiRequest<CancelFacilityBookingResponse>(url, params, Request.Method.POST, listener, CancelFacilityBookingResponse.class)
                .execute();
    }

    /**
     * Lists a person's bookings by GET. personId, type and societyId go into both the URL builder
     * and the request params, as in the other GET calls that carry query fields.
     */
    public void getMyBookings(String personId, String type, String societyId, FacilityCallback<MyFacilityBookingResponse> callback) {
        ResponseCallback<MyFacilityBookingResponse> listener = new ResponseCallback<MyFacilityBookingResponse>() {
            @Override
            public void onSuccess(MyFacilityBookingResponse response) {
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
        params.put("type", type);
        params.put("societyId", societyId);

        String url = AppUtils.buildUrl(ApiUrls.MY_BOOKINGS_URL, params);

        new ApiRequest<MyFacilityBookingResponse>(url, params, Request.Method.GET, listener, MyFacilityBookingResponse.class)
                .execute();
    }


    /**
     * Reads one booking by GET. It returns the same FacilityBookingResponse type that bookFacility
     * yields, so a caller can handle both with one code path.
     */
    public void getBookingDetails(String bookingId, FacilityCallback<FacilityBookingResponse> callback) {
        ResponseCallback<FacilityBookingResponse> listener = new ResponseCallback<FacilityBookingResponse>() {
            @Override
            public void onSuccess(FacilityBookingResponse response) {
                Logger.debug("FacilityApiClient", "onSuccess: ");
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("FacilityApiClient", "onError: " + error.getMessage());
                callback.onFailure();
            }
        };

        // String.format substitutes bookingId into BOOKING_DETAILS_URL directly instead of going
        // through AppUtils.buildUrl, and the request gets an empty params map.
        String url = String.format(ApiUrls.BOOKING_DETAILS_URL, bookingId);

        new ApiRequest<FacilityBookingResponse>(url, new HashMap<>(), Request.Method.GET, listener, FacilityBookingResponse.class)
                .execute();
    }
}
