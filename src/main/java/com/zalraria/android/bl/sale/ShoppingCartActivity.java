/*
 * Shows the user's shopping cart and lets them pick items to check out. Cart rows come from the
 * cart endpoint with only UserID and fill a list shared with ShoppingCartAdapter. The adapter also
 * receives selectedItemMap and the total view, so selection and the running total are kept there.
 * Buy joins the selected keys into one comma-separated ID extra for BuyConfirmActivity and
 * finishes this screen. Tapping a row opens AutoGoodsDetailActivity for that goods ID.
 */
package com.zalraria.android.bl.sale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.adapter.ShoppingCartAdapter;
import com.zalraria.android.bl.sale.bean.ShoppingCartItem;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ShoppingCartActivity extends WithBackFunActivity {
	TextView total;
	Button btnBuy;
	private ListView lv;
	private ShoppingCartAdapter adapter;
	List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
	/**
	 * Filled and emptied by the adapter. Only its key set is read here, as the IDs sent onward.
	 */
	HashMap<String, Double> selectedItemMap = new HashMap<String, Double>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sale_shoppingcart);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_sale_shoppingcart_title);
		total = (TextView) this.findViewById(R.id.total);
		btnBuy = (Button) this.findViewById(R.id.btnBuy);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new ShoppingCartAdapter(this,
				R.layout.activity_sale_shoppingcart_item, list,
				selectedItemMap, total);
		lv.setAdapter(adapter);
		loadMoreDate();
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing is sent when no item is selected; a toast is shown instead.
				if (selectedItemMap.size() <= 0) {
					Toast.makeText(ShoppingCartActivity.this, "没有选择需要结算的商品",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// HashMap key order is not fixed, so keys "12" and "7" may give "12,7" or
					// "7,12".
					intent.putExtra("ID",
							StringUtils.join(selectedItemMap.keySet(), ","));
					intent.setClass(ShoppingCartActivity.this,
							BuyConfirmActivity.class);
					startActivity(intent);
					// Finishing here means that going back from the confirm screen does not return
					// to this cart.
					ShoppingCartActivity.this.finish();
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("ID", list.get(position).goodsItem.ID);
				intent.setClass(ShoppingCartActivity.this,
						AutoGoodsDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Unlike BuyConfirmActivity, this sends no SelectedID. A non-empty response is appended and
	 * the adapter is notified; a null or empty one changes nothing.
	 */
	private List<ShoppingCartItem> loadMoreDate() {
		// 设备共享实体
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String userName = preferences.getString("userName", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserID", userName);
		HttpWithSession.BeanRequest(ShoppingCartActivity.this,
				"/Sale/GetShoppingCartList", map,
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
