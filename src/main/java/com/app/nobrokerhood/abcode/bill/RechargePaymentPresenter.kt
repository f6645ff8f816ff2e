/*
 * Drives a meter-recharge payment for a PaymentFlowListener view. It checks the entered amount,
 * then either asks the view for AB code verification or loads the society's gateway list to choose
 * a payment mode. It then starts a Paytm checksum, UPI or Razorpay order through
 * MaintenancePaymentApi and posts status checks back to the server. Each request runs on the IO
 * scheduler and reports on the main thread, and goes into one CompositeDisposable that
 * onWalletInit clears. The fields amount, paymentMode and webviewFlow carry state between calls,
 * so setPaymentFlowListener and onStatusChanged must come before the payment callbacks.
 */
package com.app.nobrokerhood.abcode.bill

import android.os.Bundle
import com.app.nobrokerhood.analytics.EventSink
import com.app.nobrokerhood.maintenance.api.MaintenancePaymentApi
import com.app.nobrokerhood.models.ChecksumResponse
import com.app.nobrokerhood.models.PaymentGatewayListResponse
import com.app.nobrokerhood.models.PaytmPaymentStatusUpdateResponse
import com.app.nobrokerhood.models.RazorPayInitiateResponse
import com.app.nobrokerhood.models.UpiPaymentInitiateResponse
import com.app.nobrokerhood.models.VerifyOldAbCodeResponse
import com.app.nobrokerhood.payment.PaymentGateway
import com.app.nobrokerhood.common.DefaultSchedulerProvider
import com.app.nobrokerhood.common.orDefault
import com.app.nobrokerhood.payment.listeners.PaymentFlowListener
import com.app.nobrokerhood.payment.listeners.WalletListener
import com.app.nobrokerhood.utilities.PaytmPayment
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * The presenter is also the Paytm SDK transaction callback, because onWalletSuccess passes this to
 * startPayment, so the SDK's result and failure calls land in the overrides further down.
 */
class RechargePaymentPresenter(val payTmPayment: PaytmPayment, private val trackingEvents: EventSink) : WalletListener, PaytmPaymentTransactionCallback {

    /**
     * Every callback reaches the view with a safe call, so responses that arrive after
     * onWalletInit sets this to null are dropped without effect.
     */
    private var view: PaymentFlowListener? = null
    /**
     * Becomes true when the chosen gateway's paymentFlowMode equals "webview", ignoring case.
     * handleRazorPayOrder passes it on to onRazorpayOrder.
     */
    private var webviewFlow = false
    private val rechargeApi = MaintenancePaymentApi()
    private val schedulers = DefaultSchedulerProvider()
    private val disposables = CompositeDisposable()
    /**
     * Holds the last amount text that passed every check in onStatusChanged, and is empty until
     * then. The status calls pass it to onOrderFailed.
     */
    private var amount = ""

    /**
     * Keeps PAY_TM when no gateway in the list is recognised. onRechargeRequested reads it to
     * choose the HDFC variant.
     */
    private var paymentMode = PaymentGateway.PAY_TM

    /**
     * Requests the gateways configured for the "meter_recharge" type and sets paymentMode and
     * webviewFlow from the first name it knows.
     */
    private fun requestPaymentGateways(societyId: String, amount: String) {
        view?.onLoading()

        val successCallback = Consumer<PaymentGatewayListResponse> {
            view?.onLoaded()

            // An sts of 1 means success. Any other value shows the server's msg, or closes the
            // flow silently when msg is null.
            when (it.sts) {
                1 -> it.data?.run {
                    // The first recognised gateway in the list decides the payment mode
                    gatewayLoop@ for (gateway in paymentGateways) {
                        // Names are compared ignoring case, and unknown names are skipped. For
                        // example, a list of [UPI_X, PAYTM, RAZORPAY] stops at PAYTM and yields
                        // PAY_TM. If nothing matches, paymentMode keeps whatever value it held
                        // before.
                        when {
                            gateway.name.equals("RAZORPAY", true) -> {
                                paymentMode = PaymentGateway.RAZOR_PAY

                                if (gateway.paymentFlowMode.equals("webview", true)) {
                                    webviewFlow = true
                                }

                                break@gatewayLoop
                            }
                            gateway.name.equals("RAZORPAY_HDFC", true) -> {
                                paymentMode = PaymentGateway.RAZOR_PAY_HDFC

                                if (gateway.paymentFlowMode.equals("webview", true)) {
                                    webviewFlow = true
                                }

                                break@gatewayLoop
                            }
                            gateway.name.equals("PAYTM", true) -> {
                                paymentMode = PaymentGateway.PAY_TM

                                if (gateway.paymentFlowMode.equals("webview", true)) {
                                    webviewFlow = true
                                }

                                break@gatewayLoop
                            }
                        }
                    }

                    // Both Razorpay variants set this flag. Only PAY_TM leaves it false.
                    val hideNewMode =
                            (paymentMode == PaymentGateway.RAZOR_PAY || paymentMode == PaymentGateway.RAZOR_PAY_HDFC)
                    // The second argument is always 0f, and the last argument is the number of
                    // gateways returned, including any that were not recognised.
                    view?.onAmountChanged(amount.toFloat(), 0f, hideNewMode, paymentGateways.size)
                }

                else -> {
                    when (it.msg) {
                        null -> view?.onDismiss()
                        else -> view?.onError(it.msg)
                    }
                }
            }
        }

        // On a network or parsing failure the loader is cleared and the flow dismissed, with no
        // message shown.
        val errorCallback = Consumer<Throwable> {
            view?.onLoaded()
            view?.onDismiss()
        }

        // The work is subscribed on IO and observed on the main thread, so both consumers update
        // the view on the UI thread.
        val disposable = rechargeApi.getPaymentGatewayList(societyId, "meter_recharge").subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)

        disposables.add(disposable)
    }

    /**
     * Detaches the current view and cancels its pending requests. A later setPaymentFlowListener
     * attaches the next view.
     */
    override fun onWalletInit() {
        view = null
        // clear() disposes the requests in flight but keeps the container usable, so the requests
        // of the next view (a second recharge in the same visit) still run.
        disposables.clear()
    }

    override fun setPaymentFlowListener(view: PaymentFlowListener) {
        this.view = view
    }

    /**
     * The checks run in order and stop at the first failure: empty text, then an amount of zero or
     * one that does not parse, then the multiple, then the maximum. A multiple or maximum that is
     * null or 0 means no limit. For example, amount "250" with multiple "100" gives 250 % 100 =
     * 50, so the multiple error is shown. Amount "6000" with maxAmount "5000" is rejected as too
     * large.
     */
    override fun onStatusChanged(amount: String, multiple: String?, maxAmount: String?, isAbCodeFlow: Boolean, societyId: String) {
        if (amount.isEmpty()) {
            view?.onError("Please enter an amount")
            return
        }

        val parsedAmount = amount.toIntOrNull() ?: 0
        val parsedMultiple = multiple?.toInt() ?: 0
        val parsedMaxAmount = maxAmount?.toInt() ?: 0

        if (parsedAmount == 0) {
            view?.onError("Please enter valid amount")
            return
        }

        if ((parsedMultiple != 0) && parsedAmount % parsedMultiple != 0) {
            view?.onError("Amount needs to be a multiple of $parsedMultiple")
            return
        }

        if ((parsedMaxAmount != 0) && parsedAmount > parsedMaxAmount) {
            view?.onError("Amount cannot be greater than $parsedMaxAmount rupees")
            return
        }

        // The amount is stored only after every check passes, so a rejected entry leaves the
        // previous value in place.
        this.amount = amount

        // In the AB code flow no gateway request is made here, and the view takes over the
        // verification step.
        if (isAbCodeFlow) {
            trackingEvents.log("RechargeVerifyABcode")
            view?.onAbCodeVerificationRequired()
        } else {
            // The parsed value is passed rather than the raw text, so "0500" is sent as "500".
            requestPaymentGateways(societyId, parsedAmount.toString())
        }
    }

    /**
     * Fetches a Paytm checksum. When sts is 1, the data goes to payTmPayment.startPayment, and the
     * outcome returns through onTransactionResponse or the SDK error callbacks below.
     */
    override fun onWalletSuccess(apartmentId: String, societyId: String, identifier: String, rechargeAmount: String, utilityServiceProvider: String) {
        view?.onLoading()

        // ChecksumResponse reports its error text in message, not msg as the other responses do.
        val successCallback = Consumer<ChecksumResponse> {
            view?.onLoaded()

            when (it.sts) {
                1 -> payTmPayment.startPayment(it.data, this)
                else -> when (it.message) {
                    null -> view?.onDismiss()
                    else -> view?.onError(it.message)
                }

            }
        }

        val errorCallback = Consumer<Throwable> {
            view?.onLoaded()
            view?.onDismiss()
        }

        val disposable = rechargeApi.getPaytmChecksum(apartmentId, societyId, identifier, rechargeAmount, utilityServiceProvider)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)

        disposables.add(disposable)
    }

    /**
     * Starts a UPI payment and gives the view the transaction id and UPI id to continue with.
     */
    override fun onWalletError(apartmentId: String, societyId: String, identifier: String, rechargeAmount: String, utilityServiceProvider: String) {
        view?.onLoading()

        val successCallback = Consumer<UpiPaymentInitiateResponse> {
            // If the view has been detached, even onLoaded is skipped and the whole response is
            // ignored.
            view?.let { paymentFlow ->
                paymentFlow.onLoaded()

                when (it.sts) {
                    1 -> paymentFlow.onUpiResult(rechargeAmount, it.data.transaction.id, it.data.upiId)
                    else -> when (it.msg) {
                        null -> paymentFlow.onDismiss()
                        else -> paymentFlow.onError(it.msg)
                    }
                }
            }
        }

        val errorCallback = Consumer<Throwable> {
            view?.onLoaded()
            view?.onDismiss()
        }

        val disposable = rechargeApi.initiateUpiPayment(apartmentId, societyId, identifier, rechargeAmount, utilityServiceProvider).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)

        disposables.add(disposable)
    }

    /**
     * Asks the server for the status of a UPI payment by order and transaction id. On success the
     * view gets the transaction, recharge and receipt details.
     */
    override fun onPayRequested(orderId: String?, transactionId: String?, societyId: String?, identifier: String?) {
        val successCallback = Consumer<PaytmPaymentStatusUpdateResponse> {
            view?.onBack()

            when (it.sts) {
                1 -> {
                    view?.onComplete()
                    view?.onTransactionDetails(it.data.transaction, it.data.recharge, it.data.receipt)
                }
                else -> when (it.msg) {
                    null -> view?.onDismiss()
                    else -> view?.onError(it.msg)
                }
            }
        }

        val errorCallback = Consumer<Throwable> {
            view?.onBack()
            view?.onDismiss()
        }

        // This runs before the status request is sent, whatever the result, and passes the stored
        // amount, which is empty if onStatusChanged never succeeded. onBalanceUpdated and
        // onTransactionResponse follow the same order.
        view?.onOrderFailed(amount)
        val disposable = rechargeApi.getUpiPaymentStatus(orderId, transactionId, societyId, identifier).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)
        disposables.add(disposable)
    }

    /**
     * Checks a Paytm payment's status using only the order id. The result is handled the same way
     * as in onPayRequested.
     */
    override fun onBalanceUpdated(orderId: String, societyId: String) {
        val successCallback = Consumer<PaytmPaymentStatusUpdateResponse> {
            view?.onBack()

            when (it.sts) {
                1 -> {
                    view?.onComplete()
                    view?.onTransactionDetails(it.data.transaction, it.data.recharge, it.data.receipt)
                }

                else -> when (it.msg) {
                    null -> view?.onDismiss()
                    else -> view?.onError(it.msg)
                }
            }
        }

        val errorCallback = Consumer<Throwable> {
            view?.onBack()
            view?.onDismiss()
        }

        view?.onOrderFailed(amount)
        val disposable = rechargeApi.getPaytmPaymentStatus(orderId, societyId)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)

        disposables.add(disposable)
    }

    /**
     * Creates a Razorpay order, which handleRazorPayOrder then passes to the view.
     */
    override fun onRechargeRequested(apartmentId: String, societyId: String, identifier: String, rechargeAmount: String, utilityServiceProvider: String) {
        view?.onLoading()
        val successCallback = Consumer<RazorPayInitiateResponse> {
            view?.onLoaded()

            when (it.sts) {
                1 -> handleRazorPayOrder(it)
                else -> when (it.msg) {
                    null -> view?.onDismiss()
                    else -> view?.onError(it.msg)
                }
            }
        }

        val errorCallback = Consumer<Throwable> {
            view?.onLoaded()
            view?.onDismiss()
        }

        // The HDFC flag depends on paymentMode, so it is false unless a gateway lookup has already
        // chosen RAZOR_PAY_HDFC.
        val disposable = rechargeApi.initiateRazorPayPayment(apartmentId, societyId, identifier, rechargeAmount, utilityServiceProvider, paymentMode == PaymentGateway.RAZOR_PAY_HDFC).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)

        disposables.add(disposable)
    }

    /**
     * Receives the Paytm SDK's result bundle and sends its fields to the server, whose reply
     * decides completion. A null bundle is ignored, which leaves the view unchanged.
     */
    override fun onTransactionResponse(inResponse: Bundle?) {
        val response = inResponse ?: return
        val orderId = response.getString("ORDERID").orDefault()
        val transactionId = response.getString("TXNID").orDefault()
        val status = response.getString("STATUS").orDefault()
        val respCode = response.getString("RESPCODE").orDefault()
        val respMsg = response.getString("RESPMSG").orDefault()
        // The gateway and bank keys are read with an empty-string fallback, while the other keys
        // rely on orDefault alone when they are missing.
        val gatewayName = response.getString("GATEWAYNAME", "").orDefault()
        val bankTxnId = response.getString("BANKTXNID", "").orDefault()
        val bankName = response.getString("BANKNAME", "").orDefault()

        val successCallback = Consumer<PaytmPaymentStatusUpdateResponse> {
            view?.onBack()
            when (it.sts) {
                1 -> {
                    view?.onComplete()
                    view?.onTransactionDetails(it.data.transaction, it.data.recharge, it.data.receipt)
                }
                else -> when (it.msg) {
                    null -> view?.onDismiss()
                    else -> view?.onError(it.msg)
                }
            }
        }

        val errorCallback = Consumer<Throwable> {
            view?.onBack()
            view?.onDismiss()
        }

        view?.onOrderFailed(amount)
        val disposable = rechargeApi.updatePaytmPaymentStatus(orderId, transactionId, status, respCode, respMsg, gatewayName, bankTxnId, bankName).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)
        disposables.add(disposable)
    }

    /**
     * The SDK failure callbacks that follow all end in view.onError and start no request.
     */
    override fun onBackPressedCancelTransaction() {
        view?.onError("Transaction cancelled.")
    }

    override fun clientAuthenticationFailed(message: String?) {
        view?.onError(message.orDefault())
    }

    override fun networkNotAvailable() {
        view?.onError("Network not available")
    }

    /**
     * Only the message is shown. The errorCode and url are not used.
     */
    override fun onErrorLoadingWebPage(errorCode: Int, message: String?, url: String?) {
        view?.onError(message.orDefault())
    }

    /**
     * The response bundle of a cancelled transaction is ignored, and only the message is shown.
     */
    override fun onTransactionCancel(message: String?, inResponse: Bundle?) {
        view?.onError(message.orDefault())
    }

    override fun someUIErrorOccurred(message: String?) {
        view?.onError(message.orDefault())
    }

    /**
     * A null response dismisses the flow. A response without data or order does nothing, and the
     * caller has already cleared the loader.
     */
    private fun handleRazorPayOrder(response: RazorPayInitiateResponse?) {
        if (response == null) {
            view?.onDismiss()
            return
        }

        val order = response.data?.razorPayOrder

        if (order != null) {
            view?.onRazorpayOrder(order, response.data?.extraFields, webviewFlow)
        }
    }

    /**
     * Verifies an AB code payment before paying. A recharge amount that is not an integer makes it
     * return at once, without any view call or request.
     */
    override fun onTransactionSaved(rechargeAmount: String, apartmentId: String, societyId: String, abCode: String, identifier: String?, billType: String, comKey: String) {
        if (rechargeAmount.toIntOrNull() == null) return
        view?.onLoading()

        val successCallback = Consumer<VerifyOldAbCodeResponse> {
            view?.onLoaded()

            when (it.sts) {
                1 -> {
                    // After a successful verification, the gateway lookup continues with this
                    // recharge amount. The stored amount field is not updated here, so the status
                    // calls still report the value from onStatusChanged.
                    view?.onOrderCancelled()
                    requestPaymentGateways(societyId, rechargeAmount)
                }
                else -> when (it.msg) {
                    null -> view?.onDismiss()
                    else -> view?.onError(it.msg)
                }
            }
        }

        val errorCallback = Consumer<Throwable> {
            view?.onLoaded()
            view?.onDismiss()
        }

        val disposable = rechargeApi.verifyAbCodePayment(apartmentId, societyId, abCode, identifier, billType, comKey).subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(successCallback, errorCallback)
        disposables.add(disposable)
    }
}
