// Stand-in for the servers that the SDK code copied into the tree calls (MoEngage's geofence, inbox
// and in-app endpoints, Paytm's Assist enable endpoint), served by the backend stand-in on this machine.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubs.backend.Store.array;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "geofences" (geoId, cid, lat, lng, distance, transitionType enter|exit|dwell, expiry, ldelay),
 * "geofence_hits" (the query_params of each hit reported), "inbox_messages" (pushId, createdAt in ms,
 * data: the push payload), "inapp_campaigns" (campaignId, campaignName, templateType, expiry in ms,
 * screenName, contexts, persistent, maxCount, minimumDelay, ignoreGlobalDelay, message, actions: [{type
 * NAVIGATE, navigationType, url} or {type DISMISS}]; none in the seed) and "assist_merchants" (mid).
 * The SDK requests carry their parameters as a JSON body {"query_params": {...}}.
 */
public final class SdkEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.post("v1/geoFences", this::geofences);
        r.post("v1/geoFenceHit", rq -> {
            rq.store.insert("geofence_hits", query(rq).deepCopy());
            return rec("result", "OK");
        });
        r.post("v1/getAndroidInboxMessages", this::inbox);
        r.post("v3/campaigns/inapp/live", rq -> rec("campaigns", array(rq.store.table("inapp_campaigns"))));
        r.post("merchant-settlement-service/paytmAssist/enable", rq -> {
            rq.store.insert("assist_merchants", rec("mid", str(rq.json.getAsJsonObject(), "mid")));
            return rec("status", "SUCCESS");
        });
    }

    private static JsonObject query(Router.Request rq) {
        return rq.json.getAsJsonObject().getAsJsonObject("query_params");
    }

    /** The fences whose centre lies within 50 km of the location sent. */
    private Object geofences(Router.Request rq) {
        JsonObject q = query(rq);
        double lat = Math.toRadians(q.get("lat").getAsDouble()), lng = Math.toRadians(q.get("lng").getAsDouble());
        JsonArray fences = new JsonArray();
        for (JsonObject f : rq.store.table("geofences")) {
            double fLat = Math.toRadians(f.get("lat").getAsDouble()), fLng = Math.toRadians(f.get("lng").getAsDouble());
            double km = 6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(fLat)
                    + Math.cos(lat) * Math.cos(fLat) * Math.cos(lng - fLng)));
            if (km <= 50) fences.add(f);
        }
        return rec("result", "OK", "fencesInfo", fences);
    }

    /** The push id's messages created after last_updated; on_app_open is handed back. */
    private Object inbox(Router.Request rq) {
        JsonObject q = query(rq);
        long since = Long.parseLong(str(q, "last_updated"));
        JsonArray messages = new JsonArray();
        for (JsonObject m : rq.store.where("inbox_messages", "pushId", str(q, "push_id"))) {
            if (m.get("createdAt").getAsLong() > since) messages.add(rec("data", m.get("data")));
        }
        return rec("on_app_open", q.get("on_app_open"), "messagesInfo", messages);
    }
}
