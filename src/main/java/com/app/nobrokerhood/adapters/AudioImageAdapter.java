/*
 * Shows a list of image and voice attachments in a RecyclerView, choosing what each row shows from
 * the item's type string. Every row's layout holds both an image view and a voice layout, and
 * binding shows one and hides the other. Images load through Glide, and voice rows pass their file
 * URL and position to the listener's onVoicePlay. A tap anywhere else on a row goes through the
 * holder's onClick to onItemClick. The listener is optional and set after construction; while it
 * is unset, taps do nothing.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ImageVoiceList;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AudioImageAdapter extends RecyclerView.Adapter<AudioImageAdapter.MediaHolder> {
    /**
     * Held by reference from the constructor; getItemCount and binding read it directly, so it
     * must not be null.
     */
    private ArrayList<ImageVoiceList> items;
    private ItemActionListener listener;
    private LayoutInflater inflater;
    private Context context;

    public AudioImageAdapter(Context context, ArrayList<ImageVoiceList> imageList) {
        new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = imageList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        try {
            ImageVoiceList imageVoiceList = items.get(position);
            // Image rows reset visibility, so a recycled holder from a voice row shows the image
            // again.
            if ("IMAGE".equalsIgnoreCase(imageVoiceList.getType())) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.voiceLayout.setVisibility(View.GONE);
                // setDefaultRequestOptions gives this Glide request manager the loading
                // placeholder and error drawable before the URL is loaded.
                Glide.with(context).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_gif).error(R.drawable.error_image)).load(imageVoiceList.getFileUrl()).into(holder.imageView);
            } else if ("VOICE".equalsIgnoreCase(imageVoiceList.getType())) {
                holder.imageView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.audioIcon.setImageResource(R.drawable.ic_play_grey);
                // The listener is replaced on each bind, so it captures this row's URL and its
                // position at bind time.
                holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onVoicePlay(imageVoiceList.getFileUrl(), position);
                    }
                });
            }
        } catch (Exception ex) {
            // Failures are logged rather than thrown, so one bad item does not stop the rest of
            // the list from drawing.
            Logger.logException(ex);
        }

    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row callbacks: onItemClick gets the tapped view and the holder's current adapter position,
     * and onVoicePlay gets the voice file URL and the bound position.
     */
    public interface ItemActionListener {
        void onItemClick(View v, int position);

        void onVoicePlay(String url, int position);
    }

    @Override
    public AudioImageAdapter.MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currentView = inflater.inflate(R.layout.item_audio_image_list, parent, false);
        MediaHolder holder = new MediaHolder(currentView);
        return holder;
    }

    public class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView, audioIcon;
        private RelativeLayout voiceLayout;

        public MediaHolder(View itemView) {

            super(itemView);
            imageView = itemView.findViewById(R.id.issueImage);
            audioIcon = itemView.findViewById(R.id.audioImage);
            voiceLayout = itemView.findViewById(R.id.rlAudioView);

            // The whole row sends taps to onClick below, but a voice row's layout has its own
            // listener and takes taps on that area.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition is read at tap time, so it reflects moves since binding;
                // RecyclerView returns NO_POSITION (-1) while a layout is pending.
                listener.onItemClick(view, getAdapterPosition());


            }
        }
    }
}
