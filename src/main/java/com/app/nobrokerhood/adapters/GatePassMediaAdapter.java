/*
 * Lists gate-pass media, either photos or voice notes, chosen once per adapter by the mediaType
 * string. "imageAdapter", compared ignoring case, selects the photo layout and view ids, and any
 * other value selects the audio layout. The adapter works on the caller's own list, so addItem and
 * the delete buttons change that same list, each followed by a full refresh. Every bind asks a
 * hosting GatePassActivity to update its send button, and row taps are forwarded with their
 * adapter position to an optional ItemClickListener.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.GatePassActivity;
import com.app.nobrokerhood.models.GatePassPhotoNVoiceModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class GatePassMediaAdapter extends RecyclerView.Adapter<GatePassMediaAdapter.MediaViewHolder> {

    private ItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor's list; getItems returns that same list, not a copy.
     */
    private ArrayList<GatePassPhotoNVoiceModel> items = new ArrayList<>();
    private String mediaType;
    private Context context;
    /**
     * Called only from the voice-note delete handler, and only when it is non-null.
     */
    private ListEmptyListener emptyListener;

    // data is passed into the constructor
    public GatePassMediaAdapter(Context context, ArrayList<GatePassPhotoNVoiceModel> items, String mediaType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.mediaType = mediaType;
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        return size;
    }

    public void addItem(GatePassPhotoNVoiceModel model) {
        items.add(model);
        // A full refresh rebinds all rows, and each rebind also calls the activity's send-button
        // update through onBindViewHolder.
        this.notifyDataSetChanged();
    }

    public ArrayList<GatePassPhotoNVoiceModel> getItems() {
        return items;
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView, deleteImage;
        public TextView audioNameText;


        public MediaViewHolder(View itemView) {
            super(itemView);

            // Photo rows use image_view and cancelImageView, while voice rows use audio_file_name
            // and delete_image_view; the other kind's views stay null in each holder.
            if (mediaType.equalsIgnoreCase("imageAdapter")) {
                imageView = itemView.findViewById(R.id.image_view);
                deleteImage = itemView.findViewById(R.id.cancelImageView);
            } else {

                audioNameText = itemView.findViewById(R.id.audio_file_name);
                deleteImage = itemView.findViewById(R.id.delete_image_view);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition gives the row's current position, which is NO_POSITION (-1)
                // while the row is being removed, and it is passed to the listener as is.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }


    // binds the data to each item in the row
    @Override
    public void onBindViewHolder(final MediaViewHolder holder, final int position) {

        try {

            // Runs on every bind, including the rebinds after each add or delete.
            if (context != null && context instanceof GatePassActivity) {
                ((GatePassActivity) context).updateSendButtonState();
            }

            Logger.error("jordan", "Image URL on Adapter:" + items.get(position).getFileUrl());

            if (mediaType.equalsIgnoreCase("imageAdapter")) {

                // A null URL leaves the image view without a new load.
                if (items.get(position).getFileUrl() != null) {
                    Logger.error("TAG", "" + items.get(position).getFileUrl());
                    Logger.verbose("jordan", "Image URL on Adapter: if " + items.get(position).getFileUrl());
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.loading_gif);
                    Glide.with(context).setDefaultRequestOptions(requestOptions).load(items.get(position).getFileUrl()).into(holder.imageView);
                }
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        AppUtils.getInstance().logAnalyticsEvent("GatePass", "Remove-voiceNote", map);
                        // Deletes by the position captured at bind time, then refreshes every row
                        // so that positions are bound again.
                        items.remove(position);
                        GatePassMediaAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {

                Logger.verbose("jordan", "Image URL on Adapter: else " + items.get(position).getFileUrl());

                if (items.get(position).getName() != null) {
                    holder.audioNameText.setText(items.get(position).getName());
                } else if (items.get(position).getUri() != null) {
                    holder.audioNameText.setText(items.get(position).getUri().getLastPathSegment());
                } else if (items.get(position).getFileUrl() != null) {
                    holder.audioNameText.setText(items.get(position).getFileUrl());
                }
                holder.audioNameText.setText("Voice note");
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        AppUtils.getInstance().logAnalyticsEvent("GatePass", "Remove-photo", map);

                        // Deletes by element, using the object found at the bound position, and
                        // reports an emptied list before the refresh.
                        items.remove(items.get(position));
                        if (items.size() == 0 && emptyListener != null) {
                            emptyListener.onListEmpty();
                        }
                        GatePassMediaAdapter.this.notifyDataSetChanged();
                    }
                });

            }
        } catch (Exception e) {
            // Binding errors are logged and the row is left as it is.
            Logger.logException(e);
        }
    }

    // stores and recycles views as they are scrolled off screen
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        MediaViewHolder holder = null;
        // Both branches build the same holder type; only the inflated layout differs by mediaType.
        if (mediaType.equalsIgnoreCase("imageAdapter")) {
            view = inflater.inflate(R.layout.photo_item, parent, false);
            holder = new MediaViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.audio_item, parent, false);
            holder = new MediaViewHolder(view);
        }
        return holder;
    }


    // allows clicks events to be caught
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the clicked view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    public interface ListEmptyListener {
        void onListEmpty();
    }
}
