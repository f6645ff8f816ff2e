package com.truecaller.android.sdk.clients.k

import android.os.Bundle
import androidx.fragment.app.Fragment

class f_2 : Fragment() {
    private lateinit var a: g_2
    private var b: Array<String>? = null

    fun N1(requestPermissionHandler: g_2) {
        a = requestPermissionHandler
        b = requestPermissionHandler.e().toTypedArray()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Retained so the handler and pending permissions survive configuration changes.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        a.m(requestCode, permissions, grantResults)
        b = null
    }

    /**
     * Permissions set by N1 are requested once on resume, then cleared so later resumes do not ask
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (b != null) {
            requestPermissions(b!!, 200)
        }
        b = null
    }
}
