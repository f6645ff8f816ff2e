// Stand-in for the caller-id one-tap sign-in SDK's set-up: the callback. The consent screen's look
// is accepted and dropped, since no consent screen is shown here.
package com.truecaller.android.sdk;

import android.content.Context;

public class TruecallerSdkScope {
    final Context context;
    final ITrueCallback callback;

    private TruecallerSdkScope(Context context, ITrueCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static class Builder {
        private final Context context;
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public Builder consentMode(int mode) { return this; }

        public Builder consentTitleOption(int option) { return this; }

        public Builder ctaTextPrefix(int prefix) { return this; }

        public Builder footerType(int type) { return this; }

        /**
         * Also ignored; in the SDK it chooses whether users without the app can be verified by
         * number, which always fails here anyway.
         */
        public Builder sdkOptions(int options) { return this; }

        public Builder buttonShapeOptions(int options) { return this; }

        public Builder buttonColor(int color) { return this; }

        public Builder buttonTextColor(int color) { return this; }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(context, callback);
        }
    }
}
