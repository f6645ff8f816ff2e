/*
 * Shows the society's outside guards in a list, with a shimmer placeholder while loading and
 * separate empty and error views. When the view is created, the list and its adapter are set up
 * and the views are bound. The fragment then observes the view model's state and its error
 * messages and asks for the guards of the current society id. Each state emission sets the
 * visibility of all four views and, when it carries a list, hands that list to the adapter. The
 * retry button repeats the same load.
 */
package com.app.nobrokerhood.fragments

import android.graphics.Rect
import android.os.Bundle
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
import com.app.nobrokerhood.adapters.GuardListAdapter
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.guarddirectory.GuardsDirectoryViewModel
import com.app.nobrokerhood.guarddirectory.OutsideGuardsDirectoryViewState
import com.facebook.shimmer.ShimmerFrameLayout

class GuardsDirectoryFragment2 : Fragment() {

    private var guardsAdapter: GuardListAdapter? = null
    /**
     * Built on first access, which happens in onViewCreated, and scoped to this fragment by
     * ViewModelProviders, so it lasts across configuration changes.
     */
    private val viewModel: GuardsDirectoryViewModel by lazy { ViewModelProviders.of(this)[GuardsDirectoryViewModel::class.java] }

    private lateinit var shimmerLayout: ShimmerFrameLayout
    private lateinit var errorView: View
    private lateinit var emptyView: View
    private lateinit var contentView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.app.nobrokerhood.R.layout.fragment_outside_guard_directory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both read the fragment's view, which exists only once onCreateView has returned; before
        // that each returns without doing anything. bindViews has to run before the observers are
        // attached, because renderState writes to the lateinit views it fills.
        setupRecyclerView()
        bindViews()

        viewModel.outsideState.observe(this) { state ->
            state?.let { renderState(it) }
        }

        viewModel.errorEvent.observe(this) { event ->
            val msg = event.take()
            if (msg != null) {
                AppUtils.getInstance().showToast(msg, activity)
            }
        }

        loadSocietyGuards()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Used both for the first load and by the retry button, so a retry sends the same society id
     * again.
     */
    private fun loadSocietyGuards() {
        val societyId = AppUtils.getInstance().getSocietyId(activity)
        viewModel.loadOutsideGuards(societyId)
    }

    /**
     * Each call sets all four visibilities from the state's own flags, so a state must carry every
     * flag it wants shown. A null guardsList leaves the adapter's current items in place, and with
     * no adapter the list is dropped.
     */
    private fun renderState(state: OutsideGuardsDirectoryViewState) {
        // Shimmer
        if (state.shimmerLoading) {
            shimmerLayout.visibility = View.VISIBLE
            shimmerLayout.startShimmer()
        } else {
            shimmerLayout.visibility = View.GONE
            shimmerLayout.stopShimmer()
        }

        // Empty
        emptyView.visibility = if (state.showEmptyView) View.VISIBLE else View.GONE

        // Content
        contentView.visibility = if (state.showContentView) View.VISIBLE else View.GONE

        // Error
        errorView.visibility = if (state.showErrorView) View.VISIBLE else View.GONE

        // List
        state.guardsList?.let { guardsAdapter?.replaceItems(it) }
    }

    /* -------------------------- View setup ---------------------------------*/

    private fun setupRecyclerView() {
        val context = activity
        // The adapter is built only when the host activity is a SuperActivity. Otherwise the
        // RecyclerView gets no adapter, and list updates in renderState do nothing.
        if (context is SuperActivity) {
            guardsAdapter = GuardListAdapter(context)

            // Resolved once here and captured by the decoration below, so it is not looked up
            // again for each item.
            val topMargin = resources.getDimensionPixelOffset(R.dimen.margin_10)
            val root = view ?: return
            root.findViewById<RecyclerView>(R.id.guardsRecyclerView).apply {
                layoutManager = LinearLayoutManager(root.context)
                adapter = guardsAdapter
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        val pos = parent.layoutManager!!.getPosition(view)
                        // Only position 0 gets the offset, so the gap sits above the list and not
                        // between rows. For example, if margin_10 resolves to 20 px, item 0 moves
                        // down 20 px while items 1, 2 and so on get 0.
                        outRect.top = if (pos == 0) topMargin else 0
                        outRect.left = 0
                        outRect.right = 0
                        outRect.bottom = 0
                    }
                })
            }
        }
    }

    private fun bindViews() {
        val root = view ?: return
        shimmerLayout = root.findViewById(R.id.shimmerFrameLayout)
        errorView = root.findViewById(R.id.error_view)
        emptyView = root.findViewById(R.id.empty_view)
        // The content view is the RecyclerView itself, so hiding the content hides the list.
        contentView = root.findViewById(R.id.guardsRecyclerView)

        root.findViewById<TextView>(R.id.tv_retry_button).setOnClickListener {
            loadSocietyGuards()
        }
    }
}
