/*
 * Shows attached documents as thumbnails, each with a cancel button. Names containing .pdf get a
 * PDF icon and open their url in a Custom Tab. Other files load their url as an image and open in
 * a title dialog on ScreenshotFeedbackActivity. Cancel removes the item from the shared documents
 * list, tells the optional RemoveListener and rebinds every row. A tap on the row itself just
 * reports its adapter position to the optional ItemClickListener.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

public class DocumentAdapter2 extends RecyclerView.Adapter<DocumentAdapter2.DocumentViewHolder> {

    private static final String TAG = DocumentAdapter2.class.getName();
    private List<DocumentModel> documents;
    private Context context;
    /**
     * Both listeners are optional and may be set at any time; each is null-checked when its event
     * fires.
     */
    private ItemClickListener clickListener;

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    private RemoveListener removeListener;

    public DocumentAdapter2(List<DocumentModel> documents, Context context) {
        this.documents = documents;
        this.context = context;
    }

    /**
     * The whole item view forwards clicks to clickListener, while onBindViewHolder sets separate
     * listeners on the image and cancel views.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private ImageView imageView;
        private ImageView cancelView;

        public DocumentViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            cancelView = (ImageView) itemView.findViewById(
                    R.id.cancelImageView
            );

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition reads the position at click time, so it follows items that
                // have shifted; it can be RecyclerView.NO_POSITION while a change is pending.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        // documents must not be null; the cancel button mutates this same list.
        return documents.size();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {

        DocumentModel model = documents.get(position);

        try {
            // Rows with no file url are cleared, so a recycled holder drops its old image and
            // listeners.
            if (model.getFileUrl() != null) {

                // Lowercasing makes the match ignore case: a name such as Report.PDF counts as a
                // PDF, and so does any name with .pdf anywhere in it.
                if (model.getName() != null && model.getName()
                        .toLowerCase()
                        .contains(".pdf")) {

                    holder.imageView.setBackgroundResource(R.color.gray);
                    Glide.with(context).load(R.drawable.ic_pdf).into(holder.imageView);
                } else {
                    holder.imageView.setBackgroundResource(android.R.color.transparent);

                    Log.e("jdoe image url", model.getFileUrl());
                    // The placeholder and error drawables are set as defaults on the request
                    // manager, and center crop is applied to this load on top of them.
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.loading_gif)
                            .error(context.getResources().getDrawable(R.drawable.ic_services_profile_placeholder)))
                            .load(model.getFileUrl())
                            .apply(RequestOptions.centerCropTransform())
                            .into(holder.imageView);
                }


                holder.cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.getInstance().logAnalyticsEvent("GatePass", "Remove-voiceNote", new HashMap<String, Object>());
                        // position is the one captured at bind time. notifyDataSetChanged then
                        // rebinds all rows so each listener gets its new position: removing index
                        // 0 from three items rebinds the old index 1 at 0.
                        documents.remove(position);
                        if (removeListener != null)
                            removeListener.onItemRemoved();
                        notifyDataSetChanged();

                    }
                });

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The url is checked again because the listener runs later and reads the
                        // model as it is at click time.
                        if (model.getFileUrl() != null) {
                            if (model.getName() != null && model.getName()
                                    .toLowerCase()
                                    .contains(".pdf")
                                    && model.getFileUrl() != null) {

                                // showPdfViewer
                                CustomTabsIntent.Builder intentBuilder =
                                        new CustomTabsIntent.Builder();
                                CustomTabsIntent customTabsIntent = intentBuilder.build();
                                customTabsIntent.launchUrl(
                                        context,
                                        Uri.parse(model.getFileUrl())
                                );

                            } else {
                                // The cast requires the adapter's context to be a
                                // ScreenshotFeedbackActivity, which hosts the image dialog.
                                AppUtils.getInstance().showTitleDialog(model.getFileUrl(), (ScreenshotFeedbackActivity) context, R.drawable.ic_services_profile_placeholder);
                            }
                        }

                    }
                });

            } else {
                Glide.with(context).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundResource(android.R.color.transparent);
                holder.imageView.setOnClickListener(null);
                holder.cancelView.setOnClickListener(null);
            }
        } catch (Exception e) {
            // An exception from any step above is caught and logged, leaving this row partly bound
            // instead of propagating out of onBindViewHolder.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(
                R.layout.photo_item,
                parent,
                false
        );
        return new DocumentViewHolder(itemView);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RemoveListener {
        void onItemRemoved();
    }


}
