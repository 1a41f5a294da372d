/*
 * Shows the violation list for one vehicle. Each of the six query values comes from the launching
 * intent when that extra is present, and otherwise from the "QueryResultActivity" preferences,
 * defaulting to an empty string. The values, plus the stored user name, are posted to
 * /Violation/GetViolationList. A non-empty response replaces the contents of the list that backs
 * ViolationAdapter. An empty response shows llNoRecord instead. The adapter renders each row
 * through a ViewHolder cached on the row view.
 */
package com.zalraria.android.bl.violation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;
import com.thinkland.sdk.android.SDKInitializer;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.violation.bean.Violation;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 违章查询 - 结果显示
 */
public class QueryResultActivity extends WithBackFunActivity {
	String ProvinceID, CityID, LicensePlateNo, AutoType, VinSufix, EngineNoSufix;
	// 数据
	ListView lv;
	List<Violation> list = new ArrayList<Violation>();
	ViolationAdapter adapter;
	
	// 车牌号码
	TextView textViewLicensePlate;
	// 没有数据时显示
	LinearLayout llNoRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised with the application context before any layout is set.
		SDKInitializer.initialize(getApplicationContext());
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_vlt_query_result);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_vlt_query_result_title);
		// 初始化数据
		SharedPreferences sp = this.getSharedPreferences("QueryResultActivity", MODE_PRIVATE);

		// Each value falls back on its own, so an intent carrying some extras but not others mixes
		// intent and stored values.
		ProvinceID = getIntent().hasExtra("ProvinceID") ? getIntent()
				.getExtras().getString("ProvinceID") : sp.getString("ProvinceID","");
		CityID = getIntent().hasExtra("CityID") ? getIntent()
				.getExtras().getString("CityID") : sp.getString("CityID", "");
		LicensePlateNo = getIntent().hasExtra("LicensePlateNo") ? getIntent()
				.getExtras().getString("LicensePlateNo") : sp.getString("LicensePlateNo","");
		AutoType = getIntent().hasExtra("AutoType") ? getIntent()
				.getExtras().getString("AutoType") : sp.getString("AutoType", "");
		VinSufix = getIntent().hasExtra("VinSufix") ? getIntent()
				.getExtras().getString("VinSufix") : sp.getString("VinSufix", "");
		EngineNoSufix = getIntent().hasExtra("EngineNoSufix") ? getIntent()
				.getExtras().getString("EngineNoSufix") : sp.getString("EngineNoSufix", "");

        // 车牌号码赋值
        textViewLicensePlate = (TextView) findViewById(R.id.textViewLicensePlate);
        textViewLicensePlate.setText(LicensePlateNo);
		llNoRecord = (LinearLayout) findViewById(R.id.llNoRecord);

		lv = (ListView) findViewById(R.id.lv);
		// The adapter keeps the same list instance as this.list, so later clear and addAll calls
		// change what it shows without making a new adapter.
		adapter = new ViolationAdapter(QueryResultActivity.this,R.layout.activity_vlt_query_result_item, list);
		lv.setAdapter(adapter);

        // When no user name is stored, an empty string is sent as UserId.
        String userName=getSharedPreferences("userInfo",MODE_WORLD_READABLE).getString("userName","");

		// 调用Http请求查询该车辆的违章结果
		Map<String, String> params = new HashMap<String, String>();
        params.put("ProvinceID",ProvinceID);
        params.put("CityID",CityID);
        params.put("LicensePlateNo",LicensePlateNo);
        params.put("AutoType",AutoType);
        params.put("VinSufix",VinSufix);
        params.put("EngineNoSufix",EngineNoSufix);
        params.put("UserId",userName);
		HttpWithSession.BeanRequest(QueryResultActivity.this, "/Violation/GetViolationList",
				params, new Listener<List<Violation>>() {
					public void onResponse(List<Violation> response) {
						// On an empty response the list is left untouched and only the no-record
						// layout is shown.
						if (response.size() <= 0) {
							llNoRecord.setVisibility(View.VISIBLE);
						} else {
							llNoRecord.setVisibility(View.GONE);
							list.clear();
							list.addAll(response);
							// The list was changed directly, so the ListView has to be told before
							// it redraws.
							adapter.notifyDataSetChanged();
						}
					}
				}, null, new TypeToken<ResponseCls<List<Violation>>>() {
				}.getType());
	}

	// 列表中每行数据实体
	class ViewHolder {
		TextView Location;
		TextView Content;
		TextView ViolationDay;
		TextView Points;
		TextView Penalty;
	}

	// 列表Adapter
	class ViolationAdapter extends ArrayAdapter<Violation> {
		Context context;
		int resource;
		List<Violation> data;

		public ViolationAdapter(Context context, int resource, List<Violation> data) {
			super(context, resource, data);
			this.context = context;
			this.resource = resource;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化或者重用 对应的View ViewHolder
			ViewHolder holder;
			// A view is inflated and its five TextViews looked up only once; recycled rows get
			// their holder back from the tag.
			if (convertView == null) {
				// 初始化Inflater
				LayoutInflater inflater = LayoutInflater.from(context);
				// attachToRoot is false because the ListView adds the returned row itself.
				convertView = inflater.inflate(resource, parent, false);

				// 初始化 ViewHolder
				holder = new ViewHolder();
				holder.Location = (TextView) convertView.findViewById(R.id.Location);
				holder.Content = (TextView) convertView.findViewById(R.id.Content);
				holder.ViolationDay = (TextView) convertView.findViewById(R.id.ViolationDay);
				holder.Points = (TextView) convertView.findViewById(R.id.Points);
				holder.Penalty = (TextView) convertView.findViewById(R.id.Penalty);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 对该行数据进行赋值操作
			Violation item = data.get(position);
			// Appending "" turns each field, whatever its type, into text for setText.
			holder.Location.setText(item.Location + "");
			holder.Content.setText(item.Content + "");
			holder.Points.setText(item.Points + "");
			holder.Penalty.setText(item.Penalty + "");
			// The date is formatted as year.month.day hour:minute.
			if (item.ViolationDay != null) {
				holder.ViolationDay.setText(DateUtils.Format(item.ViolationDay, "yyyy.MM.dd HH:mm") + "");
			} else {
				// The text is cleared because a recycled row could otherwise still show the
				// previous row's date.
				holder.ViolationDay.setText("");
			}
			return convertView;
		}
	}
}
