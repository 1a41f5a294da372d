/*
 * Callback that receives the positive count returned after posting a review.
 */
package com.zalraria.android.bl.garage.listener;

public interface IGarageReviewFreshListener {
	public void  fresh(int cntReview);
}
