/*
 * Shows product reviews as rows with reviewer name, date, text and star rating. Edit and delete
 * controls appear only on reviews whose reviewer account matches the stored user name. The user
 * name and password are captured once when the adapter is built, and both are sent with each
 * delete request. A delete that the server reports as affecting more than zero rows removes the
 * review from the shared list. An edit opens ReviewMyOrderActivity for a result so the host
 * activity can refresh.
 */
package com.zalraria.android.bl.sale.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.AutoGoodsReviewListActivity;
import com.zalraria.android.bl.sale.ReviewMyOrderActivity;
import com.zalraria.android.bl.sale.bean.GoodsReviewInfo;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReviewListAdapter extends ArrayAdapter<GoodsReviewInfo> {
	
	
	/**
	 * An Activity rather than a plain Context, because the edit control needs
	 * startActivityForResult.
	 */
	Activity context;
	int resource;
	List<GoodsReviewInfo> data; 
	
	/**
	 * Read in the constructor, so a login or logout after that is not seen by this adapter.
	 */
	String userName;
	String password;

	public ReviewListAdapter(Activity context, int resource,
			List<GoodsReviewInfo> data) {
		super(context, resource, data);
		this.context=context;
		this.resource=resource;
		this.data=data;
		
		SharedPreferences sp = this.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userName =sp.getString("userName", "");

		// Copied from a static field of LoginActivity at construction time.
		password=LoginActivity.PasswordCurrent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		
		if (convertView==null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(this.resource, parent, false);
			holder=new ViewHolder();
			holder.textViewUser=(TextView) convertView.findViewById(R.id.textViewUser);
			holder.textViewDay=(TextView) convertView.findViewById(R.id.textViewDay);
			holder.textViewContent=(TextView) convertView.findViewById(R.id.textViewContent);
			holder.ratingBar=(RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.textViewdelete=(TextView) convertView.findViewById(R.id.textViewdelete);
			holder.textViewedit=(TextView) convertView.findViewById(R.id.textViewedit);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final GoodsReviewInfo item=this.data.get(position);
		
		holder.textViewUser.setText(item.UserName);
		holder.textViewContent.setText(item.Content);
		// A review with no time shows an empty date, which also clears text left from a recycled
		// row.
		if(item.ReviewTime !=null)
		holder.textViewDay.setText(DateUtils.Format(item.ReviewTime, "yyyy.MM.dd"));
		else
		holder.textViewDay.setText("");
		holder.ratingBar.setRating(item.Rank);
		
		// only the author of a review may edit or delete it
		if(StringUtils.equalsIgnoreCase(userName, item.ReviewerAccount)){
			// Both controls are made visible here because a recycled row may have hidden them for
			// another user's review.
			holder.textViewdelete.setVisibility(View.VISIBLE);
			holder.textViewedit.setVisibility(View.VISIBLE);	
			holder.textViewdelete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					
					HashMap<String,String> map=new HashMap<String, String>();

					
					map.put("ReviewesID", item.ID);
					map.put("UserID", userName);
					map.put("Password", password);
					
					
					
					HttpWithSession.BeanRequest(context, "/Sale/ReviewDelete", map, 
							new Response.Listener<Integer>() {

								@Override
								public void onResponse(Integer response) {
									// The server answers with an Integer count, and only a
									// positive count removes the row.
									if(response>0){
										// Matches by ID rather than by object, and breaks right
										// after removing so the loop never continues over the
										// changed list.
										for(GoodsReviewInfo review :data){
											if(review.ID.equals(item.ID)){
												data.remove(review);
												notifyDataSetChanged();
												break;
											}
										}
									}
									
							
								}
								
								
						
							}, null,
							new TypeToken<ResponseCls<Integer>>(){}.getType());
					
				}
			});

			holder.textViewedit.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					Intent intent=new Intent();
					intent.putExtra("ID", item.ID);
					intent.putExtra("Type", "edit");
					intent.putExtra("Content", item.Content);
					// Rank is sent as text, matching the empty Rank string the order list sends
					// for a new review.
					intent.putExtra("Rank", item.Rank+"");
					
					intent.setClass(context,ReviewMyOrderActivity.class);
					// The request code has to match what the host activity checks in
					// onActivityResult.
					context.startActivityForResult(intent, AutoGoodsReviewListActivity.REQUESTTYPE_Review);
				}
			});

		}
		else{
			// GONE makes the controls take no space, and their old listeners stay attached but
			// cannot be clicked while hidden.
			holder.textViewdelete.setVisibility(View.GONE);
			holder.textViewedit.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	
	class ViewHolder {
		TextView textViewUser;
		TextView textViewDay;
		TextView textViewContent;
		RatingBar ratingBar;
		
		TextView textViewdelete;
		TextView textViewedit;
	}
}
