/*
 * Shows a list of reviews, or a no-reviews layout when there are none. onCreateView inflates the
 * layout, reads dailyHelps from the host ProfileActivity and attaches an adapter over an empty
 * list to the RecyclerView. The data comes from outside through showReviews, which needs
 * onCreateView to have run first because it uses recyclerView, noReviewLayout and adapter.
 */
package com.app.nobrokerhood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ProfileActivity;
import com.app.nobrokerhood.adapters.ReviewAdapter;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.RatingReviewResponse;
import com.app.nobrokerhood.models.ReviewList;

import java.util.ArrayList;
import java.util.List;

public class ReviewsFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private DailyHelps dailyHelps;
    private RecyclerView recyclerView;
    private ReviewAdapter adapter;
    private LinearLayout noReviewLayout;

    private ArrayList<ReviewList> reviewList = new ArrayList<>();


    private void getBundleData() {
        Bundle bundle = getArguments();


    }

    public void showReviews(RatingReviewResponse response) {

        // Shows the list only when data, rating and review_list are all non-null and review_list
        // has at least one entry; otherwise the no-reviews layout is shown.
        if (response.getData() != null && response.getData().getRating() != null && response.getData().getRating().getReview_list()!=null &&response.getData().getRating().getReview_list().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noReviewLayout.setVisibility(View.GONE);

            // This local list hides the field of the same name. The field keeps the empty list the
            // adapter was built with, and the reviews go to the adapter through setReviews.
            List<ReviewList> reviewList = response.getData().getRating().getReview_list();
            adapter.setReviews(reviewList);
            adapter.notifyDataSetChanged();

        } else {
            recyclerView.setVisibility(View.GONE);
            noReviewLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reviews, container, false);


        getBundleData();


        // The cast means the host activity must be a ProfileActivity.
        dailyHelps = ((ProfileActivity) getActivity()).dailyHelps;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.review_recycler_view);
        noReviewLayout = (LinearLayout) rootView.findViewById(R.id.noReviewLinearLayout);
        adapter = new ReviewAdapter(reviewList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        return rootView;
    }

}
