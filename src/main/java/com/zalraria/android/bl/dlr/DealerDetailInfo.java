/*
 * Shows one dealer's name, address, business hours and phone, and lists its promotional
 * activities. onCreate starts the map SDK and navigation engine. It then resolves the dealer ID,
 * name and a start coordinate from the intent extras, or else from the values onPause saved.
 * showData fetches the dealer record from /Dealer/GetDLRInfo. The response callback fills the
 * header, makes the address and phone (text and icon) start navigation or a call, and puts
 * DealerDetailInfoAdapter over the activities. The appointment button opens DealerContactorList
 * with the same ID and name.
 */
package com.zalraria.android.bl.dlr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.dlr.Bean.DealerActivity;
import com.zalraria.android.bl.dlr.Bean.DealerInfo;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.common.map.NaviUtils;
import com.zalraria.android.common.tel.TelCallUtils;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DealerDetailInfo extends WithBackFunActivity {
	ListView lv;
	private TextView textViewDLRName;
	private TextView textViewAddress;
	private ImageView imageViewAddress;
	private TextView textViewTime;
	private TextView textViewPhone;
	private ImageView imageViewPhone;
	private Button buttonAppointment;
	
	private String mID="";
	private String mName="";
	private double latitude;
	private double longitude;
	/**
	 * Navigation origin built from the resolved latitude and longitude; both fall back to 0 when
	 * neither the extras nor the preferences hold them.
	 */
	private LatLng mMyLocation;
	
	/**
	 * All three engine callbacks are empty, so engine start-up success or failure has no visible
	 * effect on this screen.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		@Override
		public void engineInitSuccess() {
			
		}

		@Override
		public void engineInitStart() {
			
		}

		@Override
		public void engineInitFail() {
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK and engine start before the layout is set; the engine gets the sdcard directory
		// from EnvironmentUtils and an empty auth callback, so auth results are ignored.
		SDKInitializer.initialize(getApplicationContext());
		BaiduNaviManager.getInstance().initEngine(this, EnvironmentUtils.getSdcardDir(),

                mNaviEngineInitListener, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						
					}
				});
		// The custom title must be requested before setContentView and its layout applied after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dlr_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_dlr_detail_title);
		SharedPreferences sp=getSharedPreferences("DealerDetailInfo",MODE_PRIVATE);
		if (getIntent().hasExtra("ID"))
		{
			mID=getIntent().getExtras().getString("ID");
		}
		else
		{
			mID=sp.getString("ID", "");
		}
		if (getIntent().hasExtra("Name"))
		{
			mName=getIntent().getExtras().getString("Name");
		}
		else
		{
			mName=sp.getString("Name", "");
		}
		// Extras are read as doubles, but the saved values come back as floats because onPause
		// narrows them, so a restored coordinate has float precision.
		if (getIntent().hasExtra("latitude"))
		{
			latitude=getIntent().getExtras().getDouble("latitude");
		}
		else
		{
			latitude=sp.getFloat("latitude", 0);
		}
		if (getIntent().hasExtra("longitude"))
		{
			longitude=getIntent().getExtras().getDouble("longitude");
		}
		else
		{
			longitude=sp.getFloat("longitude", 0);
		}
		// Built once here, so the navigation origin stays fixed for this activity's lifetime.
		mMyLocation=new LatLng(latitude,longitude);
		textViewDLRName=(TextView) findViewById(R.id.textViewDLRName);
		textViewAddress=(TextView) findViewById(R.id.textViewAddress);
		textViewTime=(TextView) findViewById(R.id.textViewTime);
		textViewPhone=(TextView) findViewById(R.id.textViewPhone);
		imageViewPhone=(ImageView) findViewById(R.id.imageViewPhone);
		imageViewAddress=(ImageView) findViewById(R.id.imageViewAddress);
		lv=(ListView) findViewById(R.id.lv);
		buttonAppointment=(Button) findViewById(R.id.buttonAppointment);
		// Hands the current ID and name to the contact list as extras, which take priority there
		// over its saved preferences.
		buttonAppointment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(DealerDetailInfo.this, DealerContactorList.class);
				intent.putExtra("ID", mID);
				intent.putExtra("Name", mName);
				startActivity(intent);
			}
		});
		showData(); 
	}
	private void showData() {
		HashMap<String, String> paras=new HashMap<String, String>();
		paras.put("dlrID", mID);
		HttpWithSession.BeanRequest(this, "/Dealer/GetDLRInfo", paras, new Response.Listener<DealerInfo>() {
			@Override
			public void onResponse(final DealerInfo data) {
				textViewDLRName.setText(data.DLRName);
				textViewAddress.setText(data.Adress);
				// The address text and the icon do the same thing: navigate from mMyLocation to
				// the dealer coordinates in the response.
				textViewAddress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						LatLng to=new LatLng(data.Latitude, data.Longitude);
						NaviUtils.StartNavi(DealerDetailInfo.this, mMyLocation, to);
					}
				});
				imageViewAddress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						LatLng to=new LatLng(data.Latitude, data.Longitude);
						NaviUtils.StartNavi(DealerDetailInfo.this, mMyLocation, to);
					}
				});
				textViewTime.setText(data.BusinessHours);
				textViewPhone.setText(data.TEL);
				// Dialling here goes through TelCallUtils, with the raw TEL string passed
				// unchanged.
				textViewPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TelCallUtils.CallPhoneNumber(DealerDetailInfo.this, data.TEL);
					}
				});
				imageViewPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TelCallUtils.CallPhoneNumber(DealerDetailInfo.this, data.TEL);
					}
				});
				// The activity list is set only once the response arrives; until then the ListView
				// has no adapter.
				DealerDetailInfoAdapter adapter=new DealerDetailInfoAdapter(DealerDetailInfo.this, data.Activities);
				lv.setAdapter(adapter);
			}} , null, new TypeToken<ResponseCls<DealerInfo>>(){}.getType());
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// remember the dealer so the screen can be restored without intent extras
		SharedPreferences sp=getSharedPreferences("DealerDetailInfo",MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("ID", mID);
		editor.putString("Name", mName);
		// SharedPreferences has no double setter, so the coordinates are narrowed to float for
		// storage.
		editor.putFloat("latitude", (float) latitude);
		editor.putFloat("longitude", (float) longitude);
		// Synchronous write, so all four values are stored before onPause returns.
		editor.commit();
	}

	/**
	 * Binds DealerActivity rows; the constructor replaces the initializer's empty list with the
	 * list passed in.
	 */
	public class DealerDetailInfoAdapter extends BaseAdapter {
		public DealerDetailInfoAdapter(Context context,
				List<DealerActivity> list){
			super();
			this.list=list;
			this.context=context;
		}
		List<DealerActivity> list=new ArrayList<DealerActivity>();
		Context context;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("HotBrandFragment", position + "");
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewHolder holder;
			// Fresh rows are inflated and their child views cached in a ViewHolder; recycled rows
			// read it back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_dlr_detail_item,null);
				holder = new ViewHolder();
				holder.rlPoster1=(RelativeLayout) convertView.findViewById(R.id.rlPoster1);
				holder.imageViewPoster1=(NetworkImageView) convertView.findViewById(R.id.imageViewPoster1);
				holder.textViewContent=(TextView) convertView.findViewById(R.id.textViewContent);
				holder.textViewTime=(TextView) convertView.findViewById(R.id.textViewTime);
				holder.textViewTheme=(TextView) convertView.findViewById(R.id.textViewTheme);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DealerActivity item=list.get(position);
			// A blank URL hides both the poster and its container; the other branch sets both
			// visible again, since a recycled row may have been hidden.
			if (StringUtils.isBlank(item.PosterURL1))
			{
				holder.imageViewPoster1.setVisibility(View.GONE);
				holder.rlPoster1.setVisibility(View.GONE);
			}
			else
			{
				holder.imageViewPoster1.setVisibility(View.VISIBLE);
				holder.rlPoster1.setVisibility(View.VISIBLE);
				HttpBaseCls.LoadImagFromServer(context, item.PosterURL1, holder.imageViewPoster1);
				// Opens GalleryActivity with a one-element list holding only this poster's URL
				// under the images extra; the local list shadows the adapter's field inside the
				// listener.
				holder.rlPoster1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						ArrayList<String> list = new ArrayList<String>();
						list.add(item.PosterURL1);
						intent.putStringArrayListExtra("images", list);
						intent.setClass(context, GalleryActivity.class);
						context.startActivity(intent);
					}
				});	
			}
			holder.textViewContent.setText(item.Content);
			// The theme is cleared explicitly when blank so a recycled row doesn't keep the
			// previous row's theme.
			if (StringUtils.isNotBlank(item.Theme))
			{
				holder.textViewTheme.setText("活动主题："+item.Theme);
			}
			else
			{
				holder.textViewTheme.setText("");
			}
			// Both dates are formatted with the same year-month-day pattern and joined with " - "
			// into one range line after the label.
			holder.textViewTime.setText("活动时间："+DateUtils.Format(item.StartDay, "yyyy年MM月dd日")+" - "+DateUtils.Format(item.EndDay, "yyyy年MM月dd日"));
			return convertView;
		}

		/**
		 * Caches the row's child views so lookups happen once per inflated row.
		 */
		public class ViewHolder {
			TextView textViewContent;
			TextView textViewTime;
			TextView textViewTheme;
			NetworkImageView imageViewPoster1;
			RelativeLayout rlPoster1;
		}
	}
}
