/*
 * Shows mention suggestions under a MentionsEditText and inserts the chosen user when a row is
 * tapped. Binding draws the user's name and a round profile picture. The click handler inserts the
 * mention and adds a space. It then replaces this adapter on the shared RecyclerView with an empty
 * one to clear the suggestions, hides them in ChatActivity and returns focus to the text field.
 * The edit text and RecyclerView are used only from that click handler.
 */
package com.app.nobrokerhood.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.app.nobrokerhood.models.UsersMentionModel;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MentionAdapter extends RecyclerView.Adapter<MentionAdapter.MentionViewHolder> {

    private List<? extends Mentionable> mentions;
    private MentionsEditText editText;
    private RecyclerView recyclerView;
    private Activity activity;

    public MentionAdapter(Activity activity,List<? extends Mentionable> mentions, MentionsEditText editText, RecyclerView recyclerView) {
        this.activity = activity;
        this.mentions = mentions;
        this.editText = editText;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // mentions must not be null, since its size is read directly.
        return mentions.size();
    }

    @Override
    public void onBindViewHolder(MentionViewHolder mentionViewHolder, final int position) {
        Mentionable mentionItem = mentions.get(position);
        // Only UsersMentionModel entries are bound; other Mentionable kinds leave the holder as it
        // was.
        if (!(mentionItem instanceof UsersMentionModel)) return;
        UsersMentionModel usersMentionModel = (UsersMentionModel) mentionItem;
        mentionViewHolder.nameView.setText(usersMentionModel.getUserName());
        // The application context is used for Glide, so these image loads are not tied to the
        // hosting activity's lifecycle.
        Glide.with(DoorAppController.getInstance().getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.ic_services_profile_placeholder)
                        .error(R.drawable.ic_services_profile_placeholder))
                .load(usersMentionModel.getUserProfileUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(mentionViewHolder.profileImage);
        mentionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsersMentionModel model = (UsersMentionModel) mentions.get(position);
                editText.insertMention(model);
                // The space is appended after the mention so the next typed word is separated from
                // it.
                editText.append(" ");
                // Swapping in an adapter over an empty list clears the suggestions, and passing
                // true to swapAdapter removes and recycles the current views.
                MentionAdapter mentionAdapter = new MentionAdapter(activity,new ArrayList<UsersMentionModel>(), editText, recyclerView);
                recyclerView.swapAdapter(mentionAdapter, true);
                // Only ChatActivity is told to hide its suggestions panel; other hosts just see
                // the emptied list.
                if (activity instanceof ChatActivity) {
                    ((ChatActivity) activity).displaySuggestions(false);
                }
                // Focus returns to the text field so typing can continue after the tap.
                editText.requestFocus();
            }
        });
    }

    @Override
    public MentionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_person_layout, viewGroup, false);
        return new MentionViewHolder(view);
    }

    public static class MentionViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView profileImage;

        public MentionViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.nameTextView);
            profileImage = (ImageView) view.findViewById(R.id.img_profile_picture);
        }
    }
}
