/*
 * Shows the notification preferences screen. It has seven category switches, a
 * battery-optimization shortcut, a shortcut to system notification settings and a three-step
 * volume picker for approval alerts. Switch states come from the cached user data in
 * EncryptedFileStore when the view is built. Each toggle goes through onCheckedChanged, then
 * showMuteConfirmation (except the in-app call switch), then callApiToMuteOrUnMuteNotification,
 * which writes the value locally before posting it to the server. When the user cancels or the
 * request fails, revertSwitch flips the switch back while checkListenerEnabled is cleared, and the
 * stored value is restored; the volume rows update RingtonePlayer and the highlight.
 */
package com.app.nobrokerhood.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.app.RingtonePlayer;
import com.app.nobrokerhood.models.NotificationSettingModel;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance receives both row clicks and checked changes from all seven switches, and both
 * handlers dispatch on the view id.
 */
public class NotificationSettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View rootView;
    /**
     * The checked state of each switch is the value passed as isMuted and stored through the
     * matching setter of NotificationSettingModel.
     */
    private SwitchCompat serviceSwitch, guestSwitch, visitorSwitch, cabSwitch, approvalSwitch, forumSwitch, inAppCallSwitch;
    /**
     * Set false each time a confirmation dialog opens and true when Yes or Cancel is pressed, so
     * onDismiss, which also runs after a button closes the dialog, knows whether it still has to
     * revert the switch.
     */
    boolean dialogHandled;
    /**
     * volumeLevelLayout holds the three volume rows and is shown or hidden to follow the approval
     * switch.
     */
    private LinearLayout notificationLayout,volumeLowLayout, volumeMediumLayout,volumeHighLayout ,volumeLevelLayout ;
    private TextView volumeLowText, volumeMediumText,volumeHighText;
    private ImageView volumeLowImage, volumeMediumImage,volumeHighImage;

    public NotificationSettingsFragment() {
        // Required empty public constructor
    }

    /*
    when false, switch changes made from code (reverting a switch) are ignored by the checked change listener
    */
    private boolean checkListenerEnabled = true;

    /**
     * Writes the new value to local storage before the request is sent, so the stored state
     * already reflects the change while the call is in flight. On failure the switch is
     * reverted here and the local value is set back to its previous state.
     */
    private void callApiToMuteOrUnMuteNotification(String type, boolean isMuted){
        //update data in local
        updateDatainLocal(type, isMuted);

        // personId is empty when the cached user data cannot be read, and the request is still
        // sent with that value.
        String personId = getPersonId();

        ResponseCallback<NotificationSettingsResponse> responseCallback = new ResponseCallback<NotificationSettingsResponse>() {
            @Override
            public void onSuccess(NotificationSettingsResponse responseObject) {

                // A status of 1 is the only value treated as success; any other status reverts the
                // change and shows a toast.
                if(responseObject.getSts() == 1){
                    //Changed successfully
                    if (responseObject.getMsg() != null && responseObject.getMsg().length() > 0) {
                        AppUtils.getInstance().showGreenToast(responseObject.getMsg(), getActivity());
                    }
                    // On success the server's whole settings object replaces the stored one, so
                    // the value written beforehand by updateDatainLocal ends up as whatever the
                    // server returned.
                    if(responseObject.getNotificationSettings() != null){
                        EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
                        UserDataWrapper wrapper = encryptedFileStore.getCached();
                        wrapper.getData().setNotifcationSettings(responseObject.getNotificationSettings());
                        encryptedFileStore.save(wrapper);
                    }
                }else{
                    //error case
                    revertSwitch( type);
                    // Writes the inverse back, undoing the write made before the request; for
                    // example, checking the guest switch stores true, and a failed status stores
                    // false again.
                    updateDatainLocal(type, !isMuted);
                    if (responseObject.getMsg() != null && responseObject.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(responseObject.getMsg(), getActivity());
                    } else {
                        // Falls back to a generic string resource when the server sent no message.
                        AppUtils.getInstance().showToast(DoorAppController.getInstance().getApplicationContext().getString(R.string.something_went_wrong), getActivity());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                //error case
                revertSwitch(type);
                // Network errors revert the switch and the stored value without showing any toast.
                updateDatainLocal(type, !isMuted);
            }
        };

        // The setting key itself is the parameter name, and string concatenation turns its value
        // into "true" or "false".
        Map<String, String> params = new HashMap<>();
        params.put("personId", personId);
        params.put(type, ""+ isMuted);
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));

        // Posts the form to the update endpoint and parses the reply as
        // NotificationSettingsResponse for the callback above.
        ApiRequest<NotificationSettingsResponse> request = new ApiRequest<>(ApiUrls.UPDATE_NOTIFICATION_SETTINGS, params, Request.Method.POST, responseCallback, NotificationSettingsResponse.class);
        request.execute();
    }

    /**
     * Walks the cached user data down to the person id; any exception on the way, such as a
     * missing cache entry, is logged and an empty string is returned.
     */
    private String getPersonId() {
        String personId = "";
        try {
            EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
            UserDataWrapper data = encryptedFileStore.getCached();
            personId = data.getData().getUser().getPerson().getId();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return personId;
    }

    /**
     * Reply type for the update call; it adds the settings object sent back by the server to the
     * fields of Response, such as getSts and getMsg used in onSuccess.
     */
    public class NotificationSettingsResponse extends Response {

        private NotificationSettingModel notificationSettings;

        public NotificationSettingModel getNotificationSettings() {
            return notificationSettings;
        }
    }


    /**
     * Must run after rootView is inflated, since every view lookup here goes through it.
     */
    private void initViews(){
        View headerView = rootView.findViewById(R.id.notificationSettingToolbar);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.headerTitle);
        headerTitle.setText("Notification Settings");
        headerView.findViewById(R.id.backImageView).setVisibility(View.GONE);

        rootView.findViewById(R.id.appNotificationLinearLayout).setOnClickListener(this);

        serviceSwitch = (SwitchCompat) rootView.findViewById(R.id.serviceSwitch);
        guestSwitch = (SwitchCompat) rootView.findViewById(R.id.guestSwitch);
        visitorSwitch = (SwitchCompat) rootView.findViewById(R.id.visitorSwitch);
        cabSwitch = (SwitchCompat) rootView.findViewById(R.id.cabSwitch);
        approvalSwitch = (SwitchCompat) rootView.findViewById(R.id.approvalNotificationSwitch);
        forumSwitch = (SwitchCompat) rootView.findViewById(R.id.forumSwitch);
        inAppCallSwitch = (SwitchCompat) rootView.findViewById(R.id.inAppCallSwitch);
        rootView.findViewById(R.id.batteryOptimizationLinearLayout).setOnClickListener(this);

        notificationLayout = rootView.findViewById(R.id.notificationLinearLayout);

        volumeLowLayout = rootView.findViewById(R.id.volumeLowLinearLayout);
        volumeMediumLayout = rootView.findViewById(R.id.volumeMediumLinearLayout);
        volumeHighLayout = rootView.findViewById(R.id.volumeHighLinearLayout);
        volumeLowText = rootView.findViewById(R.id.volumeLowTextView);
        volumeMediumText = rootView.findViewById(R.id.volumeMediumTextView);
        volumeHighText = rootView.findViewById(R.id.volumeHighTextView);
        volumeLowImage = rootView.findViewById(R.id.volumeLowImageView);
        volumeMediumImage = rootView.findViewById(R.id.volumeMediumImageView);
        volumeHighImage = rootView.findViewById(R.id.volumeHighImageView);
        volumeLowLayout.setOnClickListener(this);
        volumeMediumLayout.setOnClickListener(this);
        volumeHighLayout.setOnClickListener(this);

        volumeLevelLayout = rootView.findViewById(R.id.volumeLevelLinearLayout);


        // The battery row is visible only on API 23 and later when the app is not exempt from
        // battery optimizations. Below 23 the && stops before isIgnoringBatteryOptimizations is
        // called. Any exception is logged and leaves the row's layout visibility unchanged.
        try {
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isIgnoringBatteryOptimizations(packageName)) {
                notificationLayout.setVisibility(View.VISIBLE);
            } else {
                notificationLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


        EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
        UserDataWrapper wrapper = encryptedFileStore.getCached();
        // When no settings are cached, the switches keep their layout defaults and the volume rows
        // keep their layout visibility.
        if (wrapper != null && wrapper.getData() != null && wrapper.getData().getNotifcationSettings() != null) {
            serviceSwitch.setChecked(wrapper.getData().getNotifcationSettings().isServicesEnabled());
            guestSwitch.setChecked(wrapper.getData().getNotifcationSettings().isGuestEnabled());
            visitorSwitch.setChecked(wrapper.getData().getNotifcationSettings().isDeliveryEnabled());
            cabSwitch.setChecked(wrapper.getData().getNotifcationSettings().isCabEnabled());
            approvalSwitch.setChecked(wrapper.getData().getNotifcationSettings().isApprovalEnabled());
            forumSwitch.setChecked(wrapper.getData().getNotifcationSettings().isForumNotification());
            inAppCallSwitch.setChecked(wrapper.getData().getNotifcationSettings().isPersonToPersonCalling());
            setVolumeLevelVisible(wrapper.getData().getNotifcationSettings().isApprovalEnabled());
        }


        // Listeners are attached only after the initial setChecked calls, so loading stored values
        // neither opens dialogs nor sends requests.
        serviceSwitch.setOnCheckedChangeListener(this);
        guestSwitch.setOnCheckedChangeListener(this);
        visitorSwitch.setOnCheckedChangeListener(this);
        cabSwitch.setOnCheckedChangeListener(this);
        approvalSwitch.setOnCheckedChangeListener(this);
        forumSwitch.setOnCheckedChangeListener(this);
        inAppCallSwitch.setOnCheckedChangeListener(this);

        /*
         * selected volume level for approval notification
         */
        int level = RingtonePlayer.getInstance().getApprovalVolume();
        // Maps the stored approval volume to a row: lowVolume to 1, mediumVolume to 2 and any
        // other value, maxVolume included, to 3.
        if(level == RingtonePlayer.lowVolume){
            highlightVolumeLevel(1);
        }else if(level == RingtonePlayer.mediumVolume){
            highlightVolumeLevel(2);
        }else{
            highlightVolumeLevel(3);
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment framework adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews();
        return rootView;
    }

    /**
     * performClick toggles the switch, so the result is the opposite of its current state.
     * checkListenerEnabled is cleared first so that the resulting onCheckedChanged does nothing;
     * without that, the revert would open another dialog or send another request. Six keys map to
     * switches, and any other key, or null, toggles nothing.
     */
    private void revertSwitch(String type){
        checkListenerEnabled = false;
        SwitchCompat switchView = null;
        if (type != null) {
            switch (type){
                case "service":
                    switchView = serviceSwitch;
                    break;
                case "guest":
                    switchView = guestSwitch;
                    break;
                case "delivery":
                    switchView = visitorSwitch;
                    break;
                case "cab":
                    switchView = cabSwitch;
                    break;
                case "approval":
                    switchView = approvalSwitch;
                    break;
                case "forumNotification":
                    switchView = forumSwitch;
                    break;
                default:
                    switchView = null;
                    break;
            }
        }
        if(switchView != null){
            switchView.performClick();
        }
        // Always re-enabled before returning; callers that clear the flag around this call set it
        // again afterwards.
        checkListenerEnabled = true;
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, final boolean isChecked) {
        // Skips changes made while the flag is cleared, which are the programmatic reverts from
        // revertSwitch.
        if(checkListenerEnabled){
            // Each case passes the checked state on as isMuted and logs an analytics event chosen
            // by that state. The type strings must match the keys handled in updateDatainLocal and
            // revertSwitch.
            switch (buttonView.getId()){
                case R.id.cabSwitch:

                    final String cab = "cab";
                    showMuteConfirmation(cab,isChecked);
                    if(isChecked){
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Mute-cab", new HashMap<String, String>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Unmute-cab", new HashMap<String, String>());
                    }
                    break;
                case R.id.approvalNotificationSwitch:
                    final String approval = "approval";
                    showMuteConfirmation(approval,isChecked);
                    if(isChecked){
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Mute-approval", new HashMap<String, String>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Unmute-approval", new HashMap<String, String>());
                    }
                    // The volume rows follow the approval switch at once, before the dialog is
                    // answered; Cancel or dismissing the dialog shows them again.
                    setVolumeLevelVisible(isChecked);
                    break;
                case R.id.guestSwitch:
                    final String guest = "guest";
                    showMuteConfirmation(guest,isChecked);
                    if(isChecked){
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Mute-guest", new HashMap<String, String>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Unmute-guest", new HashMap<String, String>());
                    }
                    break;
                case R.id.forumSwitch:
                    final String forumNotification = "forumNotification";
                    showMuteConfirmation(forumNotification,isChecked);
                    if(isChecked){
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Mute-forum", new HashMap<String, String>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Unmute-forum", new HashMap<String, String>());
                    }
                    break;
                // In-app calling skips the confirmation and analytics and calls the API directly
                // for both states.
                case R.id.inAppCallSwitch:
                    final String personToPersonCalling = "personToPersonCalling";
                    callApiToMuteOrUnMuteNotification(personToPersonCalling,isChecked);
                    break;
                case R.id.serviceSwitch:
                    final String service = "service";
                    showMuteConfirmation(service,isChecked);
                    if(isChecked){
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Mute-services", new HashMap<String, String>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Unmute-services", new HashMap<String, String>());
                    }
                    break;
                case R.id.visitorSwitch:
                    final String delivery = "delivery";
                    showMuteConfirmation(delivery,isChecked);
                    if(isChecked){
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Mute-visitor", new HashMap<String, String>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("Settings", "Unmute-visitor", new HashMap<String, String>());
                    }
                    break;
            }
        }
    }

    /**
     * A checked switch is sent at once with true, and an unchecked one asks first. For example,
     * unchecking cab shows a question naming cab; Yes sends cab=false, while Cancel or dismissing
     * the dialog toggles the switch back to checked.
     */
    private void showMuteConfirmation(final String type, final boolean isMuted){

        // Reset for each dialog so a flag left from an earlier dialog cannot suppress this one's
        // dismiss handling.
        dialogHandled = false;

        if(isMuted){
            callApiToMuteOrUnMuteNotification(type,true);
            return;
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        // The forumNotification key is shown as "forum" in the message; other keys appear as they
        // are.
        if(type != null && type.equalsIgnoreCase("forumNotification")){
            mBuilder.setMessage("Do you really want to mute the notification for forum"+ " ?");
        }else{
            mBuilder.setMessage("Do you really want to mute the notification for "+ type + " ?");
        }
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog,  int which) {
                dialogHandled = true;
                callApiToMuteOrUnMuteNotification(type,isMuted);
            }
        });
        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog,  int which) {
                dialogHandled = true;
                dialog.dismiss();
                // The flag is cleared around revertSwitch here as well; revertSwitch already sets
                // it true before returning, so the state afterwards is enabled either way.
                checkListenerEnabled = false;
                revertSwitch(type);
                checkListenerEnabled = true;

                // Unchecking approval hid the volume rows, so cancelling shows them again to match
                // the restored switch.
                if("approval".equalsIgnoreCase(type)){
                    setVolumeLevelVisible(true);
                }
            }
        });
        // Runs however the dialog closes, including after Yes or Cancel. The dialogHandled check
        // limits the revert to a back press or an outside tap, so the switch is not toggled a
        // second time after Cancel has already reverted it.
        mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( DialogInterface dialog) {
                if(!dialogHandled){
                    checkListenerEnabled = false;
                    revertSwitch(type);
                    checkListenerEnabled = true;

                    if("approval".equalsIgnoreCase(type)){
                        setVolumeLevelVisible(true);
                    }
                }
            }
        });
        // show returns immediately, so onCheckedChanged goes on to log analytics and update the
        // volume rows while the dialog is still open.
        mBuilder.show();
    }

    /**
     * Switches only between VISIBLE and GONE, so hidden rows take no layout space.
     */
    private void setVolumeLevelVisible(boolean isVisible){
        if(isVisible){
            volumeLevelLayout.setVisibility(View.VISIBLE);
        }else{
            volumeLevelLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the cached user data, creates a settings object if there is none, sets one field
     * chosen by key and saves the whole wrapper back. It is called before each request with the
     * new value and again with the inverse when the request fails.
     */
    private void updateDatainLocal(String type, boolean isMuted) {
        EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
        UserDataWrapper wrapper = encryptedFileStore.getCached();
        NotificationSettingModel notifcationSettings = wrapper.getData().getNotifcationSettings();
        // A new object gets six flags set to true; the approval flag is not set here and keeps the
        // model's default.
        if(notifcationSettings == null){
            wrapper.getData().setNotifcationSettings(new NotificationSettingModel());
            wrapper.getData().getNotifcationSettings().setServicesEnabled(true);
            wrapper.getData().getNotifcationSettings().setGuestEnabled(true);
            wrapper.getData().getNotifcationSettings().setCabEnabled(true);
            wrapper.getData().getNotifcationSettings().setDeliveryEnabled(true);
            wrapper.getData().getNotifcationSettings().setForumNotification(true);
            wrapper.getData().getNotifcationSettings().setPersonToPersonCalling(true);
        }
        // A key outside these cases changes no field, but the wrapper is still saved, with a new
        // default settings object if one was just created.
        switch (type){
            case "service":
                wrapper.getData().getNotifcationSettings().setServicesEnabled(isMuted);
                break;
            case "guest":
                wrapper.getData().getNotifcationSettings().setGuestEnabled(isMuted);
                break;
            case "delivery":
                wrapper.getData().getNotifcationSettings().setDeliveryEnabled(isMuted);
                break;
            case "cab":
                wrapper.getData().getNotifcationSettings().setCabEnabled(isMuted);
                break;
            case "approval":
                wrapper.getData().getNotifcationSettings().setApprovalEnabled(isMuted);
                break;
            case "forumNotification":
                wrapper.getData().getNotifcationSettings().setForumNotification(isMuted);
                break;
            case "personToPersonCalling":
                wrapper.getData().getNotifcationSettings().setPersonToPersonCalling(isMuted);
                break;
        }
        // Saves every field of the cached user data, not only the changed setting.
        encryptedFileStore.save(wrapper);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.batteryOptimizationLinearLayout:
                AppUtils.openBatterySettings(getActivity());
                break;
            case R.id.backImageView:
                getActivity().finish();
                break;
            // Requires the host activity to be a ScreenshotFeedbackActivity; any other host makes
            // this cast throw ClassCastException.
            case R.id.appNotificationLinearLayout:
                AppUtils.getInstance().openNotificationSettings((ScreenshotFeedbackActivity)getActivity());
                break;
            // The row index and the RingtonePlayer value must agree with the mapping in initViews:
            // 1 is lowVolume, 2 is mediumVolume and 3 is maxVolume.
            case R.id.volumeLowLinearLayout:
                highlightVolumeLevel(1);
                RingtonePlayer.getInstance().setVolume(RingtonePlayer.lowVolume);
                break;
            case R.id.volumeMediumLinearLayout:
                highlightVolumeLevel(2);
                RingtonePlayer.getInstance().setVolume(RingtonePlayer.mediumVolume);
                break;
            case R.id.volumeHighLinearLayout:
                highlightVolumeLevel(3);
                RingtonePlayer.getInstance().setVolume(RingtonePlayer.maxVolume);
                break;
        }
    }

    /**
     * Resets all three rows to gray text, a gray-tinted icon and a gray stroked circle, then marks
     * one row with green text, a white-tinted icon and a green filled circle. A level outside 1 to
     * 3 leaves all three gray.
     */
    private void highlightVolumeLevel(int level) {
        int colorText = getResources().getColor(R.color.white);
        int colorVolumeLevel = getResources().getColor(R.color.color_0cb88f);
        int colorLightGray = getResources().getColor(R.color.color_999999);
        // The reset runs on every call, so the row selected before loses its highlight before the
        // new one is marked.
        volumeLowText.setTextColor(getResources().getColor(R.color.color_787878));
        volumeMediumText.setTextColor(getResources().getColor(R.color.color_787878));
        volumeHighText.setTextColor(getResources().getColor(R.color.color_787878));

        volumeLowImage.setColorFilter(colorLightGray, PorterDuff.Mode.MULTIPLY);
        volumeMediumImage.setColorFilter(colorLightGray, PorterDuff.Mode.MULTIPLY);
        volumeHighImage.setColorFilter(colorLightGray, PorterDuff.Mode.MULTIPLY);

        volumeLowImage.setBackground(getResources().getDrawable(R.drawable.gray_circle_with_stroke));
        volumeMediumImage.setBackground(getResources().getDrawable(R.drawable.gray_circle_with_stroke));
        volumeHighImage.setBackground(getResources().getDrawable(R.drawable.gray_circle_with_stroke));

        switch (level){
            case 1:
                volumeLowText.setTextColor(colorVolumeLevel);
                volumeLowImage.setColorFilter(colorText, PorterDuff.Mode.MULTIPLY);
                volumeLowImage.setBackground(getResources().getDrawable(R.drawable.green_filled_circle));
                break;
            case 2:
                volumeMediumText.setTextColor(colorVolumeLevel);
                volumeMediumImage.setColorFilter(colorText, PorterDuff.Mode.MULTIPLY);
                volumeMediumImage.setBackground(getResources().getDrawable(R.drawable.green_filled_circle));
                break;

            case 3:
                volumeHighText.setTextColor(colorVolumeLevel);
                volumeHighImage.setColorFilter(colorText, PorterDuff.Mode.MULTIPLY);
                volumeHighImage.setBackground(getResources().getDrawable(R.drawable.green_filled_circle));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any ringtone RingtonePlayer is playing when the fragment pauses, so playback does
        // not continue after the screen is left.
        RingtonePlayer.getInstance().stopRingtone();
    }
}
