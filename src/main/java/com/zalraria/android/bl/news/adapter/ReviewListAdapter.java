/*
 * Binds each review to a recycled row and, for reviews whose account matches the stored user name
 * ignoring case, shows delete and edit actions. Delete and edit send the review ID with the user
 * name and current password to the server. On a positive result, each one changes the shared list
 * in place and redraws. Edit places an input overlay in the given FrameLayout and disables the
 * write and share buttons until it is committed or cancelled.
 */
package com.zalraria.android.bl.news.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bitmap.CustomNetworkImageView;
import com.zalraria.android.bl.news.bean.AutoNewsReviewes;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ReviewListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	TextView tex;
	LinearLayout linearLayout = null;
	final int VIEW_TYPE = 3;
	/**
	 * Cached login name and password, read again on every bind and sent with delete and edit
	 * requests.
	 */
	String userName;
	String password;

	/**
	 * The owner's list object, not a copy, so removals and edits here also change the activity's
	 * list.
	 */
	List<AutoNewsReviewes> ls;

	public ReviewListAdapter(Context context, List<AutoNewsReviewes> list,
			Button btnWrite, TextView btnShare, Button btnCntReview,
			FrameLayout layout) {
		this.ls = list;
		this.mContext = context;
		this.btnWrite = btnWrite;
		this.btnShare = btnShare;
		this.layout = layout;

		// Empty when no user name is stored, in which case the name match below is made against an
		// empty string.
		SharedPreferences sp = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		this.userName = sp.getString("userName", "");

		this.password = LoginActivity.PasswordCurrent;
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private FrameLayout layout = null;
	private Button btnWrite;
	private TextView btnShare;
	/**
	 * Replaced each time an edit overlay opens; the commit callback reads this field when the
	 * server answers.
	 */
	private EditText editReview;
	private Button btnCommit;
	private Button btnCancel;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read again on each bind, so a login made on this screen after the adapter was built counts.
		this.userName = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "");
		this.password = LoginActivity.PasswordCurrent;
		ViewHolder holder = null;
		// A new row builds its holder once, and a recycled row reuses the holder stored in its
		// tag, which avoids repeated view lookups.
		if (convertView == null) {
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					R.layout.activity_news_review_list_item, parent, false);
			holder = new ViewHolder();
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.textViewContent);
			holder.textViewTime = (TextView) convertView
					.findViewById(R.id.textViewTime);
			holder.textViewdelete = (TextView) convertView
					.findViewById(R.id.textViewdelete);
			holder.textViewedit = (TextView) convertView
					.findViewById(R.id.textViewedit);
			holder.imageView = (CustomNetworkImageView) convertView
					.findViewById(R.id.imageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AutoNewsReviewes item = ls.get(position);

		String dtString = DateUtils.Format(item.ReviewTime, "yyyy.MM.dd HH:mm");

		holder.textViewName.setText(item.Reviewer);
		holder.textViewContent.setText(item.ReviewContent);
		holder.textViewTime.setText(dtString);

		// The listeners are set again on every bind because rows are recycled; otherwise a row
		// would act on the review it showed before.
		if (StringUtils.equalsIgnoreCase(userName, item.ReviewerAccount)) {
			holder.textViewdelete.setVisibility(View.VISIBLE);
			holder.textViewedit.setVisibility(View.VISIBLE);

			holder.textViewdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<>();
					map.put("ReviewesID", item.ID);
					map.put("UserID", userName);
					map.put("Password", password);
					
					HttpWithSession.BeanRequest(mContext, "/AutoNews/ReviewNewsDelete", map,
							new Response.Listener<Integer>() {
								@Override
								public void onResponse(Integer response) {
									// Only a positive result changes the local list; zero or less
									// leaves it as it is.
									if (response > 0) {
										for (AutoNewsReviewes autoNewsReviewes : ls) {
											if (autoNewsReviewes.ID.equals(item.ID))
											{
												// The loop breaks right after the removal, which
												// keeps the for-each iterator from going on over a
												// list that was changed.
												ls.remove(autoNewsReviewes);
												notifyDataSetChanged();
												break;
											}
										}
									}
								}
							}, null, new TypeToken<ResponseCls<Integer>>() {
							}.getType());
				}
			});

			holder.textViewedit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Blocks writing and sharing while the edit overlay is open; every path that
					// closes the overlay enables them again.
					btnWrite.setEnabled(false);
					btnShare.setEnabled(false);

					final View reviewView = LayoutInflater.from(mContext)
							.inflate(
									R.layout.activity_news_detail_write, null);
					layout.addView(reviewView);

					editReview = (EditText) reviewView
							.findViewById(R.id.editReview);

					editReview.setText(item.ReviewContent);

					btnCommit = (Button) reviewView
							.findViewById(R.id.btnCommit);

					btnCommit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Whitespace-only text counts as blank, so the request is not sent and
							// the overlay stays open.
							if (StringUtils.isBlank(editReview.getText()
									.toString())) {
								Toast.makeText(mContext, "请输入评论内容后再提交",
										Toast.LENGTH_SHORT).show();
								return;
							}

							Map<String, String> map = new HashMap<>();
							map.put("ReviewesID", item.ID);
							map.put("ReviewContent",
									StringUtils.trimToEmpty(editReview
											.getText().toString()));
							map.put("UserID", userName);
							map.put("Password", password);
							HttpWithSession
									.BeanRequest(
											mContext,
											"/AutoNews/ReviewNewsEdit",
											map,
											new Response.Listener<Integer>() {
												@Override
												public void onResponse(
														Integer response) {
													if (response > 0) {
														for (AutoNewsReviewes autoNewsReviewes : ls) {
															if (autoNewsReviewes.ID.equals(
																	item.ID))
															{
																autoNewsReviewes.ReviewContent = editReview
																		.getText()
																		.toString();
																notifyDataSetChanged();
																break;
															}
														}
													}
													// Runs after any response, successful or not, so the
													// overlay closes and the buttons come back in either
													// case.
													btnWrite.setEnabled(true);
													btnShare.setEnabled(true);

													layout.removeView(reviewView);
												}
											}, null,
											new TypeToken<ResponseCls<Integer>>() {
											}.getType());
						}
					});

					btnCancel = (Button) reviewView
							.findViewById(R.id.btnCancel);

					// Closes the overlay without a request, and the list stays unchanged.
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							btnWrite.setEnabled(true);
							btnShare.setEnabled(true);

							layout.removeView(reviewView);
						}
					});

				}
			});

		} else {
			// Hides the actions on rows that belong to other users, including recycled rows that
			// last showed the user's own review.
			holder.textViewdelete.setVisibility(View.GONE);
			holder.textViewedit.setVisibility(View.GONE);
		}

		// With no icon, a local drawable is set, so a recycled row does not keep the icon of its
		// previous review.
		if (StringUtils.isNotBlank(item.ReviewerIcon)) {
			HttpBaseCls.LoadImagFromServer(mContext, item.ReviewerIcon,
					holder.imageView);
		} else {
			holder.imageView.setLocalResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView textViewName;
		TextView textViewContent;
		CustomNetworkImageView imageView;
		TextView textViewTime;
		TextView textViewdelete;
		TextView textViewedit;
	}

}
