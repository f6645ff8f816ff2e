/*
 * Shows the guards of the current society in a list and lets the user start an outgoing voice call
 * to one of them. On view creation the list is wired, the state views are looked up, and the view
 * model's state and error streams are observed before the first load is requested. Each state
 * emission toggles the shimmer, empty, content and error views and replaces the adapter's items.
 * Tapping a guard builds one intent that starts the call service and then the call screen.
 */
package com.app.nobrokerhood.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.SuperActivity
import com.app.nobrokerhood.adapters.GuardListAdapter2
import com.app.nobrokerhood.guarddirectory.GuardsDirectoryViewModel
import com.app.nobrokerhood.guarddirectory.InsideGuardsDirectoryViewState
import com.app.nobrokerhood.models.CallNotificationModel
import com.app.nobrokerhood.models.Guard
import com.app.nobrokerhood.models.UserDataWrapper
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.EncryptedFileStore
import com.facebook.shimmer.ShimmerFrameLayout
import com.garroro.VoipActivity
import com.garroro.VoipEvents
import com.garroro.VoipService

class GuardsDirectoryFragment : Fragment() {

    /**
     * Created on first access through the viewModel getter and scoped to this fragment.
     */
    private val viewModelLazy: GuardsDirectoryViewModel by lazy {
        ViewModelProviders.of(this).get(GuardsDirectoryViewModel::class.java)
    }
    /**
     * Stays null when the host activity is not a SuperActivity, so renderState then skips list
     * updates and clicks have no handler.
     */
    private var guardsAdapter: GuardListAdapter2? = null
    /**
     * Assigned in bindViews, so renderState must not run before bindViews.
     */
    private lateinit var shimmerView: ShimmerFrameLayout
    private lateinit var errorView: View
    private lateinit var emptyView: View
    private lateinit var contentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_inside_guard_directory, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and views are set up before observing so that the first state emission finds
        // every lateinit view assigned.
        setupRecyclerView()
        bindViews()
        viewModel.insideState.observe(this) { state ->
            state ?: return@observe
            renderState(state)
        }
        viewModel.errorEvent.observe(this) { event ->
            event.take()?.let { AppUtils.getInstance().showToast(it, activity) }
        }
        fetchGuards()
    }

    private val viewModel: GuardsDirectoryViewModel
        get() = viewModelLazy

    private fun fetchGuards() {
        // The retry button calls this too, so a retry reloads the same society.
        viewModel.loadInsideGuards(AppUtils.getInstance().getSocietyId(activity))
    }

    private fun startGuardCall(guard: Guard) {
        // The event is logged even when no call follows: when a call is already running or the
        // guard has no id.
        AppUtils.getInstance().logAnalyticsEvent("GuardDirectory", "InGateCall", HashMap<String, String>())
        if (VoipService.isMyServiceRunning(VoipService::class.java)) {
            AppUtils.getInstance().showToast(getString(R.string.call_already_in_progress), context)
            return
        }

        val sourceApartment = AppUtils.getInstance().getSelectedApartment()
        val eds = EncryptedFileStore(context, "user_data", UserDataWrapper::class.java, "/db/custom")
        val user = eds.getCached() as UserDataWrapper
        val model = CallNotificationModel()
        // Missing guard fields fall back to empty strings, and an empty id skips the call
        // entirely.
        val contactName = guard.person.name ?: ""
        val contactPicture = guard.person.photo ?: ""
        val callerId = guard.person.id ?: ""

        if (!TextUtils.isEmpty(callerId)) {
            val sourcePersonId = AppUtils.getInstance().getPersonId(activity)
            val extras = VoipService.getIntentData(activity, sourcePersonId, callerId, VoipActivity.CALL_TYPE.VOICE_OUTGOING)
            model.sourceUserName = contactName
            if (!TextUtils.isEmpty(contactPicture)) {
                model.sourceProfilePic = contactPicture
            }
            // The apartment id is read from the apartment captured above, while the name check
            // below queries the selected apartment again.
            if (sourceApartment != null) {
                extras.putExtra("sourceApartmentId", sourceApartment.id)
            }
            extras.putExtra("model", model)
            extras.putExtra("destApartmentName", guard.person.areaName ?: "")
            extras.putExtra("destinationAreaId", guard.person.areaId ?: "")
            // The apartment name is added only when an apartment is selected and its name is
            // non-empty.
            if (AppUtils.getInstance().getSelectedApartment() != null
                && !TextUtils.isEmpty(AppUtils.getInstance().getSelectedApartment().name)
            ) {
                extras.putExtra("sourceApartmentName", AppUtils.getInstance().getSelectedApartment().name)
            }
            // The same intent first starts the service and is then retargeted by setClass to
            // VoipActivity, so the call screen receives identical extras.
            activity!!.startService(extras)
            extras.setClass(activity!!, VoipActivity::class.java)
            activity!!.startActivity(extras)
            AppUtils.hideKeyboard(activity)
            VoipEvents.sendEvent(VoipEvents.CALL_START_CLICKED_SEARCH)
        }
    }

    private fun renderState(state: InsideGuardsDirectoryViewState) {
        // Shimmer animation is started or stopped together with its visibility so it does not keep
        // animating while hidden.
        if (state.shimmerLoading) {
            shimmerView.visibility = View.VISIBLE
            shimmerView.startShimmer()
        } else {
            shimmerView.visibility = View.GONE
            shimmerView.stopShimmer()
        }
        // Each view follows its own flag, so several can be visible at once if the state sets more
        // than one.
        emptyView.visibility = if (state.showEmptyView) View.VISIBLE else View.GONE
        contentView.visibility = if (state.showContentView) View.VISIBLE else View.GONE
        errorView.visibility = if (state.showErrorView) View.VISIBLE else View.GONE

        // A null list keeps the current items, and null entries are dropped: [g1, null, g2]
        // becomes two rows.
        state.guardsList?.let { guardsAdapter?.replaceItems(it.filterNotNull()) }
    }

    private fun setupRecyclerView() {
        // Without a SuperActivity host no adapter is created or attached.
        if (activity == null || activity !is SuperActivity) {
            return
        }
        guardsAdapter = GuardListAdapter2(activity as SuperActivity)
        view?.let { v ->
            val recyclerView: RecyclerView = v.findViewById(R.id.guardsRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(v.context)
            recyclerView.adapter = guardsAdapter
        }
        // Clicks that carry a null guard are ignored.
        guardsAdapter?.onGuardClick = { guard -> guard?.let { startGuardCall(it) } }
    }

    private fun bindViews() {
        view?.let { v ->
            shimmerView = v.findViewById(R.id.shimmerFrameLayout)
            errorView = v.findViewById(R.id.error_view)
            emptyView = v.findViewById(R.id.empty_view)
            // The content view is the RecyclerView itself, so hiding content hides the list.
            contentView = v.findViewById(R.id.guardsRecyclerView)
            v.findViewById<TextView>(R.id.tv_retry_button).setOnClickListener { fetchGuards() }
        }
    }
}
