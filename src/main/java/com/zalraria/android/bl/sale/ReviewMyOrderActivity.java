/*
 * Lets the user write a new review for a purchased item, or edit an existing one, as a star rating
 * plus text. The values ID, OrderID, Type, Content and Rank are each read from an intent extra, or
 * else from the "ReviewMyOrderActivity" preferences file, which onPause rewrites. When Type equals
 * "edit", ignoring case, the form is prefilled and the request goes to the edit endpoint.
 * Otherwise it goes to the add-review endpoint. A "-3" reply keeps the screen open with a toast,
 * and any other reply finishes it.
 */
package com.zalraria.android.bl.sale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/*
 * 评论
 * */
public class ReviewMyOrderActivity extends WithBackFunActivity {
	RatingBar ratingBar;
	EditText editText;
	Button button;
	/**
	 * Result code set only after a successful edit, so a caller can tell that the review changed.
	 */
	public final static int Result_OK = 9000;
	private String mID = "";
	private String mType = "";
	private String mContent = "";
	/**
	 * Kept as text and parsed to a float only when the form is prefilled; blank means a rating of
	 * 0.
	 */
	private String mRank = "";
	private String OrderID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sale_review);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_sale_review_title);
		SharedPreferences sp = this.getSharedPreferences(
				"ReviewMyOrderActivity", Context.MODE_PRIVATE);
		// Each value is checked on its own, so an intent carrying only some extras mixes them with
		// values saved by an earlier onPause.
		if (this.getIntent().hasExtra("ID")) {
			mID = this.getIntent().getExtras().getString("ID");
		} else {
			mID = sp.getString("ID", "");
		}
		if (this.getIntent().hasExtra("OrderID")) {
			OrderID = this.getIntent().getExtras().getString("OrderID");
		} else {
			OrderID = sp.getString("OrderID", "");
		}
		if (this.getIntent().hasExtra("Type")) {
			mType = this.getIntent().getExtras().getString("Type");
		} else {
			mType = sp.getString("Type", "");
		}
		if (this.getIntent().hasExtra("Content")) {
			mContent = this.getIntent().getExtras().getString("Content");
		} else {
			mContent = sp.getString("Content", "");
		}

		if (this.getIntent().hasExtra("Rank")) {
			mRank = this.getIntent().getExtras().getString("Rank");
		} else {
			mRank = sp.getString("Rank", "");
		}
		ratingBar = (RatingBar) this.findViewById(R.id.ratingBar);
		editText = (EditText) this.findViewById(R.id.editText);
		button = (Button) this.findViewById(R.id.button);

		// Prefilling happens only in edit mode; a saved rank of "3.5" sets 3.5 stars.
		if (StringUtils.equalsIgnoreCase("edit", mType)) {
			editText.setText(mContent);
			ratingBar.setRating(Float.valueOf(StringUtils.isBlank(mRank) ? "0"
					: mRank));
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (StringUtils.isBlank(editText.getText().toString())) {
					Toast.makeText(ReviewMyOrderActivity.this, "请输入评价内容",
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences preferences = getSharedPreferences(
							"userInfo", Context.MODE_PRIVATE);
					String userName = preferences.getString("userName", "");
					// The password is taken from LoginActivity's static field rather than from
					// preferences.
					String Password = LoginActivity.PasswordCurrent;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("GoodsID", mID);
					map.put("OrderID", OrderID);
					map.put("UserID", userName);
					map.put("Password", Password);
					// The float rating becomes text by concatenation, so 4 stars is sent as "4.0".
					map.put("Rank", ratingBar.getRating() + "");
					map.put("ReviewContent", editText.getText().toString());
					// The same mID is sent as both GoodsID and ReviewesID.
					map.put("ReviewesID", mID);
					HttpWithSession.BeanRequest(
							ReviewMyOrderActivity.this,
							StringUtils.equalsIgnoreCase("edit", mType) ? "/Sale/ReviewEdit"
									: "/Sale/AddReview",
							map, new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									// Only the exact string "-3" is treated as a refusal; any
									// other reply counts as success.
									if (response.equals("-3")) {
										Toast.makeText(
												ReviewMyOrderActivity.this,
												"您已经对本商品发表了过多的评论",
												Toast.LENGTH_SHORT).show();
									} else {
										if (StringUtils.equalsIgnoreCase("edit",
												mType)) {
											// In edit mode an empty intent is returned with
											// Result_OK before finishing. New reviews finish
											// without setting a result.
											Intent intent = new Intent();
											ReviewMyOrderActivity.this
													.setResult(Result_OK,
															intent);
											ReviewMyOrderActivity.this.finish();
										} else {
											ReviewMyOrderActivity.this.finish();
										}
									}

								}
							}, null, new TypeToken<ResponseCls<String>>() {
							}.getType());
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = this.getSharedPreferences(
				"ReviewMyOrderActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ID", mID);
		editor.putString("OrderID", OrderID);
		editor.putString("Type", mType);
		// Saves the rank and content that were passed in, not what the user has typed into the
		// form.
		editor.putString("Rank", mRank);
		editor.putString("Content", mContent);
		editor.commit();
	}
}
