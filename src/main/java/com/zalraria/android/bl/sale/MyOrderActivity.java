/*
 * Lists the signed-in user's orders, using the user name saved in the "userInfo" preferences as
 * UserID for the order-list endpoint. The response rows fill a list shared with MyOrderAdapter.
 * Tapping a row opens AutoGoodsDetailActivity with that row's goods ID.
 */
package com.zalraria.android.bl.sale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.adapter.MyOrderAdapter;
import com.zalraria.android.bl.sale.bean.ShoppingCartItem;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户自己的订单列表
 */
public class MyOrderActivity extends WithBackFunActivity {
	private ListView lv;
	private MyOrderAdapter adapter;
	/**
	 * MyOrderAdapter renders this exact instance, so the click handler's position indexes the same
	 * rows the user sees.
	 */
	List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sale_myorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_sale_myorder_title);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new MyOrderAdapter(this, R.layout.activity_sale_myorder_item,
				list);
		lv.setAdapter(adapter);
		// Rows appear asynchronously when the listener adds them, not when this call returns.
		loadMoreDate();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The goods ID is read from the tapped row's goodsItem, not from the order row
				// itself.
				intent.putExtra("ID", list.get(position).goodsItem.ID);
				intent.setClass(MyOrderActivity.this,
						AutoGoodsDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends only UserID. A non-empty response is appended to the list and the adapter is notified;
	 * a null or empty one leaves the list as it was.
	 */
	private List<ShoppingCartItem> loadMoreDate() {
		// 设备共享实体
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String userName = preferences.getString("userName", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserID", userName);
		HttpWithSession.BeanRequest(MyOrderActivity.this,
				"/Sale/GetMyOrderList", map,
				new Response.Listener<List<ShoppingCartItem>>() {

					@Override
					public void onResponse(List<ShoppingCartItem> response) {
						if (response != null && response.size() > 0) {
							list.addAll(response);
							adapter.notifyDataSetChanged();
						}

					}
				}, null, new TypeToken<ResponseCls<List<ShoppingCartItem>>>() {
				}.getType());
		return list;
	}
}
