/*
 * Last step of the car picker: it loads the styles for the kind ID from the intent, or from the
 * "CarStyleSelect" preferences saved in onPause, and shows them through GroupListViewUtils. A
 * click finishes the screen right away, returning the style ID and name with code 9000. This class
 * keeps no selection state of its own; CarKindSelect keeps the kind and adds it to the result.
 */
package com.zalraria.android.bl.ucar;

import android.app.Activity;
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
import com.zalraria.android.activityitem.listview.grouplistview.GroupListViewUtils;
import com.zalraria.android.activityitem.listview.grouplistview.GroupListViewUtils.GroupListItemClickListener;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

public class CarStyleSelect extends WithBackFunActivity {

	/*
	 * 通过这个Activity回传数据的类型类型
	 */
	public final static int Result_OK = 9000;

	/*
	 * 通过这个Activity-回传数据KEY,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_StyleKey = "ResultPara_StyleKey";
	/*
	 * 通过这个Activity-回传数据Name,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_StyleName = "ResultPara_StyleName";

	/**
	 * Start as empty strings; onCreate replaces them from the extras or from the saved
	 * preferences.
	 */
	private String mID = "";
	private String mName = "";
	private TextView textViewHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ucar_style_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_ucar_style_list_title);
		SharedPreferences sp = getSharedPreferences("CarStyleSelect",
				Activity.MODE_PRIVATE);

		// An extra takes priority; otherwise the value saved in onPause is used, defaulting to an
		// empty string.
		if (getIntent().hasExtra("ID"))
			mID = getIntent().getExtras().getString("ID");
		else
			mID = sp.getString("ID", "");

		if (getIntent().hasExtra("Name"))
			mName = getIntent().getExtras().getString("Name");
		else
			mName = sp.getString("Name", "");
		// 设置标题
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		// The title shows the kind name passed in by CarKindSelect.
		textViewHeader.setText(mName);
		// 定义提交请求
		show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("CarStyleSelect",
				Activity.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Saved so that a relaunch without extras can restore the same kind and title.
		edit.putString("ID", mID);
		edit.putString("Name", mName);
		edit.commit();
	}

	private void show() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The kind ID is the only request parameter, so the server returns the styles for that
		// kind.
		map.put("KindID", mID);
		HttpWithSession.BeanRequest(
				this,
				"/UCar/GetCarStyle",
				map,
				new Response.Listener<List<KeyValueBean>>() {
					@Override
					public void onResponse(List<KeyValueBean> data) {
						displaySortList(data);
					}
				}, null,
				new TypeToken<ResponseCls<List<KeyValueBean>>>() {
				}.getType());
	}

	private void displaySortList(List<KeyValueBean> data) {
		ListView country_lvcountry = (ListView) this
				.findViewById(R.id.country_lvcountry);
		GroupListViewUtils sortUtil = new GroupListViewUtils(this,
				country_lvcountry);
		// Unlike the two earlier screens, this one uses a grouped list view and has no pinyin side
		// bar.
		sortUtil.show(data);
		sortUtil.setItemClickListener(new GroupListItemClickListener() {
			public void execute(String key, String value) {
				doAfterSelected(key, value);
			}
		});
	}

	private void doAfterSelected(String ID, String Name) {
		// Key is the style ID and value is its display name. Both go back under the keys that
		// CarKindSelect reads.
		Intent returnIntent = new Intent();
		returnIntent.putExtra(ResultPara_StyleKey, ID);
		returnIntent.putExtra(ResultPara_StyleName, Name);
		// 关闭当前页面
		setResult(Result_OK, returnIntent);
		finish();
	}
}
