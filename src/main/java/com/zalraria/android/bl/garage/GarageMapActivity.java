/*
 * Shows garages on a Baidu map for the area on screen and lets the user pick one to view details,
 * call it or navigate to it. Creation initializes the map SDK and the navigation engine, builds
 * the map and a location client that reports a fix every 5 seconds, then binds the map listeners.
 * Each time the map stops moving, the map is cleared and initOverlay asks the server for garages
 * inside the screen's bounds around the new center. The reply becomes mdatas, its first garage
 * becomes mCurrentGarage in the detail panel, and addMaker draws numbered markers keyed by garage
 * ID. Tapping a marker swaps mCurrentGarage and redraws every marker so the selected style moves;
 * the detail row, navigation and list buttons all read mCurrentGarage, the location data or the
 * map center.
 */
package com.zalraria.android.bl.garage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.zalraria.android.bl.garage.bean.GarageInfo;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.common.map.MapUtils;
import com.zalraria.android.common.map.NaviUtils;
import com.zalraria.android.common.tel.TelCallUtils;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GarageMapActivity extends WithBackFunActivity {
	// 百度地图
	MapView mMapView;
	BaiduMap mBaiduMap;
	private ImageView imageViewGeo;
	private LinearLayout llNavi;
	// 百度地图
	// 地图—用户自身 -begin
	// UI相关
	private MyLocationConfiguration.LocationMode mCurrentMode;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	// UI相关
	boolean isFirstLoc = true; // 是否首次定位
	private ImageView imageViewBtnRight;
	private RatingBar ratingBar;
	private TextView textViewCntView;
	private TextView textViewDistance;
	private TextView textViewDLRName;
	private TextView textViewPhone;
	private ImageView imageViewPhone;
	private RelativeLayout rlDetailInfo;
	/**
	 * Stays null until the listener's first fix and is not updated by later ones;
	 * setSelectedGarageInfo and the navigation button read the map's location data instead, which
	 * every fix refreshes.
	 */
	private LatLng mMyLocation;// 用户自身当前所处位置
	// 地图—用户自身 -end

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		// Starts the navigation engine in the SD card directory; the init listener and the auth
		// callback both have empty bodies, so their results are not acted on here.
		BaiduNaviManager.getInstance().initEngine(this,
				EnvironmentUtils.getSdcardDir(), mNaviEngineInitListener,
				new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {

					}
				});

		// requestWindowFeature must come before setContentView, since Android rejects window
		// features requested after content is set, and setFeatureInt must come after it to apply
		// the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// TITLE

		// The content must be set before LocatePosAndDisplayMap looks up the map view, and that
		// call must run before BindMapListener, which uses the mBaiduMap it assigns.
		setContentView(R.layout.activity_grg_map);
		// Draw Title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_grg_map_title);
		// Draw Title

		LocatePosAndDisplayMap();
		// 地图加载
		// 地图事件监听
		BindMapListener(); // 绑定并响应我的地图事件

		// 地图事件监听
		imageViewBtnRight = (ImageView) findViewById(R.id.imageViewBtnRight);
		imageViewBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GarageMapActivity.this,
						GarageListActivity.class);
				// The list screen gets the "fromMap" flag together with the current map center,
				// not the user's position.
				intent.putExtra("fromMap", "1");
				LatLng centerlatLng = GetCenterLatLng();
				intent.putExtra("latitude",
						centerlatLng.latitude);
				intent.putExtra("longitude",
						centerlatLng.longitude);
				startActivity(intent);
			}
		});

		// 地图
		rlDetailInfo = (RelativeLayout) findViewById(R.id.rlDetailInfo);
		textViewDLRName = (TextView) findViewById(R.id.textViewDLRName);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		textViewCntView = (TextView) findViewById(R.id.textViewCntView);
		textViewDistance = (TextView) findViewById(R.id.textViewDistance);
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);
		imageViewPhone = (ImageView) findViewById(R.id.imageViewPhone);

		rlTextArea = (RelativeLayout) findViewById(R.id.rlTextArea);
		rlTextArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Until the first server reply with at least one garage sets mCurrentGarage, taps
				// on this row do nothing.
				if(mCurrentGarage!=null){
					Intent intent = new Intent();
					intent.putExtra("ID", mCurrentGarage.ID);
					// mMyLocation is set only on the first location fix, so the detail page gets
					// that position. Before it, none is sent and the detail page falls back to the
					// one it saved.
					if (mMyLocation != null) {
						intent.putExtra("latitude",
								mMyLocation.latitude);
						intent.putExtra("longitude",
								mMyLocation.longitude);
					}
					intent.setClass(GarageMapActivity.this,
							GarageDetailActivity.class);
					startActivity(intent);
				}
			}

		});
		
		llNavi=(LinearLayout)findViewById(R.id.llNavi);
		llNavi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					if(mCurrentGarage!=null){
					// Without garage coordinates or a fix, StartNavi gets a null point and says so.
					LatLng pC = mCurrentGarage.Latitude == null || mCurrentGarage.Longitude == null ? null
							: new LatLng(mCurrentGarage.Latitude, mCurrentGarage.Longitude);  
					// getLocationData is null before the first fix, in which case pMy is null.
					LatLng pMy = mBaiduMap.getLocationData() == null ? null : new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData()  
							.longitude);  
					NaviUtils.StartNavi(GarageMapActivity.this,pMy,pC);
					}
			}
		});

		// 地图
		imageViewGeo=(ImageView)findViewById(R.id.imageViewGeo);
	}

	// 定义地图覆盖物

	private List<GarageInfo> mdatas;

	/**
	 * Builds the map at zoom 15 with the my-location layer in NORMAL mode, then starts a location
	 * client whose fixes go to myListener.
	 */
	private void LocatePosAndDisplayMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 地图
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 地图类型：普通地图
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		// 地图
		// 地图 识别用户position -begin
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's latitude/longitude system, the same one the map uses, so fixes can be
		// placed on it without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix arrives about every 5000 ms; each one refreshes the location dot, but only the
		// first moves the map.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 地图 识别用户position -end

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Fixes after onDestroy find mMapView null and are dropped, since mBaiduMap would belong
		 * to a destroyed view.
		 */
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
			// The first fix alone recenters the map, stores mMyLocation and wires the locate
			// button, so that button does nothing before a fix arrives.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				mMyLocation = ll;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				// 定位结束
				imageViewGeo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(mMyLocation);

						mBaiduMap.animateMapStatus(u);
					}
				});

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 地图获得缩放比例-begin
	private void initOverlay(LatLng centerlatLng) {
		// Uses the full display size in pixels around the given center to build a bounding box,
		// e.g. a 1080x1920 display with the center at screen point (540, 960) gives corners (0, 0)
		// and (1080, 1920), which are projected back to latitude and longitude.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		Point centerPoint = mBaiduMap.getProjection().toScreenLocation(
				centerlatLng);
		Point leftTopPoint = new Point(centerPoint.x - width / 2, centerPoint.y
				- height / 2);
		Point rightBottomPoint = new Point(centerPoint.x + width / 2,
				centerPoint.y + height / 2);

		LatLng latLngLeftTop = mBaiduMap.getProjection().fromScreenLocation(
				leftTopPoint);
		LatLng latLngRightBottom = mBaiduMap.getProjection().fromScreenLocation(
				rightBottomPoint);

		// loadmask
		final ProgressDialog progressDialog = ProgressDialog.show(
				GarageMapActivity.this, "请稍后...",
				"正在加载...");

		// loadmask
		HashMap<String, String> map = new HashMap<String, String>();
		// The two projected corners are sent as four decimal strings that bound the search on the
		// server.
		map.put("LatitudeLeftTop", String.valueOf(latLngLeftTop.latitude));
		map.put("LongitudeLeftTop", String.valueOf(latLngLeftTop.longitude));
		map.put("LatitudeRightBottom",
				String.valueOf(latLngRightBottom.latitude));
		map.put("LongitudeRightBottom",
				String.valueOf(latLngRightBottom.longitude));

		HttpWithSession.BeanRequest(GarageMapActivity.this,
				"/Garage/GetAllGarageOfRange",
				map, new Response.Listener<List<GarageInfo>>() {
					// 调用方法
					@Override
					public void onResponse(List<GarageInfo> tmpList) {
						// A null reply is handled like an empty list: the panel is hidden and no
						// markers are drawn.
						if (tmpList == null)
							tmpList = new ArrayList<GarageInfo>();

						mdatas = tmpList;

						// 数据
						if (tmpList.size() == 0) {
							rlDetailInfo.setVisibility(View.GONE);
						} else {
							// The first garage becomes the default selection, and this happens
							// before addMaker runs so that marker 1 is drawn in the selected
							// style.
							rlDetailInfo.setVisibility(View.VISIBLE);
							// 默认值
							mCurrentGarage = mdatas.get(0);
							setSelectedGarageInfo(mCurrentGarage);
						}

						addMaker(mdatas);
						progressDialog.dismiss();
					}
				}, progressDialog,
				new TypeToken<ResponseCls<List<GarageInfo>>>() {
				}.getType());

	}

	/**
	 * Fills the detail panel for the selected garage and wires both phone views to dial its TEL.
	 */
	private void setSelectedGarageInfo(final GarageInfo item) {

		String garageName = mCurrentGarage.GarageName;
		// StringUtils.length counts null as 0; a 35-character name becomes its first 30 characters
		// plus "...".
		if (StringUtils.length(garageName) > 30)
			garageName = StringUtils.left(garageName, 30) + "...";

		// indexOf plus one gives the same number addMaker printed on this garage's marker, since
		// both come from its position in mdatas.
		textViewDLRName.setText("" + (mdatas.indexOf(item) + 1) + ". "
				+ garageName);
		textViewPhone.setText(item.TEL);
		textViewPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TelCallUtils.CallPhoneNumber(GarageMapActivity.this, item.TEL);
			}
		});
		imageViewPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TelCallUtils.CallPhoneNumber(GarageMapActivity.this, item.TEL);
			}
		});
		
		// A missing review count is shown as 0.
		textViewCntView
				.setText((mCurrentGarage.CntReview == null ? 0
						: mCurrentGarage.CntReview) + " 评价");

		// Distance is shown only when there is a fix and the garage has coordinates; otherwise the
		// text view keeps what it held before.
		if (mBaiduMap.getLocationData() != null && item.Latitude != null
				&& item.Longitude != null) {
			LatLng point = new LatLng(item.Latitude, item.Longitude);
			LatLng myPoint = new LatLng(
					mBaiduMap.getLocationData().latitude, mBaiduMap
							.getLocationData().longitude);

			textViewDistance.setText(MapUtils.GetDistance(myPoint, point));
		}
		ratingBar.setRating(item.Rank);
		rlDetailInfo.setVisibility(View.VISIBLE);

	}

	// 地图获得缩放比例-end

	private HashMap<String, String> garageMap = new HashMap<String, String>();
	/**
	 * Maps a marker's title, which is the garage ID, to its garage so a marker click can find the
	 * garage it belongs to.
	 */
	private HashMap<String, GarageInfo> markerInforMap = new HashMap<String, GarageInfo>();
	private GarageInfo mCurrentGarage;
	private RelativeLayout rlTextArea;

	/**
	 * Draws one marker per garage that has coordinates, labelled with its 1-based position in the
	 * list; callers clear the map first so old markers do not stay.
	 */
	private void addMaker(List<GarageInfo> datas) {
		garageMap.clear();
		markerInforMap.clear();
		if (datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				GarageInfo garage = datas.get(i);
				// A garage without coordinates gets no marker; the others keep their numbers.
				if (garage.Latitude == null || garage.Longitude == null) {
					continue;
				}
				// 给地图加入标注
						LatLng point = new LatLng(garage.Latitude,
								garage.Longitude);
				View view;
				LayoutInflater inflater = LayoutInflater.from(GarageMapActivity.this);
				// 选中的维修厂使用不同的标注样式
				if(mCurrentGarage!=null && garage.ID.equals(mCurrentGarage.ID)){
					// The map view is passed only as the parent for layout parameters;
					// attachToRoot is false, so the view is turned into a bitmap icon and not
					// added to the map view.
					view = inflater.inflate(R.layout.common_map_marker_selected,mMapView,false);
				}else{
					view = inflater.inflate(R.layout.common_map_marker_unselected,mMapView,false);
				}
				
				TextView textViewTxt= (TextView)view.findViewById(R.id.textViewTxt);
				textViewTxt.setText(""+(i+1));
				
				// The title carries the garage ID because that is the key onMarkerClick uses to
				// look the garage up in markerInforMap.
				MarkerOptions option = new MarkerOptions().position(point)
						.title(garage.ID).draggable(false)
						.icon(BitmapDescriptorFactory.fromView(view));
					
				  Marker marker = (Marker)mBaiduMap.addOverlay(option);
				markerInforMap.put(marker.getTitle(), garage);

			}
		}

	
	
	}

	/**
	 * Of the listeners set here, only the end of a map move and a marker click do any work; the
	 * others have empty bodies or return false.
	 */
	private void BindMapListener() {
		// 监听事件
		// 单击地图
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

		});
		// 长按函数2
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			/**
			 * 地图长按事件监听回调函数
			 * 
			 * @param point
			 *            长按的地理坐标
			 */
			public void onMapLongClick(LatLng point) {
			}
		});
		// 双击函数3
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			/**
			 * 地图双击事件监听回调函数
			 * 
			 * @param point
			 *            双击的地理坐标
			 */
			public void onMapDoubleClick(LatLng point) {
			}
		});
		// 地图状态改变4
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					/**
					 * 地图状态改变开始
					 * 
					 * @param status
					 *            地图状态改变开始时的地图状态
					 */
					public void onMapStatusChangeStart(
							MapStatus status) {
					}

					/**
					 * 地图状态改变结束
					 * 
					 * @param status
					 *            地图状态改变结束后的地图状态
					 */
					public void onMapStatusChangeFinish(MapStatus status) {
						// 当停止拖动对应重新获得
						mBaiduMap.clear();
						// 重新选择相应geo数据
						initOverlay(status.target);
					}

					/**
					 * 地图状态变化中
					 * 
					 * @param status
					 *            当前地图状态
					 */
					public void onMapStatusChange(MapStatus status) {
					}

				});
		
		
		// 图标点击事件
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The marker title is the garage ID set in addMaker, so this finds the garage
				// drawn under that marker.
				mCurrentGarage =markerInforMap.get(marker.getTitle());
				// Clearing and redrawing every marker is what moves the selected style to the new
				// garage.
				mBaiduMap.clear();
				addMaker(mdatas);
				setSelectedGarageInfo(mCurrentGarage);
				// Returning true reports the click as handled.
				return true;
			}
		});


	}

	/**
	 * Projects two opposite screen corners, (0, height) and (width, 0), to latitude and longitude
	 * and returns their midpoint: with latitudes 30.0 and 30.2 the half interval is (30.0 - 30.2)
	 * / 2 = -0.1, giving 30.2 - 0.1 = 30.1, and longitudes 120.0 and 120.4 give 120.2.
	 */
	private LatLng GetCenterLatLng() {
		// 获知百度对于经纬度的转换
		// 中心点坐标
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Point leftTopPoint = new Point(0, height);
		Point rightBottomPoint = new Point(width, 0);
		LatLng latLngLeftTop = mBaiduMap.getProjection().fromScreenLocation(
				leftTopPoint);

		LatLng latLngRightBottom = mBaiduMap.getProjection().fromScreenLocation(
				rightBottomPoint);

		// 纬度
		double latitudeInterval = (latLngLeftTop.latitude - latLngRightBottom.latitude) / 2;
		// 经度
		double longitudeInterval = (latLngLeftTop.longitude - latLngRightBottom.longitude) / 2;

		LatLng ll = new LatLng(
				(latLngRightBottom.latitude) + latitudeInterval,
				(latLngRightBottom.longitude) + longitudeInterval);
		return ll;

	}

	/**
	 * The map view's lifecycle must follow the activity's, so pause and resume are forwarded to
	 * it.
	 */
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity暂停时，需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时，需调用MapView.onResume()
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
		// Nulling the view is the signal the location listener checks to drop fixes that arrive
		// after destruction.
		mMapView = null;
		super.onDestroy();
	}

	// 地图
	// navi -begin

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		// None of the three engine callbacks do anything; the navigation button calls NaviUtils
		// without checking the engine's state.
		public void engineInitSuccess() {

		}

		public void engineInitStart() {

		}

		public void engineInitFail() {

		}
	};

	// navi -end
}
