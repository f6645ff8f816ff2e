// Stand-in for the Paytm payment SDK's loader service for its OTP helper. Nothing is loaded here
// (no helper config can be had): the service stops as soon as it is started.
package com.paytm.pgsdk.easypay.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EasypayLoaderService extends Service {
    public interface LoaderListener {
    }

    private LoaderListener loaderListener;

    public EasypayLoaderService() {
    }

    public EasypayLoaderService(LoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public void setLoaderListener(LoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
