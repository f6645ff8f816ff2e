/*
 * Shows a dialog announcing one feature, taken from the first entry of the "WHATS_NEW" parcelable
 * in the fragment's arguments, with a title, description, image and either a request row or an
 * explore link. onCreateView inflates the layout, onViewCreated binds the views and reads the
 * society and apartment ids, then showWhatsNew fills the views from the entry. Every open, close,
 * request and explore action goes through trackEvent, which reports it to analytics, a REST
 * endpoint and a Firebase node. A request is remembered in PreferenceStore under the entry id, so
 * reopening the same entry shows the success text. Explore either opens the entry's hybrid URL
 * with an encoded token or starts the activity the entry names, after two verification checks.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.models.WhatsNewData;
import com.app.nobrokerhood.models.WhatsNewResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhatsNewFragment extends BaseDialogFragment implements View.OnClickListener {
    private ImageView imageCross;
    private TextView textTitle, textDescription, textRequestDescription, textExploreNow;
    private ImageView imageWhatsNew;
    private ImageView imageNext;
    /**
     * featureName keeps its default until showWhatsNew replaces it with the entry's feature name,
     * and it names the analytics event group and the Firebase path. societyId and apartmentId are
     * set in onViewCreated and stay null if that lookup throws; explore navigation needs both.
     */
    private String featureName = "FACE_MASK", societyId, apartmentId;
    private ConstraintLayout requestLayout;
    /**
     * The entry on screen, or null until showWhatsNew finds one; the three button-text helpers
     * fall back to built-in text while it is null.
     */
    private WhatsNewData whatsNewData;

    public WhatsNewFragment() {
    }

    /**
     * Nothing is shown when the arguments, the response or its list is missing or empty, and only
     * the first list entry is used. Any exception inside, such as a null button type, is logged
     * and the views not yet set keep their layout defaults.
     */
    private void showWhatsNew() {
        Bundle mbundle = getArguments();
        if (mbundle != null) {
            WhatsNewResponse whatsNewResponse = mbundle.getParcelable("WHATS_NEW");
            try {
                if (whatsNewResponse != null) {
                    List<WhatsNewData> whatsNewDataList = whatsNewResponse.getData();
                    if (whatsNewDataList.size() > 0) {
                        whatsNewData = whatsNewDataList.get(0);
                        if (whatsNewData != null) {
                            featureName = whatsNewData.getFeatureName();
                            // Tracked after featureName is assigned, so the open event is filed
                            // under this entry's feature rather than the default.
                            trackEvent("wn_opened");
                            textTitle.setText(whatsNewData.getTitle());
                            textDescription.setText(whatsNewData.getDescription());

                            // The placeholder is the drawable the layout already puts in the image
                            // view, so that image stays visible until the remote one loads.
                            Glide.with(getContext()).applyDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().placeholder(imageWhatsNew.getDrawable())).load(whatsNewData.getImageUrl()).into(imageWhatsNew);

                            // A "REQUEST" button type shows the request row; any other value shows
                            // the explore link. For a request, a stored true under the entry id
                            // means the user already asked, so the success text and done icon are
                            // shown instead of the request text.
                            if (whatsNewData.getButtonType().equals("REQUEST")) {
                                if (PreferenceStore.getInstance().getBoolean(getContext(), whatsNewData.getId(), false)) {
                                    textRequestDescription.setText(getSuccessText());
                                    textExploreNow.setVisibility(View.GONE);
                                    requestLayout.setVisibility(View.VISIBLE);
                                    imageNext.setImageDrawable(getContext().getDrawable(R.drawable.ic_done_black_24dp));
                                } else {
                                    textRequestDescription.setText(getRequestButtonText());
                                    requestLayout.setVisibility(View.VISIBLE);
                                    textExploreNow.setVisibility(View.GONE);
                                }
                            } else {
                                requestLayout.setVisibility(View.GONE);
                                textExploreNow.setVisibility(View.VISIBLE);
                                textExploreNow.setText(getExploreButtonText());
                            }

                            PreferenceStore.getInstance().putValue(getContext(), whatsNewData.getId() + 267, false);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Each of the three helpers parses the entry's own text as HTML, or a built-in default when
     * the entry is null or that text is empty, so they can run before showWhatsNew assigns the
     * entry, as onViewCreated does.
     */
    private Spanned getExploreButtonText() {
        return Html.fromHtml((whatsNewData != null && !TextUtils.isEmpty(whatsNewData.getExploreButtonText())) ? whatsNewData.getExploreButtonText() : "Explore");
    }


    private Spanned getRequestButtonText() {
        return Html.fromHtml((whatsNewData != null && !TextUtils.isEmpty(whatsNewData.getButtonText())) ? whatsNewData.getButtonText() : "<b>Request</b> society committee to enable this feature.");
    }

    private Spanned getSuccessText() {
        return Html.fromHtml((whatsNewData != null && !TextUtils.isEmpty(whatsNewData.getSuccessMsg())) ? whatsNewData.getSuccessMsg() : "<b>Thank you!</b><br />Your request is recorded.");
    }

    /**
     * Writes one record to the path events/featureName/societyId/pushKey. When no society is
     * selected, the write is skipped and the missing id is logged as an exception. The completion
     * listener logs the same message whether the write succeeded or failed.
     */
    private void logFirebaseEvent(String event) {
        try {
            Map<String, Object> data = new HashMap<>();
            String societyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());
            if (TextUtils.isEmpty(societyId)) {
                Logger.logException(new Exception("societyId is null"));
                return;
            }
            data.put("userId", AppUtils.getInstance().getUserId(DoorAppController.getInstance()));
            data.put("society_name", AppUtils.getInstance().getSelectedSocietyName(DoorAppController.getInstance()));
            data.put("event", event);
            // This placeholder is replaced with the database server's time when the record is
            // stored, so the device clock does not affect it.
            data.put("time", ServerValue.TIMESTAMP);
            data.put("society_id", societyId);
            DatabaseReference eventsRefFCM = FirebaseDatabase.getInstance().getReference().child("events").child(featureName);
            DatabaseReference eventRef = eventsRefFCM.child(societyId);
            // push().getKey() makes a new unique, time-ordered key, so each event becomes its own
            // child and none overwrites another.
            eventRef.child(eventRef.push().getKey()).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Logger.error("WhatsNewFragment", "WhatsNewFragment");
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * POSTs the user id, a fixed feature name and the event to the secured event endpoint; both
     * callbacks only log. Caching is turned off so the request is not answered from Volley's
     * cache.
     */
    private void logApiEvent(String event) {
        try {
            ResponseCallback logActivityListener = new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {

                    Logger.error("WhatsNewFragment", "success");
                }

                @Override
                public void onError(VolleyError error) {
                    Logger.error("WhatsNewFragment", "error callback");
                }
            };
            Map<String, String> data = new HashMap<>();
            data.put("userId", AppUtils.getInstance().getUserId(getActivity()));
            data.put("featureName", "foodBuddy");
            data.put("event", event);
            ApiRequest logEventActivity = new ApiRequest(ApiUrls.BASE_URL + "api/v1/secured/event", data, Request.Method.POST, logActivityListener, Response.class);
            logEventActivity.setShouldCache(false);
            logEventActivity.execute();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends the event to three sinks in turn. logApiEvent and logFirebaseEvent each catch their
     * own exceptions, so a failure in one does not stop the other.
     */
    private void trackEvent(String event) {
        AppUtils.getInstance().logAnalyticsEvent(featureName, event, new HashMap<>());
        logApiEvent(event);
        logFirebaseEvent(event);
    }

    /**
     * Looks up the current apartment in the cached user data from the encrypted store, matching
     * ids without regard to case. A "NO_ACTION" state shows the unverified-flat dialog and returns
     * false. Every other case returns true, including an empty apartment list or an exception
     * while reading.
     */
    public boolean isFlatVerified() {
        try {
            UserDataWrapper userDataWrapper = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom")
                    .getCached();
            String apartmentId = DoorAppController.getInstance().getApartment().getId();
            if (userDataWrapper.getData().getApartments() != null && userDataWrapper.getData().getApartments().size() > 0) {
                for (ResidentApartment residentApartment : userDataWrapper.getData().getApartments()) {
                    if (residentApartment.getApartment().getId().equalsIgnoreCase(apartmentId) && residentApartment.getState().equalsIgnoreCase("NO_ACTION")) {
                        AppUtils.getInstance().showUnverifiedFlatDialog((ScreenshotFeedbackActivity) getActivity());
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Views are bound before showWhatsNew runs, because it writes into them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageCross = (ImageView) view.findViewById(R.id.imageCross);
        imageWhatsNew = (ImageView) view.findViewById(R.id.imageWhatsNew);
        textDescription = (TextView) view.findViewById(R.id.textWhatsNewDesc);
        textTitle = (TextView) view.findViewById(R.id.textWhatsNewTitle);
        textRequestDescription = (TextView) view.findViewById(R.id.requestDescriptionTextView);

        // Shows the default request text until showWhatsNew replaces it with the entry's text.
        textRequestDescription.setText(getRequestButtonText());

        requestLayout = (ConstraintLayout) view.findViewById(R.id.requestConstraintLayout);
        requestLayout.setOnClickListener(this);
        imageCross.setOnClickListener(this);
        imageNext = (ImageView) view.findViewById(R.id.nextImageView);
        textExploreNow = (TextView) view.findViewById(R.id.textExploreNow);
        textExploreNow.setOnClickListener(this);
        // A failure here is only logged; the ids then stay null and a tap on explore only
        // dismisses the dialog.
        try {
            societyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());
            apartmentId = AppUtils.getInstance().resolveSelectedApartment().getApartment().getId();
        } catch (Exception e) {
            Logger.logException(e);
        }
        showWhatsNew();
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so the title bar is removed
        // here, before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_whats_new, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog as wide as the screen while its height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.imageCross) {
            trackEvent("wn_closed");
            dismiss();
        } else if (id == R.id.requestConstraintLayout) {
            // Compares the shown text with the success text to tell whether the request was
            // already made, so later taps do nothing. Storing true under the entry id lets
            // showWhatsNew show the success state next time.
            if (!textRequestDescription.getText().toString().equalsIgnoreCase(getSuccessText().toString())) {
                trackEvent("wn_requested");
                requestLayout.setVisibility(View.GONE);
                requestLayout.setVisibility(View.VISIBLE);
                textRequestDescription.setText(getSuccessText());
                PreferenceStore.getInstance().putValue(getContext(), whatsNewData.getId(), true);
                imageNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_black_24dp));
            }

        } else if (id == R.id.textExploreNow) {
            // The dialog is dismissed before the checks, so it closes even when navigation stops
            // at the account or flat verification step.
            trackEvent("wn_explore");
            dismiss();
            if (!PreferenceStore.getInstance().getBoolean(view.getContext(), "userVerifiedPref", false)) {
                AppUtils.getInstance().showAccountVerificationAlert(view.getContext());
                return;
            }
            if (!isFlatVerified()) {
                return;
            }
            try {
                if (societyId != null && apartmentId != null) {
                    // A hybrid URL takes precedence over an activity name. The token replaces an
                    // "@hash" placeholder if there is one, else it is appended as a query
                    // parameter: "page" becomes "page?hash=token" and "page?a=1" becomes
                    // "page?a=1&hash=token".
                    if (!TextUtils.isEmpty(whatsNewData.getHybridUrl())) {
                        // Pass the encoded token to the hybrid page as its hash parameter
                        String encryptedData = AppUtils.encodeTokenBase64(getActivity());
                        String url = whatsNewData.getHybridUrl();
                        if (url.contains("@hash")) {
                            url = url.replace("@hash", encryptedData);
                        } else if (url.contains("?")) {
                            url += "&hash=" + encryptedData;
                        } else {
                            url += "?hash=" + encryptedData;
                        }
                        // The URL itself chooses the target: "openInHybrid=true" opens the in-app
                        // hybrid screen, anything else opens a Chrome custom tab.
                        if (url.contains("openInHybrid=true")) {
                            HybridGenericActivity.openFromActivity(getActivity(), url);
                        } else {
                            AppUtils.getInstance().openInChromeTab(getActivity(), 1436, url);
                        }
                    } else if (TextUtils.isEmpty(whatsNewData.getHybridUrl()) && !TextUtils.isEmpty(whatsNewData.getActivityName())) {
                        // Optional fragment name, screen count and feature name default to empty
                        // strings before being passed on; this local featureName hides the field
                        // of the same name.
                        try {
                            String fragmentName = "";
                            if (!TextUtils.isEmpty(whatsNewData.getFragmentName())) {
                                fragmentName = whatsNewData.getFragmentName();
                            }

                            String screenCount = "";
                            if (!TextUtils.isEmpty(whatsNewData.getScreenCount())) {
                                screenCount = whatsNewData.getScreenCount();
                            }

                            String featureName = "";
                            if (!TextUtils.isEmpty(whatsNewData.getFeatureName())) {
                                featureName = whatsNewData.getFeatureName();
                            }
                            AppUtils.getInstance().startActivityWithExtras(getContext(), whatsNewData.getActivityName(), whatsNewData.getBundle(), fragmentName, screenCount, featureName);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

    }
}
