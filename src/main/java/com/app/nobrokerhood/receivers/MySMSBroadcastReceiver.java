/*
 * Starts Google Play services' SMS Retriever and handles its SMS_RETRIEVED broadcast, pulling a
 * six-digit code out of the delivered text. Callers first call one of the static start methods
 * with an Activity and assign the static otpHandler. When onReceive gets a successful retrieval,
 * it sends that handler a Message whose data Bundle holds the full text under "message" and the
 * code under "otp". Status is logged on success and on timeout.
 */
package com.app.nobrokerhood.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = MySMSBroadcastReceiver.class.getName();
    public static Handler otpHandler = null;

    /**
     * Same as the listener variant, but only the class's own logging listeners are attached.
     */
    public static void startSmsRetriever(Activity activity) {
        startSmsRetrieverWithListeners(activity, null, null);
    }

    /**
     * The class's logging listeners are added before the caller's, so both run for the same task
     * outcome. Either caller listener may be null and is then skipped. The Void result carries no
     * data; the SMS itself arrives later through onReceive.
     */
    public static void startSmsRetrieverWithListeners(Activity activity,
                                                      OnSuccessListener<Void> successListener, OnFailureListener failureListener) {
        try {
            // Exceptions thrown while getting the client or starting retrieval are caught below
            // and logged, so callers get no exception and no failure callback in that case.
            Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.error(TAG, "Success");
                }
            });
            if (successListener != null)
                task.addOnSuccessListener(successListener);

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.error(TAG, e.toString());
                }
            });
            if (failureListener != null) {
                task.addOnFailureListener(failureListener);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Returns the first run of six consecutive digits anywhere in the text. For example, "code
     * 1234567 valid" yields "123456", because the leftmost match takes the first six digits of the
     * seven. Returns "" when no such run exists, including for an empty message. group(0) and
     * group(1) are the same text here.
     */
    public String extractOtp(String message) {
        String regex = "(\\d{6})";
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String val = matcher.group(0);
            return val;
        }
        return "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error(TAG, "onReceive");
        try {
            // Other actions are ignored. A missing extras Bundle or a failed cast throws, and the
            // catch below only logs it.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status != null) {
                    // Only SUCCESS and TIMEOUT are handled; other status codes fall through
                    // silently.
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            Logger.error(TAG, "success");
                            // Get SMS message contents
                            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
                            Log.e(TAG, "sms message received");
                            String otp = extractOtp(message);
                            Log.e(TAG, otp.isEmpty() ? "otp not found" : "otp found");
                            // With no handler assigned, the retrieved text and code are dropped
                            // after logging. An empty "otp" value means no six-digit run was
                            // found.
                            if (otpHandler != null) {
                                Message handlerMessage = new Message();
                                Bundle b = new Bundle();
                                b.putString("message", message);
                                b.putString("otp", otp);
                                handlerMessage.setData(b);
                                otpHandler.sendMessage(handlerMessage);
                            }
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            // Waiting for SMS timed out
                            Logger.error(TAG, "timeout");
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
}
