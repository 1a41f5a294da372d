/*
 * Second step of the car picker: it loads the kinds for the brand given by the "ID" extra and
 * shows them in a pinyin-sorted list. Choosing a kind either returns at once with empty style
 * values, when the type is "2", or opens CarStyleSelect and then returns the kind together with
 * the chosen style. ID, Name and type come from the intent extras or, when an extra is missing,
 * from the "CarKindSelect" preferences that onPause writes. Results go back with code 9000 under
 * extra keys whose strings match CarBrandSelect's constants.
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
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils.SortListItemClickListener;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

public class CarKindSelect extends WithBackFunActivity {

	/*
	 * 通过这个Activity回传数据的类型类型
	 */
	public final static int Result_OK = 9000;

	/*
	 * 通过这个Activity-回传数据KEY,当结束本页面时要返回的对象
	 */
	public final static String ResultPara_KindKey = "ResultPara_KindKey";
	/*
	 * 通过这个Activity-回传数据Name,当结束本页面时要返回的对象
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

	/**
	 * Start as empty strings and are replaced in onCreate from the intent extras or from the saved
	 * preferences.
	 */
	private String mID = "";
	private String mName = "";
	private String mtype;
	/**
	 * Set when a kind is chosen and read again in onActivityResult, because CarStyleSelect returns
	 * only the style.
	 */
	private String currentKindID;
	private String currentKindName;
	private TextView textViewHeader;
	/**
	 * Request code checked in onActivityResult to recognise the reply from CarStyleSelect.
	 */
	private final int REQUESTTYPE_Style = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ucar_kind_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_ucar_kind_list_title);
		SharedPreferences sp = getSharedPreferences("CarKindSelect",
				Activity.MODE_PRIVATE);
		// 1、通过上一页面获取BrandID
		if (getIntent().hasExtra("ID")) {
			// An extra takes priority; without one, the last value saved by onPause is used,
			// defaulting to an empty string.
			mID = getIntent().getExtras().getString("ID");
		} else {
			mID = sp.getString("ID", "");
		}
		// 2、通过上一页面获取BrandName
		if (getIntent().hasExtra("Name")) {
			mName = getIntent().getExtras().getString("Name");
		} else {
			mName = sp.getString("Name", "");
		}
		// 3、通过上一页面获取type
		if (getIntent().hasExtra("type")) {
			mtype = getIntent().getExtras().getString("type");
		} else {
			mtype = sp.getString("type", "");
		}
		// 设置标题
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		// The title shows the brand name received from the previous screen.
		textViewHeader.setText(mName);
		// 定义提交请求
		show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("CarKindSelect",
				Activity.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("ID", mID);
		edit.putString("Name", mName);
		edit.putString("type", mtype);
		edit.commit();
	}

	private void show() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The brand ID is the only request parameter, so the server returns the kinds for that
		// brand.
		map.put("BrandID", mID);
		HttpWithSession.BeanRequest(
				this,
				"/UCar/GetCarKind",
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
		PinYinSlideBarUtils sortUtil = new PinYinSlideBarUtils(this,
				(SideBar) this.findViewById(R.id.sidrbar),
				(TextView) this.findViewById(R.id.dialog), country_lvcountry);

		// The server already returns KeyValueBean items, so the list is shown without any mapping;
		// key is the kind ID and value is its name.
		sortUtil.show(data);

		sortUtil.setItemClickListener(new SortListItemClickListener() {
			public void execute(String key, String value, Boolean isHot) {
				doAfterSelected(key, value);
			}
		});
	}

	private void doAfterSelected(String ID, String Name) {
		currentKindID = ID;
		currentKindName = Name;

		// Written as "2".equals so that a null type takes the else branch. For example, type "2"
		// ends here with the kind alone, while "" or any other value goes on to the style screen.
		if ("2".equals(mtype)) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra(ResultPara_KindKey, currentKindID);
			returnIntent.putExtra(ResultPara_KindName, currentKindName);
			// The style extras are set to empty strings rather than left out, so the caller reads
			// the same four keys on both paths.
			returnIntent.putExtra(ResultPara_StyleKey, "");
			returnIntent.putExtra(ResultPara_StyleName, "");

			// 关闭当前页面
			setResult(Result_OK, returnIntent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CarStyleSelect.class);
			// 参数到下一步
			intent.putExtra("ID", ID);
			intent.putExtra("Name", Name);

			startActivityForResult(intent, REQUESTTYPE_Style);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUESTTYPE_Style) {
			// CarStyleSelect also uses 9000. Any other code leaves this screen open so the user
			// can pick again.
			if (resultCode == CarKindSelect.Result_OK) {
				// The key strings are identical to CarStyleSelect's constants, so they read that
				// screen's extras.
				String styleID = data.getStringExtra(ResultPara_StyleKey);
				String styleName = data.getStringExtra(ResultPara_StyleName);

				Intent returnIntent = new Intent();
				// The kind saved in doAfterSelected is combined with the returned style before the
				// result is passed up.
				returnIntent.putExtra(ResultPara_KindKey, currentKindID);
				returnIntent.putExtra(ResultPara_KindName, currentKindName);
				returnIntent.putExtra(ResultPara_StyleKey, styleID);
				returnIntent.putExtra(ResultPara_StyleName, styleName);

				// 关闭当前页面
				setResult(CarKindSelect.Result_OK, returnIntent);
				finish();
			}
		}
	}
}
