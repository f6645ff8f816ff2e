/*
 * The images from the intent go into a horizontal RecyclerView, and a PagerSnapHelper makes it
 * move one page per swipe. The close button only finishes the activity.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ImageCarouselAdapter;
import com.app.nobrokerhood.models.ImageVoiceList;

import java.util.ArrayList;

/** A ticket's or comment's pictures ("image_voice_note_url_list"), one page each, swiped sideways. */
public class TicketImagesCarouselActivity extends DoorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_images_carousel);
        ArrayList<ImageVoiceList> images = getIntent().getParcelableArrayListExtra("image_voice_note_url_list");
        RecyclerView pager = findViewById(R.id.recyclerView);
        pager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper settles every fling on a single item, so a half swipe lands on the
        // nearest whole page instead of stopping between two.
        new PagerSnapHelper().attachToRecyclerView(pager);
        // A missing extra becomes an empty list rather than null, so the adapter shows zero pages.
        pager.setAdapter(new ImageCarouselAdapter(images != null ? images : new ArrayList<ImageVoiceList>()));
        findViewById(R.id.closeImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
