/*
 * Lets the user pick a province and a city, and returns both through four result extras. onCreate
 * configures and starts the shared location client, then show asks the server for the provinces
 * and hot cities, adding the city name of any location already held. Tapping a hot city looks up
 * its province on the server and finishes at once. Tapping a province opens CitySelect for it, and
 * onActivityResult then finishes with the remembered province plus the returned city. onStop stops
 * the location client.
 */
package com.zalraria.android.bl.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.common.activity.bean.ProvinceAndHotCity;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

public class ProvinceOrHotCitySelect extends WithBackFunActivity {

	/**
	 * Both lists are set only in the response handler, which calls displaySortList right after, so
	 * they are never read before they are filled.
	 */
	List<KeyValueBean> provinceList;
	List<KeyValueBean> hotCityList;
	/**
	 * Remembered on a province tap because CitySelect's result carries only the city;
	 * onActivityResult puts the province back into the final result.
	 */
	private String currentProvinceID;
	private String currentProvinceName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_province_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_province_list_title);

		// Options are applied before start so the client runs with them from its first request.
		InitLocation();
		FMApplication.mLocationClient.start();


		show();
	}

	private void show() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses whatever location FMApplication.mLocation holds at this moment; when it is null the
		// gpsCityName parameter is left out of the request.
		if (FMApplication.mLocation != null) {
			String city = FMApplication.mLocation.getCity();
			map.put("gpsCityName", city);
		}
		HttpWithSession.BeanRequest(this, "/UCar/GetProvinceAndHotCity", map,
				new Response.Listener<ProvinceAndHotCity>() {
					@Override
					public void onResponse(ProvinceAndHotCity data) {
						provinceList = data.Province;
						hotCityList = data.HotCity;
						displaySortList();
					}
				}, null, new TypeToken<ResponseCls<ProvinceAndHotCity>>() {
				}.getType());
	}

	private void displaySortList() {
		ListView listView = (ListView) findViewById(R.id.country_lvcountry);
		PinYinSlideBarUtils utils = new PinYinSlideBarUtils(
				this,
				(SideBar) findViewById(R.id.sidrbar),
				(TextView) findViewById(R.id.dialog),
				listView);

		// Builds two sections in one list, provinces first and hot cities second, each with its
		// own header text.
		utils.show(this.provinceList, "按省份选择城市",
				this.hotCityList, "热点城市");

		utils.setItemClickListener(new PinYinSlideBarUtils.SortListItemClickListener() {
			@Override
			public void execute(String key, String value, Boolean isHot) {
				doAfterSelected(key, value, isHot);
			}
		});
	}

	private void doAfterSelected(final String key, final String value,
			Boolean isHot) {
		// isHot picks the path. true asks the server which province the city belongs to, and false
		// opens CitySelect for the tapped province.
		if (isHot) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("CityID", key);
			// key and value are final so this listener can capture them; the result pairs the
			// server's province with the tapped city.
			HttpWithSession.BeanRequest(this, "/UCar/GetProvinceByCity", map,
					new Response.Listener<KeyValueBean>() {
						@Override
						public void onResponse(KeyValueBean data) {
							Intent intent = new Intent();
							intent.putExtra(
									ProvinceOrHotCitySelect.ResultPara_ProvinceKey,
									data.key);
							intent.putExtra(
									ProvinceOrHotCitySelect.ResultPara_ProvinceName,
									data.value);
							intent.putExtra(
									ProvinceOrHotCitySelect.ResultPara_CityKey,
									key);
							intent.putExtra(
									ProvinceOrHotCitySelect.ResultPara_CityName,
									value);
							setResult(ProvinceOrHotCitySelect.Result_OK, intent);
							finish();
						}
					}, null, new TypeToken<ResponseCls<KeyValueBean>>() {
					}.getType());
		} else {
			this.currentProvinceID = key;
			this.currentProvinceName = value;
			Intent intent = new Intent();
			intent.setClass(this, CitySelect.class);
			// "ID" and "Name" are the extras CitySelect reads in onCreate instead of its saved
			// preferences.
			intent.putExtra("ID", key);
			intent.putExtra("Name", value);
			startActivityForResult(intent, REQUESTTYPE_City);
		}
	}

	/**
	 * Request code used to match CitySelect's reply in onActivityResult.
	 */
	private final int REQUESTTYPE_City = 5000;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code, for example leaving CitySelect without a selection,
		// keeps this screen open.
		if (requestCode == REQUESTTYPE_City
				&& resultCode == ProvinceOrHotCitySelect.Result_OK) {
			String cityKey = data
					.getStringExtra(ProvinceOrHotCitySelect.ResultPara_CityKey);
			String cityName = data
					.getStringExtra(ProvinceOrHotCitySelect.ResultPara_CityName);
			Intent intent = new Intent();
			intent.putExtra(
					ProvinceOrHotCitySelect.ResultPara_ProvinceKey,
					this.currentProvinceID);
			intent.putExtra(
					ProvinceOrHotCitySelect.ResultPara_ProvinceName,
					this.currentProvinceName);
			intent.putExtra(ProvinceOrHotCitySelect.ResultPara_CityKey, cityKey);
			intent.putExtra(ProvinceOrHotCitySelect.ResultPara_CityName,
					cityName);
			setResult(ProvinceOrHotCitySelect.Result_OK, intent);
			finish();
		}
	}

	public static final String ResultPara_ProvinceKey = "ResultPara_ProvinceKey";
	public static final String ResultPara_ProvinceName = "ResultPara_ProvinceName";
	public static final String ResultPara_CityKey = "ResultPara_CityKey";
	public static final String ResultPara_CityName = "ResultPara_CityName";
	public static final int Result_OK = 9000;


	@Override
	protected void onStop() {
		// The shared client was started in onCreate, so it is stopped here before the activity
		// stops.
		FMApplication.mLocationClient.stop();
		super.onStop();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// A 1000 ms span makes the client request locations repeatedly instead of once.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		// Address data is requested so that getCity in show can return a city name.
		option.setIsNeedAddress(true);
		FMApplication.mLocationClient.setLocOption(option);
	}


}
