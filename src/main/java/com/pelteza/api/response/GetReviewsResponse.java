/*
 * Holds one page of reviews plus global review, vote and rating totals; hasResults tests only the
 * current page's list.
 */
package com.pelteza.api.response;

import com.pelteza.models.Review;

import java.util.List;

public class GetReviewsResponse extends ServerResponse {
	public List<Review> reviews;
	public int pageCurrent;
	public int pagesTotal;

	public int globalReviews;
	public int globalVotes;
	public float globalRating;

	public boolean hasResults() {
		return reviews != null && reviews.size() != 0;
	}
}
