/*
 * Shows class subscriptions as cards and forwards taps to one listener. The owner supplies data
 * through setClasses and callbacks through setListener. onBindViewHolder reads each item's class
 * data to fill in the name, the facility with its area, the days, the instructors and a date
 * range, and shows either the subscribe or the unsubscribe button from the subscription flag.
 * Click handlers look the item up by the holder's layout position when the tap happens instead of
 * capturing the bound item, so they read whatever list setClasses last installed.
 */
package com.app.nobrokerhood.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ClassDetails;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassListingAdapter extends RecyclerView.Adapter<ClassListingAdapter.ClassViewHolder> {

    private List<ClassDetails> classes;
    /**
     * One shared formatter for every bind: abbreviated month, two-digit day and four-digit year,
     * with English month names whatever the device locale is.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    /**
     * May be null, and each click handler checks it first, so taps do nothing until setListener is
     * called.
     */
    private ClassActionListener listener;

    /**
     * Looks up the card's child views once per inflation so that binding does not search the
     * layout again.
     */
    class ClassViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView facilityView;
        ImageView photoView;
        TextView daysView;
        TextView instructorsView;
        TextView datesView;
        TextView subscribeButton;
        TextView unsubscribeButton;

        public ClassViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textView2);
            facilityView = itemView.findViewById(R.id.textView7);
            photoView = itemView.findViewById(R.id.imageView3);
            daysView = itemView.findViewById(R.id.textView10);
            instructorsView = itemView.findViewById(R.id.textView6);
            datesView = itemView.findViewById(R.id.textView9);
            subscribeButton = itemView.findViewById(R.id.tv_subscribe_button);
            unsubscribeButton = itemView.findViewById(R.id.tv_unsubscribe_button);
        }
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_listing, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        // getItemCount returns 0 while classes is null, so binding only starts once setClasses has
        // supplied a list.
        ClassDetails classDetails = classes.get(holder.getLayoutPosition());
        // The facility name and its area name are joined with a comma, for example "Pool" and
        // "Tower B" give "Pool, Tower B".
        String facilityName = classDetails.getClassData().getFacility().getName() + ", " + classDetails.getClassData().getFacility().getArea().getName();

        List<String> instructors = classDetails.getClassData().getInstructors();
        // Start and end are passed to Date as millisecond timestamps, formatted separately and
        // joined with " - ".
        String datesString = DATE_FORMAT.format(new Date(classDetails.getClassData().getStartDate())) + " - " + DATE_FORMAT.format(new Date(classDetails.getClassData().getEndDate()));

        holder.nameView.setText(classDetails.getClassData().getName());
        holder.facilityView.setText(facilityName);
        holder.daysView.setText(classDetails.getClassData().getDaysList());
        holder.instructorsView.setText(StringUtils.joinList(instructors));
        holder.datesView.setText(datesString);

        // Both branches set both buttons, because a recycled holder keeps the visibility left by
        // its previous item; exactly one button ends up visible.
        if (classDetails.getClassData().isSubscribed()) {
            holder.subscribeButton.setVisibility(View.GONE);
            holder.unsubscribeButton.setVisibility(View.VISIBLE);
        } else {
            holder.subscribeButton.setVisibility(View.VISIBLE);
            holder.unsubscribeButton.setVisibility(View.GONE);
        }

        // The placeholder is shown while the photo loads and also stays if the load fails.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder);
        // Glide is bound to the item view, and a new load into the same ImageView replaces the
        // earlier request for it when the holder is recycled.
        Glide.with(holder.itemView).load(classDetails.getClassData().getPhoto()).apply(options).into(holder.photoView);

        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The position is read again at tap time; taps that come while the holder has no
                // position (NO_POSITION) are ignored.
                if (listener != null && holder.getLayoutPosition() != RecyclerView.NO_POSITION) {
                    listener.onOpen(classes.get(holder.getLayoutPosition()));
                }
            }
        });

        holder.subscribeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null && holder.getLayoutPosition() != RecyclerView.NO_POSITION) {
                    listener.onSubscribe(classes.get(holder.getLayoutPosition()));
                }
            }
        });

        holder.unsubscribeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null && holder.getLayoutPosition() != RecyclerView.NO_POSITION) {
                    listener.onUnsubscribe(classes.get(holder.getLayoutPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (classes == null) {
            return 0;
        }
        return classes.size();
    }

    /**
     * Stores the caller's list reference rather than a copy and redraws every row.
     */
    public void setClasses(List<ClassDetails> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    public void setListener(ClassActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback gets the ClassDetails of the tapped row: onOpen from a tap on the whole card,
     * onSubscribe and onUnsubscribe from their buttons.
     */
    public interface ClassActionListener {
        void onOpen(ClassDetails selected);
        void onSubscribe(ClassDetails selected);
        void onUnsubscribe(ClassDetails selected);
    }
}
