/*
 * Drives a receipt screen from the payment listener callbacks. Most callbacks show a loading state
 * on the attached view, run one network call or file download on the IO scheduler, and report back
 * on the main thread through showReceipt, onError, onDismiss or onReceiptDownloaded. All of them
 * share three pieces of state: the attached view, the latest AB code details cached by the config
 * check, and one CompositeDisposable that holds every live subscription. attachReceiptListener
 * must run first, because every view call is null-safe and does nothing without a view.
 * onTransferComplete and showMessage can show new codes only after a config check has cached them.
 */
package com.app.nobrokerhood.abcode.bill

import com.app.nobrokerhood.common.ApiClient
import com.app.nobrokerhood.common.DefaultSchedulerProvider
import com.app.nobrokerhood.common.FileDownloader
import com.app.nobrokerhood.maintenance.api.MaintenancePaymentApi
import com.app.nobrokerhood.models.LatestAbCodeDetails
import io.reactivex.disposables.CompositeDisposable

/**
 * fileHelper is used only to get the meterBillFile target that downloaded bills are written to.
 */
class AbCodeBillPresenterImpl(private val fileHelper: ApiClient) :
    com.app.nobrokerhood.payment.listeners.PaymentListener {
    private var view: com.app.nobrokerhood.payment.listeners.ReceiptListener? = null
    /**
     * Set only by a successful config check that returned both old and latest details. It is
     * cleared at the start of every check.
     */
    private var latestAbCodeDetails: LatestAbCodeDetails? = null
    private val api = MaintenancePaymentApi()
    private val schedulers = DefaultSchedulerProvider()
    /**
     * Every request and download below is added here, so onPaymentStart can dispose all of them at
     * once.
     */
    private val disposables = CompositeDisposable()

    override fun attachReceiptListener(view: com.app.nobrokerhood.payment.listeners.ReceiptListener?) {
        this.view = view
    }

    private fun loadCheckAbConfig(
        apartmentId: String,
        societyId: String,
        showReceiptScreen: Boolean,
        billConfigId: String,
        billType: String
    ) {
        // Clearing the cache first means a failed or partial check cannot leave stale codes for
        // onTransferComplete and showMessage to show.
        latestAbCodeDetails = null
        view?.onLoading()
        val disposable =
            api.checkAbConfig(apartmentId, societyId, billConfigId, billType)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(
                    { response ->
                        view?.onLoaded()
                        val status = response.sts
                        val msg = response.msg
                        // A sts of 1 means success. Any other value passes msg to onError
                        // unchanged.
                        if (status == 1) {
                            val data = response.data
                            val billDetails = data?.billDetails
                            val oldAbCodeDetails = data?.oldAbCodeDetails
                            val latestAbCodeDetails = data?.latestAbCodeDetails
                            // The branch order matters. If a bill url is present, the bill is
                            // downloaded through onPaymentError and both AB code details are
                            // ignored, even when they are present.
                            if (billDetails?.url != null) {
                                onPaymentError(billDetails.url)
                            } else if (oldAbCodeDetails == null) {
                                // With no old details, the view gets a dialog. A missing message
                                // becomes an empty string.
                                view?.onShowDialog(
                                    data?.oldAbCodeMsg ?: "",
                                    data?.latestAbCodeMsg ?: "",
                                    showReceiptScreen
                                )
                            } else {
                                // With old details but no latest details, only the old names are
                                // shown, and the last flag is false. The cache stays null.
                                if (latestAbCodeDetails == null) {
                                    view?.showReceipt(
                                        false,
                                        showReceiptScreen,
                                        oldAbCodeDetails.record_name,
                                        oldAbCodeDetails.record_name1,
                                        null,
                                        null,
                                        data?.latestAbCodeMsg,
                                        false
                                    )
                                } else {
                                    // This assignment copies the local value into the field that
                                    // it shadows. It is the only place the cache is filled.
                                    this.latestAbCodeDetails = latestAbCodeDetails
                                    view?.showReceipt(
                                        false, showReceiptScreen,
                                        oldAbCodeDetails.record_name,
                                        oldAbCodeDetails.record_name1,
                                        latestAbCodeDetails.record_name,
                                        latestAbCodeDetails.record_name1,
                                        data?.latestAbCodeMsg,
                                        true
                                    )
                                }
                            }
                        } else {
                            view?.onError(msg)
                        }
                    },
                    {
                        // On a stream error nothing is cached, the loading state ends and the view
                        // is dismissed.
                        view?.onLoaded()
                        view?.onDismiss()
                    }
                )
        disposables.add(disposable)
    }

    override fun onPaymentStart() {
        // Disposing here stops any pending check, verification or download from calling the view
        // after a new payment begins. The container stays usable for later requests.
        disposables.clear()
    }

    override fun onPaymentSuccess(
        apartmentId: String,
        societyId: String,
        showReceiptScreen: Boolean,
        billConfigId: String,
        billType: String
    ) {
        // A successful payment is followed by the same config check, with the same arguments
        // passed through.
        loadCheckAbConfig(apartmentId, societyId, showReceiptScreen, billConfigId, billType)
    }

    override fun onPaymentError(url: String?) {
        // A null url does nothing: no loading state is shown and no request is made.
        url?.let {
            view?.onLoading()
            // Every download writes to this same file, so a later download targets the file an
            // earlier one used.
            val file = fileHelper.meterBillFile
            val disposable = FileDownloader
                .download(it, file)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe({ file ->
                    view?.onLoaded()
                    view?.onReceiptDownloaded(file)
                }, {
                    view?.onLoaded()
                    view?.onDismiss()
                })
            disposables.add(disposable)
        }
    }

    override fun onOrderCreated(
        apartmentId: String, societyId: String, showReceiptScreen: Boolean,
        abCode: String, dgAbCode: String, oldAbcCode: String, oldDgAbCode: String,
        billType: String, comKey: String, latestAbCodeMessage: String
    ) {
        view?.onLoading()
        // Verifies the new codes against the old ones that were sent in the call.
        val disposable = api.getVerifyLatestAbCode(
            apartmentId, societyId, abCode, dgAbCode, oldAbcCode, oldDgAbCode, billType, comKey
        )
            .subscribeOn(schedulers.ioScheduler())
            .observeOn(schedulers.mainThreadScheduler())
            .subscribe(
                { response ->
                    view?.onLoaded()
                    val status = response.sts
                    val msg = response.msg
                    if (status == 1) {
                        // The receipt uses the codes passed to this call, not the cached details,
                        // and it always sets the last flag to true.
                        view?.showReceipt(
                            false,
                            showReceiptScreen,
                            oldAbcCode,
                            oldDgAbCode,
                            abCode,
                            dgAbCode,
                            latestAbCodeMessage,
                            true
                        )
                    } else {
                        // Dismiss only when no error message could be shown
                        msg?.let { view?.onError(it) } ?: view?.onDismiss()
                    }
                },
                {
                    view?.onLoaded()
                    view?.onDismiss()
                }
            )
        disposables.add(disposable)
    }

    override fun onWalletRecharged(
        apartmentId: String, societyId: String, abCode: String,
        dgAbCode: String, oldAbcCode: String, oldDgAbcCode: String,
        billType: String, comKey: String
    ) {
        view?.onLoading()
        val disposable = api.generateBill(
            apartmentId, societyId, abCode, dgAbCode, oldAbcCode, oldDgAbcCode, billType, comKey
        )
            .subscribeOn(schedulers.ioScheduler())
            .observeOn(schedulers.mainThreadScheduler())
            .subscribe(
                { response ->
                    view?.onLoaded()
                    val status = response.sts
                    val msg = response.msg
                    if (status == 1) {
                        // On success the view gets onRetry and then the download, but only when
                        // the response carries a url. A success without a url only ends the
                        // loading state.
                        response.data?.url?.let {
                            view?.onRetry()
                            onPaymentError(it)
                        }
                    } else {
                        // A failure shows the message when there is one; otherwise the view is
                        // dismissed.
                        msg?.let { view?.onError(it) } ?: view?.onDismiss()
                    }
                },
                {
                    view?.onLoaded()
                    view?.onDismiss()
                }
            )
        disposables.add(disposable)
    }

    override fun onTransferComplete(
        apartmentId: String, societyId: String, showReceiptScreen: Boolean, abCode: String,
        dgAbCode: String, billType: String, comKey: String, latestAbCodeMessage: String
    ) {
        view?.onLoading()
        // Verifies only the old codes. The new codes come from the cache filled by the last config
        // check.
        val disposable = api.getVerifyOldAbCode(apartmentId, societyId, abCode, dgAbCode, billType, comKey)
            .subscribeOn(schedulers.ioScheduler())
            .observeOn(schedulers.mainThreadScheduler())
            .subscribe(
                { response ->
                    view?.onLoaded()
                    val status = response.sts
                    val msg = response.msg
                    if (status == 1) {
                        // The old codes come from this call's arguments and the new ones from the
                        // cache. With an empty cache, the new names are null and the last flag is
                        // false.
                        view?.showReceipt(
                            false,
                            showReceiptScreen,
                            abCode,
                            dgAbCode,
                            latestAbCodeDetails?.record_name,
                            latestAbCodeDetails?.record_name1,
                            latestAbCodeMessage,
                            latestAbCodeDetails != null
                        )
                    } else {
                        // A failure shows the message when there is one; otherwise the view is
                        // dismissed.
                        msg?.let { view?.onError(it) } ?: view?.onDismiss()
                    }
                },
                {
                    view?.onLoaded()
                    view?.onDismiss()
                }
            )
        disposables.add(disposable)
    }

    override fun showMessage(latestAbCodeMessage: String) {
        // This makes no request and changes no state. It only shows the cached new codes, with the
        // first flag true and the second false.
        view?.showReceipt(
            true,
            false,
            null,
            null,
            latestAbCodeDetails?.record_name,
            latestAbCodeDetails?.record_name1,
            latestAbCodeMessage,
            latestAbCodeDetails != null
        )
    }
}
