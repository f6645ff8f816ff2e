package com.app.nobrokerhood.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.UpiAppsAdapter
import com.app.nobrokerhood.models.UpiConfig
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

class InvoiceListFragment : BottomSheetDialogFragment() {

    private var upiConfig: UpiConfig? = null
    private lateinit var upiAppsRecyclerView: RecyclerView
    private val appsAdapter = UpiAppsAdapter()

    /**
     * Set by the caller; if it is null, a tap only dismisses the sheet.
     */
    var onAppSelected: ((String) -> Unit)? = null

    private fun loadUpiApps() {
        val filteredApps = upiConfig?.filteredApps
        // This intent is only used to query matching activities and is never started.
        val dummyIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("upi://pay")
        }
        val context = context
        // Without a context nothing is loaded, and the adapter keeps whatever list it had.
        context?.let {
            val pm = it.packageManager
            val resolveInfos = pm.queryIntentActivities(dummyIntent, 0)

            // Exclude packages that are in the filteredApps list
            val upiApps = resolveInfos.filter { resolveInfo ->
                val packageName = resolveInfo.activityInfo.applicationInfo.packageName
                // The != true check keeps every app when filteredApps or the config is null.
                filteredApps?.contains(packageName) != true
            }.sortedBy { it.loadLabel(pm).toString().lowercase(Locale.getDefault()) }

            // The adapter's list is replaced in place and then fully redrawn.
            appsAdapter.apps.clear()
            appsAdapter.apps.addAll(upiApps)
            appsAdapter.notifyDataSetChanged()
        }
    }

    private fun setupRecyclerView(view: View) {
        upiAppsRecyclerView = view.findViewById(R.id.upiAppsRecyclerView)
        upiAppsRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(view.context)
        upiAppsRecyclerView.adapter = appsAdapter

        appsAdapter.onAppClick = { resolveInfo ->
            onAppSelected?.invoke(resolveInfo.activityInfo.applicationInfo.packageName)
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        upiConfig = arguments?.getParcelable(EXTRA_UPI_APPS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_upi_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
        loadUpiApps()
        view.findViewById<View>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private const val EXTRA_UPI_APPS = "extra_upi_config"

        fun newInstance(config: UpiConfig?): InvoiceListFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_UPI_APPS, config)
            return InvoiceListFragment().apply {
                arguments = args
            }
        }
    }
}
