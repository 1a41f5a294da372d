/*
 * Binds garage review rows and gives delete and edit controls to rows whose author matches the
 * user name stored in the "userInfo" preferences. Delete and edit each send a request through
 * HttpWithSession.BeanRequest and, on a positive Integer reply, change the shared data list in
 * place and refresh the rows. Edit inflates a write form into the given FrameLayout. The write
 * button stays disabled until that form is closed by a server reply or by cancel.
 */
package com.zalraria.android.bl.garage.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.garage.bean.GarageReviewInfo;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReviewListAdapter extends ArrayAdapter<GarageReviewInfo> {
	/**
	 * Container that the edit form is added to and removed from.
	 */
	private FrameLayout layout = null;
	Context context;
	int resource;
	/**
	 * Same list handed to super, so removing or changing entries here and then calling
	 * notifyDataSetChanged updates the displayed rows.
	 */
	List<GarageReviewInfo> data;

	/**
	 * Write button of the host screen, disabled while an edit form is open.
	 */
	private Button btnWrite;
	private RatingBar rank;
	private Button btnCommit;
	private Button btnCancel;
	private EditText editReview;
	String userName ;
	String password;
	public ReviewListAdapter(Context context, int resource,
			List<GarageReviewInfo> data, Button btnWrite,Button btnCntReview,FrameLayout layout) {
		super(context, resource, data);

		this.context = context;
		this.resource = resource;
		this.data = data;
		this.btnWrite = btnWrite;
		this.layout = layout;
		// The user name and password are read once here and used for every row and request of this
		// adapter.
		SharedPreferences preferences  = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		userName  = preferences.getString("userName", "");
		password = LoginActivity.PasswordCurrent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a new row inflates and looks up its views, while a recycled row reuses the
		// ViewHolder kept as its tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.textViewUser = (TextView) convertView
					.findViewById(R.id.textViewUser);
			holder.textViewDay = (TextView) convertView
					.findViewById(R.id.textViewDay);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.textViewContent);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			holder.textViewdelete = (TextView) convertView
					.findViewById(R.id.textViewdelete);
			holder.textViewedit = (TextView) convertView.findViewById(R.id.textViewedit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listeners below capture this row's review rather than a position
		// that may later point elsewhere.
		final GarageReviewInfo item = data.get(position);
		holder.textViewUser.setText(item.UserName);
		holder.textViewContent.setText(item.Content);
		// The date is written only when present, in the year.month.day pattern below.
		if (item.ReviewTime != null)
			holder.textViewDay
					.setText(DateUtils.Format(item.ReviewTime, "yyyy.MM.dd"));
		holder.ratingBar.setRating(item.Rank);
		// Case-insensitive match of the stored user name against the review author, so "abc"
		// matches "ABC"; listeners are set again on every bind so a recycled row acts on its
		// current item.
		if (StringUtils.equalsIgnoreCase(userName,
				item.ReviewerAccount)) {
			holder.textViewdelete.setVisibility(View.VISIBLE);
			holder.textViewedit.setVisibility(View.VISIBLE);
			holder.textViewdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ReviewesID", item.ID);
					params.put("UserID", userName);
					params.put("Password", password);
					HttpWithSession.BeanRequest(
							context,
							"/Garage/ReviewDelete",
							params,
							new Response.Listener<Integer>() {
								@Override
								public void onResponse(Integer response) {
									// Only a positive reply removes the review locally; any other
									// reply leaves the list as it was.
									if (response > 0) {
										for (GarageReviewInfo x : data) {
											if (x.ID.equals(item.ID)) {
												// Breaking right after remove ends the for-each
												// before its iterator advances, which avoids a
												// ConcurrentModificationException.
												data.remove(x);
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
				public void onClick(View arg0) {
					btnWrite.setEnabled(false);
					LayoutInflater mInflater = LayoutInflater.from(context);
					// Inflated with a null parent, so addView on the FrameLayout supplies the
					// layout params.
					final View reviewView = mInflater.inflate(
							R.layout.activity_grg_detail_write, null);
					layout.addView(reviewView);
					// This form's own fields, so a second open form does not take them over.
					final EditText editReview = (EditText) reviewView.findViewById(R.id.editReview);
					final RatingBar rank= (RatingBar) reviewView.findViewById(R.id.rank);
					// Prefilled from the current review so the user changes the existing text and
					// rating.
					editReview.setText(item.Content);
					rank.setRating(item.Rank);
					btnCommit =(Button) reviewView.findViewById(R.id.btnCommit);
					btnCommit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Only blank text is rejected here; a zero rating is sent unchanged.
							if(StringUtils.isBlank(editReview.getText().toString())){								
								Toast.makeText(context, "请输入评论内容后再提交", Toast.LENGTH_SHORT).show();
							}
							else{							
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("ReviewesID", item.ID);
								params.put("ReviewContent", StringUtils.trimToEmpty(editReview.getText().toString()));
								// The float rating is sent as text, so 3.5 stars become "3.5".
								params.put("rank", String.valueOf(rank.getRating()));
								params.put("UserID", userName);
								params.put("Password", password);
								HttpWithSession.BeanRequest(context, "/Garage/ReviewEdit", params, new Response.Listener<Integer>() {
									@Override
									public void onResponse(Integer response) {
										if (response > 0) {
											for (GarageReviewInfo x : data) {
												if (x.ID.equals(item.ID)) {
													// The content and the rating are updated in the local list.
													x.Content = editReview.getText().toString();
													x.Rank = rank.getRating();
													notifyDataSetChanged();
													break;
												}
											}
										}
										// Runs on any reply, so the form closes and the write
										// button is enabled again once the server answers,
										// whatever the result.
										btnWrite.setEnabled(true);
										layout.removeView(reviewView);
									}
								}, null, new TypeToken<ResponseCls<Integer>>(){}.getType());								
							}
						}
					});
					btnCancel = (Button) reviewView.findViewById(R.id.btnCancel);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							btnWrite.setEnabled(true);
							layout.removeView(reviewView);
						}
					});
				}
			});
			
		} else {
			// A recycled row may have shown these for another item, so they are hidden again
			// explicitly.
			holder.textViewdelete.setVisibility(View.GONE);
			holder.textViewedit.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches one row's view lookups and is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView textViewUser;
		TextView textViewDay;
		TextView textViewContent;
		RatingBar ratingBar;
		TextView textViewdelete;
		TextView textViewedit;
	}
}
