/*
 * Collects a lease start date, a lease end date and one or more attachments (camera photos,
 * gallery images or PDFs), then sends them with the selected apartment's id and the user's person
 * id through MultipartUploadTask. Both date fields share one date picker: a click handler sets
 * selectingStartDate, and onDateSelected reads it to decide which field the returned string fills.
 * Attachments come back through onActivityResult, are added to photoUris, and the preview adapter
 * built over that list is notified after each addition. Permission prompts go through
 * PermissionDialogFragment, and permanent denials are stored as PreferenceStore flags that switch
 * later prompts to the "denied" variant.
 */
package com.app.nobrokerhood.activities

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.UriPreviewAdapter
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.callbacks.ConfirmListener
import com.app.nobrokerhood.fragments.PermissionDialogFragment
import com.app.nobrokerhood.models.DocumentModel
import com.app.nobrokerhood.models.Apartment
import com.app.nobrokerhood.utilities.ApartmentStayRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.DoorUtilities
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.MultipartUploadTask
import com.app.nobrokerhood.utilities.views.ApiService
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements StringCallback so DoorUtilities.showDatePicker can hand back the picked date string,
 * and ApiService.ResultCallback so onResult can close the screen.
 */
class ActivityAddRentalAgreement : ScreenshotFeedbackActivity(), DoorUtilities.StringCallback, ApiService.ResultCallback {

    private val photos_recycler_view by lazy { findViewById<RecyclerView>(R.id.photos_recycler_view) }
    private val edt_start_date by lazy { findViewById<TextView>(R.id.edt_start_date) }
    private val edt_end_date by lazy { findViewById<TextView>(R.id.edt_end_date) }
    private val title_text_view by lazy { findViewById<TextView>(R.id.title_text_view) }
    private val back_image_view by lazy { findViewById<View>(R.id.back_image_view) }
    private val tv_add_more by lazy { findViewById<View>(R.id.tv_add_more) }
    private val btn_add_and_save by lazy { findViewById<View>(R.id.btn_add_and_save) }

    /**
     * Set just before the shared date picker opens; onDateSelected reads it to send the one
     * callback to either the start field or the end field.
     */
    private var selectingStartDate: Boolean = false
    private lateinit var progressBar: ProgressDialog

    /**
     * Attachment uris in the order they were added; the preview adapter is built over this list,
     * and the save check requires it to be non-empty.
     */
    private var photoUris: ArrayList<Uri> = ArrayList()

    /**
     * Output target given to the camera in launchCamera and read again in onCameraImageCaptured
     * once the capture result arrives.
     */
    private var fileUri: Uri? = null

    /**
     * Both dates are held in the "dd MMM, yyyy" English display form; an empty string means not
     * chosen yet, which the end-date click handler and the save handler both test.
     */
    private var startDate = ""
    private var endDate = ""

    /**
     * Stays null unless the launching intent carries a "model" extra; when set, initViews prefills
     * both dates from its validFrom and validTo.
     */
    private var documentModel: DocumentModel? = null

    private lateinit var rentalAgreementPhotoAdapter: UriPreviewAdapter

    /**
     * Request codes passed with permission requests; onRequestPermissionsResult compares against
     * them to decide whether to go on to the camera or to the image picker.
     */
    private val cameraRequestCode = 2201
    val galleryRequestCode = 2202

    private fun pickDocument() {

        val mimeTypes = arrayOf("application/pdf")
        val intent = Intent()
        intent.type = "*/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(Intent.createChooser(intent, "Select Document"), 1203)

    }

    /**
     * Uses the same request code 1203 as pickDocument, so handlePickedFile tells images from PDFs
     * by the resolver's MIME type rather than by the code.
     */
    private fun pickImage() {

        val mimeTypes = arrayOf("image/*")
        val pickIntent = Intent()
        pickIntent.type = "*/*"
        pickIntent.action = Intent.ACTION_GET_CONTENT
        pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), 1203)
    }

    /**
     * Leaves documentModel untouched when there is no intent or no "model" extra, which initViews
     * treats as nothing to prefill.
     */
    private fun loadDocumentModel() {
        if (intent != null) {
            if (intent.hasExtra("model")) {
                documentModel = intent.getParcelableExtra<Parcelable>("model") as DocumentModel
            }
        }
    }

    /**
     * Must run before any result path calls notifyDataSetChanged on the lateinit adapter;
     * initViews calls it from onCreate, before any result can arrive.
     */
    private fun setupPhotoRecycler() {

        photos_recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rentalAgreementPhotoAdapter = UriPreviewAdapter(this, photoUris)
        photos_recycler_view.adapter = rentalAgreementPhotoAdapter
    }


    /**
     * Takes the file name from the last path segment of fileUri, rebuilds that name under the
     * public Pictures directory's "Android File Upload" folder, resizes it, and adds the result to
     * the previews; nothing happens when fileUri is null.
     */
    private fun onCameraImageCaptured() {
        if (fileUri != null) {
            Logger.error("avery", "uri is not null in onCapture")

            val fileUriPath = fileUri?.path!!
            // For a path ending in "/IMG_1.jpg" the split gives a last element of "IMG_1.jpg",
            // which becomes fileName.
            val pathParts = fileUriPath.split("/".toRegex()).toTypedArray()

            if (pathParts.isNotEmpty()) {
                val fileName = pathParts[pathParts.size - 1]

                val mediaStorageDir = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ), "Android File Upload"
                )
                val file = File(mediaStorageDir.path + File.separator + fileName)

                val documentModel = DocumentModel()

                // When resizing returns null, the unresized file uri is used instead, so the
                // capture is still added.
                var uri = AppUtils.resizeImageUri(Uri.fromFile(file), 1200, this@ActivityAddRentalAgreement)
                if (uri == null) {
                    Logger.error("TAG", "resized uri is null")
                    uri = Uri.fromFile(file)
                }

                if (uri == null) {
                    Logger.error("TAG", "again resized uri is null")
                }
                photoUris.add(uri)

                // The list has just grown, so this branch shows the recycler and refreshes the
                // previews.
                if (photoUris.size > 0) {
                    photos_recycler_view.visibility = View.VISIBLE
                    rentalAgreementPhotoAdapter.notifyDataSetChanged()
                } else {
                    photos_recycler_view.visibility = View.GONE
                    rentalAgreementPhotoAdapter.notifyDataSetChanged()
                }
            }
        } else {
            Logger.error("avery", "uri is null in onCapture")
        }
    }

    /**
     * Sorts the picked content by its resolver MIME type: PDFs are added as-is, JPEG or PNG images
     * are added after resizing, and anything else gets a toast. A null intent or null MIME type
     * adds nothing, and any exception, including the one thrown by the !! on a null data.data, is
     * caught and printed so the pick is dropped.
     */
    private fun handlePickedFile(data: Intent?) {
        if (data != null) {
            try {
                val mimeType: String? = contentResolver.getType(data.data!!)
                if (mimeType != null) {
                    // The match is a substring test on the lower-cased type, so "application/pdf"
                    // counts as a PDF.
                    if (mimeType.lowercase(Locale.getDefault()).contains("pdf")) {
                        val document_model = DocumentModel()
                        document_model.uri = data.data
                        // The picked uri is added again after a round trip through its string
                        // form.
                        photoUris.add(Uri.parse(data.data.toString()))

                        if (photoUris.size > 0) {
                            photos_recycler_view.visibility = View.VISIBLE
                        } else {
                            photos_recycler_view.visibility = View.GONE
                        }
                        rentalAgreementPhotoAdapter.notifyDataSetChanged()

                    } else if (mimeType.lowercase(Locale.getDefault()).contains("jpeg") or
                        mimeType.lowercase(Locale.getDefault()).contains("png")
                    ) {

                        // Images are resized before being added, so the preview and the upload
                        // both use the resized uri instead of the picked one.
                        var uri = AppUtils.resizeImageUri(data.data, 1200, this@ActivityAddRentalAgreement)

                        photoUris.add(Uri.parse(uri.toString()))
                        if (photoUris.size > 0) {
                            photos_recycler_view.visibility = View.VISIBLE
                        } else {
                            photos_recycler_view.visibility = View.GONE
                        }
                        rentalAgreementPhotoAdapter.notifyDataSetChanged()

                    } else if (mimeType.lowercase(Locale.getDefault()).contains("png")) {
                        AppUtils.getInstance().showToast(this.getString(R.string.png_file_is_supported), this)
                    } else {
                        AppUtils.getInstance()
                            .showToast("Unknown file format(Only .jpeg and .pdf)", this@ActivityAddRentalAgreement)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()

            }
        }
    }

    /**
     * Loads the optional model first so the date prefill happens before the listeners and the
     * recycler are set up.
     */
    private fun initViews() {
        loadDocumentModel()
        // The format uses Locale.ENGLISH, matching the month names the save handler parses with
        // Locale.ENGLISH.
        val formatter = SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
        // A prefilled screen gets the same enabled background and green text that onDateSelected
        // applies to a freshly picked date.
        if (documentModel != null) {
            startDate = formatter.format(documentModel?.validFrom)
            endDate = formatter.format(documentModel?.validTo)
            edt_start_date.text = startDate
            edt_end_date.text = endDate
            edt_start_date.background = getDrawable(R.drawable.edittedt_enabled)
            edt_end_date.background = getDrawable(R.drawable.edittedt_enabled)
            edt_start_date.setTextColor(ContextCompat.getColor(this, R.color.button_green))
            edt_end_date.setTextColor(ContextCompat.getColor(this, R.color.button_green))
        }
        setupPhotoRecycler()
        title_text_view.text = this@ActivityAddRentalAgreement.getString(R.string.add_document_details)

        back_image_view.setOnClickListener {
            finish()
        }


        // Marks the next picker result as the start date.
        edt_start_date.setOnClickListener {
            selectingStartDate = true
            DoorUtilities.showDatePicker(this, this)
        }
        // The end date needs a start date first, because onDateSelected parses startDate to check
        // that the end comes after it.
        edt_end_date.setOnClickListener {
            if (startDate.isNotEmpty()) {
                selectingStartDate = false
                DoorUtilities.showDatePicker(this, this)
            } else {
                AppUtils.getInstance()
                    .showToast(this@ActivityAddRentalAgreement.getString(R.string.select_start_date), this)
            }
        }

        // Opens the chooser at once when both CAMERA and WRITE_EXTERNAL_STORAGE are granted.
        // Otherwise, if either stored denial flag is set, it shows the "denied" dialog. If neither
        // is set, it shows the "permission" dialog, whose confirm opens the chooser, and the
        // chooser then asks for each permission as needed.
        tv_add_more.setOnClickListener {

            val isCameraSet = ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED

            val isStorageSet = ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED

            // These flags are written by onRequestPermissionsResult when a permission is refused
            // and no rationale can be shown.
            val appPrefCamera = PreferenceStore.getInstance()
                .getBoolean(this@ActivityAddRentalAgreement, "permission_camera", false)

            val appPrefStorage = PreferenceStore.getInstance()
                .getBoolean(this@ActivityAddRentalAgreement, "permission_gallery", false)

            if (isCameraSet && isStorageSet) {

                showAttachmentChooser()

            } else if (appPrefCamera || appPrefStorage) {
                val permissionDialogFragment = PermissionDialogFragment()
                permissionDialogFragment.arguments = Bundle().apply {
                    putString(
                        "bundle_key",
                        "denied"
                    )
                    // The title key prefers the camera flag: with both flags true it is
                    // "permission_camera", and with only the storage flag true it is
                    // "permission_gallery".
                    putString(
                        "bundleTitleKey",
                        if (appPrefCamera) "permission_camera"
                        else if (appPrefStorage) "permission_gallery"
                        else ""
                    )
                }
                permissionDialogFragment.show(supportFragmentManager, PermissionDialogFragment::class.java.name)
            } else {

                val permissionDialogFragment = PermissionDialogFragment()

                val bundle = Bundle()

                bundle.putString("bundle_key", "permission")
                bundle.putString("bundleTitleKey", "permission_gallery")
                permissionDialogFragment.arguments = bundle
                permissionDialogFragment.setPermissionCallback(
                    object : ConfirmListener {
                        override fun onConfirm() {
                            showAttachmentChooser()
                        }
                    }
                )
                permissionDialogFragment.show(supportFragmentManager, PermissionDialogFragment::class.java.name)


            }
        }

        // Needs both dates and at least one attachment. The dates are converted from the display
        // form to "dd/MM/yyyy" and passed to ApartmentStayRequest with the end date ahead of the
        // start date, along with the selected apartment's id and the current user's person id.
        btn_add_and_save.setOnClickListener {
            val originalFormat = SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
            // The target pattern is purely numeric, so the default locale does not change its
            // output.
            val targetFormat = SimpleDateFormat("dd/MM/yyyy")
            if (startDate.isNotEmpty() && endDate.isNotEmpty() && photoUris.isNotEmpty()) {
                val parsedStart: Date = originalFormat.parse(startDate)
                val sDate: String = targetFormat.format(parsedStart)

                val parsedEnd: Date = originalFormat.parse(endDate)
                val eDate: String = targetFormat.format(parsedEnd)

                val apartment: Apartment = AppUtils.getInstance().selectedApartment
                val apartmentId = apartment.id
                val unitId = DoorUtilities.getInstance().getUser(this).person.id
                val stayRequest = ApartmentStayRequest(apartmentId, eDate, sDate, unitId)
                // The progress dialog is shown before the upload starts; onSaveComplete only
                // finishes the screen while this dialog is still showing.
                progressBar.show()
                AppUtils.getInstance().logEventForCategory("save_rental_agreement")
                // The upload sends the adapter's list rather than photoUris directly.
                MultipartUploadTask(
                    this,
                    ApiUrls.RENTAL_AGREEMENT_UPLOAD_URL,
                    stayRequest,
                    rentalAgreementPhotoAdapter.list
                ).upload()
            } else {
                // Only the first missing item is reported, checked in this order: start date, then
                // end date, then attachment.
                if (startDate.isEmpty()) {
                    AppUtils.getInstance()
                        .showToast(this@ActivityAddRentalAgreement.getString(R.string.select_lease_start_date), this)
                } else if (endDate.isEmpty()) {
                    AppUtils.getInstance()
                        .showToast(this@ActivityAddRentalAgreement.getString(R.string.select_lease_end_date), this)
                } else {
                    AppUtils.getInstance()
                        .showToast(this@ActivityAddRentalAgreement.getString(R.string.add_document_photo), this)
                }
            }
        }
    }

    /**
     * Does nothing when AppUtils.getFileUri returns null. Otherwise the camera writes to fileUri,
     * and request code 1202 sends the result to onCameraImageCaptured.
     */
    fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        fileUri = AppUtils.getFileUri(this, 1)
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(intent, 1202)
        }

    }

    /**
     * Each option is matched by its label string. "Take Photo" checks camera permission, while
     * "Choose from Library" and "Attach File" check storage permission. A stored denial flag
     * brings up the "denied" dialog; with no flag, the "permission" dialog asks first and then
     * makes the system request.
     */
    fun showAttachmentChooser() {
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Library", "Attach File", "Cancel")

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Add Document!")
        builder.setItems(
            options
        ) { dialog, which ->
            if (options[which] == "Take Photo") {
                dialog.dismiss()

                // When camera permission is already held, the camera opens directly with no
                // dialog.
                if (!AppUtils.getInstance().lacksCameraPermissions(this)) {
                    launchCamera()
                } else {

                    val appPrefCamera = PreferenceStore.getInstance().getBoolean(
                        DoorAppController.getInstance(), "permission_camera", false
                    )

                    val appPrefStorage = PreferenceStore.getInstance().getBoolean(
                        DoorAppController.getInstance(), "permission_gallery", false
                    )

                    // Either stored flag, camera or storage, is enough to show the camera "denied"
                    // dialog.
                    if (appPrefCamera || appPrefStorage) {
                        val permissionDialogFragment = PermissionDialogFragment()
                        permissionDialogFragment.arguments = Bundle().apply {
                            putString(
                                "bundle_key",
                                "denied"
                            )
                            putString(
                                "bundleTitleKey",
                                "permission_camera"
                            )
                        }
                        permissionDialogFragment.show(supportFragmentManager, PermissionDialogFragment::class.java.name)
                    } else {
                        // On confirm, the camera permission request carries cameraRequestCode;
                        // onRequestPermissionsResult launches the camera only if that result
                        // reports both camera and storage as granted.
                        val permissionDialogFragment = PermissionDialogFragment()
                        permissionDialogFragment.setPermissionCallback(object : ConfirmListener {
                            override fun onConfirm() {
                                AppUtils.getInstance().requestCameraPermissions(
                                    this@ActivityAddRentalAgreement,
                                    cameraRequestCode
                                )
                            }

                        })
                        val bundle = Bundle()
                        bundle.putString("bundle_key", "permission")
                        bundle.putString(
                            "bundleTitleKey",
                            "permission_camera"
                        )
                        permissionDialogFragment.arguments = bundle
                        permissionDialogFragment.show(
                            supportFragmentManager,
                            PermissionDialogFragment::class.java.name
                        )
                    }
                }
            } else if (options[which] == "Choose from Library" || options[which] == "Attach File") {
                dialog.dismiss()

                // Having storage permission is enough for both picker options; the label then
                // picks which one opens.
                if (AppUtils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (options[which] == "Choose from Library") {
                        pickImage()
                    } else if (options[which] == "Attach File") {
                        pickDocument()
                    }
                } else {
                    val appPrefStorage = PreferenceStore.getInstance().getBoolean(
                        DoorAppController.getInstance(), "permission_gallery", false
                    )
                    if (appPrefStorage) {
                        val permissionDialogFragment = PermissionDialogFragment()
                        permissionDialogFragment.arguments = Bundle().apply {
                            putString(
                                "bundle_key",
                                "denied"
                            )
                            putString(
                                "bundleTitleKey",
                                "permission_gallery"
                            )
                        }
                        permissionDialogFragment.show(supportFragmentManager, PermissionDialogFragment::class.java.name)
                    } else {
                        // On confirm, storage is requested with galleryRequestCode, and a grant
                        // makes onRequestPermissionsResult go on with pickImage.
                        val permissionDialogFragment = PermissionDialogFragment()
                        permissionDialogFragment.setPermissionCallback(object : ConfirmListener {
                            override fun onConfirm() {
                                AppUtils.requestPermission(
                                    this@ActivityAddRentalAgreement,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, galleryRequestCode
                                )
                            }
                        })

                        val bundle = Bundle()
                        bundle.putString("bundle_key", "permission")
                        bundle.putString(
                            "bundleTitleKey",
                            "permission_gallery"
                        )
                        permissionDialogFragment.arguments = bundle
                        permissionDialogFragment.show(
                            supportFragmentManager, PermissionDialogFragment::class.java
                                .name
                        )
                    }
                }
            } else if (options[which] == "Cancel") {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Dismisses the progress dialog, returns RESULT_OK with an empty intent and finishes; if the
     * dialog is not showing, nothing happens.
     */
    fun onSaveComplete() {
        if (progressBar.isShowing) {
            progressBar.dismiss()
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    /**
     * Picking a start date clears endDate and puts the end field back to its placeholder, so a new
     * start always needs a fresh end. An end date is accepted only if it is strictly later than
     * the start: picking the same day gives equal times, fails the > test and shows the date
     * toast.
     */
    override fun onDateSelected(dateToshow: String) {
        if (selectingStartDate) {
            edt_start_date.background = this.getDrawable(R.drawable.edittedt_enabled)
            startDate = dateToshow
            endDate = ""
            edt_start_date.text = dateToshow
            edt_start_date.setTextColor(ContextCompat.getColor(this, R.color.button_green))
            edt_end_date.background = this.getDrawable(R.drawable.edittext_disabled)
            edt_end_date.setTextColor(ContextCompat.getColor(this, R.color.text_color))
            edt_end_date.text = this.getString(R.string.pick_a_date)
        } else {
            val sdf = SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
            // Both strings come from the picker in the "dd MMM, yyyy" English form, so parsing
            // them with the same pattern lets their millisecond values be compared.
            val strDate = sdf.parse(startDate)
            val endDateToParse = sdf.parse(dateToshow)
            if (endDateToParse.time > strDate.time) {
                if (startDate != endDate) {
                    edt_end_date.background = this.getDrawable(R.drawable.edittedt_enabled)
                    edt_end_date.setTextColor(ContextCompat.getColor(this, R.color.button_green))
                    endDate = dateToshow
                    edt_end_date.text = dateToshow
                }
            } else {
                AppUtils.getInstance().showToast(this@ActivityAddRentalAgreement.getString(R.string.date_toast), this)
            }
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled pick, are ignored. Request codes 1203 and
     * 1111 both go to handlePickedFile, 1202 goes to camera handling, and any exception is caught
     * and printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == 1203) {
                    handlePickedFile(data)
                } else if (requestCode == 1202) {
                    onCameraImageCaptured()
                } else if (requestCode == 1111) {
                    handlePickedFile(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The progress dialog is created before initViews, so the lateinit field is ready by the time
     * the save handler shows it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_rental_agreement)
        progressBar = ProgressDialog(this@ActivityAddRentalAgreement)
        progressBar.setMessage("Please wait...")
        initViews()
    }

    /**
     * Handles each permission in turn. If a rationale can still be shown, it is only logged.
     * Otherwise its current state is checked: a granted permission sets the local camera or
     * gallery marker, and a refused one stores the matching PreferenceStore denial flag, which
     * later makes showAttachmentChooser and the add-more handler show the "denied" dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var cameraPerm = 0
        var galleryPerm = 0

        for (perm in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                Logger.error("denied", perm)
            } else {

                val checkSelfPermission =
                    ContextCompat.checkSelfPermission(this@ActivityAddRentalAgreement, perm)

                if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("allowed", perm)
                    when (perm) {
                        Manifest.permission.CAMERA -> {
                            cameraPerm = 1
                        }

                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            galleryPerm = 1
                        }
                    }

                } else {
                    Logger.error("set to never ask again", perm)
                    // Remember the permanent denial so the "denied" dialog is shown next time.
                    when (perm) {
                        Manifest.permission.CAMERA -> {
                            PreferenceStore.getInstance()
                                .putBoolean(this@ActivityAddRentalAgreement, "permission_camera", true)
                        }

                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            PreferenceStore.getInstance().putBoolean(
                                this@ActivityAddRentalAgreement,
                                "permission_gallery",
                                true
                            )
                        }
                    }
                }

            }
        }

        // The camera flow goes on only when this result reports both camera and storage as granted
        // and it answers the camera request.
        if (cameraPerm == 1 && galleryPerm == 1 && requestCode == cameraRequestCode) {
            launchCamera()
        }

        // A storage grant for the gallery request always goes on with pickImage.
        if (galleryPerm == 1 && requestCode == galleryRequestCode) {
            pickImage()
        }
    }

    /**
     * Finishes the screen on any result, without checking result or message.
     */
    override fun onResult(result: Any?, message: String?) {
        finish()
    }

}
