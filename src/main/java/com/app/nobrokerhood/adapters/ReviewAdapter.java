/*
 * Lists reviews in a RecyclerView. Each row shows the reviewer name, review text, star rating and
 * a show more/show less toggle that expands the text. Rows are inflated from review_item. Each
 * bind resets the row to a collapsed two-line state before deciding whether to show the toggle.
 */
package com.app.nobrokerhood.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ReviewList;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

	private List<ReviewList> reviews;

	public ReviewAdapter(List<ReviewList> reviews) {
		this.reviews = reviews;
	}

	@Override
	public ReviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.review_item, viewGroup, false);
		return new ReviewViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ReviewViewHolder holder, int position) {
		ReviewList review = reviews.get(position);
		holder.nameText.setText(review.getProvidedByName());
		holder.detailText.setText(review.getReview());
		holder.ratingBar.setRating((float) review.getRating());
		// Label and line limit are reset on every bind because holders are recycled and may still
		// be expanded from an earlier review.
		holder.showMoreText.setText("show more");
		holder.detailText.setMaxLines(2);
		// Reviews shorter than 60 characters hide the toggle. A 59-character review stays at two
		// lines with no toggle, while a 60-character one shows it. getReview must not return null
		// here.
		if (review.getReview().length()<60){
			holder.showMoreText.setVisibility(View.GONE);
		}else {
			holder.showMoreText.setVisibility(View.VISIBLE);
		}

		holder.showMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label itself holds the expanded state: "show more" means collapsed. A tap
				// expands to unlimited lines and flips the label, and the next tap collapses back
				// to two lines.
				if (holder.showMoreText.getText().toString().equalsIgnoreCase("show more")) {
					holder.showMoreText.setText("show less");
					holder.detailText.setMaxLines(Integer.MAX_VALUE);
				} else {
					holder.showMoreText.setText("show more");
					holder.detailText.setMaxLines(2);
				}

			}
		});
	}

	@Override
	public int getItemCount() {
		return reviews.size();
	}

	/**
	 * Swaps the list that getItemCount and onBindViewHolder read. Rows already on screen keep
	 * their old content until they are bound again.
	 */
	public void setReviews(List<ReviewList> reviews) {
		this.reviews = reviews;
	}

	public class ReviewViewHolder extends RecyclerView.ViewHolder {

		public TextView nameText;
		public TextView detailText;
		RatingBar ratingBar;
		public TextView showMoreText;

		public ReviewViewHolder(View view) {
			super(view);
			nameText = (TextView) view.findViewById(R.id.name_text_view);
			detailText = (TextView) view.findViewById(R.id.detail_text_view);
			ratingBar = (RatingBar)view.findViewById(R.id.rating);
			showMoreText = (TextView) view.findViewById(R.id.showMoreTextView);
		}
	}
}
