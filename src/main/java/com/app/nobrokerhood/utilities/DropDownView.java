/*
 * Compound view that summarises a list of apartments on one row: the first entry, a count of the
 * rest, and a tap-to-toggle line that lists the rest. The constructor inflates drop_down_layout
 * into this view and caches the child views. bindApartments then fills those views and replaces
 * the row's click listener according to the number of entries, so it can be called again with a
 * new list.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.nobrokerhood.R;

import java.util.List;

public class DropDownView extends LinearLayout {
    private LinearLayout showMoreContainer;
    private TextView apartmentText;
    private TextView apartmentNameText;
    private ImageView toggleIcon;
    private TextView startingApartmentText;
    /**
     * Kept for the resource lookups of text colours in bindApartments.
     */
    private Context context;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views directly under this
        // LinearLayout.
        View view = inflater.inflate(R.layout.drop_down_layout, this);
        showMoreContainer = (LinearLayout) view.findViewById(R.id.linearLayoutShowMoreApartment);
        apartmentText = (TextView) view.findViewById(R.id.textViewApartment);
        apartmentNameText = (TextView) view.findViewById(R.id.textViewApartmentName);
        toggleIcon = (ImageView) view.findViewById(R.id.imageViewToggleApartment);
        ImageView toggleicon = (ImageView) view.findViewById(R.id.imageViewIcon);
        startingApartmentText = (TextView) view.findViewById(R.id.startingApartmentTextView);
    }

    /**
     * There are three cases by list size: an empty list shows ApartmentNumberTxt in grey with no
     * toggle, one entry shows that entry alone, and two or more show the first entry plus a count
     * that expands into the rest. The list must not be null.
     */
    public void bindApartments(List<String> apartments, String number, String ApartmentNumberTxt) {

        if (apartments.isEmpty()) {
            toggleIcon.setVisibility(INVISIBLE);
            apartmentText.setTextColor(context.getResources().getColor(R.color.color_8C8C8C));
            apartmentText.setText("");
            startingApartmentText.setText(ApartmentNumberTxt);
            startingApartmentText.setVisibility(VISIBLE);
            // An empty listener replaces whatever handler an earlier bind set, so tapping the row
            // does nothing.
            showMoreContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            String numberOfApartments = "";
            if (apartments.size() == 1) {
                numberOfApartments = apartments.get(0);
            } else {
                // Example: three apartments give otherFlats 2 and the text "2 more flats", while
                // two apartments give "1 more flat".
                int otherFlats = apartments.size() - 1;
                if (otherFlats == 1) {
                    numberOfApartments = (apartments.size() - 1) + " more flat";
                } else {
                    numberOfApartments = (apartments.size() - 1) + " more flats";
                }
            }

            apartmentText.setText(numberOfApartments);
            apartmentNameText.setVisibility(GONE);
            showMoreContainer.setVisibility(VISIBLE);
            if (apartments.size() == 1) {
                startingApartmentText.setText(numberOfApartments);
                toggleIcon.setVisibility(INVISIBLE);
                apartmentText.setVisibility(GONE);
                showMoreContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                // With ["A1", "B2", "C3"], the row reads "A1," followed by "2 more flats" in
                // green.
                startingApartmentText.setText(apartments.get(0) + ",");
                toggleIcon.setVisibility(VISIBLE);
                apartmentText.setVisibility(VISIBLE);
                apartmentText.setTextColor(context.getResources().getColor(R.color.button_green));
                showMoreContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visibility of apartmentNameText is the only toggle state: collapsing
                        // spins the arrow from 180 to 0 degrees, expanding spins it from 0 to 180,
                        // and setFillAfter keeps the arrow at its final angle.
                        if (apartmentNameText.getVisibility() == VISIBLE) {

                            RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setDuration(200);
                            rotate.setInterpolator(new LinearInterpolator());
                            rotate.setFillAfter(true);
                            apartmentNameText.setVisibility(View.GONE);
                            toggleIcon.setImageResource(R.drawable.ic_down);
                            toggleIcon.startAnimation(rotate);

                        } else {
                            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotate.setDuration(200);
                            rotate.setInterpolator(new LinearInterpolator());
                            rotate.setFillAfter(true);
                            apartmentNameText.setVisibility(View.VISIBLE);
                            toggleIcon.setImageResource(R.drawable.ic_down);
                            toggleIcon.startAnimation(rotate);
                        }
                    }
                });
            }
            // Each bind starts collapsed; subList(1, size) drops the first entry, which gives "B2,
            // C3" for the example above and an empty string for a single entry.
            apartmentNameText.setVisibility(View.GONE);
            apartmentNameText.setText(TextUtils.join(", ", apartments.subList(1, apartments.size())));

        }
    }
}
