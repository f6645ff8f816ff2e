/*
 * Shows a carousel of images, one row per ImageVoiceList, loading each file URL with Glide and
 * showing a loading placeholder while it loads and an error image if loading fails.
 */
package com.app.nobrokerhood.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ImageVoiceList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ImageCarouselAdapter extends RecyclerView.Adapter<ImageCarouselAdapter.ImageViewHolder> {
    /**
     * The constructor replaces this initial list with the caller's list, which is then held by
     * reference.
     */
    private ArrayList<ImageVoiceList> imageList = new ArrayList<>();
    private String label;

    public ImageCarouselAdapter(ArrayList<ImageVoiceList> imageList1) {
        imageList = imageList1;
        label = label;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.property_carousel_image_layout, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ImageVoiceList photo = imageList.get(position);
        // TextUtils.isEmpty is true for both null and "", so no load starts for either, and the
        // image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(photo.getFileUrl()))
            Glide.with(holder.imageView.getContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.loading_gif)
                            .error(R.drawable.error_image))
                    .load(photo.getFileUrl())
                    .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        // The row count is the list's size, read on every call, so items the caller adds to the
        // shared list are counted.
        return imageList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageViewProperty);
        }
    }
}
