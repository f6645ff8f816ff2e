/*
 * Shows a list of notification messages, each with a title, short text, a relative age, an image
 * and an optional call button. Binding fills gaps with "--", picks the image from the message's UI
 * data, and shows the call icon only when a phone number remains after removing "+91". A tap on
 * the call icon stores that number in the shared phoneNumber field. It then either calls at once
 * or opens a permission dialog, and callPhone requests the call permission first if it is still
 * missing.
 */
package com.app.nobrokerhood.adapters;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.MessageListModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {
    /**
     * Items are read by position from the list given to the constructor, held by reference.
     */
    private List<MessageListModel.Message> messages;
    private Context context;
    /**
     * Shared by all rows: it is set on bind and again on each call-icon click, then read by
     * callPhone. It therefore holds the number of whichever row last wrote it.
     */
    private String phoneNumber;

    /**
     * The adapter context is cast to ScreenshotFeedbackActivity for permission requests, dialing
     * and dialogs, so the call path needs it to be that activity.
     */
    public NotificationListAdapter(List dataModels, Context mContext) {
        messages = dataModels;
        this.context = mContext;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView description, title, time;
        private ImageView image, callIcon;

        /**
         * The row's own context, taken from the inflated view and used for Glide loads, the
         * permission check and the zoom viewer.
         */
        private Context context;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            description = itemView.findViewById(R.id.textViewDescription);
            time = itemView.findViewById(R.id.textViewTime);
            title = itemView.findViewById(R.id.textViewTitle);
            image = itemView.findViewById(R.id.imageViewIcon);
            callIcon = itemView.findViewById(R.id.callImageView);
        }
    }

    /**
     * Subtracts the timestamp in milliseconds from now and returns the first unit that fits,
     * truncating rather than rounding. With 90 seconds elapsed, seconds is 90, which is above 60,
     * and minutes is 1, so the result is "1 min". Exactly 60 seconds gives "60 sec", exactly 24
     * hours gives "24 hrs", and 30 hours gives "1 days".
     */
    private String formatTimeAgo(long timestamp) {
        Date date = new Date(Long.valueOf(timestamp));
        Date currentDate = new Date();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - date.getTime());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - date.getTime());
        long hours = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - date.getTime());
        long days = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - date.getTime());

        if (seconds <= 60) {
            return seconds + " sec";
        } else if (minutes <= 59) {
            return minutes + " min";
        } else if (hours <= 24) {
            return hours + " hrs";
        } else {
            return days + " days";
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Re-checks the call permission through AppUtils. If it is missing, it asks with request code
     * 2204 and does not dial. Otherwise it dials the shared phoneNumber and logs any exception
     * instead of letting it escape.
     */
    public void callPhone() {
        if (AppUtils.getInstance().lacksCallPermission((ScreenshotFeedbackActivity) context)) {
            AppUtils.getInstance().requestCallPermission(((ScreenshotFeedbackActivity) context), 2204);
        } else {
            try {
                AppUtils.dialPhone(phoneNumber, ((ScreenshotFeedbackActivity) context));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // Any exception during binding is logged, and the row stays as far as binding got.
        try {
            MessageListModel.Message dataModel = messages.get(position);
            if (dataModel.getContent() != null && dataModel.getContent().getTitle() != null) {
                holder.title.setText(dataModel.getContent().getTitle());
            } else {
                holder.title.setText("--");
            }

            // Strip a stray encoding artifact from the message text
            if (dataModel.getContent() != null && dataModel.getContent().getSmall_message() != null && dataModel.getContent().getSmall_message().length() > 0) {
                // replace removes every occurrence, not only the first; null or empty text falls
                // back to "--".
                holder.description.setText(dataModel.getContent().getSmall_message().replace("Â", ""));
            } else {
                holder.description.setText("--");
            }

            // Appends " ago" to the short form, giving for example "5 min ago".
            holder.time.setText(formatTimeAgo(dataModel.getDate()) + " ago");

            // Resets the image click to do nothing, so a recycled row drops an earlier row's zoom
            // action; only the photo branch below installs a real one.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // A UI data type of VERIFICATION, in any letter case, takes priority over a photo and
            // shows the bundled verified icon.
            if (dataModel.getContent() != null && dataModel.getContent().getUiData() != null && "VERIFICATION".equalsIgnoreCase(dataModel.getContent().getUiData().getType())) {
                Glide.with(holder.context)
                        .load(R.drawable.ic_flat_verified)
                        .into(holder.image);
            } else if (dataModel.getContent() != null && dataModel.getContent().getUiData() != null && dataModel.getContent().getUiData().getPhoto() != null && dataModel.getContent().getUiData().getPhoto().length() > 0) {
                // Loads the photo URL circle-cropped, with a loading animation while fetching and
                // the profile placeholder if the load fails.
                Glide.with(holder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_gif).error(holder.context.getResources().getDrawable(R.drawable.ic_services_profile_placeholder)))
                        .load(dataModel.getContent().getUiData().getPhoto())
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.image);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.getInstance().showZoomImage(holder.context, dataModel.getContent().getUiData().getPhoto());
                    }
                });
            } else {
                // No content, no UI data, or a null or empty photo shows the profile placeholder.
                Glide.with(holder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                        .load(R.drawable.ic_services_profile_placeholder)
                        .into(holder.image);
            }
            // The call icon shows only when the phone is non-empty after every "+91" is removed
            // and the result trimmed; a value made only of "+91" and spaces hides it.
            if (dataModel.getContent() != null && dataModel.getContent().getUiData() != null &&
                    dataModel.getContent().getUiData().getPhone() != null &&
                    dataModel.getContent().getUiData().getPhone().replace("+91", "").trim().length() > 0) {
                // Written for every row that has a number, so after binding it holds the last
                // bound row's number until a click rewrites it.
                phoneNumber = dataModel.getContent().getUiData().getPhone().replace("+91", "").trim();
                holder.callIcon.setVisibility(View.VISIBLE);
                holder.callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Use the number of the clicked item, not of the last bound one
                        phoneNumber = dataModel.getContent().getUiData().getPhone().replace("+91", "").trim();
                        // The check uses the row context; with permission already granted, the
                        // call starts at once.
                        boolean permissionGranted = ContextCompat.checkSelfPermission(holder.context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

                        if (permissionGranted) {
                            callPhone();
                        } else {
                            // Reads a stored boolean that defaults to false. When it is true, the
                            // dialog opens with the "denied" key and no callback is set on it.
                            if (PreferenceStore.getInstance().getBoolean(NotificationListAdapter.this.context, "permission_call", false)) {
                                PermissionDialogFragment dialog = new PermissionDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("bundle_key", "denied");
                                bundle.putString("bundleTitleKey", "permission_call");
                                dialog.setArguments(bundle);

                                dialog.show(((ScreenshotFeedbackActivity) NotificationListAdapter.this.context).getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                            } else {
                                // Otherwise the dialog opens with the "permission" key, and
                                // confirming it runs callPhone, which still requests the
                                // permission if it is missing.
                                PermissionDialogFragment dialog = new PermissionDialogFragment();
                                dialog.setPermissionCallback(new ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        callPhone();
                                    }
                                });
                                Bundle bundle = new Bundle();
                                bundle.putString("bundle_key", "permission");
                                bundle.putString("bundleTitleKey", "permission_call");
                                dialog.setArguments(bundle);

                                dialog.show(((ScreenshotFeedbackActivity) NotificationListAdapter.this.context).getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                            }
                        }
                    }
                });
            } else {
                // Hides the icon and clears any listener left from an earlier row, so a recycled
                // row cannot dial another row's number.
                holder.callIcon.setVisibility(View.GONE);
                holder.callIcon.setOnClickListener(null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, which the holder then keeps as its own context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item_layout, parent, false);
        return new NotificationViewHolder(view);
    }
}
