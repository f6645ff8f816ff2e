// Stand-in for the MoEngage SDK's base action manager: the call and share intents its in-app actions start.
package com.moengage.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaseActionManager {
    protected boolean isValidPhoneNumber(String number) {
        return number.matches("\\+?[0-9 ()-]{3,}");
    }

    protected void startCallIntent(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    protected void startShareIntent(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
