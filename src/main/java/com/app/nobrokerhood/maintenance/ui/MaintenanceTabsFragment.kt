/*
 * Hosts the maintenance screen: title, back button, a link to a detail page and a tabbed pager.
 * Options arrive as arguments from newInstance, are copied into fields in onCreate, and
 * onViewCreated then uses them to decide which tabs exist and which opens first. Pages live in the
 * child fragment manager, while the detail page replaces the container through the parent's
 * manager.
 */
package com.app.nobrokerhood.maintenance.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.app.nobrokerhood.R
import com.google.android.material.tabs.TabLayout

class MaintenanceTabsFragment : Fragment() {

    private var title: String? = null
    private var ledgerEnabled: Boolean? = false
    private var meterEnabled: Boolean? = false
    private var tabTitle: String? = null

    private lateinit var viewPager: ViewPager
    private lateinit var tabsLayout: TabLayout

    companion object Factory {

        /**
         * Every option goes into the arguments bundle, which survives recreation of the fragment;
         * onCreate reads the same keys back.
         */
        fun newInstance(
            title: String,
            ledgerEnabled: Boolean,
            meterEnabled: Boolean,
            tabTitle: String,
            invoiceId: String
        ): MaintenanceTabsFragment {
            val bundle = Bundle().apply {
                putString("title", title)
                putBoolean("ledger_enabled", ledgerEnabled)
                putBoolean("meter_enabled", meterEnabled)
                putString("tab_title", tabTitle)
                putString("invoice_id", invoiceId)
            }

            val fragment = MaintenanceTabsFragment()

            fragment.arguments = bundle

            return fragment
        }

    }

    /**
     * Swaps the detail page into frame_maintenance_container and adds it to the back stack, so
     * Back returns here; nothing happens when no fragment manager is attached.
     */
    private fun showDetailFragment() {
        val maintenanceDetailFragment = MaintenanceDetailFragment()
        fragmentManager?.beginTransaction()
            ?.replace(R.id.frame_maintenance_container, maintenanceDetailFragment)
            ?.addToBackStack(MaintenanceDetailFragment::class.java.simpleName)
            ?.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = arguments?.getString("title")
        // A missing key gives false, but missing arguments leave null, which setupTabs treats as
        // enabled since only == false hides the tabs.
        ledgerEnabled = arguments?.getBoolean("ledger_enabled")
        meterEnabled = arguments?.getBoolean("meter_enabled", false)
        tabTitle = arguments?.getString("tab_title")
        arguments?.getString("invoice_id")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners(view)
        setupTabs(view)
        bindTitle(view)
    }

    private fun bindTitle(view: View) {
        title?.let {
            view.findViewById<TextView>(R.id.tvTitle).text = it
        }
    }

    private fun setupTabs(view: View) {
        tabsLayout = view.findViewById(R.id.tabsLayout)
        viewPager = view.findViewById(R.id.viewPager)

        val titles: MutableList<String> = ArrayList()
        val fragments: MutableList<Fragment> = ArrayList()

        // Pending Fragment
        val duesTabTitle = getString(R.string.dues_tab_title)
        titles.add(duesTabTitle)
        val pendingSummaryFragment = MaintenanceSummaryFragment.newInstance("")
        fragments.add(pendingSummaryFragment)

        // Ledger and Meter tabs
        if (ledgerEnabled == false) {
             tabsLayout.visibility = View.GONE
        } else {
            if (meterEnabled == true) {
                titles.add(getString(R.string.recharge_tab_title))
                fragments.add(MeterRechargeFragment.newInstance())
            }
            titles.add(getString(R.string.ledger_tab_title))
            fragments.add(LedgerFragment())
        }

        // Linking before the adapter is set is fine: TabLayout follows adapter changes on the
        // pager and builds its tabs from the page titles once one is assigned.
        tabsLayout.setupWithViewPager(viewPager)
        viewPager.adapter =  MaintenancePagerAdapter(fragments, titles, childFragmentManager)

        val tab = tabTitle
        if(tab.isNullOrEmpty())
            return

        // Indexes follow the lists above: LEDGER is 2 when recharge precedes it and 1 otherwise;
        // RECHARGE is 1 only if the meter tab exists, and any other name stays on dues.
        when (tab) {
            "LEDGER" -> {
                if(meterEnabled == false)
                    viewPager.currentItem = 1
                else
                    viewPager.currentItem = 2
            }

            "RECHARGE" -> {
                if (meterEnabled == true) {
                    viewPager.currentItem = 1
                }
            }
        }
    }

    private fun setupClickListeners(view: View) {
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<View>(R.id.tv_payment_related_questions).setOnClickListener {
            showDetailFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
