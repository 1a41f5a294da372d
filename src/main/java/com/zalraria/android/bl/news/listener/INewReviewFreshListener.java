/*
 * Callback with no arguments; the review input calls it only after a positive submission reply.
 */
package com.zalraria.android.bl.news.listener;

public interface INewReviewFreshListener
{
	public abstract void fresh();
}
