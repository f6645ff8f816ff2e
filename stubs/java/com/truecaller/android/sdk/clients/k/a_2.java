// Stand-in for an internal of the caller-id sign-in SDK (obfuscated name kept): ends the ongoing
// call that verifies a number; a() is true when it was ended.
package com.truecaller.android.sdk.clients.k;

public interface a_2 {
    boolean a();
}
