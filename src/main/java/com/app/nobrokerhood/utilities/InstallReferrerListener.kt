/*
 * Fetches the Play install referrer as soon as it is constructed. The init block opens the
 * connection with this object as its listener. When setup reports OK, the listener reads the
 * referrer string, logs it, broadcasts it to this app's own receivers, and stores
 * "is_referrer_called" as false. The other result codes are only logged. The caller must pass a
 * client that has been built but not yet connected.
 */
package com.app.nobrokerhood.utilities

import android.content.Context
import android.content.Intent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.app.doorcore.preferences.PreferenceStore

class InstallReferrerListener(private var context: Context, private var referrerClient : InstallReferrerClient) : InstallReferrerStateListener {

    /**
     * Declared before the init block so it is already set when connection callbacks log with it.
     */
    private val logTag = "InstallReferrer"

    init {
        // The connection is asynchronous; its outcome arrives in onInstallReferrerSetupFinished.
        referrerClient.startConnection(this)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {

        // Result codes not listed here fall through with no action and no log.
        when (responseCode) {

            InstallReferrerClient.InstallReferrerResponse.OK -> {
                try {
                    Logger.debug(logTag, "response OK -- > Connection established")

                    if(referrerClient != null){
                        Logger.error(logTag, "inside if" )
                        // Fetching the details is a remote call that can throw. The surrounding
                        // catch logs such failures instead of letting them crash the app.
                        val response = referrerClient.installReferrer
                        if (response != null) {
                            val referrer = response.installReferrer

                            Logger.error(logTag, referrer)

                            val intent = Intent()
                            // Re-sends the Play referrer as the legacy INSTALL_REFERRER broadcast,
                            // so receivers written for that broadcast get the value; addressed to
                            // this app, since an implicit broadcast reaches no manifest receiver.
                            intent.action = "com.android.vending.INSTALL_REFERRER"
                            intent.putExtra("referrer", referrer)
                            intent.setPackage(context.packageName)

                            context.sendBroadcast(intent)
                            // Saved only after the broadcast has been sent, so a failure before
                            // this point leaves the stored flag as it was.
                            PreferenceStore.getInstance().save(context, "is_referrer_called", false)
                        }
                    }
                }catch (ex: Exception){
                    Logger.logException(ex)
                }
            }
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                Logger.debug(logTag, "response FEATURE_NOT_SUPPORTED -- > API not available on the current Play Store app.")
            }

            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                Logger.debug(logTag, "response SERVICE_UNAVAILABLE -- > Connection couldn't be established.")
            }
        }
    }

    /**
     * Losing the service only logs; nothing reconnects.
     */
    override fun onInstallReferrerServiceDisconnected() {
        Logger.debug(logTag, "onInstallReferrerServiceDisconnected")

    }
}
