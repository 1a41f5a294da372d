/*
 * First step of a three-screen car picker: it loads the brand list from the server, shows it as a
 * pinyin-sorted list and as a grid of hot brands, and opens CarKindSelect for the chosen brand.
 * Either click path goes through doAfterSelected, which saves the brand ID and name in fields and
 * starts the next screen for a result. When CarKindSelect finishes with code 9000,
 * onActivityResult combines those saved fields with the returned kind and style extras and
 * finishes with the same code. The type value comes from the launching intent, or else from
 * SharedPreferences written in onPause, and is passed on so the next screen can decide whether to
 * skip the style step.
 */
package com.zalraria.android.bl.ucar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.BaseFragmentActivity;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils.SortListItemClickListener;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.common.activity.bean.CarBrand;
import com.zalraria.android.bl.common.fragment.HotBrandFragment;
import com.zalraria.android.bl.common.fragment.HotBrandFragment.HotBrandItemClickListener;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarBrandSelect extends BaseFragmentActivity {
	/*
	 * 通过这个Activity回传数据的类型类型
	 */
	public final static int Result_OK = 9000;

	/*
	 * 通过这个Activity-回传数据KEY,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_BrandKey = "ResultPara_BrandKey";
	/*
	 * 通过这个Activity-回传数据Name,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_BrandName = "ResultPara_BrandName";
	/*
	 * 通过这个Activity-回传数据KEY,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_KindKey = "ResultPara_KindKey";
	/*
	 * 通过这个Activity-回传数据KEY,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_KindName = "ResultPara_KindName";
	/*
	 * 通过这个Activity-回传数据KEY,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_StyleKey = "ResultPara_StyleKey";
	/*
	 * 通过这个Activity-回传数据Name,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_StyleName = "ResultPara_StyleName";

	private String mtype;
	/**
	 * Rebuilt on each response and keyed by brand ID. The hot-brand grid carries only the ID and
	 * icon URL per item, so a click looks up the brand Name here.
	 */
	private HashMap<String, CarBrand> hotBrandMap = new HashMap<String, CarBrand>();
	/**
	 * Set just before CarKindSelect is started. That screen returns only kind and style values, so
	 * the brand part of the final result must be kept here.
	 */
	private String currentBrandID;
	private String currentBrandName;
	/**
	 * Request code that onActivityResult checks to recognise the reply from CarKindSelect.
	 */
	private final int REQUESTTYPE_Kind = 5000;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ucar_brand_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_ucar_brand_list_title);
		SharedPreferences sp = getSharedPreferences("CarBrandSelect",
				Activity.MODE_PRIVATE);

		// 1、通过上一页面获取Type
		if (getIntent().hasExtra("type")) {
			// An explicit extra takes priority over the saved value.
			mtype = getIntent().getExtras().getString("type");
		} else {
			// No extra was given, for example on a relaunch, so the value saved by onPause is
			// used; the default is an empty string.
			mtype = sp.getString("type", "");
		}

		// 定义提交请求
		show();
	}

	private void show() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends an empty parameter map. The TypeToken tells the helper to decode the ResponseCls
		// wrapper into a list of CarBrand.
		HttpWithSession.BeanRequest(
				this,
				"/UCar/GetCarBrand",
				map,
				new Response.Listener<List<CarBrand>>() {
					@Override
					public void onResponse(List<CarBrand> data) {
						// The same response feeds both views: the full sorted list and the
						// hot-brand grid.
						displaySortList(data);
						setDefaultFragment(data);
					}
				}, null,
				new TypeToken<ResponseCls<List<CarBrand>>>() {
				}.getType());
	}

	// 设置热门品牌
	HotBrandFragment hotBrand;

	private void setDefaultFragment(List<CarBrand> data) {
		// Cleared so that a repeated response leaves no stale hot brands behind.
		hotBrandMap.clear();
		List<KeyValueBean> list = new ArrayList<KeyValueBean>();
		for (CarBrand item : data) {
			// Only brands flagged as hot appear in the grid and in hotBrandMap. For example, if
			// the response has 10 brands and 3 are flagged, the grid gets 3 items.
			if (item.IsHotDlear) {
				list.add(new KeyValueBean(item.ID, item.IconURL));
				hotBrandMap.put(item.ID, item);
			}
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hotBrand = new HotBrandFragment(list, 4, 2);
		hotBrand.setItemClickListener(new HotBrandItemClickListener() {
			public void execute(String key, String value) {
				// The grid item's value is the icon URL, not the name, so the name comes from
				// hotBrandMap.
				doAfterSelected(key, hotBrandMap.get(key).Name);
			}
		});
		transaction.replace(R.id.framelayoutHotbrand, hotBrand);
		transaction.commit();
	}

	private void displaySortList(List<CarBrand> data) {
		ListView country_lvcountry = (ListView) this
				.findViewById(R.id.country_lvcountry);
		PinYinSlideBarUtils sortUtil = new PinYinSlideBarUtils(this,
				(SideBar) this.findViewById(R.id.sidrbar),
				(TextView) this.findViewById(R.id.dialog), country_lvcountry);

		List<KeyValueBean> list = new ArrayList<KeyValueBean>();
		for (CarBrand item : data) {
			// Unlike the hot grid, this list uses Name as the value, so a click can pass it
			// straight through.
			list.add(new KeyValueBean(item.ID, item.Name));
		}
		sortUtil.show(list);

		sortUtil.setItemClickListener(new SortListItemClickListener() {
			// The isHot flag is not used; every list click is handled the same way.
			public void execute(String key, String value, Boolean isHot) {
				doAfterSelected(key, value);
			}
		});
	}

	private void doAfterSelected(String ID, String Name) {
		// 将选择的参数-做为下个Activity的初始化参数来运行
		currentBrandID = ID;
		currentBrandName = Name;
		// ----
		Intent intent = new Intent();
		intent.setClass(this, CarKindSelect.class);
		// 参数到下一步
		intent.putExtra("type", mtype);
		intent.putExtra("ID", ID);
		intent.putExtra("Name", Name);
		startActivityForResult(intent, REQUESTTYPE_Kind);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUESTTYPE_Kind) {
			// This compares against this class's Result_OK, which is 9000, the same value
			// CarKindSelect sends back. Any other code, such as the one a back press gives, leaves
			// this screen open and sets no result.
			if (resultCode == CarBrandSelect.Result_OK) {
				// The extra key strings here are the same as CarKindSelect's constants, so this
				// class's own constants can read that screen's result.
				String kindID = data.getStringExtra(ResultPara_KindKey);
				String kindName = data.getStringExtra(ResultPara_KindName);
				String styleID = data.getStringExtra(ResultPara_StyleKey);
				String styleName = data.getStringExtra(ResultPara_StyleName);

				Intent returnIntent = new Intent();
				// The result combines the brand saved in doAfterSelected with the kind and style
				// values passed through from the child screens.
				returnIntent.putExtra(ResultPara_BrandKey, currentBrandID);
				returnIntent.putExtra(ResultPara_BrandName, currentBrandName);
				returnIntent.putExtra(ResultPara_KindKey, kindID);
				returnIntent.putExtra(ResultPara_KindName, kindName);
				returnIntent.putExtra(ResultPara_StyleKey, styleID);
				returnIntent.putExtra(ResultPara_StyleName, styleName);

				// 关闭当前页面
				setResult(CarBrandSelect.Result_OK, returnIntent);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("CarBrandSelect",
				Activity.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Persisted so that a later launch without a "type" extra can read it back in onCreate.
		edit.putString("type", mtype);
		edit.commit();
	}
}
