/*
 * Builds and shows the "More" menu, and turns each tapped row into an activity launch, share
 * intent, logout, review request or API call. When the view is created, the adapter is bound to an
 * empty list, `loadMoreItems` fills it, and `scheduleUiTasks` subscribes the debounced task queue.
 * `loadMoreItems` reads the configured item list and removes rows by admin flag, the FAQ feature,
 * disabled state and club society type, then hands the rest to `filterHiddenItems`. Taps come back
 * through `MoreActionListener`. The "Whats new" request answers asynchronously through `onResult`.
 * The queue subscription lives from view creation until `onDestroyView`.
 */
package com.app.nobrokerhood.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.ActivityCallLogs
import com.app.nobrokerhood.activities.HybridGenericActivity
import com.app.nobrokerhood.activities.OnBoardingActivity
import com.app.nobrokerhood.activities.SettingActivity
import com.app.nobrokerhood.activities.SupportActivity
import com.app.nobrokerhood.adapters.MoreItemsAdapter
import com.app.nobrokerhood.admin.ui.AdminActivity
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.inappreview.InAppReviewManager
import com.app.nobrokerhood.models.MoreItem
import com.app.nobrokerhood.models.SocietyFeature
import com.app.nobrokerhood.models.SocietyFeatureWrapper
import com.app.nobrokerhood.models.WhatsNewResponse
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.EncryptedFileStore
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.ModuleType
import com.app.nobrokerhood.utilities.views.ApiService
import java.util.concurrent.TimeUnit

class MoreFragment2 : BaseFragment(), MoreItemsAdapter.MoreActionListener, ApiService.ResultCallback {
    lateinit var moreItems: ArrayList<MoreItem>
    lateinit var newMoreItems: ArrayList<MoreItem>
    lateinit var moreAdapter: MoreItemsAdapter
    /**
     * Runnables pushed here run on the main thread only after 500 ms pass with no newer push, so a
     * burst of pushes runs just the last one; a PublishSubject does not replay, so pushes made
     * before `scheduleUiTasks` subscribes are lost.
     */
    private val uiTaskQueue: io.reactivex.subjects.PublishSubject<Runnable> = io.reactivex.subjects.PublishSubject.create()
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Shared stateless callbacks: one runs each queued Runnable, one logs stream errors instead of
     * crashing, and one asks `InAppReviewManager` for a review.
     */
    companion object {
        private val RunnableExecutor = io.reactivex.functions.Consumer<Runnable> { it.run() }
        private val ThrowableLogger = io.reactivex.functions.Consumer<Throwable> { Logger.logException(it) }
        private val ReviewRequestTask = Runnable { InAppReviewManager.requestReview() }
    }

    /**
     * Must be called once per view creation, because `onDestroyView` clears the subscription; a
     * second call without a clear would add a second subscriber and run each task twice.
     */
    private fun scheduleUiTasks() {
        val disposable = uiTaskQueue
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(RunnableExecutor, ThrowableLogger)
        disposables.add(disposable)
    }


    /**
     * Rebuilds the visible list from the stored item list, the cached society features, the admin
     * preference and the selected apartment's society type; the filter order only affects cost,
     * since each step only removes items.
     */
    private fun loadMoreItems() {
        try {
            val societyFeatureWrapper = EncryptedFileStore<SocietyFeatureWrapper>(
                DoorAppController.getInstance(),
                "society_feature",
                SocietyFeatureWrapper::class.java, "/db/custom"
            ).getCached()

            // If several FAQ_FEATURE entries exist, the last one's `isEnable` wins; a missing
            // cache or entry leaves FAQ treated as off.
            var isFaqFeature = false
            if (societyFeatureWrapper != null) {
                val societyFeatures = societyFeatureWrapper.data
                societyFeatures?.forEach { societyFeature: SocietyFeature ->
                    if ("FAQ_FEATURE".equals(
                            societyFeature.featureType,
                            true
                        )
                    ) {
                        isFaqFeature = societyFeature.isEnable
                    }
                }
            }


            // A missing preference counts as non-admin.
            val isAdmin =
                PreferenceStore.getInstance().getBoolean(getActivity(), "is_admin", false)

            moreItems = ArrayList(AppUtils.loadList(
                getActivity(), "more_list_v3",
                "default_more", MoreItem::class.java
            ))

            // Keeps an item when the user is an admin or the item does not require admin.
            newMoreItems = ArrayList(moreItems.filter { !(!isAdmin && it.isAdminRequired) })
            // Drop SUPPORT while the FAQ feature is off and FAQ while it is on
            newMoreItems = ArrayList(newMoreItems.filter { (!isFaqFeature && !it.action.equals("SUPPORT")) || (isFaqFeature && !it.action.equals("FAQ")) })

            newMoreItems = (ArrayList(newMoreItems.filter { !it.isDisabled }))

            // Clubs do not show data privacy and settings
            val filterItems =
                if (AppUtils.getInstance().resolveSelectedApartment()?.society?.societyType?.let {
                        // The society type is compared ignoring case; with no selected apartment
                        // or no type, the chain yields null, which is not `true`, so nothing is
                        // removed.
                        ModuleType.CLUB.name.equals(it, true)
                    } == true) {
                    newMoreItems.filter {
                        it.action.equals("DATA_PRIVACY") || it.action.equals("SETTINGS")
                    }
                } else {
                    null
                }

            // `filterItems` is null for non-club societies, so this removal is skipped for them.
            if (filterItems != null) newMoreItems.removeAll(filterItems)
            newMoreItems = ArrayList(filterHiddenItems(newMoreItems))
            // Requires `moreAdapter` to exist already, which is why `onViewCreated` builds the
            // adapter before calling this method.
            moreAdapter.replaceItems(newMoreItems)

        } catch (ex: Exception) {
            // Any failure, including an uninitialised adapter, is only logged, and the adapter
            // keeps whatever list it had.
            Logger.logException(ex)
        }
    }

    /**
     * Compares the item's action string with the `MoreItem.Action` enum names; an action matching
     * none of them does nothing.
     */
    override fun onActionSelected(moreItem: MoreItem) {
        val action = moreItem.action
        if (action == MoreItem.Action.SUPPORT.name) {
            val i = Intent(
                getActivity(),
                SupportActivity::class.java
            )
            startActivity(i)
        } else if (action == MoreItem.Action.FEEDBACK.name) {
            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Feedback", HashMap<String, String>())
            // Goes through the debounced queue, so repeated taps within 500 ms trigger a single
            // review request.
            uiTaskQueue.onNext(ReviewRequestTask)
        } else if (action == MoreItem.Action.SHARE.name) {
            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "ShareApp", HashMap<String, String>())
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                resources.getString(R.string.share_app_text)
            )
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        } else if (action == MoreItem.Action.LOGOUT.name) {
            AppUtils.getInstance().logEventForCategory("Logout")
            AppUtils.getInstance().logout(getActivity())
        } else if (action == MoreItem.Action.HOW_IT_WORKS.name) {
            AppUtils.getInstance().logAnalyticsEvent(
                "PageOpen", "How it works-more", HashMap<String, String>()
            )
            val i = Intent(
                getActivity(), OnBoardingActivity::class.java
            ).putExtra("bundle_from", MoreFragment2::class.java.simpleName)
            startActivity(i)
        }  else if (action == MoreItem.Action.ADMIN.name) {
            AppUtils.getInstance().logAnalyticsEvent(
                "PageOpen", "Admin-more", HashMap<String, String>()
            )
            val intent = Intent(getActivity(), AdminActivity::class.java)
            startActivity(intent)
        } else if (action == MoreItem.Action.SETTINGS.name) {
            AppUtils.getInstance().logAnalyticsEvent(
                "PageOpen", "Settings-more", HashMap<String, String>()
            )

            val webConfig = AppUtils.getInstance()
                .getHybridPageConfig("NOTIFICATION_SETTINGS")

            // The web settings page is used only when a NOTIFICATION_SETTINGS config exists and
            // its status is on; otherwise the native SettingActivity opens.
            if (webConfig != null && webConfig.isStatus) {
                HybridGenericActivity.openFromActivity(
                    requireActivity(),
                    webConfig.webUrl
                )

            }else {
                val intent = Intent(getActivity(), SettingActivity::class.java)
                startActivity(intent)
            }
        } else if (action == MoreItem.Action.WHATS_NEW.name) {

            AppUtils.getInstance().logAnalyticsEvent(
                "PageOpen", "whats_new-more", HashMap<String, String>()
            )

            val apiService=
                ApiService(getActivity(), this, "Whats new")
            // The response returns to `onResult` tagged "Whats new", which is how that callback
            // tells this request apart.
            apiService.getWhatsNew(true, getActivity()!!.supportFragmentManager)
        }else if (action == MoreItem.Action.P2P_CALLING.name) {
            startActivity(Intent(getActivity(), ActivityCallLogs::class.java))
        }
    }

    /**
     * Drops items whose action equals the type of a disabled society feature. For example, cached
     * features {CHAT enabled, POLLS disabled} give the key set {POLLS}, so an item with action
     * POLLS is removed and the rest stay. Matching is case-sensitive.
     */
    fun filterHiddenItems(moreItems: List<MoreItem>): List<MoreItem> {
        val societyFeatureWrapper = EncryptedFileStore<SocietyFeatureWrapper>(
            DoorAppController.getInstance(),
            "society_feature",
            SocietyFeatureWrapper::class.java, "/db/custom"
        ).getCached()
        val mapFeatureType = HashMap<String, Boolean>()
        if (societyFeatureWrapper != null) {
            val societyFeatures = societyFeatureWrapper.data
            if (societyFeatures != null)
                for (societyFeature in societyFeatures) {
                    // Record disabled features so their items are hidden
                    if (!societyFeature.isEnable)
                        // Only the keys are read later, so the stored `false` value itself is
                        // never used.
                        mapFeatureType[societyFeature.featureType] = societyFeature.isEnable
                }
        }

        // P2P calling is hidden through the same key check when the app-level switch is off,
        // whether or not the society feature list mentions it.
        if (!AppUtils.isP2PCallingEnabled())
            mapFeatureType.put(
                "P2P_CALLING",
                AppUtils.isP2PCallingEnabled()
            )

        val filteredMoreItems = moreItems.filter { moreItem ->
            !mapFeatureType.containsKey(moreItem.action)
        }

        return filteredMoreItems
    }


    override fun onLinkSelected(moreItem: MoreItem) {
        AppUtils.getInstance().logAnalyticsEvent("PageOpen", moreItem.action, HashMap<String, String>())
        val url = moreItem.url

        // Only URLs carrying openInHybrid=true or isHybrid=true open in the hybrid screen, after
        // the last timestamp is stamped; every other URL, including a null one, goes to the Chrome
        // tab call.
        if (url != null && (url.contains("openInHybrid=true") || url.contains("isHybrid=true"))){
            DoorAppController.lastTimestamp = System.currentTimeMillis()
            HybridGenericActivity.openFromContext(context, moreItem.url)
        } else AppUtils.getInstance()
            .openInChromeTab(activity, 1436,
                moreItem.url)
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        return inflater.inflate(R.layout.fragment_more_new, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // `clear()` disposes the queue subscription but leaves the container reusable, so the next
        // `onViewCreated` can add a fresh one.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.action_bar_view).findViewById<ImageView>(R.id.back_image_view).visibility = View.GONE
        view.findViewById<View>(R.id.action_bar_view).findViewById<TextView>(R.id.title_text_view).text = "More"
        // Starts with an empty list so the RecyclerView has an adapter before any filtering runs.
        newMoreItems = ArrayList<MoreItem>()
        moreAdapter = MoreItemsAdapter(getActivity()!!, newMoreItems, this)
        val layoutManager = LinearLayoutManager(getActivity())
        view.findViewById<RecyclerView>(R.id.rv_more).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rv_more).adapter = moreAdapter
        // The item load must follow adapter creation, and the queue subscription must exist before
        // the first FEEDBACK tap can be handled.
        loadMoreItems()
        scheduleUiTasks()
    }

    /**
     * Ignores results for other tags and result types other than WhatsNewResponse or null; a null
     * result means there is nothing new, and the user is told so by toast.
     */
    override fun onResult(type: Any?, tag: String) {
        if(tag.equals("Whats new",true)) {
            if(type is WhatsNewResponse)
                AppUtils.showWhatsNewDialog(type, getActivity())
            else if(type==null)
                AppUtils.getInstance().showToast(getString(R.string.no_new_feature),context)
        }
    }


}
