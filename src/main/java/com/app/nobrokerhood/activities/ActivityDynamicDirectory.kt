/*
 * Shows the society directory: it loads stored DirectoryItem entries, drops those flagged disabled
 * and those whose action matches a society feature cached as disabled, and gives the rest to
 * DirectoryAdapter. Taps come back through the adapter's listener callbacks. openUrl sends URL
 * entries to the hybrid screen or a Chrome tab. openScreen starts one of five directory
 * activities, but only for a user whose stored verified flag is true. The call-log row in the
 * layout opens ActivityCallLogs behind the same check. setupViews must create the adapter before
 * loadDirectoryItems runs, because loading writes straight into it.
 */
package com.app.nobrokerhood.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.DirectoryAdapter
import com.app.nobrokerhood.adapters.StaffDirectoryActivity
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.models.DirectoryItem
import com.app.nobrokerhood.models.SocietyFeatureWrapper
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.EncryptedFileStore
import com.app.nobrokerhood.utilities.Logger

class ActivityDynamicDirectory : ScreenshotFeedbackActivity(), DirectoryAdapter.OnItemClickListener {

    /**
     * Every stored entry, before any filtering.
     */
    lateinit var directoryItems: ArrayList<DirectoryItem>
    lateinit var directoryAdapter: DirectoryAdapter
    /**
     * The filtered entries actually shown, rebuilt on each load.
     */
    lateinit var newDirectoryItems: ArrayList<DirectoryItem>
    /**
     * Used as the screen title unless the intent carries a "title" extra.
     */
    private var title: String? = "Society Directory"

    /**
     * Reads the cached society feature list and removes every item whose action equals the
     * featureType of a disabled feature. For example, a disabled feature of type SERVICE_DIRECTORY
     * hides the item whose action is SERVICE_DIRECTORY. With no cached wrapper or no data, every
     * item is kept.
     */
    private fun filterDisabledFeatures(features: List<DirectoryItem>): List<DirectoryItem> {
        val store = EncryptedFileStore(
            DoorAppController.getInstance(),
            "society_feature",
            SocietyFeatureWrapper::class.java,
            "/db/custom"
        )

        val cachedWrapper = store.getCached()

        // Only the keys matter; the stored value is always false, and a repeated feature type
        // simply overwrites the same key.
        val disabledFeatures = mutableMapOf<String, Boolean>()

        val societyFeature = cachedWrapper?.data
        if (societyFeature != null) {
            for (feature in societyFeature) {
                if (!feature.isEnable) {
                    disabledFeatures[feature.featureType] = feature.isEnable
                }
            }
        }

        val filteredList = mutableListOf<DirectoryItem>()
        for (directoryItem in features) {
            if (!disabledFeatures.containsKey(directoryItem.action)) {
                filteredList.add(directoryItem)
            }
        }

        return filteredList
    }

    private fun loadDirectoryItems() {
        try {

            // If loading fails or the cast to ArrayList throws, the catch below logs it and the
            // adapter keeps its earlier list.
            directoryItems = AppUtils.loadList(
                this, "directory_item", "default_directory", DirectoryItem::class.java
            ) as ArrayList<DirectoryItem>

            // Entries marked isDisabled are dropped first, before the feature-based filter.
            val activeDirectoryItems = directoryItems.filter { !it.isDisabled }
            newDirectoryItems = ArrayList(activeDirectoryItems)

            // The cast holds because Kotlin's mutableListOf returns a java.util.ArrayList on the
            // JVM.
            newDirectoryItems = filterDisabledFeatures(newDirectoryItems) as java.util.ArrayList<DirectoryItem>

            // This needs directoryAdapter to be set already; setupViews assigns it just before
            // calling this method.
            directoryAdapter.updateItems(newDirectoryItems)

        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * The visit is logged under the item's action before either branch opens anything.
     */
    override fun openUrl(item: DirectoryItem) {

        AppUtils.getInstance()
            .logAnalyticsEvent("PageOpen", item.action, HashMap<String, String>())

        // The null check guards both the openInHybrid and the isHybrid tests.
        if (item.url != null && (item.url.contains("openInHybrid=true") || item.url.contains("isHybrid=true"))) {
            // The time of opening is recorded on the app controller before the hybrid screen
            // starts.
            DoorAppController.lastTimestamp = System.currentTimeMillis()
            HybridGenericActivity.openFromActivity(this, item.url)
        } else AppUtils.getInstance().openInChromeTab(this, 1436, item.url)
    }

    /**
     * Each of the five known actions runs the same gate: an unverified user sees the verification
     * alert and nothing opens. Only after the gate is passed is the visit logged and the matching
     * activity started, with the item's title as "screen_title". An action that matches none of
     * the five does nothing.
     */
    override fun openScreen(directoryItem: DirectoryItem) {
        if (directoryItem.action == DirectoryItem.Action.RESIDENT_DIRECTORY.name) {

            // Check if user is verified
            val userVerified = PreferenceStore.getInstance().getBoolean(this, "userVerifiedPref", false)
            if (!userVerified) {
                AppUtils.getInstance().showAccountVerificationAlert(this)
                return
            }

            AppUtils.getInstance()
                .logAnalyticsEvent("PageOpen", directoryItem.action, HashMap<String, String>())

            val intent = Intent(this, ResidentDirectoryActivity::class.java)
            intent.putExtra("screen_title", directoryItem.title)
            startActivity(intent)
        } else if (directoryItem.action == DirectoryItem.Action.SOCIETY_COMMITTEE.name) {

            val userVerified = PreferenceStore.getInstance().getBoolean(this, "userVerifiedPref", false)
            if (!userVerified) {
                AppUtils.getInstance().showAccountVerificationAlert(this)
                return
            }

            AppUtils.getInstance()
                .logAnalyticsEvent("PageOpen", directoryItem.action, HashMap<String, String>())

            val intent = Intent(this, SocietyCommiteeActivity::class.java)
            intent.putExtra("screen_title", directoryItem.title)
            startActivity(intent)
        } else if (directoryItem.action == DirectoryItem.Action.SERVICE_DIRECTORY.name) {

            val userVerified = PreferenceStore.getInstance().getBoolean(this, "userVerifiedPref", false)
            if (!userVerified) {
                AppUtils.getInstance().showAccountVerificationAlert(this)
                return
            }

            AppUtils.getInstance()
                .logAnalyticsEvent("PageOpen", directoryItem.action, HashMap<String, String>())

            val intent = Intent(this, StaffDirectoryActivity::class.java)
            intent.putExtra("screen_title", directoryItem.title)
            startActivity(intent)
        } else if (directoryItem.action == DirectoryItem.Action.EMERGENCY_DIRECTORY.name) {

            val userVerified = PreferenceStore.getInstance().getBoolean(this, "userVerifiedPref", false)
            if (!userVerified) {
                AppUtils.getInstance().showAccountVerificationAlert(this)
                return
            }

            AppUtils.getInstance()
                .logAnalyticsEvent("PageOpen", directoryItem.action, HashMap<String, String>())
            val intent = Intent(this, EmergencyDirectoryActivity::class.java)
            intent.putExtra("screen_title", directoryItem.title)
            startActivity(intent)
        } else if (directoryItem.action == DirectoryItem.Action.GUARDS_DIRECTORY.name) {
            val userVerified = PreferenceStore.getInstance().getBoolean(this, "userVerifiedPref", false)
            if (!userVerified) {
                AppUtils.getInstance().showAccountVerificationAlert(this)
                return
            }

            AppUtils.getInstance()
                .logAnalyticsEvent("PageOpen", directoryItem.action, HashMap<String, String>())
            val intent = Intent(this, GuardsDirectoryActivity::class.java)
            intent.putExtra("screen_title", directoryItem.title)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_recylerview)
        setupViews()
    }

    fun setupViews() {
        val actionBarView = findViewById<View>(R.id.action_bar_view)
        actionBarView.findViewById<ImageView>(R.id.back_image_view).setOnClickListener {
            finish()
        }
        // If the intent supplies no "title" extra, the default title stays in place.
        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }
        val titleTextView = actionBarView.findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = title

        // This gates the call-log screen with the same verified-user check used in openScreen.
        findViewById<LinearLayout>(R.id.callLogLinearLayout).setOnClickListener {
            val userVerified = PreferenceStore.getInstance().getBoolean(this, "userVerifiedPref", false)
            if (!userVerified) {
                AppUtils.getInstance().showAccountVerificationAlert(this)
                return@setOnClickListener
            }

            AppUtils.getInstance()
                .logAnalyticsEvent("PageOpen", "CallLog", HashMap<String, String>())
            val intent = Intent(this, ActivityCallLogs::class.java)
            startActivity(intent)
        }

        // The adapter starts on an empty list, so the RecyclerView can be attached before any
        // entries are loaded.
        newDirectoryItems = ArrayList()
        directoryAdapter = DirectoryAdapter(this, newDirectoryItems, this)

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_directory).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_directory).adapter = directoryAdapter

        loadDirectoryItems()

    }

}
