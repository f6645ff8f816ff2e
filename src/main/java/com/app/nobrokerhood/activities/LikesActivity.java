/*
 * Shows which users liked an item, from a map of Firebase user ids passed in the LikesMap extra.
 * onCreate binds the views and the optional displayTitle first. loadLikes then turns the map into
 * an ordered list of ids and hands LikesModel rows to ContactAdapter2. When every value is a
 * timestamp, the ids run newest first; otherwise they follow the map's iteration order.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ContactAdapter2;
import com.app.nobrokerhood.models.LikesModel;
import com.app.nobrokerhood.utilities.Logger;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class LikesActivity extends AppCompatActivity {
    private RecyclerView likesRecyclerView;
    private ContactAdapter2 likesAdapter;
    private EmojiTextView titleView;
    private ImageView backButton;

    /**
     * Closes the screen when the LikesMap extra is missing. An empty map leaves the list with no
     * adapter. Any exception is caught and logged.
     */
    private void loadLikes() {
        try {
            ArrayList<String> likes;

            if (getIntent() != null && getIntent().hasExtra("LikesMap")) {
                HashMap<String, Long> unorderedLikes = (HashMap<String, Long>) getIntent().getSerializableExtra("LikesMap");
                likes = new ArrayList<>();
                boolean isComments = false;

                // Values are timestamps only when none of them is a String or Boolean
                for (Object likeValue : new ArrayList<>(unorderedLikes.values())) {
                    if (likeValue instanceof String || likeValue instanceof Boolean) {
                        isComments = false;
                        break;
                    }
                    // isComments is set to true only while values keep passing the check, so an
                    // empty map leaves it false.
                    isComments = true;
                }
                if (isComments) {
                    ArrayList<Long> dates = new ArrayList<>();
                    HashMap<Long, String> datemap = new HashMap<>();

                    for (Map.Entry<String, Long> m : unorderedLikes.entrySet()) {
                        String key = m.getKey();
                        Long value = m.getValue();
                        datemap.put(value, key);
                        dates.add(value);
                    }
                    // Sorting ascending and then reversing orders the timestamps newest first. For
                    // example, {a:10, b:30} gives dates [30, 10] and likes [b, a].
                    Collections.sort(dates);
                    Collections.reverse(dates);
                    for (Long s : dates) {
                        likes.add(datemap.get(s));
                    }
                } else {
                    likes = new ArrayList<>(unorderedLikes.keySet());
                }
                // Each id becomes a LikesModel holding only that user id; ContactAdapter2 does the
                // display.
                if (likes.size() > 0) {
                    ArrayList<LikesModel> likesList = new ArrayList<>();
                    for (String likedUserId : likes) {
                        LikesModel model = new LikesModel();
                        model.setFirebaseUserId(likedUserId);
                        likesList.add(model);
                    }
                    likesAdapter = new ContactAdapter2(LikesActivity.this, likesList);
                    likesRecyclerView.setAdapter(likesAdapter);
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        // initViews must run before loadLikes, because loadLikes sets the adapter on
        // likesRecyclerView.
        initViews();
        loadLikes();
    }

    private void initViews() {
        try {
            likesRecyclerView = findViewById(R.id.rvLikes);
            TextView appNameTextView = findViewById(R.id.toolbarTextView);
            backButton = findViewById(R.id.backIconImageView);
            titleView = findViewById(R.id.tvDisplayTitle);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            if (getIntent() != null && getIntent().hasExtra("displayTitle")) {
                // unescapeJava turns Java escape sequences in the title, such as \n, into the
                // characters they stand for before the title is shown.
                String text = StringEscapeUtils.unescapeJava(getIntent().getStringExtra("displayTitle"));
                titleView.setText(text);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
