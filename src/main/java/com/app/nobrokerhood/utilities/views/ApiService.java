/*
 * Sends the resident app's backend requests and routes each reply back to the screen that asked
 * for it. Each public method builds a parameter map or a formatted URL from its arguments and from
 * the user, society and apartment currently selected in AppUtils. It then runs an ApiRequest with
 * a Volley method, and an anonymous ResponseCallback handles the reply. Most handlers treat
 * getSts() == 1 as success: they show a toast, log an analytics event and pass a result with a tag
 * to the shared ResultCallback. Some handlers instead cache the reply in PreferenceStore and never
 * call back. The context and callback fields are shared by every request made from one instance,
 * so both should be set before a reply arrives.
 */
package com.app.nobrokerhood.utilities.views;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.CallLogResponse;
import com.app.nobrokerhood.models.ConsentResponse;
import com.app.nobrokerhood.models.DocumentModel;
import com.app.nobrokerhood.models.EnumReponse;
import com.app.nobrokerhood.models.FrequentVisitorResponse;
import com.app.nobrokerhood.models.GetReferralDataResponse;
import com.app.nobrokerhood.models.GetTokenResponse;
import com.app.nobrokerhood.models.GetWhatsAppStatus;
import com.app.nobrokerhood.models.NoticeType;
import com.app.nobrokerhood.models.NoticeTypeResponse;
import com.app.nobrokerhood.models.NotifyFrequentRequest;
import com.app.nobrokerhood.models.PollsMenuResponse;
import com.app.nobrokerhood.models.PostPollRequest;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.RetrieveShortUrlResponse;
import com.app.nobrokerhood.models.ServicePaymentResponse;
import com.app.nobrokerhood.models.ServicePaymentResponseData;
import com.app.nobrokerhood.models.ShortUrlResponse;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.models.WhatsNewResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ApiService {

    /**
     * The single hook through which every forwarded reply arrives. The result's runtime type
     * depends on the method: a Response subclass, extracted data, a Boolean, a String, an empty
     * string used only as a signal, a DocumentModel or null. Receivers therefore dispatch on the
     * tag before casting. getConsent and getToken always pass the fixed tags "GetConsent" and
     * "GetToken" instead of callbackTag.
     */
    public interface ResultCallback {
        void onResult(Object result,String callbackTag);
    }

    /**
     * Used for society, user and person lookups, toasts and preference writes. Only the two
     * constructors that take a Context set it, so callers that need those lookups should not use
     * the no-argument constructor.
     */
    private Context context;
    /**
     * The reply handlers read this field when the reply arrives, not when the request is sent.
     * Calling setCallback while requests are in flight therefore redirects their results to the
     * new receiver. Every handler that forwards first checks it for null, except a few error and
     * empty-data paths.
     */
    private ResultCallback callback;
    /**
     * Starts as "" and is set only by the three-argument constructor. Most handlers echo it back
     * so one receiver can tell apart several ApiService instances that share it.
     */
    private String callbackTag = "";
    public static final String TAG = ApiService.class.getName();

    /**
     * Leaves context, callback and the tag at their defaults, so only methods that take their own
     * Context, or that need no context, are usable without further setup.
     */
    public ApiService() {
    }

    public ApiService(Context context) {
        this.context = context;
    }

    public ApiService(Context context, ResultCallback callback, String callbackTag) {
        this.context = context;
        this.callback = callback;
        this.callbackTag = callbackTag;
    }

    /**
     * Replaces the receiver for all later replies from this instance, including replies to
     * requests already sent.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Posts a request form built from the category, subcategory, free-text description and the
     * given user's name and phone. On any successful reply the raw Response is forwarded whatever
     * its sts value. A failed request is only logged and counted in analytics, so the receiver
     * hears nothing about it.
     */
    public void createMcRequest(FragmentManager fragmentManager, String category, String subCategory, String description, User user) {
        ResponseCallback<Response> response = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logAnalyticsEvent("AdminApp","mc-request-Success",new HashMap<>());
                if (callback != null){
                    callback.onResult(result,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logAnalyticsEvent("AdminApp","mc-request-failure",new HashMap<>());
            }
        };
        // The subject joins four parts with " || ". For example, category "Plumbing", subcategory
        // "Leak" and society "Green Park" give "MC Request || Plumbing || Leak || Green Park".
        String emailSubject = "MC Request || " + category + " || " + subCategory + " || "
                + AppUtils.getInstance().getSelectedSocietyName(context);
        Map<String, String> sParam = new HashMap<>();
        sParam.put("name",user.getPerson().getName());
        sParam.put("apartmentName",AppUtils.getInstance().getSelectedApartment().getName());
        sParam.put("category",category);
        // These three fixed flags mark the request as coming from the resident app rather than the
        // dashboard or the guard app.
        sParam.put("dashboard","false");
        sParam.put("guardApp","false");
        sParam.put("residentApp","true");
        sParam.put("description",description);
        sParam.put("emailId","");
        sParam.put("emailSubject",emailSubject);
        sParam.put("number",user.getPerson().getPhone());
        sParam.put("societyId",AppUtils.getInstance().getSelectedSocietyId(context));
        sParam.put("subCategory",subCategory);
        sParam.put("tag","nbh_mc_request");
        String url = ApiUrls.MC_REQUEST;
        new ApiRequest<Response>(url, sParam, Request.Method.POST, response,
                Response.class).executeWithLoader("Loading..", fragmentManager);
    }

    /**
     * Everything travels in the GET URL and the body map is empty. Only a reply with sts 1
     * forwards its getData() payload; any other sts is dropped silently, and errors are only
     * logged.
     */
    public  void updateConsent(String serviceType,String consentValue,String consentMode) {
        ResponseCallback<ConsentResponse> response = new ResponseCallback<ConsentResponse>() {

            @Override
            public void onSuccess(ConsentResponse result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logEventForCategory("update_consent_success");

                if (result.getSts()==1) {
                    if (callback != null){
                        callback.onResult(result.getData(),callbackTag);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("update_consent_failed");
            }
        };

        // The format arguments run user id, serviceType, consentMode, consentValue. The mode
        // therefore precedes the value in the URL, although the method's parameters take the value
        // before the mode.
        String url = String.format(ApiUrls.UPDATE_CONSENT,AppUtils.getInstance().getUserId(context),serviceType,
                consentMode,consentValue);
        new ApiRequest<ConsentResponse>(url,new HashMap<>(), Request.Method.GET,response,
                ConsentResponse.class).execute();
    }

    /**
     * Reads the stored consent for one service type and mode. When sts is 1 it forwards getData()
     * under the fixed tag "GetConsent", so a receiver that shares callbacks with updateConsent can
     * tell the two replies apart.
     */
    public  void getConsent(String serviceType,String consentMode) {
        ResponseCallback<ConsentResponse> response = new ResponseCallback<ConsentResponse>() {

            @Override
            public void onSuccess(ConsentResponse result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logEventForCategory("get_consent_success");

                if (result.getSts()==1) {
                    if (callback != null){
                        callback.onResult(result.getData(),"GetConsent");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("get_consent_failed");
            }
        };

        String url = String.format(ApiUrls.GET_CONSENT,AppUtils.getInstance().getUserId(context),serviceType,
                consentMode);
        new ApiRequest<ConsentResponse>(url,new HashMap<>(), Request.Method.GET,response,
                ConsentResponse.class).execute();
    }
    /**
     * Posts the user's WhatsApp alert choice. Every path through onSuccess (sts 1, any other sts,
     * or an exception) hands the receiver the requested consentStatus rather than a value read
     * from the reply. The "isWhatsApp_enabled" preference is written only when sts is 1. A failed
     * request reaches no receiver.
     */
    public void setWhatsAppAlertStatus(FragmentManager fragmentManager, Boolean consentStatus) {
        ResponseCallback<Response> response = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response result) {
                try {
                    AppUtils.getInstance().logEventForCategory("success_whats_app_alert_status_"+String.valueOf(consentStatus));
                    if (result.getSts() == 1) {

                        if (callback != null) {
                            // This write sits inside the callback null check, so a successful
                            // reply with no receiver set leaves the stored flag unchanged.
                            PreferenceStore.getInstance().putBoolean(context,"isWhatsApp_enabled",consentStatus);
                            AppUtils.getInstance().showGreenToast(result.getMsg(),context);
                            callback.onResult(consentStatus, callbackTag);

                        }
                    } else
                    {
                        // Reporting the requested status on failure too means the receiver is
                        // notified on every reply; it has to use the toast, not this value, to see
                        // that the change did not take effect.
                        if (callback != null) {
                            callback.onResult(consentStatus, callbackTag);

                        }
                        AppUtils.getInstance().logEventForCategory("failed_whats_app_alert_status_"+String.valueOf(consentStatus));
                        AppUtils.getInstance().showToast(result.getMsg(),context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                    if (callback != null) {
                        callback.onResult(consentStatus, callbackTag);

                    }
                    AppUtils.getInstance().logEventForCategory("failed_whats_app_alert_status_"+String.valueOf(consentStatus));
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("failed_whats_app_alert_status_"+String.valueOf(consentStatus));
            }
        };

        String personId= AppUtils.getInstance().getPersonId(context);
        Map<String, String> sParam = new HashMap<>();
        sParam.put("personId", personId);
        // society_id is sent only while HomeActivity.isActive is false. personId and consentStatus
        // are always sent.
        if (!HomeActivity.isActive){
            sParam.put("society_id", AppUtils.getInstance().getSelectedSocietyId(context));
            HomeActivity.isActive=false;
        }
        sParam.put("consentStatus",String.valueOf(consentStatus));
        String url = ApiUrls.WHATSAPP_ALERT_STATUS;
        new ApiRequest<Response>(url, sParam, Request.Method.POST, response,
                Response.class).executeWithLoader("Loading...", fragmentManager);
    }

    /**
     * Posts attendance for one daily-help service on the given date, with mode as the attendance
     * value. When sts is 1 and a receiver is set, it shows the server message as a green toast and
     * forwards the Response. Any other sts shows the message as a plain toast and is never
     * forwarded.
     */
    public void markDailyHelpAttendance(String dailyHelpServiceId,FragmentManager fragmentManager, String date,String mode){

        ResponseCallback<Response> callbackResponse = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response result) {
                try {
                    Logger.error("verifyOTPMail ","success");
                    AppUtils.getInstance().logAnalyticsEvent("VerifyOTPMail","success",new HashMap<>());

                    if (result.getSts() == 1) {
                        if (callback != null) {
                            AppUtils.getInstance().showGreenToast(result.getMsg(),context);
                            callback.onResult(result, callbackTag);
                        }
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("VerifyOTPMail","Failure",new HashMap<>());
                        AppUtils.getInstance().showToast(result.getMsg(), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("verifyOTPMail ","Failure");
                    AppUtils.getInstance().logAnalyticsEvent("VerifyOTPMail","Failure",new HashMap<>());
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error("verifyOTPMail ","Failure");
            }
        };
        // Society and apartment come from the current selection, not from the arguments. The
        // attendance is recorded against whatever apartment is selected when this runs.
        String societyId = AppUtils.getInstance().getSelectedSocietyId(context);
        String apartmentId = AppUtils.getInstance().getSelectedApartment().getId();

        Map<String, String> sParam = new HashMap<>();
        sParam.put("dailyHelpServiceId",dailyHelpServiceId);
        sParam.put("date",date);
        sParam.put("attendance",mode);
        sParam.put("societyId",societyId);
        sParam.put("apartmentId",apartmentId);
        String url = ApiUrls.DAILY_HELP_ATTENDANCE;
        new ApiRequest<Response>(url, sParam, Request.Method.POST, callbackResponse,
                Response.class).executeWithLoader("Loading...", fragmentManager);

    }

    /**
     * Sends a PUT with the frequent-visitor id in the path and an empty body, without a loader.
     * Any successful reply is forwarded whatever its sts value. Errors are only logged.
     */
    public  void pauseVisitorFrequent(FragmentManager fragmentManager,String frequentId) {
        ResponseCallback<Response> response = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Paused successfully",new HashMap<>());
                if (callback != null){
                    callback.onResult(result,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Paused failed",new HashMap<>());

            }
        };
        String url = String.format(ApiUrls.PAUSE_VISITOR_FREQUENT,frequentId);
        new ApiRequest<Response>(url,new HashMap<>(), Request.Method.PUT,response,
                Response.class).execute();
    }


    /**
     * Works like pauseVisitorFrequent, using the resume URL and analytics labels.
     */
    public  void resumeVisitorFrequent(FragmentManager fragmentManager,String frequentId) {
        ResponseCallback<Response> response = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Resumed successfully",new HashMap<>());
                if (callback != null){
                    callback.onResult(result,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Resumed failed",new HashMap<>());

            }
        };
        String url = String.format(ApiUrls.RESUME_VISITOR_FREQUENT,frequentId);
        new ApiRequest<Response>(url,new HashMap<>(), Request.Method.PUT,response,
                Response.class).execute();
    }


    /**
     * A reply with sts 1 and a receiver set shows the localized cancel string followed by the
     * visitor name, then forwards the Response. A reply with sts 0 shows the server message. Any
     * other sts value, or sts 1 with no receiver set, produces no toast and no callback.
     */
    public  void cancelVisitorInvite(FragmentManager fragmentManager,String frequentId,String name) {
        ResponseCallback<Response> response = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Cancelled successfully",new HashMap<>());

                if (result.getSts()==1) {
                    if (callback != null){
                        AppUtils.getInstance().showGreenToast(context.getString(R.string.cancel_invite_for).toString()+name,context);

                        callback.onResult(result,callbackTag);
                    }
                }else if (result.getSts()==0){
                    AppUtils.getInstance().showToast(result.getMsg(),context);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Cancelled failed",new HashMap<>());

            }
        };
        String url = String.format(ApiUrls.CANCEL_VISITOR_INVITE,frequentId);
        new ApiRequest<Response>(url,new HashMap<>(), Request.Method.PUT,response,
                Response.class).executeWithLoader("Loading..", fragmentManager);
    }

    /**
     * On sts 1 it forwards the DocumentModel the caller passed in, not the server reply, which
     * tells the receiver exactly which document was removed. On sts 0 it only shows the server
     * message.
     */
    public  void deleteRentalAgreement(FragmentManager fragmentManager, DocumentModel documentManager,String mediaId) {
        ResponseCallback<Response> response = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logEventForCategory("delete_rental_agreement_successful");

                if (result.getSts()==1) {
                    if (callback != null){
                        callback.onResult(documentManager,callbackTag);
                    }
                }else if (result.getSts()==0){
                    AppUtils.getInstance().showToast(result.getMsg(),context);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("delete_rental_agreement_failed");

            }
        };
        String url = String.format(ApiUrls.DELETE_RENTAL_AGREEMENT,mediaId);
        new ApiRequest<Response>(url,new HashMap<>(), Request.Method.DELETE,response,
                Response.class).executeWithLoader("Loading..", fragmentManager);
    }


    /**
     * Sends a PUT with the four transaction fields and no loader. The whole ServicePaymentResponse
     * is forwarded whatever its sts value. Errors are only logged and reach no receiver.
     */
    public  void updateServicePaymentStatus(String transactionId, String receiverUpiId, String transactionStatus, String upiTransactionId) {
        ResponseCallback<ServicePaymentResponse> response = new ResponseCallback<ServicePaymentResponse>() {

            @Override
            public void onSuccess(ServicePaymentResponse result) {
                ServicePaymentResponseData servicePaymentResponseData = result.getData();
                Logger.error(TAG,"success");
                if (callback != null){
                    callback.onResult(result,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG,"onError");
            }
        };

        Map<String, String> sParam = new HashMap<>();
        sParam.put("transactionId",transactionId);
        sParam.put("upiTransactionId",upiTransactionId);
        sParam.put("receiverUpiId",receiverUpiId);
        sParam.put("transactionStatus",transactionStatus);

        String url = ApiUrls.UPDATE_SERVICE_PAYMENT_STATUS;
        new ApiRequest<ServicePaymentResponse>(url, sParam, Request.Method.PUT, response,
                ServicePaymentResponse.class).execute();
    }

    /**
     * The Context parameter shadows the field, so the payer id and society id are read through the
     * context passed here. Unlike updateServicePaymentStatus, this forwards only getData() and not
     * the whole response.
     */
    public  void createServicePayment(Context context,String serviceType,String amount,String description,String serviceId,FragmentManager fragmentManager) {
        ResponseCallback<ServicePaymentResponse> response = new ResponseCallback<ServicePaymentResponse>() {

            @Override
            public void onSuccess(ServicePaymentResponse result) {
                ServicePaymentResponseData servicePaymentResponseData = result.getData();
                Logger.error(TAG,"success");
                if (callback != null){
                    callback.onResult(servicePaymentResponseData,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG,"onError");
            }
        };
        Map<String, String> sParam = new HashMap<>();
        sParam.put("payerId",AppUtils.getInstance().getStoredUser(context).getPerson().getId());
        sParam.put("serviceId",serviceId);
        sParam.put("societyId",AppUtils.getInstance().getSelectedSocietyId(context));
        sParam.put("apartmentId",AppUtils.getInstance().getSelectedApartment().getId());
        sParam.put("amount",amount);
        sParam.put("description",description);
        // The service type is lowercased and placed between the base URL and "/new". For example,
        // "MAID" yields SERVICE_PAYMENT + "maid/new".
        String url = ApiUrls.SERVICE_PAYMENT+serviceType.toLowerCase()+"/new";
        new ApiRequest<ServicePaymentResponse>(url, sParam, Request.Method.POST, response,
                ServicePaymentResponse.class).executeWithLoader("Loading...", fragmentManager);
    }



    /**
     * Puts phone and mail in the GET URL and passes a null body map. When sts is 1 and a receiver
     * is set, it shows a green toast and forwards the Response. Any other sts shows the message
     * and logs a failure. A request error is logged and counted but reaches no receiver.
     */
    public  void requestOtpMail(String phone, String mail,FragmentManager fragmentManager) {
        ResponseCallback<Response> callbackResponse = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response result) {
                try {
                    Logger.error("requestOTPMail ","success");
                    AppUtils.getInstance().logAnalyticsEvent("RequestOTPMail","success",new HashMap<>());

                    if (result.getSts() == 1) {
                        if (callback != null) {
                            AppUtils.getInstance().showGreenToast(result.getMsg(),context);
                            callback.onResult(result, callbackTag);
                        }
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("RequestOTPMail","Failure",new HashMap<>());
                        AppUtils.getInstance().showToast(result.getMsg(), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("requestOTPMail ","Failure");
                    AppUtils.getInstance().logAnalyticsEvent("RequestOTPMail","Failure",new HashMap<>());
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error("requestOTPMail ","Failure");
                AppUtils.getInstance().logAnalyticsEvent("RequestOTPMail","Failure",new HashMap<>());

            }
        };

        String url = String.format(ApiUrls.REQUEST_OTP_MAIL,phone,mail);
        ApiRequest request = new ApiRequest<Response>(url, null, Request.Method.GET, callbackResponse,Response.class);
        // Caching is turned off for this request, so a second request for a code goes to the
        // server instead of being answered from a stored reply.
        request.setShouldCache(false);
        // A null FragmentManager means the caller has no screen to host the loader, so the request
        // runs silently.
        if (fragmentManager == null){
            request.execute();
        }
        else{
            request.executeWithLoader("Loading...", fragmentManager);
        }
    }
    /**
     * Sends a PUT with email, otp and personId in the body; personId is also formatted into the
     * URL. The reply handling matches requestOtpMail: sts 1 plus a receiver gives a green toast
     * and a forwarded Response, and any other sts gives a plain toast. Here a request error is
     * only logged.
     */
    public  void verifyOtpMail(String personId,FragmentManager fragmentManager, String mail, String otp) {
        ResponseCallback<Response> callbackResponse = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response result) {
                try {
                    Logger.error("verifyOTPMail ","success");
                    AppUtils.getInstance().logAnalyticsEvent("VerifyOTPMail","success",new HashMap<>());

                    if (result.getSts() == 1) {
                        if (callback != null) {
                            AppUtils.getInstance().showGreenToast(result.getMsg(),context);
                            callback.onResult(result, callbackTag);
                        }
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("VerifyOTPMail","Failure",new HashMap<>());
                        AppUtils.getInstance().showToast(result.getMsg(), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("verifyOTPMail ","Failure");
                    AppUtils.getInstance().logAnalyticsEvent("VerifyOTPMail","Failure",new HashMap<>());
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error("verifyOTPMail ","Failure");
            }
        };
        Map<String, String> sParam = new HashMap<>();
        sParam.put("email",mail);
        sParam.put("otp",otp);
        sParam.put("personId",personId);
        String url = String.format(ApiUrls.VERIFY_OTP_MAIL,personId);
        ApiRequest apiRequest=   new ApiRequest<Response>(url, sParam, Request.Method.PUT, callbackResponse,
                Response.class);
        apiRequest.setShouldCache(false);
        if (fragmentManager==null){
            apiRequest.execute();
        }
        else{
            apiRequest.executeWithLoader("Loading...", fragmentManager);
        }
    }

    /**
     * Flattens the PostPollRequest into string parameters and either creates a poll or updates
     * one. A reply with sts 0 shows the message and logs a create or update failure. A reply with
     * sts 1 and a receiver set shows a green toast, logs success and forwards. A reply with sts 1
     * and no receiver set produces no toast and no event.
     */
    public  void savePoll(FragmentManager fragmentManager, PostPollRequest postPollRequest,boolean isForEdit) {
        ResponseCallback<Response> callbackResponse = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                Logger.error(TAG,"onSuccess");
                if (result.getSts()==0){
                    AppUtils.getInstance().showToast(result.getMsg(),context);
                    if(isForEdit){
                        AppUtils.getInstance().logAnalyticsEvent("FORUM_POLLS","poll-update-failure",new HashMap<>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("FORUM_POLLS","poll-create-failure",new HashMap<>());
                    }

                }
                if (result.getSts()==1 && callback != null){
                    AppUtils.getInstance().showGreenToast(result.getMsg(),context);
                    if(isForEdit){
                        AppUtils.getInstance().logAnalyticsEvent("FORUM_POLLS","poll-update-success",new HashMap<>());
                    }else{
                        AppUtils.getInstance().logAnalyticsEvent("FORUM_POLLS","poll-create-success",new HashMap<>());
                    }
                    callback.onResult(result,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                if(isForEdit){
                    AppUtils.getInstance().logAnalyticsEvent("FORUM_POLLS","poll-update-failure",new HashMap<>());
                }else {
                    AppUtils.getInstance().logAnalyticsEvent("FORUM_POLLS","poll-create-failure",new HashMap<>());
                }
            }
        };
        Map<String, String> sParam = new HashMap<>();
        sParam.put("apartment_id",postPollRequest.getApartment_id());
        sParam.put("applicable_to",postPollRequest.getApplicable_to());
        sParam.put("description",postPollRequest.getDescription());
        sParam.put("expire_date",postPollRequest.getExpire_date());
        sParam.put("max_option",postPollRequest.getMax_option());
        sParam.put("min_option",postPollRequest.getMin_option());
        sParam.put("multiple_vote",postPollRequest.getMultiple_vote());
        sParam.put("society_id",postPollRequest.getNb_society_id());
        // The option list is serialized with Gson into one JSON string, because the parameter map
        // carries only strings.
        sParam.put("options",new Gson().toJson(postPollRequest.getOption()));
        sParam.put("poll_result",postPollRequest.getPoll_result());
        sParam.put("question",postPollRequest.getQuestion());
        // poll_id is sent only when it is non-null and non-empty. For a new poll it is usually
        // absent.
        if (!TextUtils.isEmpty(postPollRequest.getPoll_id())){
        sParam.put("poll_id",postPollRequest.getPoll_id());
        }

        String url = ApiUrls.POLL_CREATE;
        // isForEdit alone picks the verb and endpoint: POST to POLL_CREATE by default, PUT to
        // POLL_UPDATE when editing. It does not look at whether poll_id was set.
        int method=Request.Method.POST;
        if (isForEdit){
            method=Request.Method.PUT;
            url=ApiUrls.POLL_UPDATE;
        }
        new ApiRequest<Response>(url,sParam, method,callbackResponse,
                Response.class).executeWithLoader("Loading..", fragmentManager);
    }


    /**
     * Creates or updates a recurring gate notification for a visitor. sts 1 logs success and
     * forwards the Response, sts 0 shows the server message, and other sts values do nothing.
     * Request errors are only logged.
     */
    public  void createNotifyFrequent(FragmentManager fragmentManager,NotifyFrequentRequest notifyFrequentRequest, boolean editVisitor, String editVisitorId) {

        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                Logger.error(TAG,"onSuccess");
                if (result.getSts()==1) {
                    AppUtils.getInstance().logAnalyticsEvent("NotifyGateFrequent","create successfully",new HashMap<>());
                    if (callback != null){
                        callback.onResult(result,callbackTag);
                    }
                }else if (result.getSts()==0){
                    AppUtils.getInstance().showToast(result.getMsg(),context);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logAnalyticsEvent("NotifyGateFrequent","create failed",new HashMap<>());

            }
        };
        Map<String, String> sParam = new HashMap<>();

        // Removes every whitespace run from the day list, so "Mon, Tue , Wed" is sent as
        // "Mon,Tue,Wed".
        String days=notifyFrequentRequest.getDays().replaceAll("\\s+","");
        sParam.put("apartmentId",notifyFrequentRequest.getApartmentId());
        sParam.put("days",days);
        sParam.put("endDate",notifyFrequentRequest.getEndDate());
        sParam.put("personId",notifyFrequentRequest.getPersonId());
        sParam.put("societyId",notifyFrequentRequest.getSocietyId());
        sParam.put("startDate",notifyFrequentRequest.getStartDate());
        sParam.put("timeSlot",notifyFrequentRequest.getTimeSlot());
        // visitorInfo is sent as the result of its toString(), so the server receives whatever
        // text form that object produces.
        sParam.put("visitorInfo",notifyFrequentRequest.getVisitorInfo().toString());
        sParam.put("visitorType",notifyFrequentRequest.getVisitorType());
        String url = ApiUrls.NOTIFY_FREQUENT_CREATE;
        int method = Request.Method.POST;
        // The update path needs both the flag and a non-null id. With editVisitor true and a null
        // id, the request falls back to creating a new entry with POST.
        if (editVisitor && editVisitorId != null) {
            url = String.format(ApiUrls.NOTIFY_FREQUENT_UPDATE, editVisitorId);
            method = Request.Method.PUT;
        }
        new ApiRequest<Response>(url,sParam,method,responseCallback,
                Response.class).executeWithLoader("Loading..", fragmentManager);
    }


    /**
     * Fetches the notice-type map, copies each entry into a new HashMap held by a NoticeType, and
     * stores its Gson JSON under "notice_type". The receiver then gets "" purely as a completion
     * signal. The Context parameter shadows the field, so the preference write uses the context
     * passed here. The sts value is never checked.
     */
    public  void getNoticeTypes(Context context) {
        ResponseCallback<NoticeTypeResponse> callbackResponse = new ResponseCallback<NoticeTypeResponse>() {
            @Override
            public void onSuccess(NoticeTypeResponse result) {
                Logger.error(TAG, "onSuccess");

                NoticeType model = new NoticeType();
                Map<String, String> results = new HashMap<>();

                // Copies each key and value unchanged, so a duplicate key cannot occur. An empty
                // server map stores an empty NoticeType and still signals the receiver.
                for (Map.Entry<String, String> entry : result.getData().entrySet()) {
                    results.put(entry.getKey(), entry.getValue());
                }
                model.setNoticeTypeMap(results);
                String jsonString = new Gson().toJson(model);
                PreferenceStore.getInstance().putString(context,
                        "notice_type", jsonString);

                if (callback != null) {
                    callback.onResult("", callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG, "onError");
            }
        };

        String url = ApiUrls.NOTICE_TYPES;
        String societyType= AppUtils.getInstance().getSocietyType();
        // The society type is appended raw as a single query parameter. For example, "RESIDENTIAL"
        // gives NOTICE_TYPES + "?societyType=RESIDENTIAL". An empty or null type sends the bare
        // URL.
        if (!TextUtils.isEmpty(societyType)){
        url=url+"?societyType="+societyType;
        }
        new ApiRequest<NoticeTypeResponse>(url, new HashMap<>(), Request.Method.GET, callbackResponse,
                NoticeTypeResponse.class).execute();
    }

    /**
     * Works like getNoticeTypes, but the result is stored under "notice_recipient" instead of
     * "notice_type".
     */
    public  void getNoticeRecipients(Context context) {
        ResponseCallback<NoticeTypeResponse> callbackResponse = new ResponseCallback<NoticeTypeResponse>() {
            @Override
            public void onSuccess(NoticeTypeResponse result) {
                Logger.error(TAG, "success");

                NoticeType model = new NoticeType();
                Map<String, String> results = new HashMap<>();

                for (Map.Entry<String, String> entry : result.getData().entrySet()) {
                    results.put(entry.getKey(), entry.getValue());
                }
                model.setNoticeTypeMap(results);
                String jsonString = new Gson().toJson(model);
                PreferenceStore.getInstance().putString(context,
                        "notice_recipient", jsonString);

                if (callback != null) {
                    callback.onResult("", callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG, "onError");
            }
        };

        String societyType= AppUtils.getInstance().getSocietyType();
        String url = ApiUrls.NOTICE_RECIPIENTS;
        if (!TextUtils.isEmpty(societyType)){
        url=url+"?societyType="+societyType;
        }
        new ApiRequest<NoticeTypeResponse>(url, new HashMap<>(), Request.Method.GET, callbackResponse,
                NoticeTypeResponse.class).execute();
    }

    /**
     * Stores the poll visibility options as an object under "pollsVisibilityOtions" through the
     * application context, and only when sts is 1 and the list is non-empty. An empty list or a
     * failure keeps whatever was stored before. No receiver is ever called, so readers must get
     * the options from preferences.
     */
    public  void getPollsMenu(Context context) {
        ResponseCallback<PollsMenuResponse> callbackResponse = new ResponseCallback<PollsMenuResponse>() {

            @Override
            public void onSuccess(PollsMenuResponse result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logEventForCategory("get_polls_menu_success");

                if (result.getSts()==1) {
                    if (result.getData()!=null && result.getData().size()>0){
                        PreferenceStore.getInstance().putObject(DoorAppController.getInstance().getApplicationContext(),
                                "pollsVisibilityOtions",result.getData());
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("get_polls_menu_failed");

            }
        };
        String url = String.format(ApiUrls.POLLS_MENU,AppUtils.getInstance().getSelectedSocietyId(context));
        new ApiRequest<PollsMenuResponse>(url,new HashMap<>(), Request.Method.GET,callbackResponse,
                PollsMenuResponse.class).execute();
    }


    /**
     * The reply is parsed as a PollsMenuResponse. When sts is 1 and the data is non-null, even if
     * empty, its JSON replaces "country_list" in preferences. No receiver is called.
     */
    public  void getCountryList(Context context) {
        ResponseCallback<PollsMenuResponse> callbackResponse = new ResponseCallback<PollsMenuResponse>() {

            @Override
            public void onSuccess(PollsMenuResponse result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logEventForCategory("get_Country_list_success");

                if (result.getSts()==1) {
                    if (result.getData()!=null){
                        String countryListString = new Gson().toJson(result.getData());
                        PreferenceStore.getInstance().putString(context, "country_list",countryListString);
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("get_country_list_failed");

            }
        };
        String url = ApiUrls.COUNTRY_LIST;
        new ApiRequest<PollsMenuResponse>(url,new HashMap<>(), Request.Method.GET,callbackResponse,
                PollsMenuResponse.class).execute();
    }
    /**
     * Fetches one enum's values for the selected society and stores their JSON under the key the
     * caller supplies. The write happens only when sts is 1 and the list is non-empty, so an empty
     * or failed fetch leaves the earlier value in place. No receiver is called. The society id
     * comes from the context field.
     */
    public <T> void getEnumValues(String enumName, String sharedPrefKey) {
        ResponseCallback<EnumReponse> callbackResponse = new ResponseCallback<EnumReponse>() {

            @Override
            public void onSuccess(EnumReponse result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logEventForCategory("getEnumSuccessfull - "+enumName);

                if (result.getSts() == 1 && result.getData()!=null && result.getData().size()>0){
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(),
                            sharedPrefKey,new Gson().toJson(result.getData()));
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("getEnumFailed - "+enumName);
            }
        };
        String socId= AppUtils.getInstance().getSelectedSocietyId(context);

        String url = String.format(ApiUrls.ENUM_VALUES,enumName,socId);
        new ApiRequest<EnumReponse>(url,new HashMap<>(), Request.Method.GET,callbackResponse, EnumReponse.class).execute();
    }

    /**
     * The caller supplies the complete URL. When sts is 1 and the data is non-null, the token is
     * forwarded under the fixed tag "GetToken". It is also stored under "token_data" unless the
     * URL contains "explore", so tokens from such URLs never replace the stored one.
     */
    public  void getToken(String url) {
        ResponseCallback<GetTokenResponse> callbackResponse = new ResponseCallback<GetTokenResponse>() {

            @Override
            public void onSuccess(GetTokenResponse result) {
                Logger.error(TAG,"onSuccess");
                AppUtils.getInstance().logEventForCategory("get_Token_success");

                if (result.getSts()==1) {
                    if (result.getData()!=null){
                        if (!url.contains("explore")){
                            PreferenceStore.getInstance().putObject(DoorAppController.getInstance().getApplicationContext(),
                                    "token_data",result.getData());
                        }
                        if (callback != null){
                            callback.onResult(result.getData(),"GetToken");
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("get_Token_failed");
            }
        };

        new ApiRequest<GetTokenResponse>(url,new HashMap<>(), Request.Method.GET,callbackResponse, GetTokenResponse.class).execute();
    }

    /**
     * Posts forumId, societyId and forumTitle to FORUM_SHORT_URL with the action string appended.
     * Success forwards the whole ShortUrlResponse whatever its sts value. The error path forwards
     * null, so receivers must handle a null result.
     */
    public void getForumShortUrl(String forumId,String societyId,String title,String action) {
        String url;

        ResponseCallback<ShortUrlResponse> callbackResponse = new ResponseCallback<ShortUrlResponse>() {
            @Override
            public void onSuccess(ShortUrlResponse result) {
                Logger.error(TAG, "success");
                if (callback != null){
                    callback.onResult(result,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(null, callbackTag);
                Logger.error(TAG,"onError");
            }
        };
        Map<String, String> sParam = new HashMap<>();
        sParam.put("forumId",forumId);
        sParam.put("societyId",societyId);
        sParam.put("forumTitle",title);
        url = ApiUrls.FORUM_SHORT_URL +action;
        new ApiRequest<ShortUrlResponse>(url, sParam, Request.Method.POST, callbackResponse,
                ShortUrlResponse.class).execute();
    }

    /**
     * Removes every "/" from the action before appending it. For example, "/abc/12" requests
     * RETRIEVE_SHORT_URL + "abc12". Success forwards the whole reply; the error path forwards
     * null.
     */
    public void retrieveShortUrl(String action) {
        String url;

        ResponseCallback<RetrieveShortUrlResponse> callbackResponse = new ResponseCallback<RetrieveShortUrlResponse>() {
            @Override
            public void onSuccess(RetrieveShortUrlResponse result) {
                Logger.error(TAG, "success");
                if (callback != null){
                    callback.onResult(result,callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(null, callbackTag);
                Logger.error(TAG,"onError");
            }
        };
        Map<String, String> sParam = new HashMap<>();
        action = action.replace("/", "");
        url = ApiUrls.RETRIEVE_SHORT_URL + action;
        new ApiRequest<RetrieveShortUrlResponse>(url, sParam, Request.Method.GET, callbackResponse,
                RetrieveShortUrlResponse.class).execute();
    }

    /**
     * When the reply carries data, it stores the Gson JSON of that data both in the static
     * AdminActivity.lastTitle and under "adminRefMetaData", then forwards the whole reply. Replies
     * without data, and errors, are logged only. Caching is turned off, and a null FragmentManager
     * runs the request without a loader.
     */
    public  void getReferralData(FragmentManager fragmentManager) {
        ResponseCallback<GetReferralDataResponse> callbackResponse = new ResponseCallback<GetReferralDataResponse>() {
            @Override
            public void onSuccess(GetReferralDataResponse result) {
                try {
                    Logger.error("getReferralData ","success");

                    if (result.getData() != null) {
                        AdminActivity.lastTitle = new Gson().toJson(result.getData());
                        PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "adminRefMetaData", AdminActivity.lastTitle);
                        if (callback != null) {
                            callback.onResult(result, callbackTag);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("getReferralData ","Failure");
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error("getReferralData ","Failure");
            }
        };

        ApiRequest apiRequest= new ApiRequest<GetReferralDataResponse>(ApiUrls.REFERRAL_DATA, null, Request.Method.GET, callbackResponse,
                GetReferralDataResponse.class);
        apiRequest.setShouldCache(false);
        if (fragmentManager==null){
        apiRequest.execute();
        }else{
            apiRequest.executeWithLoader("Loading...",fragmentManager);
        }
    }

    /**
     * Requests one page of call logs for the current user; the URL is formatted from user id, page
     * and pageSize. Only page 1 or lower shows a loader, so scrolling in later pages does not
     * block the screen. A reply without data and a request error both forward null, which tells
     * the receiver the page is empty or failed.
     */
    public  void getCallLogs(FragmentManager fragmentManager,int page,int pageSize) {
        ResponseCallback<CallLogResponse> callbackResponse = new ResponseCallback<CallLogResponse>() {
            @Override
            public void onSuccess(CallLogResponse result) {
                try {
                    Logger.error("getCallLogs ","success");
                    AppUtils.getInstance().logAnalyticsEvent("CALL_LOGS","call-logs-success",new HashMap<>());

                    if (result.getData() != null) {
                        if (callback != null) {
                            callback.onResult(result, callbackTag);
                        }
                    }else{
                        callback.onResult(null, callbackTag);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.error("getCallLogs ","Failure");
                    AppUtils.getInstance().logAnalyticsEvent("CALL_LOGS","call-logs-failure",new HashMap<>());
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error("getCallLogs ","Failure");
                if (callback != null) {
                    callback.onResult(null, callbackTag);
                }
                AppUtils.getInstance().logAnalyticsEvent("CALL_LOGS","call-logs-failure",new HashMap<>());
            }
        };
        String url = String.format(ApiUrls.CALL_LOGS,AppUtils.getInstance().getUserId(context),page,pageSize);

        ApiRequest apiRequest= new ApiRequest<CallLogResponse>(url, null, Request.Method.GET, callbackResponse,
                CallLogResponse.class);
        apiRequest.setShouldCache(false);
        if (page>1){
        apiRequest.execute();
        }else{
            apiRequest.executeWithLoader("Loading...",fragmentManager);
        }
    }

    /**
     * Collects the filters into a map, turns it into a query string on the URL, and sends a GET
     * with an empty body. The result is forwarded only when its pending list is non-null. An error
     * forwards null.
     */
    public void getFrequentVisitors(FragmentManager fragmentManager, String apartmentId, String societyId, String query,
                                    int page, String startDate, String endDate) {
        ResponseCallback<FrequentVisitorResponse> cResponse = new ResponseCallback<FrequentVisitorResponse>() {
            @Override
            public void onSuccess(FrequentVisitorResponse result) {
                Logger.error(TAG, "onSuccess");

                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Fetch successfully",new HashMap<>());
                if (callback != null && result.getData().getPending() != null) {
                    callback.onResult(result, callbackTag);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logAnalyticsEvent("VisitorFrequent","Fetch failed",new HashMap<>());
                callback.onResult(null, callbackTag);
            }
        };
        String url = ApiUrls.FREQUENT_VISITORS;
        Map<String, String> sParam = new HashMap<>();
        // The date range is sent only when both ends are given; with only one end, neither is
        // sent.
        if (startDate != null && endDate != null) {
            sParam.put("toTime", endDate);
            sParam.put("fromTime", startDate);
        }
        sParam.put("page", page + "");
        // The page size is fixed at 20 whatever the caller's page, and only PENDING visitors are
        // requested, sorted ascending.
        sParam.put("pageSize", "20");
        sParam.put("visitorCategory", "PENDING");
        sParam.put("societyId", societyId);
        sParam.put("apartmentId", apartmentId);
        sParam.put("sortOrder", "asc");
        if (!TextUtils.isEmpty(query)) {
            sParam.put("query", query);
        }
        url = url + AppUtils.getInstance().toQueryString(sParam);
        ApiRequest apiRequest= new ApiRequest<>(url, new HashMap<>(), Request.Method.GET, cResponse,FrequentVisitorResponse.class);

        // Only the first page shows a loader; later pages load in the background.
        if (page == 1){
            apiRequest.executeWithLoader("Loading..", fragmentManager);
        }else{
            apiRequest.execute();
        }
    }

    /**
     * Looks up the stored WhatsApp consent for the current person and society. The value forwarded
     * differs by path: the reply's consent String when sts is 1 with data, Boolean false
     * otherwise, and Boolean true if handling throws. Receivers must therefore accept both String
     * and Boolean. A request error is only logged.
     */
    public void getWhatsAppStatus() {
        ResponseCallback<GetWhatsAppStatus> callbackResponse = new ResponseCallback<GetWhatsAppStatus>() {
            @Override
            public void onSuccess(GetWhatsAppStatus result) {
                try {
                    if (result.getSts() == 1 && result.getData() != null) {
                        AppUtils.getInstance().logEventForCategory("whatsAppAlertSuccess");

                        if (callback != null) {
                            // Boolean.parseBoolean yields true only for "true" in any letter case.
                            // Both "TRUE" and "True" store true, while "yes", "1" or null store
                            // false.
                            PreferenceStore.getInstance().putBoolean(context, "isWhatsApp_enabled", Boolean.parseBoolean(result.getData().getWhatsappConsent()));
                            AppUtils.getInstance().showGreenToast(result.getMsg(), context);
                            callback.onResult(result.getData().getWhatsappConsent(), callbackTag);

                        }
                    } else
                    {
                        if (callback != null) {
                            callback.onResult(false, callbackTag);

                        }
                        AppUtils.getInstance().logEventForCategory("whatsAppAlertFailed");

                        AppUtils.getInstance().showToast(result.getMsg(),context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                    if (callback != null) {
                        callback.onResult(true, callbackTag);

                    }

                    AppUtils.getInstance().logEventForCategory("whatsAppAlertFailed");

                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
                AppUtils.getInstance().logEventForCategory("whatsAppAlertFailed");
            }
        };

        String personId= AppUtils.getInstance().getPersonId(context);

        String societyId = AppUtils.getInstance().getSelectedSocietyId(context);
        Map<String, String> sParam = new HashMap<>();
        String url = String.format(ApiUrls.WHATSAPP_STATUS,personId,societyId);
        new ApiRequest<GetWhatsAppStatus>(url,sParam, Request.Method.GET,callbackResponse,GetWhatsAppStatus.class).execute();
    }

    /**
     * Fetches the current society's "what's new" entries. The receiver gets the whole reply when
     * the list has at least one item and null when it is empty. A request error is only logged and
     * counted. showLoader alone decides whether the FragmentManager is used.
     */
    public  void getWhatsNew(boolean showLoader, FragmentManager fragmentManager) {
        ResponseCallback<WhatsNewResponse> callbackResponse = new ResponseCallback<WhatsNewResponse>() {
            @Override
            public void onSuccess(WhatsNewResponse result) {
                Logger.error(TAG, "success");
                AppUtils.getInstance().logAnalyticsEvent("WhatsNew","Whats new Response success",new HashMap<>());


                if (callback != null) {
                    if (result.getData().size() > 0) {
                        callback.onResult(result, callbackTag);
                    } else {
                        callback.onResult(null, callbackTag);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                AppUtils.getInstance().logAnalyticsEvent("WhatsNew","Whats new Response failed",new HashMap<>());

                Logger.error(TAG, "onError");
            }
        };
        // The first format argument is the fixed number 267 and the second is the selected society
        // id; the endpoint's format string sets their positions in the URL.
        String url = String.format(ApiUrls.WHATS_NEW,267,AppUtils.getInstance().getSelectedSocietyId(context));
        ApiRequest apiRequest=     new ApiRequest<WhatsNewResponse>(url, new HashMap<>(), Request.Method.GET, callbackResponse,
                WhatsNewResponse.class);
        if (showLoader) {
            apiRequest.executeWithLoader("Loading...", fragmentManager);
        } else {
            apiRequest.execute();
        }
    }
}
