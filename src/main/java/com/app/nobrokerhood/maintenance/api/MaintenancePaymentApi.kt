/*
 * Wraps each maintenance-bill and prepaid electricity payment call as an RxJava Single that emits
 * one parsed response. Each method first builds its inputs: a form parameter map for a POST, or a
 * finished URL with the values in its path or query for a GET. Inside Single.create it then builds
 * an ApiRequest with a ResponseCallback that forwards the outcome to the emitter, and calls
 * execute. The class declares no fields of its own, and its methods share no state, so callers may
 * invoke them in any order. Because Single.create runs its block once per subscription, nothing is
 * sent until a subscriber arrives, and each new subscriber triggers a fresh request.
 */
package com.app.nobrokerhood.maintenance.api

import android.net.Uri
import com.android.volley.VolleyError
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.maintenance.api.BaseApiClient.RequestType.GetRequestType
import com.app.nobrokerhood.maintenance.api.BaseApiClient.RequestType.PostRequestType
import com.app.nobrokerhood.models.CheckAbConfigResponse
import com.app.nobrokerhood.models.ChecksumResponse
import com.app.nobrokerhood.models.GenerateBillResponse
import com.app.nobrokerhood.models.PaymentGatewayListResponse
import com.app.nobrokerhood.models.PaytmPaymentStatusUpdateResponse
import com.app.nobrokerhood.models.PrepaidBillsResponse
import com.app.nobrokerhood.models.RazorPayInitiateResponse
import com.app.nobrokerhood.models.UpiPaymentInitiateResponse
import com.app.nobrokerhood.models.VerifyLatestAbCodeResponse
import com.app.nobrokerhood.models.VerifyOldAbCodeResponse
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.AppUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Inherits from BaseApiClient only to reach its RequestType constants, GetRequestType.method and
 * PostRequestType.method, which pick the HTTP verb passed to each ApiRequest.
 */
class MaintenancePaymentApi : BaseApiClient() {


    /**
     * POSTs the apartment's current AB code to URL_VERIFY_AB_CODE_PAYMENT. It sends the same six
     * keys as getVerifyOldAbCode, and only the endpoint differs.
     */
    fun verifyAbCodePayment(
        apartmentId: String, societyId: String, abCode: String, dgAbcCode: String?,
        billType: String, comKey: String
    ): Single<VerifyOldAbCodeResponse> {
        val urlVerifyOldAbCode: String = ApiUrls.URL_VERIFY_AB_CODE_PAYMENT
        // LinkedHashMap keeps insertion order, so the keys are handed to ApiRequest in the order
        // they are written below.
        val params = LinkedHashMap<String, String>()
        params["nb_society_id"] = societyId
        params["apartmentId"] = apartmentId
        params["abc_code"] = abCode
        // A null dgAbcCode is still sent, as an empty value, so the key is always present in the
        // request body.
        params["dg_abc_code"] = dgAbcCode ?: ""
        params["bill_type"] = billType
        params["com_key"] = comKey
        // The request is built and executed inside the create block, not when this method is
        // called. Calling the method without subscribing sends nothing.
        return Single.create { subscriber: SingleEmitter<VerifyOldAbCodeResponse> ->
            ApiRequest(urlVerifyOldAbCode, params, PostRequestType.method,
                object : ResponseCallback<VerifyOldAbCodeResponse> {
                    override fun onError(error: VolleyError?) {
                        // A null error is dropped, so this callback then delivers neither a value
                        // nor an error to the subscriber. The isDisposed check stops delivery to a
                        // subscriber that has already been disposed.
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: VerifyOldAbCodeResponse?) {
                        if (!subscriber.isDisposed) {
                            // The cast to a non-null type throws if the callback hands over null,
                            // so a null response is never emitted as a success value.
                            subscriber.onSuccess(result as VerifyOldAbCodeResponse)
                        }
                    }
                },
                VerifyOldAbCodeResponse::class.java).execute()
        }

    }

    /**
     * POSTs four identifying values to URL_CHECK_AB_CONFIG. All four are non-null and go into the
     * body unchanged.
     */
    fun checkAbConfig(apartmentId: String, societyId: String, billConfigId: String, billType: String)
            : Single<CheckAbConfigResponse> {
        val urlCheckAbConfig: String = ApiUrls.URL_CHECK_AB_CONFIG
        val params = LinkedHashMap<String, String>()
        params["nb_society_id"] = societyId
        params["apartmentId"] = apartmentId
        params["bill_cnfg_id"] = billConfigId
        params["bill_type"] = billType
        return Single.create { subscriber: SingleEmitter<CheckAbConfigResponse> ->
            ApiRequest(urlCheckAbConfig, params, PostRequestType.method,
                object : ResponseCallback<CheckAbConfigResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: CheckAbConfigResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as CheckAbConfigResponse)
                        }
                    }
                },
                CheckAbConfigResponse::class.java).execute()
        }
    }

    /**
     * POSTs the new AB codes, together with any previous ones, to URL_GENERATE_BILL. Each of the
     * three nullable codes is sent as an empty value when null.
     */
    fun generateBill(
        apartmentId: String, societyId: String, abCode: String, dgAbcCode: String?,
        oldAbcCode: String?, oldDgAbcCode: String?, billType: String, comKey: String
    ): Single<GenerateBillResponse> {
        val urlGenerateBill: String = ApiUrls.URL_GENERATE_BILL
        val params = LinkedHashMap<String, String>()
        params["nb_society_id"] = societyId
        params["apartmentId"] = apartmentId
        params["abc_code"] = abCode
        params["dg_abc_code"] = dgAbcCode ?: ""
        params["old_abc_code"] = oldAbcCode ?: ""
        params["old_dg_abc_code"] = oldDgAbcCode ?: ""
        // The flag depends only on oldAbcCode, never on oldDgAbcCode. With oldAbcCode null or "",
        // old_abc_code is sent as "" and the flag as "0". With oldAbcCode "A1", the flag is "1",
        // even if oldDgAbcCode is null.
        params["old_abc_check"] = if (oldAbcCode.isNullOrEmpty()) "0" else "1"
        params["bill_type"] = billType
        params["com_key"] = comKey
        return Single.create { subscriber: SingleEmitter<GenerateBillResponse> ->
            ApiRequest(urlGenerateBill, params, PostRequestType.method,
                object : ResponseCallback<GenerateBillResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: GenerateBillResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as GenerateBillResponse)
                        }
                    }
                },
                GenerateBillResponse::class.java).execute()
        }
    }

    /**
     * POSTs to URL_PREPAID_BILLS. The keys here are society_id and apartment_id, not the
     * nb_society_id and apartmentId used by the AB-code calls, so the two key sets cannot be
     * swapped.
     */
    fun getPrepaidBills(apartmentId: String, societyId: String): Single<PrepaidBillsResponse> {
        val urlPrepaidBills: String = ApiUrls.URL_PREPAID_BILLS
        val params = LinkedHashMap<String, String>()
        params["society_id"] = societyId
        params["apartment_id"] = apartmentId
        return Single.create { subscriber: SingleEmitter<PrepaidBillsResponse> ->
            ApiRequest(urlPrepaidBills, params, PostRequestType.method,
                object : ResponseCallback<PrepaidBillsResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: PrepaidBillsResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as PrepaidBillsResponse)
                        }
                    }
                },
                PrepaidBillsResponse::class.java).execute()
        }
    }

    fun getPaytmPaymentStatus(orderId: String, societyId: String): Single<PaytmPaymentStatusUpdateResponse> {
        // String.format fills the placeholders of HDFC_PAYMENT_STATUS in argument order, societyId
        // first and orderId second. Swapping the arguments would swap their places in the URL.
        val urlHdfcPaymentStatus =
            String.format(ApiUrls.HDFC_PAYMENT_STATUS, societyId, orderId)
        // buildUrl is given an empty map, so no query values come from this method. Every
        // request-specific value is already inside the formatted URL.
        val completePaymentStatusURL =
            AppUtils.buildUrl(urlHdfcPaymentStatus, LinkedHashMap())
        // This is a GET, so ApiRequest gets null for its parameter map and the whole request lives
        // in the URL.
        return Single.create { subscriber: SingleEmitter<PaytmPaymentStatusUpdateResponse> ->
            ApiRequest(completePaymentStatusURL, null, GetRequestType.method,
                object : ResponseCallback<PaytmPaymentStatusUpdateResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: PaytmPaymentStatusUpdateResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as PaytmPaymentStatusUpdateResponse)
                        }
                    }
                },
                PaytmPaymentStatusUpdateResponse::class.java).execute()
        }
    }

    /**
     * Requests a checksum for a prepaid electricity recharge as a GET. The seven values are
     * encoded into the query of URL_PAY_TM_CHECKSUM through AppUtils.buildUrl, not sent as a body.
     */
    fun getPaytmChecksum(
        apartmentId: String, societyId: String, identifier: String,
        rechargeAmount: String, utilityServiceProvider: String
    ): Single<ChecksumResponse> {
        val urlPayTmChecksum: String = ApiUrls.URL_PAY_TM_CHECKSUM
        // java.util.LinkedHashMap is the same class that the unqualified LinkedHashMap names
        // elsewhere in this file, so the ordering behaviour is identical.
        val params = java.util.LinkedHashMap<String, String>()
        params["apartmentId"] = apartmentId
        params["societyId"] = societyId
        params["identifier"] = identifier
        params["rechargeAmount"] = rechargeAmount
        // rechargeType and utilityType are fixed to PREPAID and ELECTRICITY_METER. These methods
        // therefore only ever describe prepaid electricity-meter recharges, whatever the caller
        // passes.
        params["rechargeType"] = "PREPAID"
        params["utilityServiceProvider"] = utilityServiceProvider
        params["utilityType"] = "ELECTRICITY_METER"
        val completeChecksumUrl =
            AppUtils.buildUrl(urlPayTmChecksum, params)
        return Single.create { subscriber: SingleEmitter<ChecksumResponse> ->
            ApiRequest(completeChecksumUrl, null, GetRequestType.method,
                object : ResponseCallback<ChecksumResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: ChecksumResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as ChecksumResponse)
                        }
                    }
                },
                ChecksumResponse::class.java).execute()
        }
    }

    /**
     * Starts a UPI recharge payment. It uses the same seven keys and fixed values as
     * getPaytmChecksum, but sends them as a POST body to URL_UPI_PAYMENT_INITIATE.
     */
    fun initiateUpiPayment(
        apartmentId: String, societyId: String, identifier: String, rechargeAmount:
        String, utilityServiceProvider: String
    ): Single<UpiPaymentInitiateResponse> {
        val urlUpiPaymentInitiate: String = ApiUrls.URL_UPI_PAYMENT_INITIATE
        val params = java.util.LinkedHashMap<String, String>()
        params["apartmentId"] = apartmentId
        params["societyId"] = societyId
        params["identifier"] = identifier
        params["rechargeAmount"] = rechargeAmount
        params["rechargeType"] = "PREPAID"
        params["utilityServiceProvider"] = utilityServiceProvider
        params["utilityType"] = "ELECTRICITY_METER"
        return Single.create { subscriber: SingleEmitter<UpiPaymentInitiateResponse> ->
            ApiRequest(urlUpiPaymentInitiate, params, PostRequestType.method,
                object : ResponseCallback<UpiPaymentInitiateResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: UpiPaymentInitiateResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as UpiPaymentInitiateResponse)
                        }
                    }
                }, UpiPaymentInitiateResponse::class.java)
                .execute()
        }
    }

    fun getPaymentGatewayList(societyId: String, identifier: String): Single<PaymentGatewayListResponse> {
        // Uri.Builder escapes each piece on its own. appendPath adds societyId as one encoded path
        // segment, and appendQueryParameter adds identifier as an encoded query value. For
        // example, societyId S1 and identifier X give <base>/S1?identifier=X.
        val builder = Uri.parse(ApiUrls.PAYMENT_GATEWAY_LIST_URL)
            .buildUpon()
        builder.appendPath(societyId)
        builder.appendQueryParameter("identifier", identifier)
        // buildUrl is again given an empty map, so the path segment and query parameter added
        // above are the only request-specific parts of the URL.
        val completePaymentGatewayListURL =
            AppUtils.buildUrl(builder.toString(), LinkedHashMap())
        return Single.create { subscriber: SingleEmitter<PaymentGatewayListResponse> ->
            ApiRequest(completePaymentGatewayListURL, null, GetRequestType.method,
                object : ResponseCallback<PaymentGatewayListResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: PaymentGatewayListResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as PaymentGatewayListResponse)
                        }
                    }
                },
                PaymentGatewayListResponse::class.java).execute()
        }
    }

    /**
     * Starts a Razorpay recharge. The body is the same one sent by initiateUpiPayment, and only
     * the endpoint is chosen here.
     */
    fun initiateRazorPayPayment(
        apartmentId: String, societyId: String, identifier: String, rechargeAmount:
        String, utilityServiceProvider: String, isHdfc: Boolean
    ): Single<RazorPayInitiateResponse> {
        // isHdfc true selects URL_RAZOR_PAY_HDFC_INITIATE, and false selects
        // URL_RAZOR_PAY_INITIATE. No other parameter changes between the two cases.
        val urlRazorPayInitiate = if (isHdfc) ApiUrls.URL_RAZOR_PAY_HDFC_INITIATE
        else ApiUrls.URL_RAZOR_PAY_INITIATE
        val params = java.util.LinkedHashMap<String, String>()
        params["apartmentId"] = apartmentId
        params["societyId"] = societyId
        params["identifier"] = identifier
        params["rechargeAmount"] = rechargeAmount
        params["rechargeType"] = "PREPAID"
        params["utilityServiceProvider"] = utilityServiceProvider
        params["utilityType"] = "ELECTRICITY_METER"
        return Single.create { subscriber: SingleEmitter<RazorPayInitiateResponse> ->
            ApiRequest(urlRazorPayInitiate, params, PostRequestType.method,
                object : ResponseCallback<RazorPayInitiateResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: RazorPayInitiateResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as RazorPayInitiateResponse)
                        }
                    }
                },
                RazorPayInitiateResponse::class.java).execute()
        }
    }

    /**
     * POSTs a finished payment's gateway result to PAYMENT_SUCCESS_URL. The same URL is used
     * whatever paymentStatus holds, so a failed status goes to this endpoint too.
     */
    fun updatePaytmPaymentStatus(orderId: String, paytmTxnId: String, paymentStatus: String,
                                 responseCode: String, responseMsg: String, gatewayName: String,
                                 bankTxnId: String, bankName: String
    ): Single<PaytmPaymentStatusUpdateResponse> {
        val urlPaytmPaymentUpdateStatus: String = ApiUrls.PAYMENT_SUCCESS_URL
        val params = java.util.LinkedHashMap<String, String>()
        params["orderId"] = orderId
        // The key is spelled payTmTxnId, with a capital T, which differs from the parameter name
        // paytmTxnId. Only the map key is what the server receives.
        params["payTmTxnId"] = paytmTxnId
        params["paymentStatus"] = paymentStatus
        params["responseCode"] = responseCode
        params["responseMsg"] = responseMsg
        params["gatewayName"] = gatewayName
        params["bankTxnId"] = bankTxnId
        params["bankName"] = bankName
        return Single.create { subscriber: SingleEmitter<PaytmPaymentStatusUpdateResponse> ->
            ApiRequest(urlPaytmPaymentUpdateStatus, params, PostRequestType.method,
                object : ResponseCallback<PaytmPaymentStatusUpdateResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: PaytmPaymentStatusUpdateResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as PaytmPaymentStatusUpdateResponse)
                        }
                    }
                },
                PaytmPaymentStatusUpdateResponse::class.java).execute()
        }
    }

    /**
     * Despite the get prefix, this POSTs the UPI result to UPI_PAYMENT_STATUS. Every one of the
     * four nullable inputs is sent, as an empty value when null, so all four keys are always
     * present.
     */
    fun getUpiPaymentStatus(txnId: String?, txnRef: String?, status: String?, responseCode: String?): Single<PaytmPaymentStatusUpdateResponse> {
        val urlUpiPaymentUpdateStatus: String = ApiUrls.UPI_PAYMENT_STATUS
        val params = java.util.LinkedHashMap<String, String>()
        params["txnId"] = txnId?:""
        params["txnRef"] = txnRef?:""
        // This key starts with a capital S, unlike the other camelCase keys in this method. Map
        // keys are case-sensitive, so the spelling is sent exactly as written.
        params["Status"] = status?:""
        params["responseCode"] = responseCode?:""
        return Single.create { subscriber: SingleEmitter<PaytmPaymentStatusUpdateResponse> ->
            ApiRequest(urlUpiPaymentUpdateStatus, params, PostRequestType.method,
                object : ResponseCallback<PaytmPaymentStatusUpdateResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: PaytmPaymentStatusUpdateResponse?) {
                        if (!subscriber.isDisposed) {
                            // The reply is parsed as PaytmPaymentStatusUpdateResponse, the same
                            // type used by getPaytmPaymentStatus and updatePaytmPaymentStatus.
                            // Callers can handle all three status calls with one response type.
                            subscriber.onSuccess(result as PaytmPaymentStatusUpdateResponse)
                        }
                    }
                },
                PaytmPaymentStatusUpdateResponse::class.java).execute()
        }
    }

    /**
     * POSTs to URL_VERIFY_LATEST_AB_CODE with the same keys as generateBill, except old_abc_check,
     * which is not sent here. Null codes become empty values, as in generateBill.
     */
    fun getVerifyLatestAbCode(apartmentId: String, societyId: String, abCode: String, dgAbcCode: String?,
                        oldAbcCode: String?, oldDgAbcCode: String?, billType: String, comKey: String
    ): Single<VerifyLatestAbCodeResponse> {
        val urlVerifyLatestAbCode: String = ApiUrls.URL_VERIFY_LATEST_AB_CODE
        val params = LinkedHashMap<String, String>()
        params["nb_society_id"] = societyId
        params["apartmentId"] = apartmentId
        params["abc_code"] = abCode
        params["dg_abc_code"] = dgAbcCode ?: ""
        params["old_abc_code"] = oldAbcCode ?: ""
        params["old_dg_abc_code"] = oldDgAbcCode ?: ""
        params["bill_type"] = billType
        params["com_key"] = comKey
        return Single.create { subscriber: SingleEmitter<VerifyLatestAbCodeResponse> ->
            ApiRequest(urlVerifyLatestAbCode, params, PostRequestType.method,
                object : ResponseCallback<VerifyLatestAbCodeResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: VerifyLatestAbCodeResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as VerifyLatestAbCodeResponse)
                        }
                    }
                },
                VerifyLatestAbCodeResponse::class.java).execute()
        }
    }

    /**
     * POSTs to URL_VERIFY_OLD_AB_CODE with exactly the keys built by verifyAbCodePayment. Both
     * methods parse the reply as VerifyOldAbCodeResponse, so only the endpoint tells them apart.
     */
    fun getVerifyOldAbCode(apartmentId: String, societyId: String, abCode: String, dgAbcCode: String?,
                           billType: String, comKey: String
    ): Single<VerifyOldAbCodeResponse> {
        val urlVerifyOldAbCode: String = ApiUrls.URL_VERIFY_OLD_AB_CODE
        val params = LinkedHashMap<String, String>()
        params["nb_society_id"] = societyId
        params["apartmentId"] = apartmentId
        params["abc_code"] = abCode
        params["dg_abc_code"] = dgAbcCode ?: ""
        params["bill_type"] = billType
        params["com_key"] = comKey
        // The emitter wiring matches every other method in this class. A disposed subscriber
        // receives nothing, a null error emits nothing, and a null result makes the non-null cast
        // throw instead of emitting.
        return Single.create { subscriber: SingleEmitter<VerifyOldAbCodeResponse> ->
            ApiRequest(urlVerifyOldAbCode, params, PostRequestType.method,
                object : ResponseCallback<VerifyOldAbCodeResponse> {
                    override fun onError(error: VolleyError?) {
                        if (error != null && !subscriber.isDisposed) {
                            subscriber.onError(error)
                        }
                    }

                    override fun onSuccess(result: VerifyOldAbCodeResponse?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(result as VerifyOldAbCodeResponse)
                        }
                    }
                },
                VerifyOldAbCodeResponse::class.java).execute()
        }
    }
}
