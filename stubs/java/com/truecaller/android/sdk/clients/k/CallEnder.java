// Stand-in for an internal of the caller-id sign-in SDK: ends the ongoing call that verifies a
// number; endCall() is true when it was ended.
package com.truecaller.android.sdk.clients.k;

public interface CallEnder {
    boolean endCall();
}
