/*
 * Shows a map centred on the device's location and, each time a map move or zoom finishes,
 * requests the terminals inside a screen-sized box around the new centre, drawing them as numbered
 * markers. onCreate starts the map SDK and navigation engine, then the map and the location
 * client, then wires the listeners. A server response replaces mdatas, selects its first terminal,
 * fills the detail panel and calls addMaker. Tapping a marker finds its terminal through
 * markerInforMap, keyed by marker title, and redraws every marker so that one is highlighted. The
 * navigation panel returns the selected terminal's ID and name to the caller with Result_OK.
 */
package com.zalraria.android.bl.sale;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.bean.TerminalInfo;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TerminalMapActivity extends WithBackFunActivity {

	MapView mMapView;
	BaiduMap mBaiduMap;
	private ImageView imageViewBtnRight;
	private ImageView imageViewGeo;
	private LinearLayout llNavi;
	
	
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Created by the field initializer, so it already exists when LocatePosAndDisplayMap registers
	 * it during onCreate.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Only the first fix recentres the map; later fixes, every 5000 ms, just move the location
	 * dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Holds the latest server response, replaced whole on each load; it stays null until the first
	 * response arrives.
	 */
	private List<TerminalInfo> mdatas;
	private HashMap<String, String> garageMap = new HashMap<String,String>();
	/**
	 * Maps a marker title, which is the terminal ID, to its terminal; if two terminals share an
	 * ID, the later one wins.
	 */
	private HashMap<String, TerminalInfo> markerInforMap = new HashMap<String, TerminalInfo>();
	private RelativeLayout rlTextArea;
	private RelativeLayout rlDetailInfo;
	private LatLng mMyLocation;
	
	private TextView textViewDLRName;
	private TextView textViewTel;
	private TextView textViewService;
	/**
	 * Set to the first terminal of each non-empty response and to the tapped terminal on a marker
	 * click; null before any load.
	 */
	private TerminalInfo mCurrentGarage;
	//当前定位模式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	
	//导航引擎初始化需要
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener =
            new BNaviEngineManager.NaviEngineInitListener() {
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
		// Has to run before setContentView, which inflates the MapView from the layout.
		SDKInitializer.initialize(this.getApplicationContext());
		BaiduNaviManager.getInstance()
		 .initEngine(this, EnvironmentUtils.getSdcardDir(),
		 mNaviEngineInitListener,
		 new LBSAuthManagerListener() {
			@Override
			public void onAuthResult(int status, String msg) {
			}
		 });			
		
		// Android requires the custom title feature to be requested before setContentView and its
		// layout to be set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sale_term_map);
		this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_sale_term_map_title);
		
		// Must come before BindMapListener, which uses the mBaiduMap set here.
		LocatePosAndDisplayMap();

		
		BindMapListener();
		

		imageViewBtnRight = (ImageView)this.findViewById(R.id.imageViewBtnRight);
		imageViewBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(TerminalMapActivity.this, TerminalListActivity.class);
				intent.putExtra("fromMap", "1");
				// Hands the list screen the coordinate of the visible map centre rather than the
				// device location.
				LatLng center = GetCenterLatLng();

				intent.putExtra("latitude", center.latitude);  
				intent.putExtra("longitude", center.longitude);
				TerminalMapActivity.this.startActivity(intent);
			}
		});
		
		rlDetailInfo = (RelativeLayout)this.findViewById(R.id.rlDetailInfo);
		
		textViewDLRName = (TextView) this.findViewById(R.id.textViewDLRName);
		textViewTel = (TextView) this.findViewById(R.id.textViewTel);
		textViewService = (TextView)this.findViewById(R.id.textViewService);
		
		
		rlTextArea = (RelativeLayout)this.findViewById(R.id.rlTextArea);
		
		rlTextArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		llNavi = (LinearLayout)this.findViewById(R.id.llNavi);
		
		llNavi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 返回选中的终端
				if(mCurrentGarage!=null) {
					Intent intent = new Intent();
					intent.putExtra(ResultPara_InstallerKey, mCurrentGarage.ID);
					intent.putExtra(ResultPara_InstallerName, mCurrentGarage.TerminalName);
					setResult(TerminalMapActivity.Result_OK,intent);
					TerminalMapActivity.this.finish();
				}
			}
		});		
			
		imageViewGeo = (ImageView)this.findViewById(R.id.imageViewGeo);
		
	}

	/**
	 * 初始化地图并开始定位
	 */
	private void LocatePosAndDisplayMap() {
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 卫星和普通的切换
		// Starts at zoom level 15 before any location fix arrives.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		
		//主图层角标位置定位
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
		
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Requests coordinates in the same bd09ll system the map uses, so fixes can go straight
		// into LatLng.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	
	/**
	 * Builds the query box by projecting clk to screen pixels and stepping half a display each
	 * way; with a 1080x1920 display and clk at pixel (540,960), p1 is (0,0) and p2 is (1080,1920),
	 * so the box matches the screen.
	 */
	private void initOverlay(LatLng clk) {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Point p0 = mBaiduMap.getProjection().toScreenLocation(clk);
		Point p1 = new Point(p0.x - width / 2, p0.y - height / 2);
		Point p2 = new Point(p0.x + width / 2, p0.y + height / 2);
		LatLng ll1 = mBaiduMap.getProjection().fromScreenLocation(p1);
		LatLng ll2 = mBaiduMap.getProjection().fromScreenLocation(p2);

		// The same dialog is passed into BeanRequest, and the success path below dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "请稍后...", "正在加载...");
		
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("LatitudeLeftTop", String.valueOf(ll1.latitude));
		paras.put("LongitudeLeftTop", String.valueOf(ll1.longitude));
		paras.put("LatitudeRightBottom", String.valueOf(ll2.latitude));
		paras.put("LongitudeRightBottom", String.valueOf(ll2.longitude));
		
		HttpWithSession.BeanRequest(this, "/Sale/GetAllInstaller",
				paras, 																
				new Response.Listener<List<TerminalInfo>>() {
					@Override
					public void onResponse(List<TerminalInfo> data) {
						
						
						// A null body is handled like an empty list, so the panel hides and the
						// map is left without markers.
						if(data==null) {
							data = new ArrayList<TerminalInfo>();
						}
						TerminalMapActivity.this.mdatas = data;

						if(data.size()==0) {
							rlDetailInfo.setVisibility(View.GONE);
						} else {
							rlDetailInfo.setVisibility(View.VISIBLE);
							// Each load drops the earlier selection and selects the first terminal
							// before the markers are drawn, so addMaker draws that marker as
							// selected.
							mCurrentGarage = TerminalMapActivity.this.mdatas.get(0);
							setSelectedDealerInfo(mCurrentGarage);
						}
						
						addMaker(TerminalMapActivity.this.mdatas);
						progressDialog.dismiss();
					}
				},
				progressDialog, 
				new TypeToken<ResponseCls<List<TerminalInfo>>>(){}.getType());		
	}

	/**
	 * The name comes from mCurrentGarage while the phone and services come from item; every caller
	 * passes mCurrentGarage, so they agree. The leading number is item's 1-based position in
	 * mdatas, matching its marker label.
	 */
	private void setSelectedDealerInfo(final TerminalInfo item) {
		String name = mCurrentGarage.TerminalName;
		// StringUtils.length returns 0 for null; a 35-character name becomes its first 30
		// characters plus "...".
		if(StringUtils.length(name)>30) {
			name = StringUtils.left(name,30)+"...";
		}
		textViewDLRName.setText(""+(mdatas.indexOf(item)+1)+". "+name);
		textViewTel.setText(item.TEL);
		textViewService.setText(item.Services);
		
		textViewTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Strips dashes and parentheses, so "(010)1234-5678" becomes "01012345678";
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
				String num = item.TEL.replace("-", "").replace("(", "").replace(")", "");
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+num));
		        //启动
		        TerminalMapActivity.this.startActivity(intent);
			}
		});
		
		
		rlDetailInfo.setVisibility(View.VISIBLE);		
	}

	
	
	/**
	 * Only adds overlays, so callers clear the map first; both callers do. An empty list just
	 * empties the two maps.
	 */
	private void addMaker(List<TerminalInfo> item) {

		
        garageMap.clear();
        markerInforMap.clear();
      	if(item.size()<=0) {
      		return;
      	}
      	
      	for(int i=0;i<item.size();i++) {
      		TerminalInfo garageInfo = item.get(i);
      		
      		LatLng llMarker = new LatLng(garageInfo.Latitude,garageInfo.Longitude);
    		//创建属性类对象
			MarkerOptions markerOption = new MarkerOptions();
    		markerOption.position(llMarker);
    		// The title carries the terminal ID so the marker click listener can map a marker back
    		// to its terminal.
    		markerOption.title(garageInfo.ID);
    		markerOption.draggable(false);
    		
			//创建图标对象
			LayoutInflater inflater = LayoutInflater.from(TerminalMapActivity.this);
			View view;
     		// Compares by ID, so a freshly loaded object with the same ID as the selection is
     		// still drawn as selected.
     		if(mCurrentGarage!=null &&  garageInfo.ID.equals(mCurrentGarage.ID)) {
     			view = inflater.inflate(R.layout.common_map_marker_selected, mMapView,false);
     		} else {
     			view = inflater.inflate(R.layout.common_map_marker_unselected, mMapView,false);
     		}
			TextView tv = (TextView)view.findViewById(R.id.textViewTxt);
			// Uses the same 1-based position that setSelectedDealerInfo shows in the detail panel.
			tv.setText(""+ (i+1));
			// Renders the inflated view into a bitmap used as the marker icon.
			markerOption.icon(BitmapDescriptorFactory.fromView(view));
			
			//添加
    		Marker markerNode = (Marker) mBaiduMap.addOverlay(markerOption);
    		
    		markerInforMap.put(markerNode.getTitle(), garageInfo);
      	}
	}
	
	private void BindMapListener() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
			}
		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng arg0) {
			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			@Override
			public void onMapDoubleClick(LatLng arg0) {

			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Every finished pan or zoom, including the camera move after the first fix, wipes
				// all overlays and starts a new request with a progress dialog.
				mBaiduMap.clear();
				initOverlay(arg0.target);
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker arg0) {
				// Looks up the terminal by the marker title, which addMaker set to the terminal
				// ID.
				mCurrentGarage = markerInforMap.get(arg0.getTitle());
				// Redraws from the cached mdatas without a new request, so only the tapped marker
				// uses the selected layout.
				mBaiduMap.clear();
				addMaker(mdatas);
				setSelectedDealerInfo(mCurrentGarage);
				
				// Returning true consumes the tap.
				return true;
			}
		});		
		
	}	
	

	/**
	 * 获取地图中央位置(忽略结果页的遮挡)
	 * @return
	 */
	private LatLng GetCenterLatLng( ) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Point p1 = new Point(0,height);
		Point p2 = new Point(width,0);
		LatLng ll1 = mBaiduMap.getProjection().fromScreenLocation(p1);
		LatLng ll2 = mBaiduMap.getProjection().fromScreenLocation(p2);
		double latRangeInterval = (ll1.latitude - ll2.latitude)/2;
		double longRangeInterval = (ll1.longitude - ll2.longitude)/2;
		LatLng ll = new LatLng(latRangeInterval+ll2.latitude,longRangeInterval+ll2.longitude);
		return ll;
		
	
	}		
	
	
	
	@Override
	protected void onPause() {
		// Forwards the activity lifecycle to the MapView.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Setting this to null makes the location listener ignore fixes that arrive after destroy.
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Moving the camera here ends in onMapStatusChangeFinish, which starts the first
			// terminal load around the device.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				mMyLocation = ll;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				
				// Attached only after a fix, so mMyLocation is never null when the button is
				// tapped; before then the button does nothing.
				imageViewGeo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Returns to the first fix only, because later fixes do not update
						// mMyLocation.
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mMyLocation);
						mBaiduMap.animateMapStatus(u);						
					}
				});
				
				
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

    /**
     * Extra keys under which the selected terminal's ID and name are returned to the caller.
     */
    public static final String ResultPara_InstallerKey = "ResultPara_InstallerKey";
    public static final String ResultPara_InstallerName = "ResultPara_InstallerName";
	public static final int
		Result_OK = 9000;
	
}
