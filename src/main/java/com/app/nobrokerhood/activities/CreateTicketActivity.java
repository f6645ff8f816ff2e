/*
 * Runs the screen for raising a ticket. The user picks a category, an optional sub-category and a
 * location through child activities started for a result, types a description, attaches photos or
 * voice notes, and submits. onCreate binds the views and then loads the category data into
 * categoryResponse, which the category and location pickers need before they open.
 * onActivityResult stores each pick into the category, subCategory and issueArea fields and
 * restyles the matching label. submitTicket validates by comparing label text against placeholder
 * strings, then posts the form. Permanently denied permissions are recorded as preference flags,
 * and those flags decide which permission dialog a later tap shows.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.GatePassMediaAdapter;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.fragments.VoiceNoteDialogFragment;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.CategoryList;
import com.app.nobrokerhood.models.GatePassPhotoNVoiceModel;
import com.app.nobrokerhood.models.IssueArea;
import com.app.nobrokerhood.models.IssueCategoryResponse;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SubCategory;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartUploadTask;

import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTicketActivity extends ScreenshotFeedbackActivity implements View.OnClickListener, GatePassMediaAdapter.ItemClickListener
{

	// / Private Variables
	private final String fragmentTag = GatePassActivity.class.getName();
	private ImageView backButton, cameraImage, audioImage;
	private RelativeLayout categoryLayout, subCategoryLayout, issueLocationLayout, audioLayout, cameraLayout;
	private TextView toolbarTitle, categoryText, subCategoryText, locationText, selectCategoryText, selectSubCategoryText, issueLocationText;
	private EditText issueDescription;
	private RecyclerView imageRecycler, audioRecycler;
	private RadioButton personalRadio;
	private RadioGroup visibilityGroup;
	private AppCompatCheckBox urgentCheckbox;
	/**
	 * Stays null until loadCategories succeeds; while it is null, taps on the category and
	 * location rows do nothing.
	 */
	private IssueCategoryResponse categoryResponse;
	private CategoryList category;
	private Button nextButton;
	/**
	 * Null until a sub-category is picked, and reset to null whenever a new category arrives, so
	 * submitTicket only sends a sub-category chosen for the current category.
	 */
	private SubCategory subCategory;
	/**
	 * Set either by the location picker result or by preselectApartmentLocation; submitTicket
	 * reads its area type and id.
	 */
	private IssueArea issueArea;
	/**
	 * Sub-category list delivered with the category result and passed on to the sub-category
	 * picker; a null or empty list means that picker is not opened.
	 */
	private ArrayList<SubCategory> subCategories;
	private View toolbar;
	/**
	 * Output location handed to the camera in launchCamera; handleCapturedImage reads it instead
	 * of the returned intent.
	 */
	private Uri captureUri;

	// / Public Variables
	public GatePassMediaAdapter imageAdapter;
	public GatePassMediaAdapter audioAdapter;
	/**
	 * Backs imageAdapter; every captured or picked image is appended here before its upload
	 * starts.
	 */
	public ArrayList<GatePassPhotoNVoiceModel> photos = new ArrayList<>();
	/**
	 * Backs audioAdapter; this class only reads it, in submitTicket, to build the voice-note
	 * array.
	 */
	public ArrayList<GatePassPhotoNVoiceModel> audios = new ArrayList<>();
	/**
	 * Static, so it holds the scroll view of the most recently created instance; it is assigned in
	 * bindViews.
	 */
	public static ScrollView createTicketScrollView;
	/**
	 * Sent as the visibilityAll form value; true only after the community radio is checked.
	 */
	private boolean visibleToAll = false;
	/**
	 * Stays null unless there were audios at submit time, and a null value leaves the voiceNote
	 * key out of the request.
	 */
	private JsonArray voiceNoteBuilder = null;
	/**
	 * Stays null unless there were photos at submit time, and a null value leaves the imageUrl key
	 * out of the request.
	 */
	private JsonArray imageUrlBuilder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.getInstance().setStatusBarColor(this, this.getResources().getColor(R.color.color_e3324a));
		// Looks up the content root frame, which exists before setContentView, so the layout set
		// next is placed inside it.
		superView = this.findViewById(android.R.id.content);

		setContentView(R.layout.activity_create_new_ticket);
		// bindViews must run first, because setupRecyclers, the style updates and the listeners
		// all dereference the fields it fills.
		bindViews();
		setupRecyclers();
		// State 0 puts the category, sub-category and location labels in their placeholder look
		// before any selection exists.
		updateSelectCategoryStyle(0);
		updateSubCategoryStyle(0);
		updateIssueLocationStyle(0);
		setClickListeners();
		// Started last, since its success callback fills categoryResponse, which the click
		// handlers check.
		loadCategories();

	}

	private void bindViews()
	{
		toolbar = findViewById(R.id.toolbar);
		toolbarTitle = toolbar.findViewById(R.id.titleTextView);
		backButton = toolbar.findViewById(R.id.backButton);
		createTicketScrollView = findViewById(R.id.createTicketScorllView);

		categoryLayout= findViewById(R.id.rlSelectCategory);
		subCategoryLayout=findViewById(R.id.rlSelectSubCategory);
		categoryText = findViewById(R.id.categoryTextView);
		subCategoryText =findViewById(R.id.subcategoryTextView);
		selectCategoryText=findViewById(R.id.tvSelectCategory);
		selectSubCategoryText=findViewById(R.id.tvSelectSubCategory);

		locationText =findViewById(R.id.locationTextView);
		issueLocationText=findViewById(R.id.tvIssueLocation);
		issueDescription=findViewById(R.id.issueDescriptionInput);
		// The description starts unfocused with a hidden cursor; the issueDescriptionInput click
		// case turns the cursor on.
		issueDescription.clearFocus();
		issueDescription.setCursorVisible(false);
		issueLocationLayout=findViewById(R.id.rlIssueLocation);

		imageRecycler = findViewById(R.id.image_recycler_view);
		audioRecycler = findViewById(R.id.audio_recycler_view);

		audioLayout=findViewById(R.id.rlAudioLayout);
		cameraLayout = findViewById(R.id.rlCamaraLayout);
		cameraImage =findViewById(R.id.camaraImage);
		audioImage=findViewById(R.id.audioImage);

		nextButton = findViewById(R.id.btnNext);
		personalRadio = findViewById(R.id.personalRadio);
		RadioButton communityRadio = findViewById(R.id.communityRadio);
		visibilityGroup= findViewById(R.id.radioGroup);
		urgentCheckbox = findViewById(R.id.urgentIssueCheckbox);
		// If the layout starts with the personal option checked, the apartment becomes the default
		// location, so the location label no longer matches the placeholder that validateForm
		// checks.
		if (personalRadio.isChecked()) {
			preselectApartmentLocation();
		}
	}

	private void setClickListeners()
	{
		backButton.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		subCategoryLayout.setOnClickListener(this);
		selectCategoryText.setOnClickListener(this);
		categoryText.setOnClickListener(this);
		subCategoryText.setOnClickListener(this);
		selectSubCategoryText.setOnClickListener(this);
		issueLocationLayout.setOnClickListener(this);
		issueDescription.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		audioLayout.setOnClickListener(this);
		cameraImage.setOnClickListener(this);
		audioImage.setOnClickListener(this);
		nextButton.setOnClickListener(this);


		// Tracks the visibility choice and switches the location default to match it.
		visibilityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.communityRadio) {
					Logger.verbose("issue_visibility","All ");
					visibleToAll = true;
					// Restoring the placeholder text makes validateForm reject the form until a
					// location is picked from the list.
					issueLocationText.setText(getString(R.string.txt_issue_location));



				}
				else if(checkedId == R.id.personalRadio)
				{
					visibleToAll = false;
					Logger.verbose("issue_visibility","personal ");
					// Choosing personal puts the user's apartment back as the location.
					preselectApartmentLocation();

				}
			}
		});


	}

	// / View Clicks Listener
	@Override
	public void onClick(View v)
	{
		Intent categoryIntent;
		try
		{
			// Every branch runs inside the try, so an exception from any handler is logged and the
			// tap is dropped rather than rethrown.
			switch (v.getId())
			{
				case R.id.backButton:
				{
					finish();
					break;
				}

				case R.id.rlSelectCategory:
				case R.id.tvSelectCategory:
				case R.id.categoryTextView:
				{
					categoryIntent = new Intent(this, IssueCategoryActivity.class);
					// The picker only opens once the category data has loaded; a tap before that
					// does nothing. Its result comes back on 4898.
					if(categoryResponse!=null && categoryResponse.getData()!=null){
						categoryIntent.putExtra("issue_category_response", categoryResponse);
						startActivityForResult(categoryIntent, 4898);
					}
					break;
				}

				case R.id.rlSelectSubCategory:
				case R.id.tvSelectSubCategory:
				case R.id.subcategoryTextView:
				{
					// The sub-category picker opens only when the current category supplied a
					// non-empty list; the description is highlighted in either case.
					if (subCategories != null && subCategories.size() > 0)
					{
						categoryIntent = new Intent(this, SubCategoryActivity.class);
						categoryIntent.putParcelableArrayListExtra("subcategory_list", subCategories);
						startActivityForResult(categoryIntent, 4891);
					}
					highlightDescription();

					break;
				}

				case R.id.rlIssueLocation:
				{

					// Opens the area picker (result on 4892) only when the loaded data has at
					// least one area.
					if (categoryResponse != null && categoryResponse.getData() != null && categoryResponse.getData().getAreas() != null)
					{
						List<IssueArea> areas = categoryResponse.getData().getAreas();
						if (areas.size() > 0)
						{
							categoryIntent = new Intent(this, issueAreaActivity.class);
							// The area list is copied into a fresh ArrayList before it is put into
							// the intent extra.
							ArrayList<IssueArea> areaArrayList = new ArrayList<>(areas);
							categoryIntent.putExtra("issue_area_list", areaArrayList);
							startActivityForResult(categoryIntent, 4892);
						}
					}
					break;
				}



				case R.id.issueDescriptionInput:
				{
					issueDescription.setCursorVisible(true);
					issueDescription.setFocusable(true);
					issueDescription.setFocusableInTouchMode(true);
					issueDescription.setEnabled(true);
					highlightDescription();
					break;
				}


				case R.id.btnNext:
				{
					submitTicket();
					break;
				}

				case R.id.camaraImage:
				case R.id.rlCamaraLayout:
				{
					// Photo attachment needs both the camera and the storage permission granted.
					boolean cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

					boolean storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

					if (cameraGranted && storageGranted)
					{
						showPhotoOptions();
					}
					else
					{
						String bundleTitleKey="";
						// These flags are written in onRequestPermissionsResult when a permission
						// is denied with no rationale to show. They mean the system will no longer
						// prompt.
						boolean cameraPermission=PreferenceStore.getInstance().getBoolean(CreateTicketActivity.this,"permission_camera",false);
						boolean galleryPermission=PreferenceStore.getInstance().getBoolean(CreateTicketActivity.this,"permission_gallery",false);

						// If neither flag is set, a "permission" dialog is shown, and its confirm
						// callback goes to showPhotoOptions, which asks for what is missing.
						if(!cameraPermission && !galleryPermission) {



							PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
							dialogFragment.setPermissionCallback(new ConfirmListener() {
								@Override
								public void onConfirm() {
									showPhotoOptions();
								}
							});


							Bundle bundle = new Bundle();
							bundle.putString("bundle_key", "permission");
							bundleTitleKey = "permission_camera";
							bundle.putString("bundleTitleKey",bundleTitleKey);
							dialogFragment.setArguments(bundle);
							dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
						}
						else{

							// If either flag is set, a "denied" dialog with no callback is shown
							// instead. Its title key prefers the camera over the gallery when both
							// flags are set.
							PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
							Bundle bundle = new Bundle();
							if(cameraPermission){
								bundleTitleKey = "permission_camera";}
							else if (galleryPermission){
								bundleTitleKey = "permission_gallery";}      //  if permission is not granted


							bundle.putString("bundle_key", "denied");
							bundle.putString("bundleTitleKey",bundleTitleKey);
							dialogFragment.setArguments(bundle);
							dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
						}
					}


					break;
				}

				case R.id.audioImage:
				case R.id.rlAudioLayout:
				{
					// Voice notes need both the audio and the storage permission, and use the same
					// flag-driven dialog choice as the photo case.
					boolean audioGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

					boolean storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

					if (audioGranted && storageGranted)
					{
						showAttachOptions();
					}
					else
					{
						String bundleTitleKey="";
						boolean voicePermission=PreferenceStore.getInstance().getBoolean(CreateTicketActivity.this,"permission_voice",false);
						boolean galleryPermission=PreferenceStore.getInstance().getBoolean(CreateTicketActivity.this,"permission_gallery",false);
						if(!voicePermission && !galleryPermission){

							PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
							dialogFragment.setPermissionCallback(new ConfirmListener() {
								@Override
								public void onConfirm() {
									showAttachOptions();
								}
							});
							Bundle args = new Bundle();
							bundleTitleKey = "permission_voice";
							args.putString("bundleTitleKey", bundleTitleKey);
							args.putString("bundle_key", "permission");
							dialogFragment.setArguments(args);
							dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
						}
						else{
							PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
							Bundle bundle = new Bundle();
							if(voicePermission){
								bundleTitleKey = "permission_voice";}
							else if (galleryPermission){
								bundleTitleKey = "permission_gallery";}

							bundle.putString("bundle_key", "denied");
							bundle.putString("bundleTitleKey",bundleTitleKey);
							dialogFragment.setArguments(bundle);
							dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
						}

					}

					break;
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	// / Activity Result CallBacks
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so backing out of a picker or the camera leaves the
		// earlier selection in place.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// 1202 is the camera capture started in launchCamera, and 1203 is the gallery
				// chooser started in openGallery.
				case 1202:
				{
					this.handleCapturedImage(data);
					break;
				}

				case 1203:
				{
					this.handlePickedImage(data);
					break;
				}
				case 4892:
				{
					try
					{
						if (data != null)
						{
							if (data.hasExtra("selected_area_location"))
							{
								// Replaces any earlier or preselected location, including the
								// apartment default.
								issueArea = data.getParcelableExtra("selected_area_location");
								issueLocationText.setText(issueArea.getName());
								updateIssueLocationStyle(1);
								highlightDescription();

							}}

					}
					catch (Exception e)
					{
						Logger.logException(e);
					}

					break;
				}

				case 4898:
				{
					try
					{
						if (data != null)
						{
							if (data.hasExtra("selected_category"))
							{
								category = data.getParcelableExtra("selected_category");
								selectCategoryText.setText(category.getDisplayName());

								subCategoryLayout.setVisibility(View.VISIBLE);
								updateSelectCategoryStyle(1);
								// The previous sub-category label style is reset because it may
								// belong to an earlier category, and the subCategory field is
								// cleared until a new one is picked.
								updateSubCategoryStyle(0);
								subCategory = null;


								// A category result may carry its own sub-category list. If the
								// list is non-empty, the sub-category picker opens at once,
								// chaining the two picks; otherwise the sub-category row is
								// hidden.
								if (data.hasExtra("subcategory_list"))
								{
									subCategories = data.getParcelableArrayListExtra("subcategory_list");
									if (subCategories.size() > 0)
									{
										Intent subCategoryIntent = new Intent(this, SubCategoryActivity.class);
										subCategoryIntent.putParcelableArrayListExtra("subcategory_list", subCategories);
										startActivityForResult(subCategoryIntent, 4891);

									}
									else
									{
										subCategoryLayout.setVisibility(View.GONE);
									}
								}
								else
								{
									subCategoryLayout.setVisibility(View.GONE);
								}
							}
						}
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}
					break;
				}

				case 4891:
				{
					try
					{
						// A successful result without a selected sub-category hides the row
						// instead of keeping the earlier label.
						if (data != null && data.hasExtra("selected_sub_category"))
						{
							subCategory = data.getParcelableExtra("selected_sub_category");
							selectSubCategoryText.setText(subCategory.getDisplayName());

							updateSubCategoryStyle(1);

						}
						else
						{
							subCategoryLayout.setVisibility(View.GONE);
						}
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}
					break;
				}

			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean cameraGranted =false;
		boolean gallerydGranted=false;
		boolean audioGranted =false;
		for (String permission : permissions)
		{
			// A true rationale means the user denied the permission but can still be asked again,
			// so nothing is recorded.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
			{
				Logger.error("denied", permission);
				// Do nothing
			}
			else
			{
				// When no rationale is due, the permission is either granted or permanently
				// denied. Only the permanent denial is stored as a preference flag, for onClick to
				// read.
				boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

				if (granted)
				{
					Logger.error("allowed", permission);
					switch (permission)
					{
						case Manifest.permission.CAMERA:
						{
							cameraGranted = true;
							break;
						}
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
						{
							gallerydGranted=true;
							break;
						}

						case Manifest.permission.RECORD_AUDIO:
						{
							audioGranted =true;
						}
					}
				}
				else
				{
					Logger.error("set to never ask again", permission);
					switch (permission){
						case Manifest.permission.CAMERA:
							PreferenceStore.getInstance().putBoolean(CreateTicketActivity.this,"permission_camera",true);
							break;
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							PreferenceStore.getInstance().putBoolean(CreateTicketActivity.this,"permission_gallery",true);
							break;
						case Manifest.permission.RECORD_AUDIO:
							PreferenceStore.getInstance().putBoolean(CreateTicketActivity.this,"permission_voice",true);
							break;
					}
				}
			}
		}
		// Reopens the matching option flow only when every permission it needs was granted in this
		// same result. For example, CAMERA and WRITE_EXTERNAL_STORAGE both granted under 2201
		// reopens the photo options.
		if (requestCode == 2201 && cameraGranted && gallerydGranted){
			showPhotoOptions();
		}
		if (requestCode == 200 && audioGranted && gallerydGranted){
			showAttachOptions();
		}
	}

	/**
	 * Taps on image items get no action on this screen.
	 */
	@Override
	public void onItemClick(View view, int position)
	{

	}

	// / Private Methods
	private void updateSelectCategoryStyle(int state)
	{
		// State 0 shows the placeholder look, a light style with the value label hidden; any other
		// value shows the selected look. The two setTextAppearance overloads cover devices below
		// and from API level M.
		if (state == 0)
		{
			// INVISIBLE keeps the label's space, unlike the sub-category label, which uses GONE.
			categoryText.setVisibility(View.INVISIBLE);
			if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M)
				selectCategoryText.setTextAppearance(this,R.style.roboto_regular_16_light);

			else selectCategoryText.setTextAppearance(R.style.roboto_regular_16_light);
		}
		else
		{
			if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M)
				selectCategoryText.setTextAppearance(this,R.style.roboto_medium_16_dark);

			else selectCategoryText.setTextAppearance(R.style.roboto_medium_16_dark);
			categoryText.setVisibility(View.VISIBLE);
		}
	}

	private void updateSubCategoryStyle(int state)
	{
		if (state == 0)
		{
			subCategoryText.setVisibility(View.GONE);
			if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M)
				selectSubCategoryText.setTextAppearance(this,R.style.roboto_regular_16_light);

			else selectSubCategoryText.setTextAppearance(R.style.roboto_regular_16_light);

		}
		else
		{

			if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M)
				selectSubCategoryText.setTextAppearance(this,R.style.roboto_medium_16_dark);

			else selectSubCategoryText.setTextAppearance(R.style.roboto_medium_16_dark);
			subCategoryText.setVisibility(View.VISIBLE);
		}
	}

	private void updateIssueLocationStyle(int state)
	{
		if (state == 0)
		{
			locationText.setVisibility(View.INVISIBLE);
			if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M)
				issueLocationText.setTextAppearance(this,R.style.roboto_regular_16_light);

			else issueLocationText.setTextAppearance(R.style.roboto_regular_16_light);
		}
		else

		{
			if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M)
				issueLocationText.setTextAppearance(this,R.style.roboto_medium_16_dark);

			else issueLocationText.setTextAppearance(R.style.roboto_medium_16_dark);
			locationText.setVisibility(View.VISIBLE);
		}

	}

	private void highlightDescription()
	{
		// Nothing on this screen resets the border once it is set.
		issueDescription.setBackground(getResources().getDrawable(R.drawable.boarder_green));
	}


	private void setupRecyclers()
	{
		toolbarTitle.setText(R.string.title_create_new_ticket);
		// The sub-category row stays hidden until a category result brings a non-empty list.
		subCategoryLayout.setVisibility(View.GONE);
		backButton.setColorFilter(ContextCompat.getColor(this,R.color.text_color),
				PorterDuff.Mode.SRC_IN);
		// Images scroll horizontally and voice notes stack vertically. Each adapter is given the
		// same list instance that this class appends to and reads at submit.
		final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		imageRecycler.setLayoutManager(manager);
		imageAdapter = new GatePassMediaAdapter(this, photos, "imageAdapter");
		imageAdapter.setItemClickListener(this);
		imageRecycler.setAdapter(imageAdapter);

		audioAdapter = new GatePassMediaAdapter(this, audios, "audioAdapter");
		audioRecycler = findViewById(R.id.audio_recycler_view);
		audioRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		audioRecycler.setAdapter(audioAdapter);

	}

	private void loadCategories()
	{
		ResponseCallback<IssueCategoryResponse> callback = new ResponseCallback<IssueCategoryResponse>()
		{
			@Override
			public void onSuccess(IssueCategoryResponse result)
			{
				categoryResponse = result;
				// The response is saved to the encrypted file store before the null check, so
				// whatever the server returns is persisted as well as kept in categoryResponse.
				EncryptedFileStore<IssueCategoryResponse> fileStore = new EncryptedFileStore<>(CreateTicketActivity.this.getApplicationContext(), "ticket_state_info", IssueCategoryResponse.class, "/db/custom");
				fileStore.save(result);
				if (result != null) {
					// A status of 0 with a message shows that message as a toast, while
					// categoryResponse is still kept.
					if (result.getSts() == 0 && result.getMsg() != null && result.getMsg().length() > 0) {
						// The toast is skipped if the screen is already finishing by the time the
						// response arrives.
						if (CreateTicketActivity.this != null && !CreateTicketActivity.this.isFinishing()) {
							AppUtils.getInstance().showToast(result.getMsg(), CreateTicketActivity.this);
						}
					}
				}
			}

			// A failed load leaves categoryResponse null, so the category and location pickers
			// stay inactive.
			@Override
			public void onError(VolleyError error)
			{
			}
		};

		Map<String, String> params = new HashMap<>();
		params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));

		// The selected society id is sent as a query parameter on the GET request.
		String url = ApiUrls.ISSUE_CATEGORY_URL + AppUtils.getInstance().toQueryString(params);
		ApiRequest<IssueCategoryResponse> request = new ApiRequest<>(url, new HashMap<String, String>(), Request.Method.GET, callback, IssueCategoryResponse.class);

		request.show("Loading...", this.getSupportFragmentManager());
	}

	private void showPhotoOptions()
	{
		// Each permission gate requests what is missing and returns, so the dialog appears only on
		// a later call, from onRequestPermissionsResult or a second tap.
		if (AppUtils.getInstance().lacksCameraPermissions(this))
		{
			AppUtils.getInstance().requestCameraPermissions(this, 1202);
			return;
		}
		if (AppUtils.getInstance().hasStoragePermission(this))
		{
			AppUtils.getInstance().requestStoragePermission(this, 1203);
			return;
		}
		AppUtils.getInstance().logAnalyticsEvent("GatePass", "Attach-photo", new HashMap<String, Object>());
		final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Add Photo!");
		// The handler matches the chosen label text, so these strings must stay equal to the
		// comparisons below.
		builder.setItems(options, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				if (options[item].equals("Take Photo"))
				{
					selectedOption = "Take Photo";
					dialog.dismiss();
					launchCamera();
				}
				else if (options[item].equals("Choose from Library"))
				{
					selectedOption = "Choose from Library";
					dialog.dismiss();
					openGallery();
				}
				else if (options[item].equals("Cancel"))
				{

					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	private void openGallery()
	{
		if (AppUtils.getInstance().hasStoragePermission(this))
		{
			AppUtils.getInstance().requestStoragePermission(this, 1203);
			return;
		}

		String[] mimeTypes = {"image/*"};
		Intent intent = new Intent();
		// The broad type combined with EXTRA_MIME_TYPES limits pickers that honour the extra to
		// images; the pick comes back on 1203.
		intent.setType("*/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1203);
	}

	private void launchCamera()
	{
		if (AppUtils.getInstance().lacksCameraPermissions(this))
		{
			AppUtils.getInstance().requestCameraPermissions(this, 1202);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is not launched when no file uri can be produced, and then nothing comes back
		// on 1202.
		captureUri = AppUtils.getFileUri(this, 1);
		if (captureUri != null)
		{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			this.startActivityForResult(intent, 1202);
		}
	}

	private void handlePickedImage(Intent data)
	{
		if (data != null)
		{
			try
			{
				GatePassPhotoNVoiceModel gatePassPhotoNVoiceModel = new GatePassPhotoNVoiceModel();
				// The picked content is resized through AppUtils with the value 1200, and the
				// resized uri replaces the original one in the model.
				Uri resizeUri = AppUtils.resizeImageUri(data.getData(), 1200, this);
				gatePassPhotoNVoiceModel.setUri(resizeUri);
				// submitTicket only sends fileUrl values that start with http, so this local uri
				// string is not sent as it stands; the upload task receives this same model
				// object.
				gatePassPhotoNVoiceModel.setFileUrl(resizeUri.toString());
				gatePassPhotoNVoiceModel.setFileType("image_type");
				gatePassPhotoNVoiceModel.setName(data.getData().getEncodedUserInfo());
				// Any exception before this line leaves the photos list unchanged, because the
				// model is added only after the resize succeeds.
				photos.add(gatePassPhotoNVoiceModel);
				uploadFile(gatePassPhotoNVoiceModel);
			}
			catch (Exception e)
			{
				Logger.logException(e);
				e.printStackTrace();
			}

		}
	}

	private void uploadFile(GatePassPhotoNVoiceModel model)
	{
		// Posts the file as multipart to the fileupload endpoint under BASE_URL, together with its
		// model.
		MultipartUploadTask task = new MultipartUploadTask(this, ApiUrls.BASE_URL + "api/v1/fileupload/add", model);
		task.upload();
	}

	public GatePassMediaAdapter getImageAdapter()
	{
		return imageAdapter;
	}

	private String selectedOption;

	private void handleCapturedImage(Intent data)
	{
		// The returned intent is ignored, because the camera wrote to captureUri, which was passed
		// as EXTRA_OUTPUT.
		if (captureUri != null)
		{
			Logger.error("jordan", "uri is not null in onCapture");
			String uriPath = captureUri.getPath();
			// The file name is the last path segment; for a path like /a/b/IMG_1.jpg the split
			// gives an empty string, a, b and IMG_1.jpg, and IMG_1.jpg is kept.
			String[] uriParts = uriPath.split("/");
			if (uriParts.length > 0)
			{
				String fileName = uriParts[uriParts.length - 1];
				File Folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android File Upload");
				// The file is looked up under the public Pictures directory, in the named
				// subfolder.
				File file = new File(Folder.getPath() + File.separator + fileName);
				// / Let's check if file exist or not
				if (!file.exists())
				{
					Logger.error("Casey", "onCaptureImageResult: something is wrong");
				}
				// Check if file is hidden
				if (file.isHidden())
				{
					Logger.error("Casey", "onCaptureImageResult: File is hidden");
				}
				GatePassPhotoNVoiceModel gatePassPhotoNVoiceModel = new GatePassPhotoNVoiceModel();
				Uri resizeUri = null;
				try
				{
					resizeUri = AppUtils.resizeImageUri(Uri.fromFile(file), 1200, CreateTicketActivity.this);
				}
				catch (Exception e)
				{
					Logger.logException(e);
					e.printStackTrace();
				}
				Logger.error("jordan", "after resize image crash");
				Logger.verbose("jordan", "resizedUri::" + resizeUri);
				gatePassPhotoNVoiceModel.setFileType("image_type");
				// If resizing failed, the unresized file uri is used, so the photo is still added.
				if (resizeUri != null)
				{
					gatePassPhotoNVoiceModel.setUri(resizeUri);
				}
				else
				{
					gatePassPhotoNVoiceModel.setUri(Uri.fromFile(file));
				}
				try
				{
					// The image is decoded, rotated using the original file path, and saved to a
					// new uri that replaces the model's. A failure here keeps the earlier uri.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), gatePassPhotoNVoiceModel.getUri());
					if (bitmap != null)
					{
						bitmap = AppUtils.getInstance().fixImageOrientationFromPath(bitmap, file.getPath());
						Uri saveUri = AppUtils.getInstance().saveBitmapToUri(CreateTicketActivity.this, bitmap);
						gatePassPhotoNVoiceModel.setUri(saveUri);
					}
				}
				catch (Exception e)
				{
					Logger.logException(e);
					e.printStackTrace();
				}
				// Unlike handlePickedImage, this path does not set fileUrl on the model.
				gatePassPhotoNVoiceModel.setName(file.getName());
				Logger.verbose("jordan", "fileName::" + gatePassPhotoNVoiceModel.getName() + "URL:" + gatePassPhotoNVoiceModel.getUri());
				photos.add(gatePassPhotoNVoiceModel);
				uploadFile(gatePassPhotoNVoiceModel);
			}
		}
		else
		{
			Logger.error("jordan", "uri is null in onCapture");
		}
	}

	private boolean validateForm()
	{
		// Checks the displayed label text, case-insensitively, against the placeholder strings
		// rather than the category or issueArea fields. The checks run as category, then
		// description, then location, and the first failure shows its toast.
		if (selectCategoryText.getText().toString().equalsIgnoreCase(getString(R.string.txt_select_category)))
		{
			AppUtils.getInstance().showToast(getString(R.string.error_category_not_selected), this);
			return false;
		}
		// The description is trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(issueDescription.getText().toString().trim()))
			{
				AppUtils.getInstance().showToast(getString(R.string.error_mandatory_description), this);
				return false;
			}

		if (issueLocationText.getText().toString().equalsIgnoreCase(getString(R.string.txt_issue_location)))
		{
			AppUtils.getInstance().showToast(getString(R.string.error_issue_location_not_selected), this);
			return false;
		}


		return true;
	}

	private void submitTicket()
	{
		if (!validateForm())
			return;
		ResponseCallback<Response> callback = new ResponseCallback<Response>()
		{
			@Override
			public void onSuccess(Response result)
			{

				// Only a status of 1 counts as success. It shows the server message, or a default
				// text when the message is empty, and then closes the screen.
				if (result.getSts() == 1)
				{

					if (result.getMsg() != null && result.getMsg().length() > 0)
					{
						AppUtils.getInstance().showGreenToast(result.getMsg(), CreateTicketActivity.this);
					}
					else
					{
						AppUtils.getInstance().showGreenToast("Ticket created Successfully", CreateTicketActivity.this);
					}
					finishWithResult();
				}
				else if (result.getMsg() != null && result.getMsg().length() > 0)
				{
					AppUtils.getInstance().showToast(result.getMsg(), CreateTicketActivity.this);
				}
				else
				{
					AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), CreateTicketActivity.this);
				}
			}

			// Network errors get no handling here, and the screen stays open.
			@Override
			public void onError(VolleyError error)
			{
			}
		};

		Map<String, String> params = new HashMap<>();

		params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
		// validateForm only lets the form through once the category label has changed, and that
		// label is set only when category is assigned in onActivityResult.
		params.put("category", category.getName());
		if (subCategory != null && subCategory.getName() != null)
		{
			params.put("subCategory", subCategory.getName());
		}
		// An urgent ticket is sent with HIGH priority and a separate analytics event name;
		// otherwise it is sent with MEDIUM.
		if (urgentCheckbox.isChecked())
		{
			AppUtils.getInstance().logAnalyticsEvent("Ticketing", "CreateTicket-urgent", new HashMap<String, Object>());
			params.put("adminPriority", ApiUrls.AdminPriority.HIGH.toString());
		}
		else
		{
			params.put("adminPriority", ApiUrls.AdminPriority.MEDIUM.toString());
			AppUtils.getInstance().logAnalyticsEvent("Ticketing", "CreateTicket", new HashMap<String, Object>());
		}

		// The apartment default and apartment picks send APARTMENT; any other area type sends
		// AREA.
		if ("APARTMENT".equalsIgnoreCase(issueArea.getAreaType()))
		{
			params.put("placeType", "APARTMENT");
		}
		else
		{
			params.put("placeType", "AREA");
		}

		if (audios != null && audios.size() > 0)
		{
			voiceNoteBuilder = new JsonArray();
			// Every voice-note fileUrl is added without filtering, unlike photos.
			for (GatePassPhotoNVoiceModel audio : audios)
			{
				voiceNoteBuilder.add(audio.getFileUrl());
				Logger.verbose("check_audio_list", "audio:" + audio.getFileUrl());
			}
			AppUtils.getInstance().logAnalyticsEvent("Ticketing", "AddVoiceNote", new HashMap<String, Object>());
		}

		if (photos != null && photos.size() > 0)
		{
			imageUrlBuilder = new JsonArray();
			for (GatePassPhotoNVoiceModel photo : photos)
			{
				// Only uploaded photos are sent. For example, a photo whose fileUrl starts with
				// http is included, while one still holding a content uri is skipped.
				if (photo.getFileUrl() != null && photo.getFileUrl().startsWith("http")) imageUrlBuilder.add(photo.getFileUrl());
			}

			AppUtils.getInstance().logAnalyticsEvent("Ticketing", "AddPhotos", new HashMap<String, Object>());
		}

		if (imageUrlBuilder != null)
		{
			// The array is sent as its JSON text inside a form field.
			params.put("imageUrl", imageUrlBuilder.toString());
		}
		if (voiceNoteBuilder != null)
		{
			params.put("voiceNote", voiceNoteBuilder.toString());
		}
		params.put("placeId", issueArea.getId());
		params.put("desc", issueDescription.getText().toString().trim());
		params.put("subject", "subject");
		// Concatenating the boolean with an empty string yields the text true or false.
		params.put("visibilityAll",visibleToAll +"");

		ApiRequest<Response> request = new ApiRequest<>(ApiUrls.CREATE_TICKET_URL, params, Request.Method.POST, callback, Response.class);

		request.show("Please wait...", this.getSupportFragmentManager());
	}

	/**
	 * The launching intent is returned with a marker extra so the caller can tell a ticket was
	 * created. This runs only after a success status.
	 */
	private void finishWithResult()
	{
		// Reusing the launching intent returns its original extras along with the marker.
		Intent intent = this.getIntent();
		intent.putExtra("new_ticket_created", "create_ticket");
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Reached from the audio click case, the permission dialog's confirm callback and
	 * onRequestPermissionsResult.
	 */
	void showAttachOptions()
	{

		if(AppUtils.getInstance().lacksAudioPermission(this)){
			// Request code 200 is the one onRequestPermissionsResult matches to reopen this method
			// once audio and storage are both granted.
			AppUtils.getInstance().requestAudioAndStoragePermissions(this,200);
			return;
		}
		if(AppUtils.getInstance().hasStoragePermission(this)){
			AppUtils.getInstance().requestStoragePermission(this,1203);
			return;
		}
		VoiceNoteDialogFragment dialogFragment = new VoiceNoteDialogFragment();
		Bundle bundle = new Bundle();
		// The from argument tells the voice-note dialog it was opened from ticket creation.
		bundle.putString("from", "create_ticket");
		dialogFragment.setArguments(bundle);
		dialogFragment.show(getSupportFragmentManager(), fragmentTag);
	}

	private void preselectApartmentLocation()
	{
		// Skipped for commercial societies, where the location must be picked from the list.
		if(!AppUtils.isCurrentSocietyCommercial()){
			Apartment apartment = AppUtils.getInstance().getSelectedApartment();
			issueArea = new IssueArea();
			// An APARTMENT area type makes submitTicket send placeType APARTMENT and the apartment
			// id as placeId.
			issueArea.setAreaType("APARTMENT");
			issueArea.setId(apartment.getId());
			issueArea.setName(apartment.getName());
			// Only the text is changed, not the label style. Because the text no longer equals the
			// placeholder, the location check in validateForm passes.
			issueLocationText.setText(apartment.getName());
		}

	}

}
