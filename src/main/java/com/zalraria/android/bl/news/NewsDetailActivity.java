/*
 * Shows one news article in a WebView by loading the server's news page for an ID. The ID and
 * review count come from the launching intent, or from private preferences that onPause writes, so
 * the activity can be re-created without extras. The write button registers a
 * ShowReviewInputAfterLogin listener and then starts a login-gated request. The share button first
 * fetches the article data from the server, and only in that response builds and shows the one-key
 * share dialog, with text tailored per platform.
 */
package com.zalraria.android.bl.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.news.bean.AutoNews;
import com.zalraria.android.bl.news.listener.ShowReviewInputAfterLogin;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * mID and mCntReview are the state shared by onCreate, onPause, the share request and the review
 * actions.
 */
public class NewsDetailActivity extends WithBackFunActivity {

	private WebView myWebView;

	private Button btnCntReview;

	private Button btnWrite;
	
	private TextView btnShare;

	/**
	 * Stays empty if neither the intent nor the preferences hold an ID, and the page URL then ends
	 * in "NewsID=".
	 */
	private String mID = "";

	private String mCntReview = "";
	
	/**
	 * Handed to ShowReviewInputAfterLogin along with the buttons, so the review input has a
	 * container to work in.
	 */
	private FrameLayout layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which throws if the feature is
		// requested after content is set; setFeatureInt then applies the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_news_detail_title);

		layout = (FrameLayout)findViewById(R.id.news_detail_main);
		
		myWebView = (WebView) findViewById(R.id.webview);
		btnCntReview = (Button) findViewById(R.id.btnViewCntReview);
		btnWrite = (Button) findViewById(R.id.btnWrite);
		btnShare = (TextView) findViewById(R.id.btnShare);

		btnCntReview.setVisibility(View.GONE);
		// Same preference file and keys that onPause writes, so these act as fallbacks when the
		// activity restarts without extras.
		SharedPreferences sp = getSharedPreferences(
				NewsDetailActivity.class.getSimpleName(), Context.MODE_PRIVATE);

		// Example: an intent with ID "123" makes the URL the server root plus
		// "AutoNews/GetNewsPage?displayDownlaod=n&NewsID=123".
		if (getIntent().hasExtra("ID"))
			mID = getIntent().getExtras().getString("ID");
		else
			mID = sp.getString("ID", "");

		if (getIntent().hasExtra("CntReview"))
			mCntReview = getIntent().getExtras().getString("CntReview");
		else
			mCntReview = sp.getString("CntReview", "");

		String url = HttpBaseCls.GetURLRoot(this)
				+ "AutoNews/GetNewsPage?displayDownlaod=n&NewsID=" + mID;

		// Loads the page with an empty extra-header map.
		myWebView.loadUrl(url, new HashMap());

		btnCntReview.setText(mCntReview + "评论");

		// Hidden earlier and shown again only once its count text is set.
		btnCntReview.setVisibility(View.VISIBLE);

		btnWrite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowReviewInputAfterLogin listener = new ShowReviewInputAfterLogin(
						btnWrite, btnShare, btnCntReview, layout,
						NewsDetailActivity.this, mID, null);
				// The listener is registered before the login-gated request is started, so the
				// activity already holds it when that request proceeds.
				setAfterLoginListenner(listener);

				HttpWithSession.DoRequestAfterLogin(NewsDetailActivity.this,
						null);
			}
		});
		
		btnShare.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showShare();
			}
			
		});
	}

	@Override
	protected void onPause() {
		// Persists the current ID and count so a later onCreate without intent extras shows the
		// same article; commit writes synchronously and its result is ignored.
		super.onPause();
		SharedPreferences sp = getSharedPreferences(
				NewsDetailActivity.class.getSimpleName(), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ID", mID);
		editor.putString("CntReview", mCntReview);
		editor.commit();
	}

	/**
	 * Passes only the article ID, so the review list is for the same article shown here.
	 */
	public void onReviewListClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("ID", mID);
		intent.setClass(this, NewsReviewListActivity.class);
		startActivity(intent);
	}

	/**
	 * The dialog is built only inside the success listener of the GetNewsData request; the error
	 * listener argument is null.
	 */
	private void showShare() {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("NewsID", mID);

		// An anonymous TypeToken subclass keeps the generic type ResponseCls<AutoNews>, so the
		// response can be parsed into an AutoNews.
		Type rspType = new TypeToken<ResponseCls<AutoNews>>() {
		}.getType();
		HttpWithSession.BeanRequest(this, "/AutoNews/GetNewsData", map,
				new Response.Listener<AutoNews>() {
					@Override
					public void onResponse(final AutoNews news) {
						
						String root = HttpBaseCls.GetURLRoot(NewsDetailActivity.this);
						// The shared link omits the displayDownlaod parameter that the in-app page
						// URL carries.
						final String url = root + "AutoNews/GetNewsPage?NewsID=" + mID;
						
						// The SDK is initialised before the OnekeyShare instance is configured and
						// shown.
						ShareSDK.initSDK(NewsDetailActivity.this);
						OnekeyShare oks = new OnekeyShare();

						oks.disableSSOWhenAuthorize();
						oks.setNotification(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point,
								getResources().getString(R.string.app_name));
						oks.setTitle(news.Title);

						oks.setTitleUrl(url);

						oks.setText(news.Title);

						oks.setUrl(url);
						// site——是分享此内容的网站名称
						oks.setSite(getResources().getString(R.string.app_name));
						// siteUrl——是分享此内容的网站地址
						oks.setSiteUrl(url);
						// Adjusts the parameters for each target platform. The platform names are
						// distinct, so at most one branch matches: QZone gets the summary as title
						// plus an image, the two Weibo targets get title and URL joined with no
						// separator, QQ and Renren get the summary, and the two WeChat targets are
						// sent as a web page with image, link and summary.
						oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
							
							@Override
							public void onShare(Platform platform, ShareParams paramsToShare) {
								if ("QZone".equals(platform.getName())) {
									paramsToShare.setTitle(news.Summary);
									// Assumes the drawable resource decodes to a BitmapDrawable;
									// the cast throws otherwise.
									paramsToShare.setImageData(((BitmapDrawable) getResources()
												.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night)).getBitmap());
								}
								 if("TencentWeibo".equals(platform.getName())){
								     paramsToShare.setText(news.Title+ url);
								   }
								   if(SinaWeibo.NAME.equals(platform.getName())){
								     paramsToShare.setText(news.Title+ url);
								   }
								   if("QQ".equals(platform.getName())){
								   paramsToShare.setText(news.Summary);
								   paramsToShare.setImageData(((BitmapDrawable) getResources()
											.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night)).getBitmap());
								   }
								   if("WechatMoments".equals(platform.getName())
								       || "Wechat".equals(platform.getName()))
								   {
								   // share as a web page
								   paramsToShare.setShareType(4);
								   paramsToShare.setImageData(((BitmapDrawable) getResources()
											.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night)).getBitmap());
								   paramsToShare.setTitleUrl(url); // 标题的超链接
								   paramsToShare.setText(news.Summary);
								   }
								   if("Renren".equals(platform.getName())){
								    paramsToShare.setText(news.Summary);
								   }
							}
						});
						// 启动分享GUI
						oks.show(NewsDetailActivity.this);
					}
				}, null, rspType);
	}

	/**
	 * Draws the WebView's captured picture, at its full content size, into an ARGB_8888 bitmap and
	 * writes it to a fixed path. Returns that path, or "" when the picture has no size or writing
	 * fails.
	 */
	@SuppressLint("SdCardPath")
	private String captureWebView(WebView webView) {
		Picture snapShot = webView.capturePicture();
		String filePath = "";
		int width = snapShot.getWidth();
		int height = snapShot.getHeight();
		// Guards against zero width or height, for which createBitmap throws.
		if (width > 0 && height > 0) {
			Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas cas = new Canvas(bmp);
			snapShot.draw(cas);
			try {
				filePath = "/sdcard/webview_capture.jpg";
				FileOutputStream fos = new FileOutputStream(filePath);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
			} catch (Exception e) {
				// Cleared so a failed write returns "" rather than the path.
				filePath = "";
			}
		}
		return filePath;
	}

}
