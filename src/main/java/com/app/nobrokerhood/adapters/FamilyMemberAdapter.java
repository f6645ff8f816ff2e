/*
 * Backs the family-member list with one row per member plus a trailing add row, marked by view
 * type 2, that opens the add-member screen. Member rows show the name, masked phone, photo and
 * passcode. They also wire buttons for confirmed removal (handed to the activity), re-invite,
 * passcode sharing, and a name-edit dialog. The edit flow runs showEditNameDialog, then
 * PasscodeDialogShowListener on show, then SaveNameClickListener on OK. These share the package
 * fields dialog, nameValid and focusedView, and the save path ends in updateName.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.CoTenants;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.FamilyMemberViewHolder> {
    private MyFamilyMemberActivity activity;
    private List<CoTenants> tenants;
    /**
     * Written only by the photo click handler; it is null until the first photo tap.
     */
    public CoTenants selectedTenant;
    /**
     * Holds the edit-name dialog that is currently open, and each new edit dialog overwrites it.
     * The show and button listeners use this field to reach the buttons and to dismiss the dialog.
     */
    AlertDialog dialog;
    /**
     * Written by the addNameValidator watcher and by SaveNameClickListener. It is reset to false
     * when a dialog opens, so it becomes true only after a watcher has seen valid text.
     */
    boolean nameValid = false;
    /**
     * Holds the field to refocus after a failed save. It becomes non-null once a save click finds
     * the name invalid, and only then does a false nameValid stop SaveNameClickListener.
     */
    View focusedView = null;


    /**
     * Appends a view-type-2 item to the list that was passed in, not to a copy, so the caller's
     * list also gains the add row; for example, a list of two members becomes size 3.
     */
    public FamilyMemberAdapter(List<CoTenants> tenantsffL, MyFamilyMemberActivity activity) {
        tenants = tenantsffL;
        this.activity = activity;
        CoTenants tenant = new CoTenants();
        tenant.setViewType(2);
        tenants.add(tenant);
    }


    public class FamilyMemberViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, contactNumberText, addText,placeholderText, dummyFamilyText,passcodeText;
        public ImageView photoImage, deleteImage;
        public RelativeLayout rootLayout;
        public LinearLayout reinviteLayout, sharePasscodeLayout,bottomLayout;

        public FamilyMemberViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameTextView);
            TextView relationText = view.findViewById(R.id.relationTextView);
            contactNumberText = view.findViewById(R.id.contactNumberTextView);
            photoImage = view.findViewById(R.id.flatTypeImageView);
            addText = view.findViewById(R.id.add_text_view);
            placeholderText = view.findViewById(R.id.charPlaceHolder);
            deleteImage = view.findViewById(R.id.delete_image_view);
            reinviteLayout = view.findViewById(R.id.reinviteLinearLayout);
            dummyFamilyText = view.findViewById(R.id.dummyFamilyTextView);
            sharePasscodeLayout = view.findViewById(R.id.sharePasscodeLinearLayout);
            rootLayout = view.findViewById(R.id.relativeLayout);
            passcodeText = view.findViewById(R.id.passcodeTextView);
            bottomLayout = view.findViewById(R.id.bottomLinearLayout);
        }
    }

    /**
     * Posts the member id to the re-invite endpoint and shows a green toast on success. If showing
     * that toast throws, a fallback toast is shown instead.
     */
    private void reinviteMember(MyFamilyMemberActivity activity, String id) {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                try {
                    AppUtils.getInstance().showGreenToast("Re-invited successfully", activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.getInstance().showGreenToast("Something went wrong", activity);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }


        };
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        ApiRequest<Response> reinviteRequest = new ApiRequest<Response>(ApiUrls.REINVITE_MEMBER, params, Request.Method.POST, responseCallback, Response.class);
        reinviteRequest.execute("Loading...", activity.getSupportFragmentManager());
    }

    /**
     * Builds the dialog with null button listeners because AlertDialog dismisses itself after any
     * builder-set button click. The real handlers are attached after show by
     * PasscodeDialogShowListener, so an invalid name can keep the dialog open.
     */
    private void showEditNameDialog(final String memberId, String name, final TextView nameText) {
        // Clears state left by any earlier dialog, so the save handler starts with no failed
        // attempt recorded.
        nameValid = false;
        focusedView = null;
        View view = this.activity.getLayoutInflater().inflate(R.layout.edit_name_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(view);
        EditText nameEText = view.findViewById(R.id.editTextName);
        nameEText.setText(name);
        final TextInputLayout nameWrapper = view.findViewById(R.id.nameWrapper);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Stored in the field so the show and click listeners can reach this dialog's buttons and
        // dismiss it.
        dialog = builder.create();
        dialog.setOnShowListener(new PasscodeDialogShowListener(this, nameEText, nameWrapper, memberId, nameText));
        dialog.show();
    }

    /**
     * Posts the new name and member id. On sts 1 it shows a toast, writes the name into the row
     * and refreshes the stored user data; on sts 0 it shows the server message; any other sts
     * value changes nothing.
     */
    final void updateName(final String id, final String name, final TextView nameText) {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            public void onSuccess(Response responseData) {
                if (responseData.getSts() == 1) {
                    AppUtils.getInstance().showGreenToast("Profile Updated Successfully.", FamilyMemberAdapter.this.activity);
                    // The TextView is set directly from the name that was sent; the CoTenants
                    // entry in the list is not changed here.
                    nameText.setText(name);
                    AppUtils.getInstance().refreshUserData(FamilyMemberAdapter.this.activity, new ContactUpdateListener() {
                        public void onUpdated() {
                            Logger.error("Morgan", "codeToExecute: UPDATED LOCALLY ALSO");
                        }
                    });
                } else if (responseData.getSts() == 0) {
                    AppUtils.getInstance().showToast(responseData.getMsg(), FamilyMemberAdapter.this.activity);
                }
            }

            public void onError(VolleyError error) {
            }
        };
        Map<String, String> params = new HashMap();
        params.put("name", name);
        params.put("id", id);
        new ApiRequest(ApiUrls.UPDATE_NAME, params, Request.Method.POST, responseCallback, Response.class).execute("Please wait...", this.activity.getSupportFragmentManager());
    }

    /**
     * Attaches a watcher that re-checks the trimmed text after every edit, keeping nameValid and
     * the error text in step. SaveNameClickListener calls this only after a failed save, so live
     * feedback starts from that point.
     */
    final void addNameValidator(final EditText nameEText, final TextInputLayout nameWrapper) {
        nameEText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Allows only ASCII letters and whitespace after trimming: "ab cd" matches, while
                // "ab1" and "é" do not. The empty string also matches, which is why emptiness is
                // checked first.
                Matcher m = Pattern.compile(new String("^[a-zA-Z\\s]*$")).matcher(nameEText.getText().toString().trim());
                if (TextUtils.isEmpty(nameEText.getText().toString().trim())) {
                    FamilyMemberAdapter.this.nameValid = false;
                    nameWrapper.setErrorEnabled(true);
                    nameWrapper.setError("Enter Name");
                } else if (m.matches()) {
                    FamilyMemberAdapter.this.nameValid = true;
                    nameWrapper.setErrorEnabled(false);
                } else {
                    FamilyMemberAdapter.this.nameValid = false;
                    nameWrapper.setErrorEnabled(true);
                    nameWrapper.setError("Please enter alphabets only");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }


    @Override
    public int getItemCount() {
        return tenants.size();
    }

    /**
     * Type 2 marks the trailing add row; onCreateViewHolder and onBindViewHolder both branch on
     * this value.
     */
    @Override
    public int getItemViewType(int position) {
        return tenants.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(FamilyMemberViewHolder holder, final int position) {
        // Any exception while binding is caught and logged at the end, so a failing row is left
        // partly bound instead of crashing the list.
        try {
            final CoTenants tenant = tenants.get(position);
            // Type 0 is a member row; every other type, in practice the type-2 add item, gets the
            // add-row binding in the else branch.
            if (tenant.getViewType() == 0) {
                // These views are made visible first because holders are recycled and the branches
                // below hide them for some members.
                holder.passcodeText.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText(tenant.getName());


                // Members with a phone show the masked number and the re-invite button but hide
                // the passcode. Members without a phone hide the number, the re-invite button and
                // the whole bottom bar, and keep the passcode visible.
                if (tenant.getPhone() != null && tenant.getPhone().length() > 0) {
                    String code = "";
                    // A null or empty country code falls back to "91".
                    if (TextUtils.isEmpty(tenant.getCountryCode())) {
                        code = "91";
                    } else {
                        code = tenant.getCountryCode();
                    }
                    String maskPhone = AppUtils.getInstance().formatPhoneNumber(tenant.getPhone());
                    AppUtils.getInstance().formatPhoneWithCode(maskPhone, code);
                    holder.contactNumberText.setText(maskPhone);
                    holder.contactNumberText.setVisibility(View.VISIBLE);
                    holder.reinviteLayout.setVisibility(View.VISIBLE);
                    holder.passcodeText.setVisibility(View.GONE);
                } else {
                    holder.contactNumberText.setVisibility(View.GONE);
                    holder.reinviteLayout.setVisibility(View.GONE);
                    holder.bottomLayout.setVisibility(View.GONE);
                }

                // A photo URL loads through Glide as a circle, with a loading placeholder and an
                // error image. A member with a name but no photo gets an emptied view, and one
                // with neither gets the generic user icon.
                if (tenant.getPhoto() != null && tenant.getPhoto().length() > 0) {
                    Glide.with(activity).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_gif).error(R.drawable.ic_services_profile_placeholder)).load(tenant.getPhoto()).apply(RequestOptions.circleCropTransform()).into(holder.photoImage);
                    holder.placeholderText.setText("");
                } else if (tenant.getName() != null && tenant.getName().length() > 0) {
                    // Clearing matters on recycled holders, because otherwise a load started for
                    // an earlier member could still finish into this view.
                    Glide.with(activity).clear(holder.photoImage);
                    holder.photoImage.setImageDrawable(null);
                } else {
                    holder.placeholderText.setText("");
                    holder.photoImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_user));
                }

                // Shows "Passcode : --" when the member has no code.
                if (tenant.getCode() != null && tenant.getCode().length() > 0) {
                    holder.passcodeText.setText("Passcode : " + tenant.getCode());
                } else {
                    holder.passcodeText.setText("Passcode : --");
                }

                if (holder.deleteImage != null)
                    holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Removal is confirmed first: only Yes hands the member to the
                            // activity, and Cancel just closes the dialog.
                            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                            alertDialog.setMessage(String.format("Are you sure you want to remove %s from Family?", new Object[]{tenant.getName()}));
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.removeFamilyMember(tenant);
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            // Button colors are set in onShow because AlertDialog creates its
                            // buttons only when it is shown, and getButton returns null before
                            // that.
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                public void onShow(DialogInterface arg0) {
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(FamilyMemberAdapter.this.activity.getResources().getColor(R.color.gradient_start_color));
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(FamilyMemberAdapter.this.activity.getResources().getColor(R.color.grey));
                                }
                            });
                            alertDialog.show();
                        }
                    });

                if (holder.sharePasscodeLayout != null)
                    holder.sharePasscodeLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Reads the cached user data. When the data or its passcode map is
                                // missing or empty, "NA" is stored under passcode_pref before the
                                // invite is sent.
                                UserDataWrapper wrapper = new EncryptedFileStore<>(holder.sharePasscodeLayout.getContext(), "user_data", UserDataWrapper.class, "/db/custom").getCached();
                                if (wrapper == null || wrapper.getData() == null || wrapper.getData().getPassCodes() == null || wrapper.getData().getPassCodes().isEmpty()) {
                                    PreferenceStore.getInstance().putString(holder.sharePasscodeLayout.getContext(), "passcode_pref", "NA");
                                } else if (wrapper.getData().getPassCodes().containsKey(DoorAppController.getInstance().getApartment().getId())) {
                                    String passcode = wrapper.getData().getPassCodes().get(DoorAppController.getInstance().getApartment().getId());
                                }
                                // The invite is sent whatever the cache held, using the member's
                                // code, or "--" if the member has none.
                                AppUtils.getInstance().sendFamilyInvite(tenant.getCode() != null ? tenant.getCode() : "--", "Apartment Name", "dd/mm/yy", activity);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });


                if (holder.photoImage != null)
                    holder.photoImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only records the tapped member; no dialog or navigation starts here.
                            FamilyMemberAdapter.this.selectedTenant = tenant;
                        }
                    });

                if (holder.reinviteLayout != null)
                    holder.reinviteLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Uses the member id captured at bind time for the re-invite request.
                            FamilyMemberAdapter.this.reinviteMember(FamilyMemberAdapter.this.activity, tenant.getId());

                        }
                    });

                // The badge is tinted in code, which requires its background to be a
                // GradientDrawable.
                if (holder.dummyFamilyText != null) {
                    ((GradientDrawable) holder.dummyFamilyText.getBackground()).setColor(this.activity.getResources().getColor(R.color.color_22ABF5));
                }

                if (holder.rootLayout != null) {
                    holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes the name as currently shown, trimmed, plus the TextView
                            // itself so that a successful update can rewrite the row.
                            FamilyMemberAdapter.this.showEditNameDialog(tenant.getId(), holder.nameText.getText().toString().trim(), holder.nameText);
                        }
                    });
                }

            } else {
                // For the add row, a tap anywhere on the item opens the add-member screen, guarded
                // against a null activity.
                holder.addText.setText("Add Family Member");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Logger.error("TAG", "clicked");
                        if (activity != null) {
                            activity.openAddFamilyMember();
                        }
                    }
                });
            }


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public FamilyMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Type 2 inflates the add layout and every other type inflates the member layout. One
        // holder class looks up ids from both layouts, and views absent from a layout stay null,
        // which is why member binding null-checks several of them.
        if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_item, parent, false);

        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_member_item, parent, false);
        }
        FamilyMemberViewHolder holder = new FamilyMemberViewHolder(itemView);

        return holder;

    }

    // Replaces the list and appends the trailing "add member" item

    public void replaceTenants(List<CoTenants> tenants) {
        // Keeps the new list by reference. Only when it has at most one entry does it search for a
        // type-2 item (the last one found wins) and remove it; a new add item is then appended, so
        // [m1] or [m1, m2] gains one trailing add row. Errors are printed and swallowed, and no
        // notify call is made here.
        try {
            this.tenants = tenants;
            int positionToRemove = -1;
            if (tenants.size() <= 1) {
                for (int i = 0; ; i++) {
                    if (i >= this.tenants.size()) {
                        break;
                    }
                    if (this.tenants.get(i).getViewType() == 2) {
                        positionToRemove = i;
                    }
                }
            }
            if (positionToRemove != -1) {
                this.tenants.remove(positionToRemove);
            }
            CoTenants tenant = new CoTenants();
            tenant.setViewType(2);
            this.tenants.add(tenant);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
