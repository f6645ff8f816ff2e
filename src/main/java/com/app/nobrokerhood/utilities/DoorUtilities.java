package com.app.nobrokerhood.utilities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The Kotlin screens' helper. What it shares with AppUtils is called on AppUtils; these are the
 * members that only the Kotlin screens use.
 */
public class DoorUtilities {
    private static DoorUtilities instance;

    /**
     * Synchronized so that two threads calling at once still get the same single instance.
     */
    public static synchronized DoorUtilities getInstance() {
        if (instance == null) {
            instance = new DoorUtilities();
        }
        return instance;
    }

    public User getUser(Context context) {
        return AppUtils.getInstance().getStoredUser(context);
    }

    /** The query string of params, without the leading "?". */
    public String urlEncodeUTF8(Map<String, String> params) {
        String query = AppUtils.getInstance().toQueryString(params);
        // Drops the first character, the "?", so "?a=1&b=2" becomes "a=1&b=2"; an empty query is
        // returned as it is.
        return query.isEmpty() ? query : query.substring(1);
    }

    /** Adds the signed-in person to a request's params. */
    public void handleRequestParams(Map<String, String> params) {
        params.put("personId", AppUtils.getInstance().getPersonId(DoorAppController.getInstance()));
    }

    /** The passcode that sign-in stored for this user. */
    public String getPassCode() {
        // Gives "" when nothing was stored under "passcode_pref".
        return PreferenceStore.getInstance().getString(DoorAppController.getInstance(), "passcode_pref", "");
    }

    public String formatDateTime(Long millis) {
        return AppUtils.formatDate(millis, "dd MMM, hh:mm a");
    }

    /** A date picker from today on; the picked date comes back as "dd MMM, yyyy" (e.g. 05 Mar, 2024). */
    public static void showDatePicker(Activity activity, final StringCallback callback) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            // Only the date is replaced; the time of day stays the current one, which the format
            // below leaves out.
            calendar.set(year, month, day);
            // Locale.ENGLISH keeps month names in English whatever the device language is.
            callback.onDateSelected(new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH).format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The lower bound is one second before now, so today is the earliest day that can be
        // picked.
        dialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
        dialog.show();
    }

    public interface StringCallback {
        void onDateSelected(String date);
    }
}
