/*
 * Lets the user pick a category and sub-category, type a description and submit it through
 * ApiService, then shows a confirmation dialog. onViewCreated stores the root view, loads and
 * sorts the category titles, and wires the click listeners. Tapping either picker field first sets
 * pickerType and then opens a popup list. The adapter reports the chosen row to onItemAction,
 * which reads pickerType to decide which selection to update. The send button checks all three
 * inputs before calling createMcRequest, and a non-null result in onResult opens the dialog.
 */
package com.app.nobrokerhood.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.PopUpAdapter
import com.app.nobrokerhood.models.AdminFbCategory
import com.app.nobrokerhood.models.User
import com.app.nobrokerhood.utilities.DoorUtilities
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.ItemActionCallback
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.views.ApiService
import com.app.nobrokerhood.utilities.views.HintSpinnerView

class FragmentWriteToUs : BaseFragment(), ItemActionCallback<Any>, ApiService.ResultCallback {
    private var popupWindow: PopupWindow? = null
    /**
     * Shared between the picker click listeners and onItemAction. Only "CATEGORY" and
     * "SUBCATEGORY" cause a selection to be stored. Any other value, such as the initial one, only
     * dismisses the popup.
     */
    private var pickerType : String = "CITY"
    private lateinit var categoryList : ArrayList<AdminFbCategory>
    private val categoryTitles = ArrayList<String>()
    /**
     * Replaced on every category pick with that category's sub_category list, and sorted in place
     * each time the sub-category popup opens.
     */
    private var subCategories : ArrayList<String> = ArrayList()
    /**
     * An empty or blank string means nothing is chosen yet; every check uses isBlank or
     * isNotBlank.
     */
    private var selectedCategory : String = ""
    private var selectedSubCategory : String = ""
    private lateinit var user : User
    private lateinit var mainView: View




    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    /**
     * The dialog is not cancelable, so only its close icon dismisses it, and that icon also pops
     * the screen with onBackPressed.
     */
    private fun showSubmittedDialog() {
        val builder = AlertDialog.Builder(context!!)
        val dialogViewMobile =
            activity?.layoutInflater!!.inflate(R.layout.dialog_request_submitted, null)
        builder.setView(dialogViewMobile)
        val alertDialog = builder.create()
        dialogViewMobile.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            alertDialog.dismiss()
            activity?.onBackPressed()
        }
        alertDialog.show()
        alertDialog.setCancelable(false)

    }


    @SuppressLint("InflateParams")
    private fun showPopupList(anchorView: View, list: List<String?>?) {
        try{
            val inflater =
                (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            val layout = inflater.inflate(R.layout.layout_popup_list, null)

            // The anchor passed here is only a placeholder content view; setting contentView below
            // replaces it with the inflated list layout.
            popupWindow = PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view_pop_up)
            val adapter = PopUpAdapter(list, activity)
            recyclerView.itemAnimator = DefaultItemAnimator()
            // reverseLayout is true, so the first list item is drawn at the bottom of the popup.
            val lytMgr: RecyclerView.LayoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,true)
            recyclerView.layoutManager = lytMgr
            // The adapter calls back into onItemAction with the tapped item.
            adapter.setListener(this)
            recyclerView.adapter = adapter
            popupWindow!!.contentView = layout
            popupWindow!!.setBackgroundDrawable(activity!!.getDrawable(R.drawable.bg_corner_white))
            popupWindow!!.elevation = 2f
            popupWindow!!.isOutsideTouchable = true
            popupWindow!!.isFocusable = true
            // The popup matches the width of the field it drops down from.
            popupWindow!!.width = anchorView.width

            popupWindow!!.showAsDropDown(anchorView)
        }catch (e:Exception){
            Logger.logException(e)
        }
    }

    /**
     * A null item is ignored and leaves the popup open. For a category pick, the previous
     * sub-category choice and its field text are cleared. The first AdminFbCategory whose title
     * equals the item then supplies the new subCategories list.
     */
    override fun onItemAction(item: Any?, view: View?, position: Int) {
        if (item != null) {
            try{
                if (pickerType == "CATEGORY") {
                    selectedCategory = item.toString()
                    selectedSubCategory = ""
                    mainView.findViewById<HintSpinnerView>(R.id.sp_sub_category).text = ""
                    mainView.findViewById<HintSpinnerView>(R.id.sp_category).text = item.toString()
                    val tempList = ArrayList<AdminFbCategory>()
                    for (categoryModel in categoryList) {
                        if (categoryModel.title.equals(item.toString())) {
                            tempList.add(categoryModel)
                        }
                    }
                    // If no title matches, tempList[0] throws. The exception is caught and logged,
                    // while the category field text has already been updated.
                    subCategories = tempList[0].sub_category as ArrayList<String>
                } else if (pickerType == "SUBCATEGORY") {
                    selectedSubCategory = item.toString()
                    mainView.findViewById<HintSpinnerView>(R.id.sp_sub_category).text = item.toString()
                }
            }catch (e:Exception){
                Logger.logException(e)
            }

            // Runs after either branch, including after a caught exception.
            dismissPopup()
        }

    }

    /**
     * Titles are appended to categoryTitles and sorted in natural String order, which is
     * case-sensitive.
     */
    fun loadCategories() {
        categoryList = AppUtils.loadList(
            activity,
            "admin_request_category_list",
            "default_category",
            AdminFbCategory::class.java
        ) as ArrayList<AdminFbCategory>
        if (categoryList != null) {
            for (categoryModel in categoryList) {
                categoryTitles.add(categoryModel.title)
            }

            categoryTitles.sort()
        }
    }

    fun getMainView() : View{
        return mainView
    }

    /**
     * Needs mainView to be assigned already, because every lookup goes through it.
     */
    fun setupListeners(){
        mainView.findViewById<HintSpinnerView>(R.id.sp_category).textInputEditText.setOnClickListener {
            pickerType = "CATEGORY"
            showPopupList(it, categoryTitles)
        }
        mainView.findViewById<HintSpinnerView>(R.id.sp_sub_category).textInputEditText.setOnClickListener {
            pickerType = "SUBCATEGORY"
            // The sub-category popup opens only after a category has been chosen; otherwise a
            // toast asks for one first.
            if (selectedCategory.isNotBlank()){
                subCategories.sort()
                showPopupList(it, subCategories)
            }else{
                AppUtils.getInstance().showToast(getString(R.string.toast_select_category_first),activity)
            }
        }

        getMainView().findViewById<TextView>(R.id.tv_send_feedback).setOnClickListener {
            val description = getMainView().findViewById<EditText>(R.id.edit_desc).text

            // isNotBlank rejects a description made only of whitespace. When a check fails, only
            // the first missing input is reported, in the order category, sub-category,
            // description.
            if (selectedSubCategory.isNotBlank() && selectedCategory.isNotBlank() && description.isNotBlank()) {
                // This fragment is passed as the ResultCallback, so the server response arrives in
                // onResult.
                val mFeedback = ApiService(context, this, "AdminFeedback")
                if (user != null) {
                    mFeedback.createMcRequest(
                        fragmentManager,
                        selectedCategory,
                        selectedSubCategory,
                        description.toString().trim(),
                        user
                    )
                }
            }else{

                if (selectedCategory.isBlank()){
                    AppUtils.getInstance().showToast(getString(R.string.toast_select_category),activity)
                }else if (selectedSubCategory.isBlank()){
                    AppUtils.getInstance().showToast(getString(R.string.toast_select_sub_category),activity)
                }
                else if (description.isBlank()){
                    AppUtils.getInstance().showToast(getString(R.string.toast_enter_description),activity)

                }
            }

        }

        mainView.findViewById<ImageView>(R.id.back_image_view).setOnClickListener {
            activity?.onBackPressed()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_write_to_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before loadCategories and setupListeners, which both read mainView.
        mainView = view
        loadCategories()
        setupListeners()
        val customToolBar = mainView.findViewById<View>(R.id.toolbar)
        val tvToolBarName = customToolBar.findViewById<TextView>(R.id.title_text_view)
        tvToolBarName.text = getString(R.string.write_to_us)
        // Fetched here but read only when the send button is tapped.
        user = DoorUtilities.getInstance().getUser(activity)
    }



    /**
     * The message is ignored, and a null result leaves the screen unchanged with no dialog.
     */
    override fun onResult(result: Any?, message: String?) {
        if (result == null) {
            return
        }
        showSubmittedDialog()
    }



}
