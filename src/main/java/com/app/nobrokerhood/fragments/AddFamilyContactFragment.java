/*
 * Lets the user review a family member's name, number and photo before the member is added, then
 * hands a built FamilyMemberModel to the host MyFamilyMemberActivity. onCreateView reads the
 * Contact passed under "bundleItem", binds the views and fills them from that Contact. The
 * edit-name dialog, the camera and gallery handlers and the upload all change that same contact
 * field. The photo handlers and the add action cast the host to MyFamilyMemberActivity, so they
 * need that activity to be the host. onClick sends each tap to the back action, the name dialog or
 * the final add.
 */
package com.app.nobrokerhood.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.FamilyMemberModel;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.MultipartUploadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddFamilyContactFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; initViews looks up every child through it, so it must be set
     * before initViews runs.
     */
    private View rootView;
    /**
     * The Contact being edited. It comes from the arguments and is then changed in place by the
     * name dialog and the photo handlers.
     */
    private Contact contact;
    private TextView nameView, numberView, exclamationTextView;
    private ImageView exclamationImageView, photoImageView;

    public AddFamilyContactFragment() {
        // Required empty public constructor
    }

    /**
     * Throws if the fragment was created without arguments. The key "bundleItem" must match the
     * key AddFamilyMemberFragment uses when it creates this fragment.
     */
    private void readContactArgument() {
        Bundle bundle = getArguments();
        contact = bundle.getParcelable("bundleItem");
    }

    private void initViews() {
        View view = rootView.findViewById(R.id.headerView);
        TextView textViewHeaderTitle = view.findViewById(R.id.textViewHeaderTitle);
        textViewHeaderTitle.setText("Add Family Member");
        ImageView imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);
        photoImageView = rootView.findViewById(R.id.photoImageView);
        // Tapping the photo or the capture icon does nothing here.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.findViewById(R.id.captureImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.findViewById(R.id.nameRelativeLayout).setOnClickListener(this);
        rootView.findViewById(R.id.addMemberTextView).setOnClickListener(this);
        nameView = rootView.findViewById(R.id.nameTextView);
        numberView = rootView.findViewById(R.id.numberTextView);
        exclamationImageView = rootView.findViewById(R.id.exclamationImageView);
        // The warning icon and its text get click listeners, so onClick can send those taps back
        // to the previous screen.
        exclamationImageView.setOnClickListener(this);
        exclamationTextView = rootView.findViewById(R.id.exclamationTextView);
        exclamationTextView.setOnClickListener(this);
        rootView.findViewById(R.id.addPhotoTextView).setOnClickListener(this);
    }

    /**
     * Does nothing when there is no contact or it has no name. Otherwise it switches between two
     * states. If the first phone entry is non-empty, it shows that number formatted with the
     * country code in grey and hides the warning. If not, it shows a green "Add Number" link and
     * the warning, and a tap on the link goes back.
     */
    private void populateContactViews() {
        if (contact == null || contact.getName() == null)
            return;
        nameView.setText(contact.getName() + "");
        if (contact.getPhoneList() != null && contact.getPhoneList().size() > 0 && contact.getPhoneList().get(0).length() > 0) {
            String finalNumber = AppUtils.getInstance().formatPhoneWithCode(contact.getPhoneList().get(0), contact.getCountryCode());
            numberView.setText(finalNumber);
            numberView.setTextColor(getResources().getColor(R.color.color_787878));
            // Clears any listener left over from the "Add Number" state, so a number that is
            // already shown is not clickable.
            numberView.setOnClickListener(null);
            exclamationImageView.setVisibility(View.GONE);
            exclamationTextView.setVisibility(View.GONE);
        } else {
            numberView.setText("Add Number");
            numberView.setTextColor(getResources().getColor(R.color.button_green));
            numberView.setOnClickListener(this);
            exclamationImageView.setVisibility(View.VISIBLE);
            exclamationTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog starts from the current name. It is closed only by a valid entry or by Cancel,
     * and a valid entry updates both the contact and the name label.
     */
    private void showEditNameDialog() {
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.edit_name_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final EditText nameInput = view.findViewById(R.id.editTextName);
        nameInput.setText(contact.getName());
        final TextInputLayout nameWrapper = view.findViewById(R.id.nameWrapper);
        // The real OK handler is attached in onShow, because the buttons only exist once the
        // dialog is shown. Attaching it there also keeps the dialog open when the input fails
        // validation.
        builder.setPositiveButton(android.R.string.ok, null); //Set to null. We override the onclick
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog_) {
                Button positiveButton = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean wantToCloseDialog = false;
                        // Allows only ASCII letters and whitespace. For example "Anna Maria"
                        // passes, while "Anna2" gets the alphabets-only error. The empty check
                        // runs first, so a blank entry shows "Enter Name" instead.
                        String regex = new String("^[a-zA-Z\\s]*$");
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(nameInput.getText().toString().trim());
                        if (TextUtils.isEmpty((nameInput.getText().toString().trim()))) {
                            //EditText are empty
                            wantToCloseDialog = false;
                            nameWrapper.setError("Enter Name");
                        } else if (!matcher.matches()) {
                            wantToCloseDialog = false;
                            nameWrapper.setError("Please enter alphabets only");
                        } else {
                            wantToCloseDialog = true;
                        }
                        if (wantToCloseDialog) {
                            contact.setName(nameInput.getText().toString().trim());
                            nameView.setText(contact.getName());
                            dialog_.dismiss();
                        }
                    }
                });
                Button cancelButton = (dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Starts a multipart upload of the contact's photo to the file-upload endpoint, with the host
     * activity as the task's context.
     */
    private void uploadPhoto(Contact contact) {
        MultipartUploadTask uploader = new MultipartUploadTask((MyFamilyMemberActivity)getActivity(),
                ApiUrls.baseUrl + "api/v1/fileupload/add",
                contact);
        uploader.upload();
    }

    public void showPhotoUploadError() {
        if(getActivity() != null)
            AppUtils.getInstance().showToast(getString(R.string.photo_upload_failed), getActivity());
    }

    /**
     * Ignores data and works from the image URI the host activity stored before the camera opened.
     * The file name is the last path segment, so "/a/b/IMG_1.jpg" gives "IMG_1.jpg". That name is
     * looked up in the public Pictures "Android File Upload" folder. If resizing returns null, the
     * plain file URI is kept.
     */
    public void handleCameraResult(Intent data) {
        if(((MyFamilyMemberActivity)getActivity()).getImageUri() != null){
            String imagePath = ((MyFamilyMemberActivity)getActivity()).getImageUri().getPath();
            String[] path = imagePath.split("/");
            if (path.length > 0) {
                String imageName = path[path.length - 1];
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android File Upload");
                File photoFile = new File(folder.getPath()+ File.separator + imageName);
                Uri imageUri = Uri.fromFile(photoFile);
                imageUri = AppUtils.resizeImageUri(imageUri, 1200, getActivity());
                if (imageUri == null) {
                    imageUri = Uri.fromFile(photoFile);
                }
                contact.setPhotoUri(imageUri);
                // Turns the photo upright using the file's own path, then stores the rewritten
                // bitmap. If any step throws, the error is only printed and the upload goes ahead
                // with the URI set before.
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contact.getPhotoUri());
                    bitmap = AppUtils.getInstance().fixImageOrientationFromPath(bitmap, photoFile.getPath());
                    contact.setPhotoUri(AppUtils.getInstance().saveBitmapToUri(getActivity(), bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadPhoto(contact);
            }
        }
    }

    /**
     * A null intent, such as a cancelled pick, leaves the contact unchanged. Otherwise the picked
     * image is resized, stored on the contact and uploaded.
     */
    public void handleGalleryResult(Intent data) {
        if (data != null) {
            try {
                Uri imageUri = AppUtils.resizeImageUri(data.getData(), 1200, getActivity());
                contact.setPhotoUri(imageUri);
                uploadPhoto(contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads photoUrl, not the local photoUri the handlers set. It shows a loading placeholder,
     * falls back to the profile placeholder on error, and crops the image to a circle.
     */
    public void loadPhoto(){
        if(contact == null || contact.getPhotoUrl() == null)
            return;
        Glide.with(getActivity())
                .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_gif)
                        .error(getResources().getDrawable(R.drawable.ic_services_profile_placeholder)))
                .load(contact.getPhotoUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(photoImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                getActivity().onBackPressed();
                break;
            case R.id.nameRelativeLayout:
                showEditNameDialog();
                break;
            // The "Add Number" link and both warning views go back to the previous screen, where a
            // number can be entered.
            case R.id.numberTextView:
                getActivity().onBackPressed();
                break;
            case R.id.exclamationImageView:
                getActivity().onBackPressed();
                break;
            case R.id.exclamationTextView:
                getActivity().onBackPressed();
                break;
            // Needs a non-empty name. Only the first phone entry is copied, and the country code
            // is copied only when present.
            case R.id.addMemberTextView:
                 if(contact.getName() == null || contact.getName().length() <= 0)
                    break;
                FamilyMemberModel familyMemberModel = new FamilyMemberModel();
                familyMemberModel.setName(contact.getName());
                if(contact.getPhoneList() != null && contact.getPhoneList().size() > 0 && contact.getPhoneList().get(0).length() > 0)
                    familyMemberModel.setPhoneNumber(contact.getPhoneList().get(0));
                if(!TextUtils.isEmpty(contact.getCountryCode())){
                    familyMemberModel.setCountryCode(contact.getCountryCode());
                }
                // Strips "+91" and spaces before comparing with the user's own number. For example
                // "+91 98765 43210" becomes "9876543210", and if that matches, a toast is shown
                // and nothing is added.
                if(familyMemberModel.getPhoneNumber() != null && familyMemberModel.getPhoneNumber().replaceAll("\\+91","").replaceAll(" ", "")
                        .equalsIgnoreCase(AppUtils.getInstance().getPhoneNumber(getActivity()))){
                    AppUtils.getInstance().showToast("You can't use your phone number as family number.",getActivity());
                    return;
                }
                if(contact != null && contact.getPhotoUrl() != null)
                    familyMemberModel.setPic(contact.getPhotoUrl());
                ((MyFamilyMemberActivity)getActivity()).addFamilyMember(familyMemberModel);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before populateContactViews, because populating uses the view fields
        // that initViews binds.
        rootView = inflater.inflate(R.layout.fragment_add_family_contact, container, false);
        readContactArgument();
        initViews();
        populateContactViews();
        return rootView;
    }
}
