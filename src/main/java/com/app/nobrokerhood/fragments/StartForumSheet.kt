/*
 * Shows a bottom sheet listing the "start" options, such as chats, forums and polls, built from a
 * stored JSON list or app defaults. `loadForumItems` reads the poll setting from a ChatFragment in
 * the same fragment manager. It then removes options that are disabled and hands the rest to
 * `StartChatBottomSheetAdapter` in `onCreateView`.
 */
package com.app.nobrokerhood.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.models.StartChatModel
import com.app.nobrokerhood.utilities.AppUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StartForumSheet : BottomSheetDialogFragment() {


    /**
     * Declared to return `Any`, but the result is always the parsed ArrayList, which is why
     * `onCreateView` casts it back.
     */
    fun loadForumItems(): Any {
        var isPollEnabled = false
        // Requires the sheet to be attached, because `fragmentManager!!` throws otherwise. If
        // several ChatFragments are present, the last one decides whether polls are enabled, and
        // with none, polls count as off.
        for (fragment in fragmentManager!!.fragments) {
            if (fragment is ChatFragment) {
                isPollEnabled = fragment.isPollsEnabled()
            }
        }

        val DEFAULT_START_GROUP_JSON = AppUtils.getInstance().loadCreateForumDefaults()
        val startGroupJson = PreferenceStore.getInstance().getString(
            DoorAppController.getInstance(), "PREF_START_FORUM_LIST",
            DEFAULT_START_GROUP_JSON
        )
        // The stored JSON falls back to the app's default forum list when the preference is unset.
        val startChatArrayList = Gson().fromJson<Any>(
            startGroupJson,
            object : TypeToken<List<StartChatModel>>() {}.getType()
        ) as ArrayList<StartChatModel>
        val removeStartChatModels = ArrayList<StartChatModel>()
        var isChatEnabled = false
        for (startChatModel in startChatArrayList) {
            if (startChatModel != null && startChatModel.id.equals("START_POLLS") && !isPollEnabled) removeStartChatModels.add(
                startChatModel
            )
            if (startChatModel != null && !AppUtils.isFeatureEnabled(startChatModel.id, true)) {
                removeStartChatModels.add(startChatModel)
                // The `isChatEnabled` flag is set when the CHAT_FEATURE option is removed because
                // its feature is disabled, and it triggers the second pass below.
                if (startChatModel.id.equals("CHAT_FEATURE"))
                    isChatEnabled = true
            }
        }
        startChatArrayList.removeAll(removeStartChatModels)

        // Example: options [CHAT_FEATURE, FORUM_FEATURE, START_POLLS], with chat disabled, forum
        // enabled and polls off. The first pass removes CHAT_FEATURE and START_POLLS, and this
        // pass removes FORUM_FEATURE, leaving an empty list.
        if (isChatEnabled) {
            removeStartChatModels.clear()
            for (startChatModel in startChatArrayList) {
                if (startChatModel != null && startChatModel.id.equals("FORUM_FEATURE"))
                    removeStartChatModels.add(startChatModel)
            }
        }

        startChatArrayList.removeAll(removeStartChatModels)

        return startChatArrayList
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            R.layout.fragment_start_forum_bottom_sheet_list,
            container,
            false
        )

        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        // Set the adapter
        if (recyclerView is RecyclerView) {
            with(recyclerView) {
                layoutManager = LinearLayoutManager(context)
                adapter = StartChatBottomSheetAdapter(loadForumItems() as ArrayList<StartChatModel>, fragmentManager, this@StartForumSheet)
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
