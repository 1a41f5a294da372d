/*
 * Shows the cities of one province in a pinyin-indexed list and hands the tapped city back to the
 * caller. onCreate takes the province ID and name from the launching intent. If the intent lacks
 * them, it falls back to the pair that onPause saved in the "CitySelect" preferences, so a launch
 * without extras reopens the last province. show sends that ID to the city endpoint,
 * displaySortList fills the list once the response arrives, and doAfterSelected sets the result
 * and closes the screen.
 */
package com.zalraria.android.bl.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

public class CitySelect extends WithBackFunActivity {
	/**
	 * Stays "" when neither the intent nor the preferences supply an ID, and that empty string is
	 * then sent as ProvinceID.
	 */
	private String mID = "";
	private String mName = "";
	
	private TextView textViewHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView and setFeatureInt after it, or
		// the custom title layout cannot be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_province_city_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		        R.layout.common_province_city_list_title);
		
		SharedPreferences sp = getSharedPreferences("CitySelect",  Context.MODE_PRIVATE);
		// Each extra is checked on its own, so an intent carrying only "ID" takes the name from
		// preferences.
		if (getIntent().hasExtra("ID"))
			mID = getIntent().getExtras().getString("ID");
		else
			mID = sp.getString( "ID", "" );
		
		if (getIntent().hasExtra("Name"))
			mName = getIntent().getExtras().getString("Name");
		else
			mName = sp.getString( "Name", "" );
		
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		textViewHeader.setText(mName);
		
		show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the preference fallback in onCreate pointing at the province
		// last shown; commit writes synchronously before returning.
		SharedPreferences sp = this.getSharedPreferences("CitySelect", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ID", mID);
		editor.putString("Name", mName);
		editor.commit();
	}

	private void show() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ProvinceID", mID);
		// No error listener is given, so only a successful response ever fills the list.
		HttpWithSession.BeanRequest(this, "/UCar/GetCity", map,
				new Response.Listener<List<KeyValueBean>>() {
					@Override
					public void onResponse(List<KeyValueBean> data) {
						displaySortList(data);
					}
				}, null, new TypeToken<ResponseCls<List<KeyValueBean>>>() {
				}.getType());
	}

	private void displaySortList(List<KeyValueBean> data) {
		ListView listView = (ListView) findViewById(R.id.country_lvcountry);
		PinYinSlideBarUtils utils = new PinYinSlideBarUtils(
				this,
				(SideBar) findViewById(R.id.sidrbar),
				(TextView) findViewById(R.id.dialog),
				listView);

		utils.show(data);

		utils.setItemClickListener(new PinYinSlideBarUtils.SortListItemClickListener() {
			@Override
			public void execute(String key, String value, Boolean isHot) {
				doAfterSelected(key, value, isHot);
			}
		});
	}

	private void doAfterSelected(String key, String value, Boolean isHot) {
		Intent intent = new Intent();
		intent.putExtra(CitySelect.ResultPara_CityKey, key);
		intent.putExtra(CitySelect.ResultPara_CityName, value);
		setResult(CitySelect.Result_OK, intent);
		finish();
	}
	
	/**
	 * These keys and Result_OK (9000) equal the ones ProvinceOrHotCitySelect checks in
	 * onActivityResult, which is how its check accepts this screen's result.
	 */
	public static final String ResultPara_CityKey = "ResultPara_CityKey";
	public static final String ResultPara_CityName = "ResultPara_CityName";
	public static final int Result_OK = 9000;

}
