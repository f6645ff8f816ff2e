/*
 * start packs the image URLs and the starting index into the intent. onCreate reuses the
 * ticket-carousel layout and builds a horizontal RecyclerView that snaps to one page at a time.
 * Its anonymous GenericRecyclerAdapter loads each URL into its page with Glide. The list then
 * jumps to the starting index, and the close button finishes the activity.
 */
package com.app.nobrokerhood.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.recycler.GenericRecyclerAdapter;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/** A post's or reply's pictures full screen, swiped sideways, opened at the tapped one. */
public class ViewPagerActivity extends DoorBaseActivity {

    /**
     * Both extras are read back in onCreate under the same keys. position is a zero-based index
     * into imageUrls.
     */
    public static void start(Context context, ArrayList<String> imageUrls, int position) {
        context.startActivity(new Intent(context, ViewPagerActivity.class)
                .putStringArrayListExtra("imageUrls", imageUrls).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_images_carousel);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("imageUrls");
        RecyclerView pager = findViewById(R.id.recyclerView);
        pager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper keeps exactly one full-screen image in view after every swipe.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new GenericRecyclerAdapter<String>(urls) {
            @Override
            public RecyclerView.ViewHolder createHolder(ViewGroup parent, GenericRecyclerAdapter<String> adapter, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.property_carousel_image_layout, parent, false)) {
                };
            }

            @Override
            public void bindHolder(RecyclerView.ViewHolder holder, GenericRecyclerAdapter<String> adapter, int position) {
                ImageView image = holder.itemView.findViewById(R.id.imageViewProperty);
                // Glide.with(this activity) ties each load to the activity's lifecycle. Loading
                // into a recycled ImageView replaces whatever image that page showed before.
                Glide.with(ViewPagerActivity.this).load(adapter.getItems().get(position)).into(image);
            }

            @Override
            public int countItems(GenericRecyclerAdapter<String> adapter) {
                return adapter.getItems().size();
            }
        });
        // The scroll comes after setAdapter so the pages exist to jump to. Example: start(ctx, [a,
        // b, c], 2) opens on c. Without the extra it opens on the first image.
        pager.scrollToPosition(getIntent().getIntExtra("position", 0));
        findViewById(R.id.closeImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
