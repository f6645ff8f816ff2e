/*
 * Shows the users who liked something as rows with a name, a flat and a round profile picture. A
 * LikesModel may arrive without its UserContact. On first bind the contact is fetched from the
 * local Sugar ORM table by Firebase id and stored back into the model, so later binds of that row
 * skip the query. Tapping a picture opens it zoomed, and rows without a picture show a placeholder
 * with no click action.
 */
package com.app.nobrokerhood.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ChatConfiguration;
import com.app.nobrokerhood.models.LikesModel;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import com.orm.SugarRecord;

public class ContactAdapter2 extends RecyclerView.Adapter<ContactAdapter2.ContactViewHolder> {

    private Activity activity;
    private ArrayList<LikesModel> likes;
    /**
     * Read once when the adapter is built; it supplies the label that replaces the Past Resident
     * flat text.
     */
    private ChatConfiguration chatConfig = AppUtils.getChatConfiguration();

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView nameView , flatView;
        ImageView profileImage ;

        public ContactViewHolder(View itemView) {
            super(itemView);
            profileImage =  (ImageView) itemView.findViewById(R.id.img_profile_picture);
            nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            flatView = (TextView) itemView.findViewById(R.id.flatTextView);
        }
    }

    public ContactAdapter2(Activity activity, ArrayList<LikesModel> likes) {
        this.activity = activity;
        this.likes = likes;
    }

    @Override
    public int getItemCount() {
        // likes must not be null, since its size is read directly.
        return likes.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int position) {

        LikesModel likesModel = likes.get(position);
        if (likesModel.getUserContact() == null){
            // Queries UserContact rows whose FIREBASE_ID column equals the like's Firebase user
            // id; the empty-string prefix converts the id into the String the query argument
            // takes.
            List<UserContact> selectedList = SugarRecord.find(
                    UserContact.class,
                    "FIREBASE_ID = ?",
                    "" + likesModel.getFirebaseUserId()
            );
            if (selectedList != null) {
                if (selectedList.size() > 0) {
                    // When several rows match, the first one is kept, and writing the model back
                    // into the list caches it for the next bind of this position.
                    likesModel.setUserContact(selectedList.get(0));
                    likes.set(position, likesModel);
                }
            }
        }

        // If the lookup found nothing, getUserContact() is still null here and the row shows empty
        // text and the placeholder.
        UserContact contact = likesModel.getUserContact();
        String name = contact != null ? contact.getName() : null;
        String flats = contact != null ? contact.getFlats() : null;
        final String profileUrl = contact != null ? contact.getPictureURL() : null;

        // The match ignores case, so a flat value of past resident is also replaced; a null flats
        // value never matches.
        if("Past Resident".equalsIgnoreCase(flats))
            flats = chatConfig.getPastUserText();

        contactViewHolder.nameView.setText(name);
        contactViewHolder.flatView.setText(flats);

        if (!TextUtils.isEmpty(profileUrl)) {

            Glide.with(activity).load(profileUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_services_profile_placeholder)
                            .error(R.drawable.ic_services_profile_placeholder)
                            .circleCrop())
                    .into(contactViewHolder.profileImage);

            contactViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.getInstance().showZoomImage(activity, profileUrl);
                }
            });

        } else {
            // Removing the listener matters because holders are recycled: without it a row with no
            // picture would still zoom the previous row's image.
            contactViewHolder.profileImage.setOnClickListener(null);
            Glide.with(activity).load(R.drawable.ic_services_profile_placeholder)
                    .apply(new RequestOptions()
                            .circleCrop()).into(contactViewHolder.profileImage);
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_chat_sdk_row_contact, null, false);

        return new ContactViewHolder(itemView);
    }
}
