/*
 * Shows document thumbnails in a RecyclerView, one image per DocumentModel. onCreateViewHolder
 * inflates item_preview_image, and the holder keeps its ImageView. onBindViewHolder shows either a
 * PDF icon or an image that Glide loads from the file URL. It also sets a tap handler that opens
 * PDFs in a Custom Tab and other files in an image dialog. The adapter holds the context and list
 * by reference and reads them on every bind and every tap.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.DocumentModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.PreviewViewHolder> {

    /**
     * Used for Glide and for the tap path. That path casts it to ScreenshotFeedbackActivity, so it
     * must be that activity when a non-PDF item is tapped.
     */
    private Context context;
    private List<DocumentModel> documents;

    public DocumentAdapter(Context context, List<DocumentModel> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public int getItemCount() {
        return this.documents.size();
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, and the view stays as it was. The
        // click handler runs later, outside this try.
        try {
            if (documents.get(position).getFileUrl() != null) {
                if (documents.get(position).getName() != null) {
                    // A document counts as a PDF when its name contains ".pdf" in any case, e.g.
                    // "Bill.PDF". Such items show the bundled ic_pdf drawable instead of fetching
                    // the URL, and a null name falls to the image branch below.
                    if (documents.get(position).getName().toLowerCase().contains(".pdf"))
                        Glide.with(context).load(R.drawable.ic_pdf).into(holder.imagePreview);
                    else {
                        Logger.error("TAG", "" + documents.get(position).getFileUrl());
                        // Loads the URL as an image, showing loading_gif until it arrives and the
                        // profile placeholder if the load fails.
                        Glide.with(context)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .placeholder(R.drawable.loading_gif)
                                        .error(context.getResources().getDrawable(R.drawable.ic_services_profile_placeholder)))
                                .load(documents.get(position).getFileUrl())
                                .into(holder.imagePreview);
                    }
                } else {
                    Logger.error("TAG", "" + documents.get(position).getFileUrl());
                    Glide.with(context)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.loading_gif)
                                    .error(this.context.getResources().getDrawable(R.drawable.ic_services_profile_placeholder)))
                            .load(documents.get(position).getFileUrl())
                            .into(holder.imagePreview);
                }


                // The listener is set on each bind and replaces the one from the holder's previous
                // item. It reads the list again at the bound position when tapped.
                holder.imagePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (documents.get(position).getFileUrl() != null) {
                            // Uses the same ".pdf" name test as binding, so the tap action matches
                            // the thumbnail shown.
                            if (documents.get(position).getName() != null && documents.get(position).getName().toLowerCase().contains(".pdf")) {

                                if (documents.get(position).getFileUrl() != null)
                                    new CustomTabsIntent.Builder().build().launchUrl(DocumentAdapter.this.context, Uri.parse(documents.get(position).getFileUrl()));
                            } else {
                                String fileLink = documents.get(position).getFileUrl();
                                // Non-PDF files, including those with no name, open in an app
                                // dialog that shows the URL as an image.
                                AppUtils.getInstance().showTitleDialog(fileLink, (ScreenshotFeedbackActivity) DocumentAdapter.this.context, R.drawable.ic_services_profile_placeholder);
                            }
                        }
                    }
                });

            } else {
                // With no URL, the pending Glide request is cancelled and the image emptied, so a
                // recycled holder does not keep the previous document's picture.
                Glide.with(context).clear(holder.imagePreview);
                holder.imagePreview.setImageDrawable(null);
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_preview_image, parent, false);
        return new PreviewViewHolder(itemView);
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagePreview;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            imagePreview = (ImageView) itemView.findViewById(R.id.image_preview);
        }
    }
}
