/*
 * Carries a RequestPermissionHandler's permissions into a single runtime permission request and
 * passes the answer back to that handler. setRequestPermissionHandler must run before the fragment
 * resumes, because onResume asks only while pendingPermissions is set. onRequestPermissionsResult
 * then forwards the request code, permissions and grant results unchanged.
 */
package com.truecaller.android.sdk.clients.k

import android.os.Bundle
import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {
    private lateinit var handler: RequestPermissionHandler
    private var pendingPermissions: Array<String>? = null

    fun setRequestPermissionHandler(requestPermissionHandler: RequestPermissionHandler) {
        handler = requestPermissionHandler
        // Copied into the array form that requestPermissions takes; a null value later means
        // nothing is left to ask.
        pendingPermissions = requestPermissionHandler.permissions.toTypedArray()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so the handler and pending permissions survive configuration changes.
        retainInstance = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults)
        pendingPermissions = null
    }

    /**
     * Permissions set by setRequestPermissionHandler are requested once on resume, then cleared so later resumes do not ask
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (pendingPermissions != null) {
            requestPermissions(pendingPermissions!!, 200)
        }
        pendingPermissions = null
    }
}
