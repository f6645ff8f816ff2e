// Stand-in for an internal of the caller-id sign-in SDK (obfuscated name kept): a permission request,
// e() the permissions to ask for and m(...) the answer, which runs onGranted when all were granted,
// else onDenied.
package com.truecaller.android.sdk.clients.k;

import android.content.pm.PackageManager;

import java.util.List;

public class g_2 {
    private final List<String> permissions;
    private final Runnable onGranted;
    private final Runnable onDenied;

    public g_2(List<String> permissions, Runnable onGranted, Runnable onDenied) {
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.onDenied = onDenied;
    }

    public List<String> e() {
        return permissions;
    }

    public void m(int requestCode, String[] permissions, int[] grantResults) {
        boolean all = grantResults.length > 0;
        for (int result : grantResults) all &= result == PackageManager.PERMISSION_GRANTED;
        (all ? onGranted : onDenied).run();
    }
}
