/*
 * Runs once the user is logged in. It lays a review editor over a given layout, posts the typed
 * text with the news ID and the stored credentials, and then removes the editor again. While the
 * editor is open, the write and share controls are disabled. The cancel button and the server
 * reply both re-enable them and remove the editor view. A positive reply is taken as the new
 * review count and triggers the optional refresh listener, while some negative codes produce
 * toasts.
 */
package com.zalraria.android.bl.news.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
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

public class ShowReviewInputAfterLogin implements ListenerAfterLogin
{
private Button btnWrite;
private TextView  btnShare;
private Button btnCntReview;
private FrameLayout layout = null;
private Context context;
/**
 * News item the review belongs to; sent as NewsID.
 */
private String mID;

/**
 * May be null; it is checked before each call.
 */
INewReviewFreshListener listener = null;

private EditText editReview;    
private Button btnCancel;
private Button btnCommit;

public  ShowReviewInputAfterLogin(Button btnWrite, TextView  btnShare,
		                           Button btnCntReview, FrameLayout layout,
		                           Context context, String ID,
		                           INewReviewFreshListener aListener)
{
	this.btnWrite     = btnWrite;
	this.btnShare     = btnShare;
	this.btnCntReview = btnCntReview;
	this.layout       = layout;
	this.context      = context;
	this.mID          = ID;
	this.listener     = aListener;
}	

@Override
public void onResponse(AccountInfo response) 
{
	// Disabled while the editor is open; the cancel button or the server reply turns them back on.
	btnWrite.setEnabled(false);
	btnShare.setEnabled(false);
	// Inflated with no parent and then added to the layout; the final local reference lets both
	// click handlers remove exactly this view.
	final View reviewView = LayoutInflater.from(context).inflate(R.layout.activity_news_detail_write, null);
	layout.addView(reviewView);
	editReview = (EditText)reviewView.findViewById(R.id.editReview);
	btnCommit = (Button)reviewView.findViewById(R.id.btnCommit);
	btnCommit.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0)
		{
			// Whitespace-only text counts as blank, so nothing is sent and the editor stays open.
			if(StringUtils.isBlank(editReview.getText().toString()))
			{
				Toast.makeText(context, "请输入评论内容后再提交", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The user name comes from the userInfo preferences and defaults to an empty
				// string; the password is read from a static field on LoginActivity.
				SharedPreferences sp = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
				String uName = sp.getString("userName","");
				String uPwd  = LoginActivity.PasswordCurrent;

				HashMap<String,String> params = new HashMap<String,String>();
				params.put("NewsID",mID);
				// Leading and trailing whitespace is stripped before sending.
				params.put("ReviewContent",StringUtils.trimToEmpty(editReview.getText().toString()));
				params.put("UserID",uName);
				params.put("Password",uPwd);
				
				HttpWithSession.BeanRequest(context,
		   	    		                "/AutoNews/ReviewNews",
		   	    		                 params,
		   	    		                 new Response.Listener<Integer>()
						                 {
											@Override
											public void onResponse(Integer response)
											{
												// A positive value, e.g. 12, becomes the label "12"
												// plus the fixed suffix, and then the listener
												// refreshes.
												if(response > 0)
												{
													if(btnCntReview != null)
													{
													    btnCntReview.setText(response + "评论");
													}
													
													if(listener != null)
													{
														listener.fresh();
													}
												}
												else if (response == -3)
												{
													// Going by its message, -3 means this user has
													// already posted too many reviews on this item.
													Toast.makeText(context, "您已经对本条资讯发表了过多的评论", Toast.LENGTH_SHORT).show();
												}
												else if (response == -1 || response == -2)
												{
													// Both -1 and -2 ask the user to log in again; zero
													// and other negative values get no toast.
													Toast.makeText(context, "您的账号信息无法通过验证，请重新登录后再试", Toast.LENGTH_SHORT).show();
												}
												
												// Teardown runs for every reply value, so the typed
												// text is discarded even when the server rejects it.
												btnWrite.setEnabled(true);
												btnShare.setEnabled(true);
												layout.removeView(reviewView);
											}
									    },
						                 null,
						                 new TypeToken<ResponseCls<Integer>>(){}.getType());
				
			}
		}
    });;
	btnCancel = (Button)reviewView.findViewById(R.id.btnCancel);
	btnCancel.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0)
		{
			// Same teardown as after a reply, but nothing is sent.
			btnWrite.setEnabled(true);
			btnShare.setEnabled(true);
			layout.removeView(reviewView);
		}
	});
}
}
