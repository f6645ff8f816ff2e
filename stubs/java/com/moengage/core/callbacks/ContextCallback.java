// Stand-in for the MoEngage SDK's context callback interface.
package com.moengage.core.callbacks;

import android.content.Context;

public interface ContextCallback {
    void onCallback(Context context);
}
