/*
 * Builds one row per map entry, showing the entry's key as the document title and a strip of
 * images below it. For each entry, only the first VerificationDetails is used, for its document id
 * and photo URL list. Rows follow HashMap iteration order, which is unspecified. Each image's tap
 * action is bound through AppUtils.bindItemClickAction, which is given the context cast to
 * ScreenshotFeedbackActivity.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.VerificationDetails;
import com.app.nobrokerhood.models.VerificationModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerificationAdapter extends RecyclerView.Adapter<VerificationAdapter.IdProofViewHolder> {
    private Context context;
    private List<VerificationModel> verificationModels = new ArrayList<>();

    public VerificationAdapter(Context context, HashMap<String, List<VerificationDetails>> s) {
        this.context = context;
        // A failure such as an entry with an empty list (get(0) throws) is logged and ends the
        // loop, keeping only the models built before it.
        try {
            for (Map.Entry<String, List<VerificationDetails>> entry :
                    s.entrySet()) {

                VerificationModel verificationModel = new VerificationModel();
                verificationModel.setTitle(entry.getKey());
                verificationModel.setDocumentId(entry.getValue().get(0).getDocumentId());
                verificationModel.setPhotoUrl(entry.getValue().get(0).getPhotoUrl());
                verificationModels.add(verificationModel);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @NonNull
    @Override
    public IdProofViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, so that context must carry
        // the app theme.
        View view = LayoutInflater.from(context).inflate(R.layout.item_staff_id_proof, parent, false);
        return new IdProofViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IdProofViewHolder holder, int position) {
        VerificationModel model = verificationModels.get(position);
        if (model != null) {
            try {
                holder.idTypeText.setText(model.getTitle());
                // imageContainer is cleared on every bind before its image views are added,
                // so a recycled holder drops the images from its earlier binds.
                holder.imageContainer.removeAllViews();
                // One image layout is inflated per URL. A null URL list throws here and is caught
                // below, so the row shows only its title.
                for (String photourl : model.getPhotoUrl()) {
                    LayoutInflater  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    RelativeLayout layout_image = (RelativeLayout)inflater.inflate(R.layout.layout_image,holder.imageContainer,false);
                    ImageView imgUser = layout_image.findViewById(R.id.image_user);

                    // Only non-null URLs get a Glide load and are added to imageContainer. A null
                    // URL's layout is inflated but never added, and its click binding receives
                    // false.
                    if(photourl != null)
                    {
                        Glide.with(context)
                                .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_id_placeholder_with_frame).error(R.drawable.ic_id_placeholder_with_frame))
                                .load(photourl)
                                .into(imgUser);
                        holder.imageContainer.addView(layout_image);
                        // The cast throws ClassCastException when the adapter was built with any
                        // other Context; the catch below logs it, and the rest of the row's images
                        // are skipped.
                        AppUtils.getInstance().bindItemClickAction(photourl, R.drawable.ic_id_placeholder_with_frame, (ScreenshotFeedbackActivity) context, imgUser,true);
                    }
                    else {
                        AppUtils.getInstance().bindItemClickAction(photourl, R.drawable.ic_id_placeholder_with_frame, (ScreenshotFeedbackActivity) context, imgUser,false);
                    }

                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return verificationModels.size();
    }

    /**
     * Holds the title text and the LinearLayout that receives one inflated image layout per photo
     * URL on each bind.
     */
    public class IdProofViewHolder extends RecyclerView.ViewHolder {

        private TextView idTypeText;
        private LinearLayout imageContainer;

        public IdProofViewHolder(@NonNull View itemView) {
            super(itemView);
            idTypeText = itemView.findViewById(R.id.textIdType);
            imageContainer = itemView.findViewById(R.id.llImage);
        }
    }
}
