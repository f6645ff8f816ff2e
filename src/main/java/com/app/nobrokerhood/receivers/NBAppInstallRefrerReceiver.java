/*
 * Handles install-referrer broadcasts. It first hands the intent to a CampaignTrackingReceiver,
 * then reads the "referrer" extra. When that extra holds "::"-separated values, up to three of
 * them are stored as an AutoLoginModel on DoorAppController, and an "autoLoginBroadcast" event is
 * posted on the default EventBus. A referrer containing "forum" is also passed to openForum. Any
 * exception is logged and swallowed, so a bad referrer never escapes onReceive.
 */
package com.app.nobrokerhood.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.AutoLoginModel;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.greenrobot.eventbus.EventBus;

public class NBAppInstallRefrerReceiver extends CampaignTrackingReceiver {
    private final String TAG=NBAppInstallRefrerReceiver.class.getName();

    /**
     * The event carries only its key, so subscribers must read the params from DoorAppController;
     * saveAutoLoginParams therefore runs before this.
     */
    public static void postAutoLoginEvent(){
        MyEvent event=new MyEvent();
        event.setKey("autoLoginBroadcast");
        EventBus.getDefault().post(event);
    }
  public static void saveAutoLoginParams(String param1,String param2,String param3){
        AutoLoginModel model=new AutoLoginModel();
        model.setParam1(param1);
        model.setParam2(param2);
        model.setParam3(param3);
        DoorAppController.getInstance().setAutoLoginModel(model);
    }


    /**
     * Stores the given text through setDeviceToken.
     */
    private void openForum(String forumUrl) {
        DoorAppController.getInstance().setDeviceToken(forumUrl);



    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error(TAG,"NBAppInstallRefrerReceiver onReceive() called");
        try{
            CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();
            campaignReceiver.onReceive(context, intent);
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
                String referrer = bundle.getString("referrer");
                Logger.error(TAG,referrer);
                if(referrer!=null && referrer.contains("::")){
                    // Only the first line is kept, so "a::b\nextra" becomes "a::b".
                    if(referrer.contains("\n")) {
                        String[] lines = referrer.split("\n");
                        if (lines.length >= 1) {
                            referrer = lines[0];
                        }
                        Logger.error(TAG,referrer);
                    }
                    // "\"u1\"::\"t2\"" gives param1 u1, param2 t2 and param3 null. "a::" splits to
                    // just ["a"] because split drops trailing empty strings, so it fails the
                    // length check and nothing is saved.
                    String[] referralParams = referrer.split("::");
                    if (referralParams.length > 1) {
                        String param1 = referralParams[0];
                        String param2 = referralParams[1];
                        String param3 = referralParams.length > 2 ? referralParams[2] : null;

                        // Double quotes are removed wherever they appear, not only at the ends.
                        if(param1!=null && param1.length()>0 && param1.contains("\""))
                            param1 = param1.replace("\"","");
                        if(param2!=null && param2.length()>0 && param2.contains("\""))
                            param2 = param2.replace("\"","");
                        if(param3!=null && param3.length()>0 && param3.contains("\""))
                            param3 = param3.replace("\"","");
                        Logger.error(TAG, "param1 : " + param1);
                        Logger.error(TAG, "param2 : " + param2);
                        saveAutoLoginParams(param1,param2,param3);
                        postAutoLoginEvent();
                    }
                }
                // This is checked even when auto-login params were found. Only a "forum:" prefix
                // is removed, so "forum:abc" passes "abc".
                if(referrer!=null && referrer.contains("forum")){
                    openForum(referrer.replace("forum:",""));
                }

            }
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }
}
