// Stand-in for the Google Places SDK (served by no registry here): initialisation only; no places
// service can be reached, so searches answer with an error (see AutocompleteSupportFragment).
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
