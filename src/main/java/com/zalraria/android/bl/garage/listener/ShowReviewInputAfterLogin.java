/*
 * Implements ListenerAfterLogin. Its onResponse opens a review form for item mID inside the given
 * FrameLayout and disables the write button. Commit requires non-blank text and a rating above
 * zero, then posts to /Garage/Review with the stored user name and the current password. A reply
 * closes the form and enables the button again. A positive count goes to the refresh listener, and
 * the negative codes -1, -2 and -3 each raise a toast.
 */
package com.zalraria.android.bl.garage.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.android.http.ListenerAfterLogin;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ShowReviewInputAfterLogin implements ListenerAfterLogin {
	private Button btnWrite;
	private Context context;
	private FrameLayout layout = null;
	/**
	 * ID of the item being reviewed, sent as the "ID" parameter.
	 */
	private String mID;
	private Button btnCommit;
	private RatingBar rank;
	private EditText editReview;
	private Button btnCancel;
	/**
	 * May be null; it is checked before fresh is called.
	 */
	IGarageReviewFreshListener listener;

	public ShowReviewInputAfterLogin(Button btnWrite,
			FrameLayout layout, Context context,
			String mID,IGarageReviewFreshListener iNewReviewFreshListener) {
		this.btnWrite = btnWrite;
		this.layout = layout;
		this.context = context;
		this.mID = mID;
		this.listener = iNewReviewFreshListener;
	}

	@Override
	public void onResponse(AccountInfo mAccount) {
		// Stays disabled until this form is closed by a server reply or by cancel.
		btnWrite.setEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(context);
		final View addreview = mInflater.inflate(R.layout.activity_grg_detail_write, null);
		layout.addView(addreview);
		// These views are stored in fields, not locals, so the commit handler reads whichever form
		// onResponse inflated last.
		rank = (RatingBar) addreview.findViewById(R.id.rank);
		editReview = (EditText) addreview.findViewById(R.id.editReview);
		btnCommit = (Button) addreview.findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isBlank(editReview.getText().toString())){
					Toast.makeText(context, "请输入评论内容后再提交", Toast.LENGTH_SHORT).show();
				}
				else if (rank.getRating() <= 0) {
					Toast.makeText(context, "请进行评级后再提交",
							Toast.LENGTH_SHORT).show();
				} else {
					// Credentials are read at submit time, not when this object is built.
					SharedPreferences preferences = context
							.getSharedPreferences("userInfo",
									Context.MODE_PRIVATE);
					String userName = preferences.getString("userName", "");
					String password = LoginActivity.PasswordCurrent;					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ID", mID);
					params.put("ReviewContent",StringUtils.trimToEmpty(editReview.getText().toString()));
					// Float concatenation, so 4 stars are sent as "4.0".
					params.put("rank", rank.getRating() + "");
					params.put("UserID", userName);
					params.put("Password", password);
					HttpWithSession.BeanRequest(context, "/Garage/Review", params, new Response.Listener<Integer>() {
						@Override
						public void onResponse(Integer cntreview) {
							// A positive reply is passed on as the new review count.
							if (cntreview > 0) {
								if (listener != null) {
									listener.fresh(cntreview);
								}
							} else if (cntreview == -3) {
								Toast.makeText(context, "您已经对本条资讯发表了过多的评论",
										Toast.LENGTH_SHORT).show();
							} else if (cntreview == -1 || cntreview == -2) {
								Toast.makeText(context, "您的账号信息无法通过验证，请重新登录后再试",
										Toast.LENGTH_SHORT).show();
							}
							// Runs for every reply that reaches this listener, so the form closes
							// whatever the result.
							btnWrite.setEnabled(true);
							layout.removeView(addreview);
						}
					}, null, new TypeToken<ResponseCls<Integer>>() {
					}.getType());
				}
			}
		});
		btnCancel = (Button) addreview.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops the form without sending a request.
				btnWrite.setEnabled(true);
				layout.removeView(addreview);
			}
		});
	}
}
