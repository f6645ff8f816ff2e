/*
 * Renders one preview row per upload item and picks the spinner, retry icon and image for each row
 * from that item's upload status. Remove and retry taps go to one optional listener. The adapter
 * keeps the caller's list rather than copying it, so the caller changes that list and notifies the
 * adapter itself. Each tap is matched to its item through the holder's adapter position at the
 * moment of the tap.
 */
package com.app.nobrokerhood.adapters3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.common.TransactionDocumentUploader;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.ImagePreviewViewHolder> {

    /**
     * This is the caller's own list. A null list gives zero rows through getItemCount, so
     * onBindViewHolder only runs when the list is non-null.
     */
    private List<TransactionDocumentUploader.UploadItem> items;

    /**
     * Optional. While it is null, remove and retry taps do nothing, because both click handlers
     * check it first.
     */
    private ImageActionListener listener = null;

    public ImagePreviewAdapter(List<TransactionDocumentUploader.UploadItem> uploadedUrls) {
        items = uploadedUrls;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public void onBindViewHolder(ImagePreviewViewHolder holder, int position) {

        // The status sets three views together. IN_PROCESS shows the spinner over the item's
        // image. FAILED shows the retry icon and a bordered drawable in place of the image.
        // SUCCESS hides both overlays and shows the image. A null status skips the switch, so the
        // views keep whatever the holder's previous bind set.
        TransactionDocumentUploader.UploadStatus status = items.get(position).getStatus();

        if (status != null) {
            switch (status) {
                case IN_PROCESS:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.retryView.setVisibility(View.GONE);

                    // IN_PROCESS and SUCCESS both load the item's URI, so the picture is already
                    // visible while the upload is still running.
                    Glide.with(holder.itemView)
                            .load(items.get(position).getUri())
                            .into(holder.previewView);
                    break;
                case FAILED:
                    holder.progressView.setVisibility(View.GONE);
                    holder.retryView.setVisibility(View.VISIBLE);

                    // A drawable resource takes the place of the picture, so a failed row never
                    // shows the image it was trying to upload.
                    Glide.with(holder.itemView)
                            .load(R.drawable.image_preview_red_border_background)
                            .into(holder.previewView);
                    break;
                case SUCCESS:
                    holder.progressView.setVisibility(View.GONE);
                    holder.retryView.setVisibility(View.GONE);

                    Glide.with(holder.itemView)
                            .load(items.get(position).getUri())
                            .into(holder.previewView);
                    break;
            }
        }

        // Listeners are reset on every bind and read the position at click time. A click during a
        // layout update gets position -1 and is ignored.
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onRemoveClick(items.get(position));
                }
            }
        });

        holder.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onRetryClick(items.get(position));
                }
            }
        });
    }

    @Override
    public ImagePreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();

        // Passing false builds the layout params from the parent without attaching the view,
        // because RecyclerView adds the view itself.
        View imagePreview = LayoutInflater.from(context).inflate(R.layout.item_have_paid_image_preview, parent, false);

        ImagePreviewViewHolder imagePreviewViewHolder = new ImagePreviewViewHolder(imagePreview);

        return imagePreviewViewHolder;
    }

    /**
     * This can be set or replaced at any time. The handlers read the field when tapped, so rows
     * that are already bound use the new listener.
     */
    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    //region ViewHolder
    public class ImagePreviewViewHolder extends RecyclerView.ViewHolder {

        /**
         * These views are found once per holder and reused on every bind.
         */
        ImageView previewView;
        ImageView removeView;
        ProgressBar progressView;
        ImageView retryView;

        public ImagePreviewViewHolder(View view) {
            super(view);

            previewView = view.findViewById(R.id.iv_preview);
            removeView = view.findViewById(R.id.iv_remove_image);
            progressView = view.findViewById(R.id.pb_loading);
            retryView = view.findViewById(R.id.iv_retry_upload);
        }
    }
    //endregion

    //region Listener
    public interface ImageActionListener {

        /**
         * Receives the item of the tapped row. The adapter never changes its own list, so taking
         * the item out and notifying the adapter is the listener's job.
         */
        void onRemoveClick(TransactionDocumentUploader.UploadItem item);

        /**
         * Works the same way for retry. The adapter only displays status, so the listener must
         * update the item and trigger a rebind.
         */
        void onRetryClick(TransactionDocumentUploader.UploadItem item);
    }
    //endregion
}
