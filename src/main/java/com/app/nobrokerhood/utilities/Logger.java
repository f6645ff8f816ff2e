package com.app.nobrokerhood.utilities;

import android.app.Application;
import android.util.Log;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {


    private static boolean remoteInitialized=false;
    private static boolean remoteLogging=false;

    public static void configureRemoteLogging(Application application,boolean remoteLoggingEnabled,String remoteLoggingProject,String remoteLoggingKey){
        remoteLogging=remoteLoggingEnabled;
        if(remoteLoggingEnabled && !remoteInitialized){
            remoteInitialized=true;
            io.shipbook.shipbooksdk.k_2.a(application,remoteLoggingProject,remoteLoggingKey);
        }
        debug("Log","configureRemoteLogging: "+remoteLoggingEnabled+" : "+remoteLoggingProject);
    }


    public static boolean isLogEnabled = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "prefEnableHoodLogs",false);


    public static void verbose(String TAG,String log) {
        if (isLogEnabled) {
            Log.v(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.e(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.e(TAG,log);
            FirebaseCrashlytics.getInstance().c(TAG+"::"+log);
        }
    }

    public static void info(String TAG, String log) {
        if (isLogEnabled) {
            Log.i(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.d(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.d(TAG,log);
            FirebaseCrashlytics.getInstance().c(TAG+"::"+log);
        }
    }

    public static void debug(String TAG,String log) {
        if (isLogEnabled) {
            Log.d(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.a(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.a(TAG,log);
            FirebaseCrashlytics.getInstance().c(TAG+"::"+log);
        }
    }

    public static void error(String TAG,String log) {

        if (isLogEnabled){
            Log.e(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.b(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.b(TAG,log);
            FirebaseCrashlytics.getInstance().c(TAG+"::"+log);
        }
    }

    public static void refreshLogFlag(){
        isLogEnabled = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "prefEnableHoodLogs",false);
    }


    public static void logException(Throwable e){
        if(Logger.isLogEnabled) {
            e.printStackTrace();
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.c("Log","exception",e);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.g_2.c("Log","exception",e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
