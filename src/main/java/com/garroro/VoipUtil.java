/*
 * Static helpers: cellular-call detection through the audio mode, and a fire-and-forget JSON POST
 * of audio feedback to the p2p webhook using Volley.
 */
package com.garroro;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Keep;

import com.app.nobrokerhood.models.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.Logger;
import com.google.gson.Gson;
import com.garroro.models.AudioFeedback;

import java.util.HashMap;
import java.util.Map;

@Keep
public class VoipUtil {
    private static final String TAG = "VoipUtil";

    /**
     * Returns true only for MODE_IN_CALL; a VoIP call in MODE_IN_COMMUNICATION returns false.
     */
    public static boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = manager.getMode();
        if (mode == AudioManager.MODE_IN_CALL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serialises the feedback with Gson and posts it. The response and errors are only logged,
     * nothing is retried, and each call creates a new request queue.
     */
    public static void writeFeedbackToApi(AudioFeedback audioFeedback) {
        final String jsonStr = new Gson().toJson(audioFeedback);

        StringRequest jsonObjectRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.BASE_URL + "api/v1/webhook/p2p", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error(TAG, "response : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "error : " + error);
                error.printStackTrace();
            }
        }) {

            @Override
            public byte[] getBody() {
                // String.getBytes() uses the platform default charset.
                return jsonStr.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the fixed value "p2p" in the x-auth-header header.
                params.put("x-auth-header", "p2p");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        Volley.newRequestQueue(DoorAppController.getInstance()).add(jsonObjectRequest);
    }


    public interface VoipConstants {
        String PREF_VOIP_CONFIGURATION = "prefVoipConfiguration";
    }
}
