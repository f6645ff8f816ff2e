// Stands in for an internal type of the caller-ID sign-in SDK (renamed package, not served): the
// call rejector that the vendored d_2 implements (ends the verification call; true when it did).
package com.obromex.android.sdk.clients.k;

public interface a_2 {
    boolean a();
}
