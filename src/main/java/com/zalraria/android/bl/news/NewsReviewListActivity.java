/*
 * Shows the reviews of one news item in a list that refreshes for newer reviews on pull and pages
 * in older ones on demand, lets a logged-in user write a review, and shares the news page. The
 * news ID comes from the intent extra "ID", or else from the private preferences written in
 * onPause. Two cursors hold the IDs of the oldest and newest loaded reviews and bound the list.
 * Older pages are appended after the oldest, and newer reviews are inserted at the top. The
 * adapter is given this same list object, so both sides see each change once notifyDataSetChanged
 * runs.
 */
package com.zalraria.android.bl.news;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.news.adapter.ReviewListAdapter;
import com.zalraria.android.bl.news.bean.AutoNews;
import com.zalraria.android.bl.news.bean.AutoNewsReviewes;
import com.zalraria.android.bl.news.listener.INewReviewFreshListener;
import com.zalraria.android.bl.news.listener.ShowReviewInputAfterLogin;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewsReviewListActivity extends WithBackFunActivity implements Response.ErrorListener {

	private ZalrariaListView lv;

	/**
	 * Kept newest first, because the code treats element 0 of each response as the newest review
	 * and the last element as the oldest.
	 */
	List<AutoNewsReviewes> list = new ArrayList<AutoNewsReviewes>();

	private ReviewListAdapter adapter;

	private Button btnWrite;

	private TextView btnShare;

	private Button btnCntReview;

	/**
	 * Sent as the page size on each request for older reviews.
	 */
	private int pageSize = 10;

	/**
	 * Stays empty until the first non-empty response arrives; while it is blank, the page request
	 * leaves out OlderThanMe and so asks for the first page.
	 */
	private String reviewIDOfOldest = "";

	/**
	 * Sent as NewerThanMe on refresh; stays empty until some load returns reviews.
	 */
	private String reviewIDOfLastest = "";

	private String mID = "";
	
	private String mCntReview = "";

	/**
	 * Container that the review input overlays are added to and removed from.
	 */
	private FrameLayout layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView; the layout for the title
		// is set after the content, on the next call.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news_review_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_news_review_list_title);

		SharedPreferences sp = this.getSharedPreferences(
				"NewsReviewListActivity",
				MODE_PRIVATE);

		// An ID passed in the intent wins; without one, the ID saved by the last onPause is
		// reused, and it is empty if none was saved.
		if (getIntent().hasExtra("ID")) {
			mID = getIntent().getExtras().getString("ID");
		} else {
			mID = sp.getString("ID", "");
		}
		
		layout = (FrameLayout) findViewById(R.id.news_detail_main);

		btnWrite = (Button) findViewById(R.id.btnWrite);

		btnShare = (TextView) findViewById(R.id.btnShare);

		btnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After login the shared listener shows the review input, and its fresh callback
				// reloads the newest reviews so a posted review appears at the top.
				ShowReviewInputAfterLogin listener = new ShowReviewInputAfterLogin(btnWrite, btnShare, null, layout, NewsReviewListActivity.this, mID, new INewReviewFreshListener(){
					@Override
					public void fresh() {
						loadLastestData();
					}
				});
				// The listener is set before the login request starts, so it is in place whenever
				// that request completes.
				setAfterLoginListenner(listener);
				HttpWithSession.DoRequestAfterLogin(NewsReviewListActivity.this, null);
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		lv = (ZalrariaListView) findViewById(R.id.listViewMain);

		adapter = new ReviewListAdapter(this, list, btnWrite, btnShare,
				btnCntReview, layout);

		lv.setAdapter(adapter);

		// The first load goes through the older-pages path with a blank oldest cursor, which
		// fetches the first page.
		loadMoreDate();

		lv.setonRefreshListener(new ZalrariaListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLastestData();
			}
		});

		lv.setonLoadMoreListener(new ZalrariaListView.OnLoadMoreListener() {
			@Override
			public void onRefresh() {
				loadMoreDate();
			}
		});
	}

	/**
	 * Fetches reviews newer than the newest one held and puts them at the front. Example: list
	 * [R5,R4] with newest R5, response [R7,R6] gives [R7,R6,R5,R4] and newest R7. If nothing was
	 * loaded yet, the oldest cursor is also set, from the last element. A null or empty response
	 * changes nothing, but the refresh indicator is always ended.
	 */
	private void loadLastestData() {
		Map<String, String> map = new HashMap<>();
		map.put("NewerThanMe", reviewIDOfLastest);
		map.put("NewsID", mID);

		HttpWithSession.BeanRequest(this, "/AutoNews/GetReviewLastest",
				map, new Response.Listener<List<AutoNewsReviewes>>() {

					@Override
					public void onResponse(List<AutoNewsReviewes> response) {
						if (response != null && response.size() > 0) {
							list.addAll(0, response);

							if (StringUtils.isBlank(reviewIDOfOldest)) {
								reviewIDOfOldest = response
										.get(response.size() - 1).ID;
							}

							reviewIDOfLastest = response.get(0).ID;

							adapter.notifyDataSetChanged();
						}
						lv.onRefreshComplete();
					}
				}, null, new TypeToken<ResponseCls<List<AutoNewsReviewes>>>() {
				}.getType());
	}

	/**
	 * Appends the next page of older reviews. Example: oldest R4, response [R3,R2] gives oldest
	 * R2, and the newest cursor is set only if it is still blank. The returned list is the shared
	 * list as it stands when the request is sent; the page is added later, in the callback.
	 */
	private List<AutoNewsReviewes> loadMoreDate() {

		Map<String, String> map = new HashMap<>();
		map.put("pageSize", String.valueOf(pageSize));
		if (StringUtils.isNotBlank(reviewIDOfOldest)) {
			map.put("OlderThanMe", reviewIDOfOldest);
		}
		map.put("NewsID", mID);

		HttpWithSession.BeanRequest(this, "/AutoNews/GetReviewList", map,
				new Response.Listener<List<AutoNewsReviewes>>() {

					@Override
					public void onResponse(List<AutoNewsReviewes> response) {
						if (response != null && response.size() > 0) {
							list.addAll(response);
							reviewIDOfOldest = response.get(response.size() - 1).ID;

							if (StringUtils.isBlank(reviewIDOfLastest)) {
								reviewIDOfLastest = response.get(0).ID;
							}

							adapter.notifyDataSetChanged();
						}
						// Runs for empty and null responses too, so the load-more state always
						// ends once a response arrives.
						lv.onLoadMoreComplete();
					}
				}, null, new TypeToken<ResponseCls<List<AutoNewsReviewes>>>() {
				}.getType());

		return list;

	}

	@Override
	protected void onPause() {
		// Saves the current ID so that a later start without the extra shows the same news; commit
		// writes it synchronously.
		super.onPause();
		SharedPreferences sp = this.getSharedPreferences(
				"NewsReviewListActivity",
				MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		editor.putString("ID", mID);

		editor.commit();
	}
	
	/**
	 * Fetches the news first, because its title and content fill the share, then links the share
	 * to the news page built from the server root and the ID.
	 */
	private void showShare() {
		Map<String, String> map = new HashMap<>();

		map.put("NewsID", mID);

		HttpWithSession.BeanRequest(this, "/AutoNews/GetNewsData", map,
				new Response.Listener<AutoNews>() {
					@Override
					public void onResponse(AutoNews news) {

						String root = HttpBaseCls.GetURLRoot(NewsReviewListActivity.this);
						final String url = root + "AutoNews/GetNewsPage?NewsID=" + mID;

		        // 初始化ShareSDK
		        ShareSDK.initSDK(NewsReviewListActivity.this);
		 
		        OnekeyShare oks = new OnekeyShare();
		        //关闭sso授权
		        oks.disableSSOWhenAuthorize(); 
		        oks.setNotification(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point, NewsReviewListActivity.this.getString(R.string.app_name));
		        // title标题
		        oks.setTitle(news.Title);
		        // titleUrl跳转链接
		        oks.setTitleUrl(url);
		        // text是分享文本
		        oks.setText(news.Content);
		        // url
		        oks.setUrl(url);
		        // site是分享此内容的网站名称
		        oks.setSite(getString(R.string.app_name));
		        // siteUrl是分享此内容的网站地址
		        oks.setSiteUrl(url);
		         
		       oks.show(NewsReviewListActivity.this);
					}
				}, null, new TypeToken<ResponseCls<AutoNews>>() {
				}.getType());
	}

	/**
	 * A request of this screen failed: the loading states end here too, so the list can load again.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		lv.onLoadMoreComplete();
		lv.onRefreshComplete();
	}
}
