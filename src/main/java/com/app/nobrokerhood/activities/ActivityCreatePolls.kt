/*
 * Builds a poll from the screen's inputs (title, description, end time, options, minimum and
 * maximum answers, visibility, two flags) and sends it as a PostPollRequest through ApiService.
 * When launched with edit extras and a JSON EditPollresponse, it fills the same form from that
 * poll instead. onCreate builds the spinners, option list and default date, then wires the
 * listeners and reads the extras; reading the extras last matters because it uses those adapters
 * and dateFormat. pollOptionItems backs PollOptionsAdapter, and maxCountArray backs the max
 * spinner, growing and shrinking as options are added or deleted. On a result, PollCreatedNotifier
 * is posted after one second and the screen closes.
 */
package com.app.nobrokerhood.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.PollOptionsAdapter
import com.app.nobrokerhood.adapters.QuestionTypeAdapter
import com.app.nobrokerhood.models.EditPollresponse
import com.app.nobrokerhood.models.PollOptionsItem
import com.app.nobrokerhood.models.PollVisibilityOptions
import com.app.nobrokerhood.models.PollsOption
import com.app.nobrokerhood.models.PostPollRequest
import com.app.nobrokerhood.models.QuestionType
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.views.ApiService
import com.google.gson.Gson
import org.apache.commons.lang3.time.DateUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Implementing ResultCallback lets ApiService report back through onResult, and
 * OptionActionListener lets the options adapter report deletions through onOptionDeleted.
 */
class ActivityCreatePolls : ScreenshotFeedbackActivity(),ApiService.ResultCallback,
    PollOptionsAdapter.OptionActionListener {
    /**
     * Each view is looked up lazily on first access, so none of these may be touched before
     * setContentView runs in onCreate.
     */
    private val actionBarLayout by lazy { findViewById<View>(R.id.actionBarLayout) }
    private val cb_keep_poll_result_secret by lazy { findViewById<CheckBox>(R.id.cb_keep_poll_result_secret) }
    private val cb_response_per_flat by lazy { findViewById<CheckBox>(R.id.cb_response_per_flat) }
    private val descriptionEditText by lazy { findViewById<EditText>(R.id.descriptionEditText) }
    private val edt_calender by lazy { findViewById<EditText>(R.id.edt_calender) }
    private val group_more by lazy { findViewById<View>(R.id.group_more) }
    private val group_options_count by lazy { findViewById<View>(R.id.group_options_count) }
    private val main_layout by lazy { findViewById<android.view.ViewGroup>(R.id.main_layout) }
    private val rv_option by lazy { findViewById<RecyclerView>(R.id.rv_option) }
    private val sp_max by lazy { findViewById<Spinner>(R.id.sp_max) }
    private val sp_min_answer by lazy { findViewById<Spinner>(R.id.sp_min_answer) }
    private val sp_question_type by lazy { findViewById<Spinner>(R.id.sp_question_type) }
    private val spinner_visiblity_target by lazy { findViewById<Spinner>(R.id.spinner_visiblity_target) }
    private val titleEditText by lazy { findViewById<EditText>(R.id.titleEditText) }
    private val txt_create_poll by lazy { findViewById<TextView>(R.id.txt_create_poll) }
    private val view_add_more by lazy { findViewById<View>(R.id.view_add_more) }
    /**
     * Each entry pairs a key, which is sent as applicableTo, with a value, which is the text shown
     * in the visibility spinner.
     */
    private  var visibilityOptions: ArrayList<PollVisibilityOptions> = ArrayList()

    /**
     * The list handed to PollOptionsAdapter; options are appended here and the adapter is then
     * notified.
     */
    private var pollOptionItems = ArrayList<PollOptionsItem>()
    private var questionTypes: ArrayList<QuestionType> = ArrayList()

    /**
     * Rebuilt from the adapter's items on every submit, so it never carries options over from an
     * earlier attempt.
     */
    private var pollsOptions = ArrayList<PollsOption>()
    private lateinit var questionTypeAdapter: QuestionTypeAdapter


    private lateinit var visibilityAdapter: ArrayAdapter<String>
    private lateinit var maxValueAdapter: ArrayAdapter<String>
    private lateinit var minValueAdapter: ArrayAdapter<String>
    private lateinit var optionAdapter: PollOptionsAdapter
    /**
     * Backs the max-answers spinner; it starts as ["2"] and gains the new option count each time
     * an option is added.
     */
    private lateinit var maxCountArray: ArrayList<String>
    private lateinit var editPollResponse: EditPollresponse
    private lateinit var dateFormat: DateFormat
    /**
     * Set only by showDatePicker, and holds the chosen day and then the chosen hour and minute.
     */
    lateinit var date: Calendar


    /**
     * A 12-hour clock with an AM/PM marker; the same pattern formats the field and parses it again
     * on submit, so the text round-trips.
     */
    private val datePattern = "dd-MM-yyyy hh:mm a"
    /**
     * Compared against R.string.multiple on submit and replaced by the title chosen in the
     * question-type spinner.
     */
    private var questionType="Multiple choices"
    /**
     * Replaced by the key of the visibility option chosen in the spinner.
     */
    private var applicableTo="RESIDENT"
    private var isEdit:Boolean=false
    private var jsonString:String=""





    /**
     * In edit mode this fills the form from the JSON and returns early; otherwise it logs the
     * create page and seeds two blank options.
     */
    private fun readIntentExtras() {
        intent = intent
        if (intent != null) {
            if (intent.hasExtra("bundle_is_edit")) {
                this.isEdit = intent.getBooleanExtra("bundle_is_edit", false)
            }
            if (intent.hasExtra("jsonString")) {
                this.jsonString = intent.getStringExtra("jsonString")
                // editPollResponse is assigned only when this extra is present.
                this.editPollResponse = Gson().fromJson(this.jsonString, EditPollresponse::class.java) as EditPollresponse
            }
            if (this.isEdit) {
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "UpdatePolls", hashMapOf<String, String>())
                populateEditFields()
                return
            }
            AppUtils.getInstance().logAnalyticsEvent(
                "PageOpen",
                "CreatePoll", hashMapOf<String, String>()
            )
            // Two blank options match the starting max spinner entry of "2".
            this.pollOptionItems.add(PollOptionsItem("", "", "", "", "",true,false,null))
            this.pollOptionItems.add(PollOptionsItem("", "", "", "", "",true,false,null))
            this.optionAdapter.notifyDataSetChanged()
        }
    }

    private fun setupListeners() {
        actionBarLayout.findViewById<ImageView>(R.id.back_image_view).setOnClickListener{
            finish()
        }

        // Adds a blank option and extends the max choices with the new count; with 2 options,
        // adding one makes the size 3, so "3" is appended.
        view_add_more.setOnClickListener{

            // Adds only while the list holds 30 or fewer items, so the list can reach 31 before
            // the toast shows.
            if(pollOptionItems.size<=30) {
                pollOptionItems.add(PollOptionsItem("", "", "", "", "",true,true,null))
                optionAdapter.notifyDataSetChanged()
                updateMaxCountOptions(0, false)
            }else{
                AppUtils.getInstance()
                    .showToast(getString(R.string.cannot_add_more), this)
            }

        }

        // Validates, turns the form into a PostPollRequest and sends it; a failed check stops
        // before any request is built.
        txt_create_poll.setOnClickListener{
            val datePattern = this.datePattern
            val transferFormat = SimpleDateFormat(datePattern)

            if(validateInputs()){

                val editableDate = edt_calender.text.toString()

                // Parses the field with the same pattern it was written with.
                val epochEndTimeMillis = transferFormat.parse(editableDate).time
                // Converts to whole seconds; the division truncates, so 1500 ms becomes 1.
                val scheduledTime = (epochEndTimeMillis / 1000)

                // Both checkboxes become 1 or 0 and are sent as the strings "1" or "0".
                val response_per_flat=if(cb_response_per_flat.isChecked){
                    1
                }else{
                    0
                }
                val flag_secret_poll=if(cb_keep_poll_result_secret.isChecked){
                    1
                }else{
                    0
                }

                pollsOptions = ArrayList()
                pollOptionItems =optionAdapter.getOptionItems()
                var index = 0
                // Each option's position becomes its string index, "0", "1" and so on, in adapter
                // order.
                for (k in pollOptionItems){

                    pollsOptions.add(PollsOption(""+index,k.option_id,k.optionType,k.poll_id,k.totalAns))
                    index++
                }

                var minString = ""
                var maxString = ""

                // Single choice ignores the spinners and always sends 1 and 1.
                if (questionType == getString(R.string.multiple)) {
                    maxString = sp_max.selectedItem.toString()
                    minString =sp_min_answer.selectedItem.toString()
                } else {
                    maxString = "1"
                    minString = "1"
                }
                // The maximum may not exceed the number of options; a max of "3" with 2 options is
                // rejected here.
                if(Integer.parseInt(maxString)>pollsOptions.size){
                    AppUtils.getInstance()
                        .showToast(getString(R.string.toast_max_option_cannot_be_greater_than_number_of_option), this)
                    return@setOnClickListener
                }

                var q_id =""
                // q_id stays empty when creating. A non-empty q_id together with isEdit tells
                // savePoll to update the existing poll.
                if(isEdit && editPollResponse!=null){
                    q_id = editPollResponse.q_id
                }

                // Every value is passed to PostPollRequest as a string, apart from the options
                // list.
                val t_per=AppUtils.getInstance().selectedApartment.id
                val a_to=applicableTo
                val q_sub=descriptionEditText.text.toString()
                val t_sch=java.lang.Long.toString(scheduledTime)
                val s_poll_opt= response_per_flat.toString()
                val options=pollsOptions
                val secret_poll= flag_secret_poll.toString()
                val title=titleEditText.text.toString()

                val postPollRequest= PostPollRequest(t_per,a_to,q_sub,t_sch,maxString,minString,s_poll_opt,
                    AppUtils.getInstance().getSocietyId(this),options,secret_poll,title,q_id)

                // This activity serves as both context and callback; isEdit tells savePoll whether
                // to create or update.
                val apiService = ApiService(this,this,"Polls Create")
                apiService.savePoll(supportFragmentManager, postPollRequest,isEdit)
            }
        }
        // A release at or beyond the right edge minus the end drawable's width opens the picker;
        // every other touch returns false so normal handling, including the click listener below,
        // still runs.
        edt_calender.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.rawX >= (edt_calender.right - edt_calender.compoundDrawables[2]
                        .bounds.width())
                ) {
                    // a tap on the trailing drawable opens the picker
                    showDatePicker()
                    return@setOnTouchListener true
                }
            }
            false
        }

        edt_calender.setOnClickListener {
            showDatePicker()
        }
        // Hides the min/max group for the single-choice title and shows it for the multiple-choice
        // title; other titles only update questionType.
        sp_question_type?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    questionType=questionTypes[position].title
                    if(questionTypes[position].title.contentEquals(getString(R.string.single))){
                        group_options_count.visibility= View.GONE
                    } else if(questionTypes[position].title.contentEquals(getString(R.string.multiple))){
                        group_options_count.visibility= View.VISIBLE
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        spinner_visiblity_target?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // Maps the shown value back to its key; single throws if no entry, or more
                    // than one entry, carries that value.
                    applicableTo=visibilityOptions.single {
                        it.value==visibilityOptions[position].value
                    }.key

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        // Lets the description field scroll inside the outer scrolling layout.
        descriptionEditText.setOnTouchListener(NestedTouchListener)
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false; a blank max
     * returns false with no toast.
     */
    private fun validateInputs(): Boolean {
        val title = titleEditText.text
        val description = descriptionEditText.text
        // An empty spinner counts as "1".
        val max = if (sp_max.selectedItem == null) {
            "1"
        } else {
            sp_max.selectedItem.toString()
        }
        val min = if (sp_min_answer == null) {
            "1"
        } else {
            sp_min_answer.selectedItem.toString()
        }
        // Refreshes the options from the adapter so the checks see the text the user typed.
        pollOptionItems=optionAdapter.getOptionItems()

        if (title.isBlank()) {

            AppUtils.getInstance()
                .showToast(getString(R.string.toast_title_cannot_be_blank), this)
        } else if (description.isBlank()) {

            AppUtils.getInstance()
                .showToast(getString(R.string.toast_description_cannot_be_blank), this)
        } else if (max.isBlank()){

        } else if (Integer.parseInt(min) > Integer.parseInt(max)) {
            AppUtils.getInstance()
                .showToast(getString(R.string.toast_min_should_be_less_than_max), this)
        } else {
            // Any option with blank text blocks the submit.
            var isOptionValueBlank =false
            for (k in pollOptionItems){
                if (k.optionType.isBlank()) {
                    isOptionValueBlank=true
                }
            }
            if(!isOptionValueBlank){
                return true
            }else {
                if (isOptionValueBlank) {
                    AppUtils.getInstance().showToast(
                        getString(R.string.toast_added_option_cannot_be_blank), this
                    )
                }
            }

        }


        return false}


    /**
     * Adding appends the current option count; removing drops the last entry whatever
     * countPosition is, so with ["2","3","4"] a deletion leaves ["2","3"].
     */
    private fun updateMaxCountOptions(countPosition: Int, isRemove: Boolean) {
        if (!isRemove) {
            maxCountArray.add("" + pollOptionItems.size)
            maxValueAdapter.notifyDataSetChanged()

        } else {
            maxCountArray.removeAt(maxCountArray.size - 1)
            maxValueAdapter.notifyDataSetChanged()
        }

    }

    private fun setupOptionsRecycler() {

        optionAdapter =PollOptionsAdapter(
           this,
            pollOptionItems,
           this
        )
        rv_option.itemAnimator = DefaultItemAnimator()
        rv_option.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_option.adapter = optionAdapter


    }

    /**
     * The default end time comes from tomorrow's date passed through DateUtils.truncate. This also
     * creates dateFormat, which populateEditFields and the pickers reuse, so it must run before
     * readIntentExtras.
     */
    private fun setupDefaultDate() {
        // dateFormat is created here and is reused by populateEditFields and showDatePicker.
        dateFormat = SimpleDateFormat(datePattern)
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        // Truncating clears the hour, minute and second, so the default shows tomorrow at 12:00
        // AM.
        val dayDate = DateUtils.truncate(calendar.time, Calendar.DAY_OF_MONTH)
        edt_calender.setText(Editable.Factory.getInstance().newEditable(dateFormat.format(dayDate)))
    }
    /**
     * Fills the form from editPollResponse; any exception is logged and the remaining fields stay
     * at their defaults.
     */
    private fun populateEditFields() {
        actionBarLayout.findViewById<TextView>(R.id.title_text_view).text=getString(R.string.edit_poll)
        txt_create_poll.text=getString(R.string.update)
        try {
            this.titleEditText.setText(
                Editable.Factory.getInstance().newEditable(
                    this.editPollResponse.q_title
                )
            )
            this.descriptionEditText.setText(
                Editable.Factory.getInstance().newEditable(
                    this.editPollResponse.description
                )
            )
            this.edt_calender.setText(
                Editable.Factory.getInstance().newEditable(
                    String.format(
                        this.dateFormat.format(Date(this.editPollResponse.expire_date.toLong() * 1000)),
                        *arrayOfNulls(0)
                    )
                )
            )
            // Only "1" marks every loaded option as editable.
            val is_editable_all = this.editPollResponse.is_editable_all == "1"
            val option_data: List<PollsOption>? = this.editPollResponse.option_data
            if (this.editPollResponse.option_data != null) {
                for (k in option_data!!) {
                    pollOptionItems.add(
                        PollOptionsItem(
                            "" + k,
                            k.option_id,
                            k.optionType,
                            k.poll_id,
                            k.totalAns,
                            is_editable_all,false,null
                        )
                    )
                }
                optionAdapter.notifyDataSetChanged()


            }
            // Appends the stored maximum so the spinner can select it; a maximum of "3" gives
            // ["2","3"], while "2" gives a second "2" and getPosition returns the first.
            this.maxCountArray.add(this.editPollResponse.max_option)
            this.maxValueAdapter.notifyDataSetChanged()
            sp_max.setSelection(maxValueAdapter.getPosition(this.editPollResponse.max_option))
            sp_min_answer.setSelection(minValueAdapter.getPosition(this.editPollResponse.min_option))
            spinner_visiblity_target.setSelection(visibilityAdapter.getPosition(visibilityOptions.single {
                it.key==this.editPollResponse.applicable_to
            }.value))
            // A maximum of 1 selects position 1 of questionTypes and any other value selects
            // position 0; the type spinner's listener then sets questionType and the group's
            // visibility.
            val max_option = Integer.parseInt(this.editPollResponse.max_option)
            if (max_option == 1) {
                sp_question_type.setSelection(1)
            } else {
                sp_question_type.setSelection(0)
            }
            // show_results of "1" ticks the secret-results box and multiple_vote of "1" ticks the
            // per-flat box; submit turns these boxes back into secret_poll and s_poll_opt.
            if (this.editPollResponse.show_results == "1") {
                this.cb_keep_poll_result_secret.isChecked=(true)
            }

            if (this.editPollResponse.multiple_vote == "1") {
                this.cb_response_per_flat.isChecked=(true)
            }
            // Locking runs after filling, so the locked fields show the stored values.
            disableEditableFields()


        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * For each tag in editEnum it finds the tagged view in main_layout and locks it according to
     * its type; the tag "ADD_MORE" also hides group_more.
     */
    private fun disableEditableFields() {
        try {
            // editEnum is filled through setEditEnum only when it is null.
            if (this.editPollResponse.editEnum == null) {
                this.editPollResponse.setEditEnum()
            }
            for (editFields in this.editPollResponse.editEnum) {
                // An EditText is disabled and dimmed to half opacity.
                if (main_layout.findViewWithTag<View>(editFields) is EditText) {
                    val editText = main_layout.findViewWithTag<View>(
                        editFields
                    ) as EditText
                    editText.isEnabled=(false)
                    editText.alpha=(0.5f)
                    editText.setOnClickListener {
                        AppUtils.getInstance()
                            .showToast("This field is not editable", this@ActivityCreatePolls)
                    }


                }
                if (main_layout.findViewWithTag<View>(editFields) is Spinner) {
                    val spinner = main_layout.findViewWithTag<View>(
                        editFields
                    ) as Spinner
                    // A spinner is dimmed and made non-clickable.
                    spinner.alpha=(0.5f)
                    spinner.isClickable=(false)

                }
                if (main_layout.findViewWithTag<View>(editFields) is CheckBox) {
                    val checkBox = main_layout.findViewWithTag<View>(
                        editFields
                    ) as CheckBox

                   // A checkbox is only made non-clickable, with no dimming.
                   checkBox.isClickable=(false)
                }
                when (editFields) {
                    "ADD_MORE" -> {
                        group_more.visibility= View.GONE
                            }
                }

            }
        } catch (e: java.lang.Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Starts at "2" because a new poll starts with two options; updateMaxCountOptions changes it
     * later.
     */
    private fun setupMaxSpinner() {
        try {
            this.maxCountArray = ArrayList()
            this.maxCountArray.add("2")
            this.maxValueAdapter =
                ArrayAdapter(this, android.R.layout.simple_spinner_item, this.maxCountArray)
            this.maxValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            this.sp_max.adapter = this.maxValueAdapter
        } catch (e: java.lang.Exception) {
            Logger.logException(e)
        }
    }

    /**
     * The minimum choices are fixed at "1" and "2".
     */
    private fun setupMinSpinner() {
        val strArr = arrayOf("1", "2")
        this.minValueAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, strArr)
        this.minValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.sp_min_answer.adapter = this.minValueAdapter
    }
    /**
     * This uses both the min and max adapters, so it must run after setupMinSpinner and
     * setupMaxSpinner; the defaults become min "1" and max "2".
     */
    private fun setupQuestionTypeSpinner() {
        questionTypeAdapter= QuestionTypeAdapter(this,questionTypes)
        sp_question_type.adapter = questionTypeAdapter
        sp_min_answer.setSelection(minValueAdapter.getPosition("1"))
        sp_max.setSelection(maxValueAdapter.getPosition("2"))
    }

    /**
     * Values keep the order of visibilityOptions, so a spinner position indexes the same entry,
     * which the visibility listener depends on.
     */
    private fun setupVisibilitySpinner() {

        val str_items=ArrayList<String>()
        try {
            for (k in visibilityOptions){
                str_items.add(k.value)
            }

            visibilityAdapter =
                ArrayAdapter(this, android.R.layout.simple_spinner_item, str_items)
            visibilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner_visiblity_target.setAdapter(this.visibilityAdapter)
        } catch (e: java.lang.Exception) {
            Logger.logException(e)
        }
    }




    /**
     * Asks for a day and then a time, and writes the field only if the result is later than the
     * moment the picker opened.
     */
    fun showDatePicker() {
        val cal = Calendar.getInstance()
        date = Calendar.getInstance()


        try {
            val datePicker = DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
                date.set(year, monthOfYear, dayOfMonth)
                TimePickerDialog(
                    this@ActivityCreatePolls,
                    { view, hourOfDay, minute ->
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        date.set(Calendar.MINUTE, minute)
                        // cal was captured when the picker opened, so a time already past by then
                        // gives the toast and leaves the field unchanged.
                        if (date.after(cal)) {
                            edt_calender.setText(
                                Editable.Factory.getInstance()
                                    .newEditable(dateFormat.format(date.time))
                            )
                        } else {
                            AppUtils.getInstance().showToast(
                                "Date should be more than current date",
                                this@ActivityCreatePolls
                            )
                        }
                    },
                    cal[Calendar.HOUR_OF_DAY],
                    cal[Calendar.MINUTE],
                    false
                ).show()

            }, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
            // The minimum date is one second before now, so earlier days cannot be chosen.
            datePicker.datePicker.minDate = System.currentTimeMillis() - 1000
            datePicker.show()
        } catch (e: java.lang.Exception) {
            Logger.logException(e)
        }
    }

    /**
     * The adapter reports deletions here, and the max spinner then loses its last entry.
     */
    override fun onOptionDeleted(countPosition: Int, isRemove: Boolean) {
        updateMaxCountOptions(countPosition, isRemove)
    }

    /**
     * The result is not inspected; PollCreatedNotifier is an object holding no reference to this
     * activity, so it can run after the screen has finished.
     */
    override fun onResult(result: Any?, apiCall: String?) {
        Handler().postDelayed(PollCreatedNotifier, 1000)
        finish()
    }

    /**
     * Hides the keyboard on any touch while a view has focus, then dispatches the event normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        try {
            if (getCurrentFocus() != null) {
                AppUtils.hideKeyboard(this)
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    /**
     * Lists are loaded before the spinners are built, and the options adapter and dateFormat exist
     * before readIntentExtras uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_create_polls)
        actionBarLayout.findViewById<ImageView>(R.id.back_image_view).setImageResource(R.drawable.ic_close_black_24dp)
        actionBarLayout.findViewById<TextView>(R.id.title_text_view).text=getString(R.string.start_new_discussion)
        visibilityOptions=AppUtils.getPollsVisibility(this)
        questionTypes=AppUtils.getQuestionType(this)


        setupMinSpinner()
        setupMaxSpinner()
        setupQuestionTypeSpinner()
        setupVisibilitySpinner()
        setupOptionsRecycler()
        setupDefaultDate()
        setupListeners()
        readIntentExtras()

    }

}
