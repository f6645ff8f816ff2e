/*
 * Shows the first name from a list of apartments, plus a count of the others and a toggle that
 * reveals them as one comma-separated line. setApartments fills the texts and decides what is
 * visible. A click on the toggle row flips the shared expanded flag through setExpanded, which
 * swaps the arrow icon and shows or hides the remaining names. It then runs an optional callback.
 */
package com.app.nobrokerhood.utilities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.nobrokerhood.R;

import java.util.ArrayList;
import java.util.List;

public class MultiFlatApartmentView extends RelativeLayout {

    private boolean expanded = false;
    /**
     * Holds a copy of the last list passed to setApartments, so later changes to the caller's list
     * do not reach this view.
     */
    private List<String> apartments = new ArrayList<>();

    private ImageView arrowView;
    private TextView firstApartmentView;
    private TextView moreCountView;
    private TextView moreApartmentsView;
    private LinearLayout toggleLayout;
    private Runnable onClickRunnable;

    public MultiFlatApartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_multiflat_expand, this, true);

        arrowView = findViewById(R.id.iv_arrow);
        firstApartmentView = findViewById(R.id.tv_first_apartment);
        moreCountView = findViewById(R.id.tv_more_count);
        moreApartmentsView = findViewById(R.id.tv_more_apartments);
        toggleLayout = findViewById(R.id.ll_toggle);

        toggleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state flips before the callback runs, so the callback reads the new value
                // from isExpanded.
                toggleExpanded();
                if (onClickRunnable != null) {
                    onClickRunnable.run();
                }
            }
        });
    }

    private void toggleExpanded() {
        setExpanded(!isExpanded());
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setApartments(List<String> apartmentList) {
        apartments.clear();
        apartments.addAll(apartmentList);

        int size = apartmentList.size();

        // An empty list hides the whole view and leaves the child views as they were; a later
        // non-empty list makes the view visible again.
        if (size == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // With a single name there is nothing to expand, so both the toggle row and the
        // extra-names line are hidden.
        if (size == 1) {
            moreApartmentsView.setVisibility(GONE);
            toggleLayout.setVisibility(GONE);
            firstApartmentView.setText(apartmentList.get(0));
        } else {
            // The extra-names line's visibility is not touched on this branch. It stays whatever
            // setExpanded or the single-name branch last set it to.
            toggleLayout.setVisibility(VISIBLE);
            firstApartmentView.setText(apartmentList.get(0));
            // Example: ["A1", "B2", "C3"] shows "A1" first, a count of "2", and "B2, C3" as the
            // extra line.
            moreCountView.setText(String.valueOf(size - 1));

            StringBuilder moreApartments = new StringBuilder();
            for (int i = 1; i < size; i++) {
                moreApartments.append(apartmentList.get(i));
                // The separator goes only between items, so the line never ends with a comma.
                if (i != size - 1) {
                    moreApartments.append(", ");
                }
            }

            moreApartmentsView.setText(moreApartments.toString());
        }
    }

    public void setExpanded(boolean expand) {
        // Changes only the flag and the visuals. Unlike a click, it does not run the callback.
        this.expanded = expand;

        if (expand) {
            arrowView.setImageResource(R.drawable.ic_angle_arrow_up);
            moreApartmentsView.setVisibility(VISIBLE);
        } else {
            arrowView.setImageResource(R.drawable.ic_angle_arrow_down);
            moreApartmentsView.setVisibility(GONE);
        }
    }

    /**
     * The runnable runs after each toggle by the user; passing null stops the calls.
     */
    public void setOnClickRunnable(Runnable onClickRunnable) {
        this.onClickRunnable = onClickRunnable;
    }
}
