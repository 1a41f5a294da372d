/*
 * Lists the reviews of one garage, ten per page, each page older than the oldest already shown.
 * The garage ID comes from the intent's "ID" extra or, failing that, from the value onPause saved
 * in SharedPreferences under the class name, so reopening without extras shows the last garage.
 * The write button installs a ShowReviewInputAfterLogin as the after-login listener and then
 * starts a login request; its fresh callback empties the list and resets the cursors so the list
 * reloads from the newest review. Scrolling to the end calls loadMoreDate, and both success and
 * error end the load-more state.
 */
package com.zalraria.android.bl.garage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.garage.adapter.ReviewListAdapter;
import com.zalraria.android.bl.garage.bean.GarageReviewInfo;
import com.zalraria.android.bl.garage.listener.IGarageReviewFreshListener;
import com.zalraria.android.bl.garage.listener.ShowReviewInputAfterLogin;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GarageReviewListActivity extends WithBackFunActivity implements Response.ErrorListener {
	private ReviewListAdapter adapter;
	private ZalrariaListView lv;
	List<GarageReviewInfo> list = new ArrayList<GarageReviewInfo>();
	private int pageSize = 10;
	/**
	 * Paging cursor: the ID of the last item of the newest page received, sent as OlderThanMe;
	 * empty means the next request fetches the newest page.
	 */
	private String reviewIDOfOldest = "";
	/**
	 * Set once from the first page and cleared only by the fresh callback.
	 */
	private String reviewIDOfLastest = "";
	private String mID = "";
	private String mCntReview = "";
	private Button btnCntReview;
	private Button btnShare;
	private Button btnWrite;
	private FrameLayout layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_grg_reviewlist);
		// Draw Title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_grg_reviewlist_title);
		// Draw Title
		// 上一次活动使用
		SharedPreferences sp = getSharedPreferences(
				getClass().getName(), Context.MODE_PRIVATE);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.containsKey("ID")) {
			this.mID = extras.getString("ID");
		} else {
			// With no extra and nothing saved, the ID is the empty string.
			this.mID = sp.getString("ID", "");
		}

		layout = (FrameLayout) findViewById(R.id.news_detail_main);

		// Write
		btnWrite = (Button) findViewById(R.id.btnWrite);
		btnWrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowReviewInputAfterLogin listener = new ShowReviewInputAfterLogin(
						GarageReviewListActivity.this.btnWrite, layout,
						GarageReviewListActivity.this,
						GarageReviewListActivity.this.mID,
						new IGarageReviewFreshListener() {
							@Override
							public void fresh(int cntReview) {
								// The list and both cursors are reset so the request that follows
								// carries no OlderThanMe and starts from the newest reviews.
								list.clear();
								adapter.notifyDataSetChanged();
								reviewIDOfLastest = "";
								reviewIDOfOldest = "";
								loadMoreDate();
							}
						});
				setAfterLoginListenner(listener);
				HttpWithSession.DoRequestAfterLogin(
						GarageReviewListActivity.this, null);
			}
		});

		// 评论列表
		lv = (ZalrariaListView) findViewById(R.id.listViewMain);
		adapter = new ReviewListAdapter(this,
				R.layout.activity_grg_reviewlist_item, list, btnWrite,
				btnCntReview, layout);
		lv.setAdapter(adapter);
		// The first page is requested right away; later pages come from the load-more listener.
		loadMoreDate();
		lv.setonLoadMoreListener(new ZalrariaListView.OnLoadMoreListener() {
			@Override
			public void onRefresh() {
				loadMoreDate();
			}
		});
	}

	/**
	 * Returns the shared list at once, before the reply arrives, so the returned list does not yet
	 * hold this page; callers here ignore the result.
	 */
	private List<GarageReviewInfo> loadMoreDate() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(pageSize));
		if (StringUtils.isNotBlank(reviewIDOfOldest)) {
			map.put("OlderThanMe", reviewIDOfOldest);
		}
		map.put("ID", this.mID);
		HttpWithSession.BeanRequest(this, "/Garage/GetReviewList",
				map, new Response.Listener<List<GarageReviewInfo>>() {

					// 调用方法
					@Override
					public void onResponse(List<GarageReviewInfo> tmpList) {

						// A page of 10 reviews adds 10 rows and moves the cursor to the 10th
						// review's ID; an empty or null page leaves the cursors alone, so the next
						// scroll repeats the same request.
						if (tmpList != null && tmpList.size() > 0) {
							// 老的数据
							list.addAll(tmpList);
							// 最老的
							reviewIDOfOldest = tmpList.get(tmpList.size() - 1).ID;// 最老
							if (StringUtils.isBlank(reviewIDOfLastest)) {
								reviewIDOfLastest = tmpList.get(0).ID;
							}
							adapter.notifyDataSetChanged();
						}
						// Runs whether or not the page had rows, so the list can ask for more
						// again.
						lv.onLoadMoreComplete();
					}
				}, null, new TypeToken<ResponseCls<List<GarageReviewInfo>>>() {
				}.getType());

		return list;
	}

	/**
	 * A request of this screen failed: the load-more state ends here too, so the next scroll to
	 * the end loads again.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		lv.onLoadMoreComplete();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 保存状态
		SharedPreferences sp = getSharedPreferences(
				getClass().getName(), Context.MODE_PRIVATE);
		// 对象
		SharedPreferences.Editor editor = sp.edit();
		// This saved ID is what onCreate falls back to when the screen is opened without an "ID"
		// extra.
		editor.putString("ID", this.mID);
		editor.commit();
	}
}
