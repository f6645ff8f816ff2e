/*
 * Builds a UPI pay link from a payee address, an amount and a reference, and hands it to an
 * installed UPI app through startActivityForResult with request code 1190. It then turns the
 * response string that app returns into listener callbacks. The payee name, the merchant code and
 * whether the user picks an app first come from a JSON config in preferences, loaded once in the
 * constructor. Callers set the listener before any result arrives, and forward their host's
 * onActivityResult here, because only the hosting fragment or activity receives the result.
 */
package com.app.nobrokerhood.utilities;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.InvoiceListFragment;
import com.app.nobrokerhood.models.UpiConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UpiPaymentHelper {

    /**
     * At most one of the three payment callbacks fires per result, chosen by the case-insensitive
     * Status value. onResponseMissing covers a response with no Status parameter, and
     * onLaunchFailed covers a launch that throws.
     */
    public interface UpiPaymentListener {
        void onLaunchFailed();
        void onResponseMissing();
        void onPaymentSubmitted(String paymentId, String orderId, String signature, String status);
        void onPaymentFailed(String paymentId, String orderId, String signature, String status);
        void onPaymentSuccess(String paymentId, String orderId, String signature, String status);
    }

    private String mcCode="5399";
    private String payeeName="Acme Community Maintenance Payment";
    private Fragment fragment;
    private AppCompatActivity activity;
    private UpiPaymentListener listener;
    private boolean appsFilterEnabled=false;
    private UpiConfig config;
    private String transactionRef;

    public UpiPaymentHelper(Fragment fragment){
        this.fragment = fragment;
        loadConfig();
    }

    /**
     * With no stored config the field defaults stay and the app picker stays off; with one, its
     * values replace all three defaults and config is kept for the picker dialog.
     */
    private void loadConfig(){
        String configStr=PreferenceStore.getInstance().getString(DoorAppController.getInstance(),"pref_upi_config",null);
        if(configStr!=null) {
            config=new com.google.gson.Gson().fromJson(configStr, UpiConfig.class);
                mcCode=config.getMcCode();
                payeeName=config.getMcName();
                appsFilterEnabled=config.isAppsFilterEnabled();
        }
    }

    public void setListener(UpiPaymentListener listener) {
        this.listener = listener;
    }


    /**
     * A null ref returns with nothing launched and no callback. With the filter on, a dialog
     * tagged "UpiApps" is shown and the launch waits for the chosen package; otherwise the intent
     * goes out with no package and the system resolves the handler.
     */
    public void startPayment(String amount,String ref,String pa) {
        this.transactionRef=ref;
        if(ref==null)
            return;
        if(appsFilterEnabled) {
            FragmentManager fm=null;
            if(activity!=null)
                fm = activity.getSupportFragmentManager();
            else {
                // No host is left to show the picker on, so the call ends silently.
                if (fragment == null)
                    return;
                fm = fragment.getActivity().getSupportFragmentManager();
            }
                InvoiceListFragment invoiceListFragment = InvoiceListFragment.Companion.newInstance(config);
                // Launch the payment in the UPI app the user picks
                invoiceListFragment.setOnAppSelected(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String packageName) {
                        launchUpi(amount, ref, pa, packageName);
                        return null;
                    }
                });
                invoiceListFragment.show(fm, "UpiApps");
        }else
           launchUpi(amount,ref,pa,null);
    }

    /**
     * The tr and tn values read the transactionRef field rather than the ref argument; they match
     * because startPayment assigns the field before any launch.
     */
    private void launchUpi(String amount,String ref, String pa, String packageName) {
        Uri uri = new Uri.Builder()

                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa",pa)
                .appendQueryParameter("pn", payeeName)
                .appendQueryParameter("mc", mcCode)
                .appendQueryParameter("tr", transactionRef)
                .appendQueryParameter("tn", "Reference Id "+transactionRef)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();
        Intent intent=null;

        intent = new Intent(Intent.ACTION_VIEW, uri);
        // A package limits the intent to that one app; if it can't handle the link, the start
        // throws and onLaunchFailed is reported.
        if(packageName!=null) {
            intent.setPackage(packageName);
        }


        if(activity!=null)
            try {
                activity.startActivityForResult(intent, 1190);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener!=null)
                    listener.onLaunchFailed();
            }
        else if(fragment!=null)
            try {
                fragment.startActivityForResult(intent, 1190);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener!=null)
                    listener.onLaunchFailed();
            }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1190)) {
            // A cancelled or non-OK result, or a null data intent, yields no callback at all.
            if ((RESULT_OK == resultCode)) {
                if (data != null) {
                    String param = data.getStringExtra("response");
                    Log.d("UpiPayment", "onActivityResult: " + param);

                    // The UPI app returns its result as a query string
                    Uri uri = Uri.parse("?" + param);

                    // For a response "txnId=T1&Status=SUCCESS", the parsed Uri gives txnId "T1",
                    // Status "SUCCESS" and null for txnRef and responseCode, so
                    // onPaymentSuccess("T1", null, "SUCCESS", null) runs.
                    String txnId = uri.getQueryParameter("txnId");
                    String txnRef = uri.getQueryParameter("txnRef");
                    // The key lookup is exact, so only a parameter spelled "Status" counts.
                    String status = uri.getQueryParameter("Status");
                    String responseCode = uri.getQueryParameter("responseCode");

                    if(status==null){
                        listener.onResponseMissing();
                    }else {
                        // Status values other than these three fire no callback.
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            if(listener!=null)
                                listener.onPaymentSuccess(txnId, txnRef, status, responseCode);
                        } else if (status.equalsIgnoreCase("FAILURE")) {
                            if(listener!=null)
                                listener.onPaymentFailed(txnId, txnRef, status, responseCode);
                        }else if (status.equalsIgnoreCase("SUBMITTED")) {
                            if(listener!=null)
                                listener.onPaymentSubmitted(txnId, txnRef, status, responseCode);
                        }
                    }
                }
            }
        }
    }

}
