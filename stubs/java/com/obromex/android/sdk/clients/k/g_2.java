// Stands in for an internal type of the caller-ID sign-in SDK (renamed package, not served): the
// permission-request handler that the vendored fragment f_2 serves (the permissions to ask for,
// and where the answer goes).
package com.obromex.android.sdk.clients.k;

import java.util.List;

public interface g_2 {
    List<String> e();

    void m(int requestCode, String[] permissions, int[] grantResults);
}
