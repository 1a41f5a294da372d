/*
 * Terminal list screen: it needs a centre point before loading, taken from the caller's extras
 * when fromMap is present, otherwise from the first location fix. loadData sends that centre to
 * the server and replaces the list with the reply, and each row shows its distance from the
 * centre. A tapped row, or a pick forwarded back from the map screen, ends the screen with
 * TerminalMapActivity's Result_OK and the installer's key and name.
 */
package com.zalraria.android.bl.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.bean.TerminalInfo;
import com.zalraria.android.common.map.MapUtils;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 安装网点列表（TerminalMapActivity的列表画面）：离当前位置最近的网点在前，
 * 从地图来时以地图中心为准。选中的网点以9000返回给调用者。
 */
public class TerminalListActivity extends WithBackFunActivity {

	/**
	 * Request code for the map screen, checked in onActivityResult.
	 */
	private static final int REQUESTTYPE_Map = 3000;

	private List<TerminalInfo> list = new ArrayList<TerminalInfo>();

	private ArrayAdapter<TerminalInfo> adapter;

	/**
	 * Set once before loadData runs, so rows, which appear only after a reply, always have a
	 * centre for the distance.
	 */
	private LatLng center;

	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sale_term_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sale_term_list_title);

		ListView lv = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<TerminalInfo>(this, R.layout.activity_sale_term_list_item, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView : LayoutInflater.from(getContext())
						.inflate(R.layout.activity_sale_term_list_item, parent, false);
				TerminalInfo item = getItem(position);
				((TextView) view.findViewById(R.id.name)).setText(item.TerminalName);
				((TextView) view.findViewById(R.id.address)).setText(item.Adress);
				((TextView) view.findViewById(R.id.phone)).setText(item.TEL);
				((TextView) view.findViewById(R.id.distance)).setText(
						MapUtils.GetDistance(center, new LatLng(item.Latitude, item.Longitude)));
				return view;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The reply carries the chosen installer's ID and name under the map screen's
				// keys, so callers read either screen's result the same way.
				intent.putExtra(TerminalMapActivity.ResultPara_InstallerKey, list.get(position).ID);
				intent.putExtra(TerminalMapActivity.ResultPara_InstallerName, list.get(position).TerminalName);
				setResult(TerminalMapActivity.Result_OK, intent);
				finish();
			}
		});

		findViewById(R.id.imageViewBtnRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TerminalListActivity.this, TerminalMapActivity.class),
						REQUESTTYPE_Map);
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("fromMap")) {
			// Missing coordinates read as 0.0.
			center = new LatLng(extras.getDouble("latitude"), extras.getDouble("longitude"));
			loadData();
		} else {
			// 第一次定位后按当前位置加载
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Only the first fix sets the centre and loads; later fixes change nothing,
					// and the client runs until onDestroy stops it.
					if (center == null) {
						center = new LatLng(location.getLatitude(), location.getLongitude());
						loadData();
					}
				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// bd09ll asks for Baidu latitude and longitude coordinates.
			option.setCoorType("bd09ll");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	private void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("LatitudeCenter", String.valueOf(center.latitude));
		map.put("LongitudeCenter", String.valueOf(center.longitude));
		HttpWithSession.BeanRequest(this, "/Sale/GetAllInstaller", map,
				new Response.Listener<List<TerminalInfo>>() {
					@Override
					public void onResponse(List<TerminalInfo> data) {
						// The list is cleared before filling, and a null reply leaves it empty.
						list.clear();
						if (data != null) {
							list.addAll(data);
						}
						// The adapter wraps this same list, so it must be told of the change.
						adapter.notifyDataSetChanged();
					}
				}, null, new TypeToken<ResponseCls<List<TerminalInfo>>>() {}.getType());
	}

	/** 地图上选中的网点原样返回给调用者 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTTYPE_Map && resultCode == TerminalMapActivity.Result_OK) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// mLocClient exists only on the location path, so it is null when the screen came from the
		// map.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
