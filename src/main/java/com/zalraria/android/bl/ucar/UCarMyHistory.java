/*
 * Lists the current user's used cars ten at a time in a ZalrariaListView. loadMoreDate appends
 * older pages when more are requested, and loadLastestData prepends newer cars on pull-to-refresh.
 * Both change the one list the adapter shows and keep two ID cursors: carIDOfOldest for
 * OlderThanMe and carIDOfLastest for NewerThanMe. The code treats the first car of each response
 * as the newest and the last car as the oldest. Tapping a row opens UCarDetail with that car's ID.
 */
package com.zalraria.android.bl.ucar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.ucar.adapter.UCarListAdapter;
import com.zalraria.android.bl.ucar.bean.UCarInfo;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UCarMyHistory extends WithBackFunActivity implements Response.ErrorListener{

	private ZalrariaListView lv;
	private UCarListAdapter adapter;
	/**
	 * Shared with the adapter: it is changed in place, and notifyDataSetChanged is called
	 * afterwards.
	 */
	List<UCarInfo> list = new ArrayList<UCarInfo>();
	private int pageSize = 10;

	/**
	 * Both cursors are blank until the first non-empty response. carIDOfOldest is then the last ID
	 * received going down the list, and carIDOfLastest the first ID going up.
	 */
	private String carIDOfOldest = "";
	private String carIDOfLastest = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ucar_myhistory);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_ucar_myhistory_title);	
		lv = (ZalrariaListView) findViewById(R.id.lv);		
		/**
		 * 下载加载更多监听
		 */
		adapter = new UCarListAdapter(this,R.layout.activity_ucar_myhistory_item,list);
		lv.setAdapter(adapter);
		// The first page is requested at once; with carIDOfOldest still blank, it carries no
		// OlderThanMe.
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
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The list view reports positions one higher than the index in list, so row
				// position 1 opens list.get(0).
				intent.putExtra("ID", list.get(position-1).ID);
				intent.setClass(UCarMyHistory.this, UCarDetail.class);
				startActivity(intent);
			}
		});
	}
	//载入更多
	private List<UCarInfo> loadMoreDate() {
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String userName = sp.getString("userName", ""); //取出userId.Name参数	
		String password =LoginActivity.PasswordCurrent;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(pageSize));// 本次获取数据条数
		map.put("userid", userName);// 用户名

		// Example: after a first page ending with the car whose ID is J, the next call sends
		// OlderThanMe=J, and the cars received are added after J.
		if (StringUtils.isNotBlank(carIDOfOldest)) {
			map.put("OlderThanMe", carIDOfOldest);
		}
		HttpWithSession.BeanRequest(this, "/UCar/GetList", map,
				new Response.Listener<List<UCarInfo>>() {
					@Override
					public void onResponse(List<UCarInfo> response) {
						if (response != null && response.size() > 0) {
									list.addAll(response);
									carIDOfOldest = response.get(
											response.size() - 1).ID;
									// Only the first page sets carIDOfLastest here; later pages
									// are older and leave it unchanged.
									if (StringUtils.isBlank(carIDOfLastest)) {
										carIDOfLastest = response.get(0).ID;
									}
									adapter.notifyDataSetChanged();
								}
						// Called for an empty response too, so the loading state ends even when
						// nothing came back.
						lv.onLoadMoreComplete();
					}
				}, null, new TypeToken<ResponseCls<List<UCarInfo>>>() {
				}.getType());
		return list;
	}

	private void loadLastestData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends carIDOfLastest, which is still blank if no page has arrived yet.
		map.put("NewerThanMe", carIDOfLastest);
		map.put("userid", getSharedPreferences("userInfo", MODE_PRIVATE).getString("userName", ""));// 用户名

		HttpWithSession.BeanRequest(this, "/UCar/GetLastestOfAfterID", map,
				new Response.Listener<List<UCarInfo>>() {
					@Override
					public void onResponse(List<UCarInfo> response) {
						if (response != null && response.size() > 0) {
							// Example: if X and Y come back ahead of A..J, the list becomes X, Y,
							// A..J and carIDOfLastest becomes X; carIDOfOldest changes only when
							// it was blank.
							list.addAll(0, response);
							if (StringUtils.isBlank(carIDOfOldest)) {
								carIDOfOldest = response.get(response.size() - 1).ID;
							}
							carIDOfLastest = response.get(0).ID;
							adapter.notifyDataSetChanged();
						}
						lv.onRefreshComplete();
					}
				}, null, new TypeToken<ResponseCls<List<UCarInfo>>>() {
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
