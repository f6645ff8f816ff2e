/*
 * Turns raw NetworkResults from the geofence API into FetchResponse and HitResponse objects. A
 * response counts as successful only with status 200 and a JSON body whose "result" is "OK". A
 * null result, any other status or a parse error yields an unsuccessful response rather than an
 * exception. Fetch responses also parse each "fencesInfo" entry into a Geofence and skip entries
 * that fail.
 */
package com.moengage.geofence.internal.repository;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.CoreUtils;
import com.moengage.core.Logger;
import com.moengage.core.rest.NetworkResult;
import com.moengage.geofence.internal.model.FetchResponse;
import com.moengage.geofence.internal.model.Geofence;
import com.moengage.geofence.internal.model.HitResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * Unknown strings throw here; parseCampaign catches that, so such a campaign is dropped from
     * the fetch result.
     */
    private int parseTransitionType(String type) {
        switch (type) {
            case "enter":
                return 1;
            case "exit":
                return 2;
            case "dwell":
                return 4;
            default:
                throw new IllegalArgumentException("Not a valid transition type");
        }
    }

    /**
     * The required keys are transitionType, lat, lng, distance and geoId; a missing one throws
     * while the constructor arguments are evaluated, so geofence stays null. Missing expiry and
     * ldelay default to -1, and missing responsiveness_time defaults to 0. The last argument joins
     * geoId and cid with ':', e.g. g7 and c1 give g7:c1.
     */
    Geofence parseCampaign(JSONObject campaign) {
        Geofence geofence = null;
        try {
            geofence = new Geofence(
                    parseTransitionType(campaign.getString("transitionType")),
                    new GeoLocation(campaign.getDouble("lat"), campaign.getDouble("lng")),
                    (float) campaign.getDouble("distance"),
                    campaign.optInt("expiry", -1), campaign.optInt("ldelay", -1),
                    campaign.optInt("responsiveness_time"), campaign.getString("geoId"),
                    campaign.optString("cid"),
                    campaign.getString("geoId") + ":" + campaign.optString("cid"));
            // dwell fences are dropped when the loitering delay is missing
            if (geofence.transitionType == 4 && geofence.loiteringDelay == -1) {
                return null;
            }
        } catch (Exception e) {
            Logger.error("ResponseParser campaignFromJson() : ", e);
        }
        return geofence;
    }

    /**
     * A missing "result" key throws JSONException, which both callers catch and map to failure.
     */
    boolean isResultOk(String responseBody) throws JSONException {
        if (CoreUtils.isEmpty(responseBody))
            return false;
        JSONObject responseJson = new JSONObject(responseBody);
        return "OK".equals(responseJson.getString("result"));
    }

    FetchResponse parseFetchResponse( NetworkResult result) {
        try {
            if(result==null)
                return new FetchResponse(false);

            if(result.statusCode != 200)
                return new FetchResponse(false);

            if (!isResultOk(result.body))
                return new FetchResponse(false);

            // The body is parsed a second time here, since isResultOk does not return its parsed
            // object; a missing "fencesInfo" array throws and ends in failure.
            JSONObject responseJson = new JSONObject(result.body);

            JSONArray campaignList = responseJson.getJSONArray("fencesInfo");
            // An empty list is still a success, so callers can tell "no fences" apart from a
            // failed call.
            if (campaignList.length() == 0) {
                return new FetchResponse(true, new ArrayList<Geofence>());
            }

            List<Geofence> fenceList = new ArrayList<>();
            for (int i = 0; i < campaignList.length(); i++) {
                JSONObject campaignJson = campaignList.getJSONObject(i);
                Geofence campaign = parseCampaign(campaignJson);
                if (campaign != null)
                    fenceList.add(campaign);
            }
            // Success is reported even when parseCampaign skipped some or all of the entries.
            return new FetchResponse(true, fenceList);
        } catch (Exception e) {
            Logger.error("ResponseParser parseFetchResponse() : ", e);
            return new FetchResponse(false);
        }
    }

    HitResponse parseHitResponse(NetworkResult result) {
        try {

            if(result==null)
                return new HitResponse(false);

            if(result.statusCode != 200)
                return new HitResponse(false);

            return new HitResponse(isResultOk(result.body));

        } catch (Exception e) {
            Logger.error("ResponseParser parseHitResponse() : ", e);
        }
        // Reached only when an exception was caught above.
        return new HitResponse(false);
    }
}
