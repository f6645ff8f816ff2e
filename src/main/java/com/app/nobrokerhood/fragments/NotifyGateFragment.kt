/*
 * Hosts one or two pre-approval pages, for a cab or a delivery, in a ViewPager with tabs.
 * onViewCreated first reads the arguments, which set the title, the page kind, the start page and
 * the flag. It then reads the FREQUENT_VISIT preference and picks the pages: a single one-time
 * page, a single frequent page, or both. Every page gets the same argument bundle. Finally, the
 * tab bar is tied to the pager, given custom tab views when flag is false, and moved to the page
 * at position.
 */
package com.app.nobrokerhood.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.FragmentTabAdapter
import com.google.android.material.tabs.TabLayout

class NotifyGateFragment : BaseFragment() {
    private var type: String = ""
    private var position: Int = 0
    /**
     * Holds the fragment arguments once loadArguments has run; they are passed on to every page.
     */
    lateinit var bundle: Bundle
    private var flag = false

    /**
     * The enum names go to the adapter with each page to mark it as a cab page or a delivery page.
     */
    enum class GateRequestType{
        CAB, DELIVERY
    }

    @SuppressLint("SetTextI18n", "CutPasteId")
    private fun loadArguments() {
        // The arguments and a TYPE string are required. position falls back to 0 when absent, and
        // flag stays false.
        bundle = arguments!!
        type = bundle.getString("TYPE")!!
        // The TYPE text serves as the screen title and also selects the page kind below.
        requireView().findViewById<TextView>(R.id.title_text_view).text = type
        position = bundle.getInt("position")

        if (bundle.containsKey("flag")) {
            flag = bundle.getBoolean("flag")
        }
    }

    /**
     * Builds the custom view for a frequent tab with its new tag shown. createOnceTabView builds
     * the same layout with the tag hidden.
     */
    private fun createFrequentTabView(): View {
        val tabView = android.view.LayoutInflater.from(activity).inflate(R.layout.custom_tab, null, false)
        val tv = tabView.findViewById<View>(R.id.tv_title) as TextView
        tv.text = "Frequent"
        val tvTag = tabView.findViewById<View>(R.id.tv_new_tag) as TextView
        tvTag.visibility = View.VISIBLE
        return tabView
    }

    private fun createOnceTabView(): View {
        val tabView = android.view.LayoutInflater.from(activity).inflate(R.layout.custom_tab, null, false)
        val tv = tabView.findViewById<View>(R.id.tv_title) as TextView
        tv.text = "Once"
        val tvTag = tabView.findViewById<View>(R.id.tv_new_tag) as TextView
        tvTag.visibility = View.GONE
        return tabView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notifygate_main, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()

        requireView().findViewById<ImageView>(R.id.back_image_view).setOnClickListener { activity?.onBackPressed() }

        val adapter = FragmentTabAdapter(childFragmentManager)
        val preferences = PreferenceStore.getInstance()
        val freq = preferences.getBoolean(activity, "FREQUENT_VISIT", false)



        // Because && binds tighter than ||, this reads (flag && position == 0) || !freq. When the
        // preference is false, only the one-time page is shown whatever flag and position are. For
        // example, flag true, position 1 and freq false still land here.
        if (flag && position == 0 || !freq) {

            // flag &&position == 0
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Once"))
            // There is only one page here, so the tab bar is hidden.
            requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE

            // A type that matches neither string adds no page and leaves the pager empty.
            if ("Pre-approve cab" == type) {
                adapter.addFragment(NotifyGateCabFragment(), GateRequestType.CAB.name, bundle, "Once")
            } else if ("Pre-approve Delivery" == type) {
                adapter.addFragment(NotifyGateDeliveryFragment(), GateRequestType.DELIVERY.name, bundle, "Once")
            }
        } else if (flag && position == 1) {
            // flag && position==1
            requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
            // This branch is reached only with flag true, position 1 and the preference true. It
            // shows just the frequent page, with the tab bar hidden.
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Frequent"))
            requireView().findViewById<TabLayout>(R.id.tabLayout).selectTab(requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!)

            if ("Pre-approve cab" == type) {
                adapter.addFragment(NotifyFrequentFragment(), GateRequestType.CAB.name, bundle, "Frequent")
            } else if ("Pre-approve Delivery" == type) {
                adapter.addFragment(NotifyFrequentFragment(), GateRequestType.DELIVERY.name, bundle, "Frequent")
            }
        } else {
            // In every other case, both pages are shown, one-time first and frequent second, with
            // the tab bar visible.
            requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Once"))
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Frequent New"))
            if ("Pre-approve cab" == type) {
                adapter.addFragment(NotifyGateCabFragment(), GateRequestType.CAB.name, bundle, "Once")
                adapter.addFragment(NotifyFrequentFragment(), GateRequestType.CAB.name, bundle, "Frequent ")
            } else if ("Pre-approve Delivery" == type) {
                adapter.addFragment(NotifyGateDeliveryFragment(), GateRequestType.DELIVERY.name, bundle, "Once")
                adapter.addFragment(NotifyFrequentFragment(), GateRequestType.DELIVERY.name, bundle, "Frequent")
            }
        }
        requireView().findViewById<ViewPager>(R.id.vp_notify_gate_main).adapter = adapter
        // setupWithViewPager rebuilds the tabs from the pager adapter, so the tabs added above are
        // replaced by one tab per page.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_notify_gate_main))

        // Custom tab views are set only when flag is false. The first tab gets the Once view, and
        // every later tab gets the Frequent view with its tag.
        if (!flag) {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
            val tabsCount = tabLayout.tabCount
            for (i in 0 until tabsCount) {
                val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)
                if (i == 0) tab?.setCustomView(createOnceTabView()) else tab?.setCustomView(createFrequentTabView())
            }
        }
        // Opens on the page at position; when both pages are present, 0 is one-time and 1 is
        // frequent.
        requireView().findViewById<ViewPager>(R.id.vp_notify_gate_main).currentItem = position
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
