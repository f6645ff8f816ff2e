/*
 * Loads a society's inside and outside guard directories and publishes each as an immutable view
 * state in LiveData, with error messages sent as one-shot values. Each load first switches its
 * state to loading, runs the API call on the IO scheduler and handles the result on the main
 * thread. Every update copies the current state, so both states are seeded in init before any
 * load. The two loads share only errorEvent and the disposable container, which is cleared with
 * the ViewModel.
 */
package com.app.nobrokerhood.guarddirectory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.app.nobrokerhood.R
import com.app.nobrokerhood.api2.GuardsDirectoryApi
import com.app.nobrokerhood.common.DefaultSchedulerProvider
import com.app.nobrokerhood.common.OneShotValue
import com.app.nobrokerhood.common.orDefault
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class GuardsDirectoryViewModel(application: Application) : AndroidViewModel(application) {
    private val guardsApi = GuardsDirectoryApi()
    private val schedulers = DefaultSchedulerProvider()
    private val disposables = CompositeDisposable()

    val insideState = MutableLiveData<InsideGuardsDirectoryViewState>()
    val outsideState = MutableLiveData<OutsideGuardsDirectoryViewState>()
    val errorEvent = MutableLiveData<OneShotValue<String>>()

    /**
     * These getters assert non-null and rely on init having set both values; reading them before
     * init would throw.
     */
    private val currentInsideState get() = insideState.value!!
    private val currentOutsideState get() = outsideState.value!!

    init {
        insideState.value = InsideGuardsDirectoryViewState()
        outsideState.value = OutsideGuardsDirectoryViewState()
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes pending API calls, so their callbacks no longer write to LiveData
        // after the ViewModel is gone.
        disposables.clear()
    }

    fun loadInsideGuards(societyId: String) {
        // Each copy keeps fields not named here, so guardsList from an earlier load survives
        // until overwritten.
        insideState.value = currentInsideState.copy(
            shimmerLoading = true,
            showErrorView = false,
            showEmptyView = false,
            showContentView = false,
            isLoading = true,
        )

        // The result is observed on the main-thread scheduler because the LiveData value setter
        // must be called on the main thread.
        disposables.add(guardsApi.getInsideGuardsDirectory(societyId)
            .subscribeOn(schedulers.ioScheduler())
            .observeOn(schedulers.mainThreadScheduler())
            .subscribe(Consumer { response ->
                insideState.value = currentInsideState.copy(
                    shimmerLoading = false,
                    isLoading = false,
                )
                // Only sts 1 counts as success; any other value shows the error view and emits the
                // server's msg, or the generic string when msg is absent.
                if (response.sts != 1) {
                    insideState.value = currentInsideState.copy(
                        showErrorView = true,
                    )
                    errorEvent.value = OneShotValue(
                        response.msg.orDefault(getApplication<Application>().getString(R.string.something_went_wrong))
                    )
                    return@Consumer
                }

                // Null or empty data shows the empty view, while any guardsList from an earlier
                // load stays in the state.
                if (response.data.isNullOrEmpty()) {
                    insideState.value = currentInsideState.copy(
                        showContentView = false,
                        showEmptyView = true,
                    )
                    return@Consumer
                }

                // Each area is followed by its guards, which are tagged with that area's name and id
                val mergedList = mutableListOf<Any?>()
                // For areas A with guards g1 and g2, and B with none, the list becomes [A, g1, g2,
                // B]. A null area is added as null, and its guards get empty area fields.
                response.data?.forEach { floorData ->
                    mergedList.add(floorData.area)
                    floorData.guards?.forEach { guard ->
                        guard.person.areaName = floorData.area?.name.orEmpty()
                        guard.person.areaId = floorData.area?.id.orEmpty()
                    }
                    floorData.guards?.let(mergedList::addAll)
                }

                insideState.value = currentInsideState.copy(
                    showContentView = true,
                    guardsList = mergedList,
                )
            }, Consumer {
                // A thrown error, such as a failed request, resets every loading flag and shows
                // the error view with the generic message.
                insideState.value = currentInsideState.copy(
                    shimmerLoading = false,
                    showErrorView = true,
                    showContentView = false,
                    isLoading = false,
                )
                errorEvent.value =
                    OneShotValue(getApplication<Application>().getString(R.string.something_went_wrong))
            }))
    }

    /**
     * Follows the same state sequence as the inside load.
     */
    fun loadOutsideGuards(societyId: String) {
        outsideState.value = currentOutsideState.copy(
            shimmerLoading = true,
            showErrorView = false,
            showEmptyView = false,
            showContentView = false,
            isLoading = true,
        )

        disposables.add(guardsApi.getOutsideGuardsDirectory(societyId)
            .subscribeOn(schedulers.ioScheduler())
            .observeOn(schedulers.mainThreadScheduler())
            .subscribe(Consumer { response ->
                outsideState.value = currentOutsideState.copy(
                    shimmerLoading = false,
                    isLoading = false,
                )
                if (response.sts != 1) {
                    outsideState.value = currentOutsideState.copy(
                        showErrorView = true,
                    )
                    errorEvent.value = OneShotValue(
                        response.msg.orDefault(getApplication<Application>().getString(R.string.something_went_wrong))
                    )
                    return@Consumer
                }

                if (response.data.isNullOrEmpty()) {
                    outsideState.value = currentOutsideState.copy(
                        showContentView = false,
                        showEmptyView = true,
                    )
                    return@Consumer
                }

                // Unlike the inside list, the data is stored as returned, without areas or
                // merging.
                outsideState.value = currentOutsideState.copy(
                    showContentView = true,
                    guardsList = response.data,
                )
            }, Consumer {
                outsideState.value = currentOutsideState.copy(
                    shimmerLoading = false,
                    showErrorView = true,
                    showContentView = false,
                    isLoading = false,
                )
                errorEvent.value =
                    OneShotValue(getApplication<Application>().getString(R.string.something_went_wrong))
            }))
    }
}
