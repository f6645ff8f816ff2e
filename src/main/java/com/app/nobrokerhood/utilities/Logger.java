/*
 * Routes log messages to up to three sinks, chosen by flags held in static state. When the local
 * flag is on, messages go to logcat; when it is off, they become Crashlytics breadcrumbs, or
 * non-fatal reports for exceptions. Either way they also go to ShipBook while remote logging is
 * on. The local flag is read from preferences when the class loads and again in refreshLogFlag, so
 * a changed preference has no effect until that call.
 */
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
        // ShipBook.start runs at most once per process; later calls can switch remoteLogging off
        // and on but cannot change the project or key.
        if(remoteLoggingEnabled && !remoteInitialized){
            remoteInitialized=true;
            io.shipbook.shipbooksdk.ShipBook.start(application,remoteLoggingProject,remoteLoggingKey);
        }
        // Runs after remoteLogging is set, so this message itself reaches ShipBook when remote
        // logging was just enabled.
        debug("Log","configureRemoteLogging: "+remoteLoggingEnabled+" : "+remoteLoggingProject);
    }


    /**
     * Evaluated when Logger is first used, so the preference store and DoorAppController must be
     * usable before anything logs.
     */
    public static boolean isLogEnabled = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "prefEnableHoodLogs",false);


    public static void verbose(String TAG,String log) {
        if (isLogEnabled) {
            Log.v(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.v(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.v(TAG,log);
            FirebaseCrashlytics.getInstance().log(TAG+"::"+log);
        }
    }

    public static void info(String TAG, String log) {
        if (isLogEnabled) {
            Log.i(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.i(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.i(TAG,log);
            FirebaseCrashlytics.getInstance().log(TAG+"::"+log);
        }
    }

    public static void debug(String TAG,String log) {
        if (isLogEnabled) {
            Log.d(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.d(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.d(TAG,log);
            FirebaseCrashlytics.getInstance().log(TAG+"::"+log);
        }
    }

    public static void error(String TAG,String log) {

        if (isLogEnabled){
            Log.e(TAG,log);
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.e(TAG,log);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.e(TAG,log);
            FirebaseCrashlytics.getInstance().log(TAG+"::"+log);
        }
    }

    public static void refreshLogFlag(){
        isLogEnabled = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "prefEnableHoodLogs",false);
    }


    public static void logException(Throwable e){
        if(Logger.isLogEnabled) {
            e.printStackTrace();
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.e("Log","exception",e);
        }
        else {
            if(remoteLogging)
                io.shipbook.shipbooksdk.Log.e("Log","exception",e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
