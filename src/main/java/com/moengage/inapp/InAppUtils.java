/*
 * Static, non-instantiable helpers for in-app layout and diagnostics. getScreenSize and
 * getStatusBarHeight read the display metrics and the system status bar dimension, and getViewSize
 * measures a view at its natural size. hasGifSupport probes for Glide classes by reflection, and
 * isNarrowerThan compares two widths. logCurrentInAppState logs the current activity, the context
 * list and the delay timing read from the shared repository.
 */
package com.moengage.inapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Logger;
import com.moengage.core.CoreUtils;
import com.moengage.inapp.model.Dimensions;
import com.moengage.inapp.model.DelayState;
import com.moengage.inapp.repository.InAppRepository;

import java.util.ArrayList;
import java.util.List;

public class InAppUtils {

    /**
     * hasGifSupport returns true only when every class named here can be loaded.
     */
    private static final String[] GIF_SUPPORT_CLASSES = {"com.bumptech.glide.load.resource.gif.GifDrawable", "com.bumptech.glide.Glide"};
    private static final ArrayList<String> EXCLUDED_MANUFACTURERS = new ArrayList<>();

    static {
        EXCLUDED_MANUFACTURERS.add("HMD Global");
        EXCLUDED_MANUFACTURERS.add("OnePlus");
    }

    private InAppUtils() {

    }

    public static Dimensions getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Dimensions(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // The dimension is looked up by name in the android package; an id of 0 means it was not
        // found, and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static Dimensions getViewSize(View view) {
        // Measuring with UNSPECIFIED in both directions lets the view take its natural size with
        // no parent limit; this replaces the view's previously measured size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return new Dimensions(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static boolean hasGifSupport() {
        try {
            ClassLoader classLoader = InAppUtils.class.getClassLoader();
            //check in glide package. If it exists, then return true.
            for (String className : GIF_SUPPORT_CLASSES) {
                // Passing false loads the class without running its static initializers; a missing
                // class throws and is caught below.
                Class aClass = Class.forName(className, false, classLoader);
                if (aClass == null){
                    return false;
                }
            }
            return true;
        } catch (Exception | NoClassDefFoundError e) {
            Logger.verbose("InApp_4.2.03_InAppUtils hasGifSupport() Glide library not found");
        } catch (Throwable e) {
            Logger.verbose("InApp_4.2.03_InAppUtils hasGifSupport() Glide library not found");
        }
        return false;
    }

    public static boolean isNarrowerThan(Dimensions mInfo, Dimensions supportedBounds) {
        // Compares widths only: with supportedBounds width 720 and mInfo width 1080 this returns
        // true; heights are ignored.
        return supportedBounds.width < mInfo.width;
    }

    public static void logCurrentInAppState(Context context) {
        Logger.verbose("InApp_4.2.03_InAppUtils logCurrentInAppState() : Current Activity Name: " + InAppController.getInstance().getCurrentActivityName());
        List<String> currentContextList = MoEHelper.getInstance(context).getInAppContext();
        if (currentContextList != null) {
            Logger.verbose("InApp_4.2.03_InAppUtils logCurrentInAppState() : Current context: " + currentContextList);
        } else {
            Logger.verbose("InApp_4.2.03_InAppUtils logCurrentInAppState() : No context set.");
        }

        // Uses the shared repository, which this context builds if it does not exist yet, only to
        // read the delay state for logging.
        InAppRepository provider = InAppRepositoryProvider.getInstance().getRepository(context);
        DelayState delayState = provider.localRepository.getDelayState();

        Logger.verbose("InApp_4.2.03_InAppUtils logCurrentInAppState() : Global Delay: " + delayState.globalDelay + "\n" +
                " Last campaign shown at: " + CoreUtils.formatTime(delayState.lastShowTime) + "\n" +
                " Current time: " + CoreUtils.formatTime(delayState.currentTime));
    }


}
