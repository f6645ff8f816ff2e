/*
 * Tracks connectivity changes from broadcasts and passes them to registered NetworkListener
 * callbacks. On each broadcast it reads the active network from ConnectivityManager and stores
 * whether it is CONNECTED. It then calls every listener, and when connected it tells SipController
 * of the network change. A listener added after a broadcast has set the state is called at once
 * with that state.
 */
package com.app.nobrokerhood.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.app.nobrokerhood.utilities.Logger;
import com.garroro.SipController;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    // Listener interface
    public interface NetworkListener {
        void networkAvailable();
        void networkUnavailable();
    }

    // Listener list
    protected List<NetworkListener> listeners;

    // Current network state
    protected Boolean connected;

    /**
     * NetworkStateReceiver constructor
     */
    public   NetworkStateReceiver() {
        listeners = new ArrayList<NetworkListener>();
        // null means no broadcast has been handled yet, and notifyListener does nothing while it
        // stays null.
        connected = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without extras are ignored and leave the stored state unchanged.
        if (intent == null || intent.getExtras() == null)
            return;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if(ni!=null){
            Log.v("devtrace","onReceive "+ni.getState());
        }
        // No active network counts as disconnected, as does any state other than CONNECTED, such
        // as CONNECTING.
        connected = ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
        notifyAllListeners();

        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. Without
        // it, a native-library failure inside SipController would escape onReceive.
        if(connected!=null && connected){
            try {
                SipController.getInstance().networkChange();
            }catch (Exception ex){
                Logger.logException(ex);
            }catch (UnsatisfiedLinkError error){
                Logger.logException(error);
            }
        }

        Log.e("NetworkStateReceiver", ""+connected + " network");
    }

    private void notifyListener(NetworkListener listener) {

        if (connected == null || listener == null)
            return;

        if (connected == true) listener.networkAvailable();
        else listener.networkUnavailable();
    }

    private void notifyAllListeners() {
        for (NetworkListener listener : listeners) notifyListener(listener);
    }

    /**
     * The same listener can be added twice and is then called twice per broadcast. Nothing here
     * removes listeners.
     */
    public void addListener(NetworkListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

}
