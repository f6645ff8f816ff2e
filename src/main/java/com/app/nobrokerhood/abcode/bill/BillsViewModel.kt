/*
 * Loads prepaid bills for an apartment and turns the response into one PrepaidBillsState published
 * through uiState, with the raw payload in bills and user-facing text in message. fetchBills marks
 * the state as loading, runs the request on the IO scheduler and handles the result on the main
 * thread. Each branch there reads currentState and writes back a modified copy. Subscriptions go
 * into one CompositeDisposable that onCleared clears, so no callback runs after the ViewModel is
 * cleared.
 */
package com.app.nobrokerhood.abcode.bill

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.app.nobrokerhood.R
import com.app.nobrokerhood.common.DefaultSchedulerProvider
import com.app.nobrokerhood.common.OneShotValue
import com.app.nobrokerhood.common.orDefault
import com.app.nobrokerhood.maintenance.api.MaintenancePaymentApi
import com.app.nobrokerhood.models.PrepaidBillsData
import io.reactivex.disposables.CompositeDisposable

class BillsViewModel(application: Application) : AndroidViewModel(application) {
    private val apiService: MaintenancePaymentApi = MaintenancePaymentApi()
    /**
     * Supplies the IO scheduler the request runs on and the main-thread scheduler its results
     * arrive on.
     */
    private val repository: DefaultSchedulerProvider = DefaultSchedulerProvider()
    private val disposables = CompositeDisposable()

    /**
     * The non-null assertion holds because uiState starts with a default PrepaidBillsState and
     * every write in this class stores a non-null copy.
     */
    private val currentState: PrepaidBillsState
        get() = uiState.value!!

    val uiState = MutableLiveData<PrepaidBillsState>().apply {
        value = PrepaidBillsState()
    }

    /**
     * Set only on a successful status; failures leave the previous payload in place.
     */
    val bills: MutableLiveData<PrepaidBillsData?> =
        MutableLiveData<PrepaidBillsData?>()

    /**
     * Wrapped in OneShotValue; filled from the server msg on a failed status, or from a string
     * resource when the request errors.
     */
    val message: MutableLiveData<OneShotValue<String?>?> =
        MutableLiveData<OneShotValue<String?>?>()


    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun fetchBills(apartmentId: String, societyId: String) {
        // Drops overlapping calls while a request is in flight; both callbacks reset isLoading, so
        // a later call can retry.
        if (currentState.isLoading) return

        uiState.value=currentState.copy(showCard = true, shimmerLoading = true,
            showErrorView = false, showContentView = false, isLoading = true)

        val disposable = apiService.getPrepaidBills(apartmentId, societyId)
            .subscribeOn(repository.ioScheduler())
            .observeOn(repository.mainThreadScheduler())
            .subscribe(
                { response ->
                    uiState.value=currentState.copy(shimmerLoading = false, isLoading = false)

                    // The loading flags were just cleared, so nextState starts from a non-loading
                    // copy; only sts equal to 1 counts as success.
                    if (response.sts == 1) {
                        bills.value = response.data

                        // Each later copy builds on nextState, so later fields override earlier
                        // ones and untouched fields keep their loading-time values, such as
                        // showErrorView staying false.
                        var nextState = currentState.copy(showCard = true)

                        val showBillType = response.data.data.show_bill_type
                        // Only bill types "01" and "1" show the meter card; any other value hides
                        // the card and the content view.
                        if (showBillType == "01" || showBillType == "1") {
                            val liveMeterCheck = response.data.liveMeterCheck

                            // A success without liveMeterCheck still hides the whole card.
                            if (liveMeterCheck == null) {
                                nextState = nextState.copy(
                                    showCard = false,
                                    showContentView = false
                                )
                            } else {
                                nextState = nextState.copy(
                                    showContentView = true,
                                    meterTitle = response.data.data.display_name.orDefault("Current Meter"),
                                    bill_config_id = response.data.data.bill_cnfg_id ?: "",
                                    bill_type = liveMeterCheck.bill_type ?: ""
                                )

                                val data = liveMeterCheck.data
                                // No reading data hides the reading, balance and last recharge
                                // rows together.
                                if (data == null) {
                                    nextState = nextState.copy(
                                        showGridReading = false,
                                        showDgReading = false,
                                        showBalanceView = false,
                                        showLastRecharge = false
                                    )
                                } else {
                                    // Each reading is its value text followed directly by
                                    // readingType, so 12.5 with kWh displays as 12.5kWh.
                                    nextState = nextState.copy(
                                        showGridReading = true,
                                        showDgReading = true,
                                        infoMessage = data.infoMsg.orDefault(),
                                        dgReadingValue = data.dgReading.orDefault() +
                                                data.readingType.orDefault(),
                                        gridReadingValue = data.gridReading.orDefault() +
                                                data.readingType.orDefault()
                                    )

                                    // The balance row, like last recharge below, appears only when
                                    // its flag is exactly 1.
                                    if (data.showCurrentBalance == 1) {
                                        nextState = nextState.copy(
                                            showBalanceView = true,
                                            balanceAmount = data.currentBalance.orDefault()
                                        )
                                    } else {
                                        nextState = nextState.copy(showBalanceView = false)
                                    }

                                    if (data.showLastRecharge == 1) {
                                        nextState = nextState.copy(
                                            showLastRecharge = true,
                                            lastRechargeAmount = data.lastRecharge.orDefault(),
                                            lastRechargeDate = data.lastRecharge_dateTime.orDefault()
                                        )
                                    } else {
                                        nextState = nextState.copy(showLastRecharge = false)
                                    }
                                }

                                val payButtonStatus = response.data.data.pay_button_status
                                // Only a status that parses to 0 disables recharge: "0" disables
                                // it, while "1", null or text like "abc" leaves it enabled.
                                val isDisabled = payButtonStatus != null &&
                                        payButtonStatus.toIntOrNull() == 0

                                nextState = nextState.copy(
                                    rechargeDisabled = isDisabled,
                                    rechargeDisabledMsg = response.data.data.pay_status_msg ?: ""
                                )

                                val billUrl = response.data.data.bill_url
                                // A bill URL wins and makes the button a download. Otherwise
                                // generateBill_using_AbCode equal to 1 makes it a generate action,
                                // and anything else hides it.
                                if (!billUrl.isNullOrEmpty()) {
                                    nextState = nextState.copy(
                                        generateBill = false,
                                        showDownloadBill = true,
                                        downloadButtonLabel = getApplication<Application>().getString(R.string.download_bill),
                                        billUrl = billUrl
                                    )
                                } else if (response.data.data.generateBill_using_AbCode == 1) {
                                    nextState = nextState.copy(
                                        generateBill = true,
                                        showDownloadBill = true,
                                        downloadButtonLabel = getApplication<Application>().getString(R.string.generate_bill)
                                    )
                                } else {
                                    nextState = nextState.copy(showDownloadBill = false)
                                }
                            }
                        } else {
                            nextState = nextState.copy(
                                showCard = false,
                                showContentView = false
                            )
                        }

                        uiState.value=nextState
                    } else {
                        // A non-success status shows the error view; the server message is emitted
                        // only when msg is non-null.
                        uiState.value=currentState.copy(
                            showCard = false,
                            showErrorView = true,
                            showContentView = false
                        )
                        response.msg?.let {
                            message.value = OneShotValue(it)
                        }
                    }
                },
                { throwable ->
                    uiState.value=currentState.copy(
                        shimmerLoading = false,
                        showErrorView = true,
                        showContentView = false,
                        isLoading = false
                    )
                    // The error callback also releases isLoading so fetchBills can retry. Since no
                    // server message exists here, it shows a generic localized one.
                    message.value = getApplication<Application>().getString(R.string.something_went_wrong)
                        .let { OneShotValue(it)}
                }
            )

        // Tracked so onCleared can dispose it.
        disposables.add(disposable)
    }

}
