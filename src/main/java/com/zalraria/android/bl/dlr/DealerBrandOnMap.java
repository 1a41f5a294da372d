/*
 * Shows the dealers of one brand on a map around the user's position and lets the user pick one.
 * onCreate takes the brand ID and name from the intent, or from the "DealerBrandOnMap"
 * preferences, then wires the buttons, starts location updates and binds the map listeners. Each
 * time the map stops moving, the overlays are cleared and initOverlay asks the server for dealers
 * inside a screen-sized box around the new center. The reply fills mdatas, selects the first
 * dealer and draws numbered markers. Tapping a marker makes its dealer current and redraws every
 * marker; the detail panel and the three buttons all act on mCurrentDlr.
 */
package com.zalraria.android.bl.dlr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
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
import com.zalraria.android.bl.dlr.Bean.DealerInfo;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.common.map.MapUtils;
import com.zalraria.android.common.map.NaviUtils;
import com.zalraria.android.common.tel.TelCallUtils;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DealerBrandOnMap extends WithBackFunActivity {
    
    /**
     * Sent as AutoOEMID in every nearby-dealer query; stays empty when neither the extra nor the
     * saved preference exists.
     */
    private String mID = StringUtils.EMPTY;
    private String mBrandName = StringUtils.EMPTY;
    /**
     * Latest server result, null until the first reply; the position of a dealer in this list is
     * the number shown on its marker and in the detail panel.
     */
    private List<DealerInfo> mdatas;
    /**
     * Maps a dealer ID, which is also stored as its marker's title, back to the dealer, so a
     * tapped marker can be resolved; it is rebuilt on every addMaker call.
     */
    private HashMap<String,DealerInfo> markerInforMap = new HashMap<String, DealerInfo>();
    /**
     * Dealer whose details, phone, navigation and query buttons are active; null until a reply
     * holds at least one dealer.
     */
    private DealerInfo mCurrentDlr;
    
    private RelativeLayout rlDetailInfo;
    private LinearLayout llButtons;
    private LinearLayout llNavi;
    private LinearLayout llpricequery;
    private LinearLayout llpreferentialquery;
    private TextView textViewDLRName;
    private TextView textViewDistance;
    private TextView textViewPhone;
    private ImageView imageViewPhone;
    
    //百度地图部分
    MapView mMapView ;
    BaiduMap mBaiduMap ;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Only the first fix recenters the map, sets mMyLocation and arms the recenter button; later
     * fixes only move the location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Set once, from the first fix, so navigation and the recenter button use that position even
     * after the user moves.
     */
    private LatLng mMyLocation;
    private ImageView imageViewGeo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The map SDK is initialized before setContentView because the layout inflates the map
        // view.
        super.onCreate(savedInstanceState);
        //地图没有正确初始化有闪退的风险，一定要在main.xml中引入相应的地图控件
        SDKInitializer.initialize(getApplicationContext());
        //百度地图导航initNavi
        BaiduNaviManager.getInstance().initEngine(DealerBrandOnMap.this, EnvironmentUtils.getSdcardDir(),
                mNaviEngineInitListener, new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                    }
                });
        
        // A custom title must be requested before setContentView, and its layout is set with
        // setFeatureInt only after it.
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );//初始化标题样式
        setContentView( R.layout.activity_dlr_brand_map );//主页面
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.activity_dlr_brand_map_title);//标题
        
        // Fallback store for the brand ID and name when the activity is started without those
        // extras.
        SharedPreferences sp = getSharedPreferences("DealerBrandOnMap", MODE_PRIVATE);
        //ID
        if (getIntent().hasExtra("ID"))
        {
            mID = getIntent().getExtras().getString("ID");
        }
        else
        {
            //点击返回键的时候，不执行onCreate方法而执行onReStart方法，这时候取不到Intent中的值设置从本地取值
            mID = sp.getString("ID", StringUtils.EMPTY);
        }
        //BrandName
        if (getIntent().hasExtra("BrandName"))
        {
            mBrandName = getIntent().getExtras().getString("BrandName");
        }
        else
        {
            //点击返回键的时候，不执行onCreate方法而执行onReStart方法，这时候取不到Intent中的值设置从本地取值
            mBrandName = sp.getString("BrandName", StringUtils.EMPTY);
        }
        
        //标题文字
        TextView textViewHeader = (TextView) findViewById(R.id.textViewHeader);
        // A brand named "X" gives the header "X4S店".
        textViewHeader.setText(mBrandName + "4S店");
        
        llButtons = (LinearLayout) findViewById(R.id.llButtons);
        rlDetailInfo = (RelativeLayout) findViewById(R.id.rlDetailInfo);
        textViewDLRName = (TextView) findViewById(R.id.textViewDLRName);
        textViewDistance = (TextView) findViewById(R.id.textViewDistance);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        imageViewPhone = (ImageView) findViewById(R.id.imageViewPhone);
        
        //路径规划部分
        llNavi = (LinearLayout) findViewById(R.id.llNavi);
        llNavi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing happens until a dealer is selected; mMyLocation may still be null here
                // if no fix has arrived, and it is passed on as is.
                if (mCurrentDlr != null)
                {
                    // Without dealer coordinates StartNavi gets no end point and says so.
                    LatLng endinfo = mCurrentDlr.Latitude == null || mCurrentDlr.Longitude == null ? null
                            : new LatLng(mCurrentDlr.Latitude, mCurrentDlr.Longitude);
                    NaviUtils.StartNavi(DealerBrandOnMap.this, mMyLocation, endinfo);
                }
            }
        });
        
        llpricequery = (LinearLayout) findViewById(R.id.llpricequery);
        llpricequery.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Opens the contact list of the selected dealer, passing its ID and name; dealers
                // with a blank ID are ignored.
                if (mCurrentDlr != null && !StringUtils.isBlank(mCurrentDlr.ID))
                {
                    Intent intent = new Intent();
                    intent.setClass(DealerBrandOnMap.this, DealerContactorList.class);
                    intent.putExtra("ID", mCurrentDlr.ID);
                    intent.putExtra("Name", mCurrentDlr.DLRName);
                    startActivity(intent); 
                }
            }
        });
        
        llpreferentialquery = (LinearLayout) findViewById(R.id.llpreferentialquery);
        llpreferentialquery.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Same guard as the price button; this one opens the dealer detail screen.
                if (mCurrentDlr != null && !StringUtils.isBlank(mCurrentDlr.ID))
                {
                    Intent intent = new Intent();
                    intent.setClass(DealerBrandOnMap.this, DealerDetailInfo.class);
                    intent.putExtra("ID", mCurrentDlr.ID);
                    intent.putExtra("Name", mCurrentDlr.DLRName);
                    // Before the first fix there is no position to send, and the detail screen
                    // falls back to the one it saved.
                    if (mMyLocation != null)
                    {
                        intent.putExtra("latitude", mMyLocation.latitude);
                        intent.putExtra("longitude", mMyLocation.longitude);
                    }
                    startActivity(intent); 
                }
            }
        });
        
        //地图部分的初始化处理
        LocatePosAndDisplayMap();
        // Must run after LocatePosAndDisplayMap, which assigns mBaiduMap.
        BindMapListener();
        //地图部分控件的加载与监听
        imageViewGeo = (ImageView) findViewById(R.id.imageViewGeo);
    }

    /******************************百度地图相关方法及内部类*****************************/
    /*****
     * 定位并显示地图
     *****/
    private void LocatePosAndDisplayMap() 
    {
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        // mBaiduMap is used by every map step below, so the map view must exist in the layout.
        mBaiduMap = mMapView.getMap();
        // 设置地图的属性
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Starts at zoom level 12; the nearby query box later follows whatever zoom the user
        // chooses.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(12.0f));
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位模式切换
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        /*MyLocationConfiguration参数说明：mCurrentMode, enableDirection, customMarker*/
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        mBaiduMap.getUiSettings().setCompassEnabled(true); 
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Requests coordinates in bd09ll, the form the map SDK draws with, so fixes go straight
        // into MyLocationData and LatLng without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 5000 ms, so onReceiveLocation runs repeatedly while the client is
        // started.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        // From here fixes arrive at myListener until onDestroy stops the client.
        mLocClient.start();
    }
    /*****
     * 定位结果回调
     *****/
    public class MyLocationListenner implements BDLocationListener 
    {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is set to null in onDestroy, so a fix arriving after that is dropped.
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Every fix updates the location layer; setSelectedDealerInfo reads this latest data
            // to compute distances.
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) 
            {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                
                mMyLocation = ll;
                // Moving the center changes the map status, and when that change finishes
                // onMapStatusChangeFinish loads the dealers around the new center.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                // 设置新的中心
                mBaiduMap.animateMapStatus(u);
                //地图回到中心点
                imageViewGeo.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        // Recenters on the first fix, not on the latest one.
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mMyLocation);
                        mBaiduMap.animateMapStatus(u);
                    }
                });
            }
        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    //初始化覆盖物
    private void initOverlay(LatLng centerPoint)
    {
        //前提是已经定位。。
        //实现附近代理的查询
        //1、得到当前屏幕上的中心位置
        //2、得到当前屏幕大小Left-Top或者Right-Bottom经纬度坐标
        //3、经纬度传值给调用web方法获取附近经销商信息
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size in pixels defines the size of the query box.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels; // 宽度（PX）
        final int height = dm.heightPixels;// 高度（PX）
        
        Point CenterPoint = mBaiduMap.getProjection().toScreenLocation(centerPoint);
        // The box spans one screen around the center; with a 1080×1920 screen and the center
        // projected at (540, 960), the corners are (0, 0) and (1080, 1920), so the box matches the
        // visible map.
        Point LeftTopPoint = new Point(CenterPoint.x - width / 2, CenterPoint.y - height / 2);
        Point RightBottomPoint = new Point(CenterPoint.x + width / 2, CenterPoint.y + height / 2);
        final LatLng LeftTop = mBaiduMap.getProjection().fromScreenLocation(LeftTopPoint);
        final LatLng RightBottom = mBaiduMap.getProjection().fromScreenLocation(RightBottomPoint);

        // The dialog is also handed to BeanRequest and is dismissed in onResponse once markers are
        // drawn.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "请稍后...", "正在加载...");
        
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("LatitudeLeftTop", String.valueOf(LeftTop.latitude));
        paras.put("LongitudeLeftTop", String.valueOf(LeftTop.longitude));
        paras.put("LatitudeRightBottom", String.valueOf(RightBottom.latitude));
        paras.put("LongitudeRightBottom", String.valueOf(RightBottom.longitude));
        // Limits the results to the brand chosen on the previous screen.
        paras.put("AutoOEMID", mID);
        HttpWithSession.BeanRequest(this, 
                "/Dealer/GetDLRNearby", 
                paras, 
                new Response.Listener<List<DealerInfo>>() {
                    @Override
                    public void onResponse(List<DealerInfo> data) {
                        // A null reply becomes an empty list, so the size check and addMaker below
                        // work the same way for both.
                        if (data == null)
                        {
                            data = new ArrayList<DealerInfo>();
                        }
                        mdatas = data;
                        if (data.size() == 0)
                        {
                            rlDetailInfo.setVisibility(View.GONE);
                            llButtons.setVisibility(View.GONE);
                        }else{
                            rlDetailInfo.setVisibility(View.VISIBLE);
                            llButtons.setVisibility(View.VISIBLE);
                            // The first dealer in the reply becomes the selection after every
                            // reload.
                            mCurrentDlr = mdatas.get(0);
                            setSelectedDealerInfo(mCurrentDlr);
                        }
                        //地图添加数据
                        addMaker(mdatas);
                        progressDialog.dismiss();
                    }}, 
                progressDialog, 
                new TypeToken<ResponseCls<List<DealerInfo>>>(){}.getType());
    }
    
    /**根据DealerInfo更新顶部详细信息内容**/
    private void setSelectedDealerInfo(DealerInfo item)
    {
        //名称详细信息
        textViewDLRName.setText((mdatas.indexOf(item) + 1) + ". " + mCurrentDlr.DLRName);
        //电话
        textViewPhone.setText(mCurrentDlr.TEL);
        // Both phone listeners read mCurrentDlr when clicked, so they dial whichever dealer is
        // selected at that time.
        textViewPhone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TelCallUtils.CallPhoneNumber(DealerBrandOnMap.this, mCurrentDlr.TEL);
            }
        });
        imageViewPhone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TelCallUtils.CallPhoneNumber(DealerBrandOnMap.this, mCurrentDlr.TEL);
            }
        });
        //距离
        // Distance is measured from the map's latest location data, not from mMyLocation. Without
        // a fix or dealer coordinates, the text is left unchanged.
        if (mBaiduMap.getLocationData() != null && mCurrentDlr.Latitude != null && mCurrentDlr.Longitude != null)
        {
            LatLng point = new LatLng(mCurrentDlr.Latitude, mCurrentDlr.Longitude);
            LatLng center = new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude);
            // MapUtils.GetDistance turns the two points into the shown distance text.
            textViewDistance.setText(MapUtils.GetDistance(center, point));
        }
    }
    
    /**
     * 向地图添加Marker点
     * @param datas
     */
    private void addMaker(List<DealerInfo> datas)
    {
        // Only the lookup map is reset here; callers clear the map overlays before calling.
        markerInforMap.clear();
        if (datas.size() > 0)
        {
            // The loop uses index rather than a counter of drawn markers, so skipped dealers leave
            // gaps: if dealer 2 has no coordinates, the markers read 1 and 3, matching the panel
            // numbers.
            for (int index = 0; index < datas.size(); index++) {
                DealerInfo info = datas.get(index);
                // A dealer without coordinates gets no marker; the others keep their numbers.
                if (info.Latitude == null || info.Longitude == null)
                {
                    continue;
                }
                //循环添加Marker
                LatLng point = new LatLng(info.Latitude, info.Longitude);
                LayoutInflater inflater =LayoutInflater.from(this);
                View view;
                // Marks the selected dealer by comparing IDs, so this needs a non-null ID on every
                // dealer that has coordinates.
                if (mCurrentDlr != null && info.ID.equals(mCurrentDlr.ID))
                {
                    view = inflater.inflate(R.layout.common_map_marker_selected, mMapView, false);
                }else{
                    view = inflater.inflate(R.layout.common_map_marker_unselected, mMapView, false);
                }
                TextView tv = (TextView) view.findViewById(R.id.textViewTxt);
                // Shows the 1-based list position, the same number setSelectedDealerInfo puts in
                // the panel.
                tv.setText("" + (index+1));
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(point);
                // The title carries the dealer ID, which is the key used by the marker click
                // listener.
                markerOption.title(info.ID);
                markerOption.draggable(false);
                
                // The inflated layout is rendered into the marker's bitmap icon.
                markerOption.icon(BitmapDescriptorFactory.fromView(view));
                
                Marker marker = (Marker) mBaiduMap.addOverlay(markerOption);
                // Dealers sharing an ID share one entry; the later one wins.
                markerInforMap.put(marker.getTitle(), info);
            }
        }
    }
    
    
    private void BindMapListener()
    {
        // 对Marker设置监听函数
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                //设置当前DealerInfo和重绘Marker
                mCurrentDlr = markerInforMap.get(marker.getTitle());
                // All overlays are cleared and redrawn so that the selected layout moves to the
                // tapped marker.
                mBaiduMap.clear();
                addMaker(mdatas);
                //更新选中后的内容样式
                setSelectedDealerInfo(mCurrentDlr);
                // Returning true consumes the tap.
                return true;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point){
                
            }
            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi poi){
                // Returning false leaves POI taps unhandled.
                return false;
            }
        });
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            /**
             * 地图长按事件监听回调函数
             * @param point 长按的地理坐标
             */
            @Override
            public void onMapLongClick(LatLng point){
            }
        });
        mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            
            @Override
            public void onMapDoubleClick(LatLng point) {
                
            }
        });
        
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 地图状态改变开始
             * @param status 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status){
                
            }
            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus status){
                
            }
            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus status){
                //重新在当前位置加载图层-----------------start-------------------
                mBaiduMap.clear();
                // Any pan or zoom that ends reloads the dealers around the map's new target, which
                // also resets the selection to the first result.
                initOverlay(status.target);
                //重新在当前位置加载图层-----------------end-------------------
            }
        });
    }

    //取得当前屏幕内的中心点经纬度信息
    private LatLng GetCenterLatLng()
    {
        // Returns the midpoint of the geographic points under the bottom-left (0, height) and
        // top-right (width, 0) screen pixels; with latitudes 30.0 and 31.0 the center latitude is
        // 30.5.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels; // 宽度（PX）
        final int height = dm.heightPixels;// 高度（PX）
        
        Point LeftTopPoint = new Point(0, height);
        Point RightBottomPoint = new Point(width,0);
        final LatLng LeftTop = mBaiduMap.getProjection().fromScreenLocation(LeftTopPoint);
        final LatLng RightBottom = mBaiduMap.getProjection().fromScreenLocation(RightBottomPoint);
        
        double latitudeInterval = (LeftTop.latitude - RightBottom.latitude) / 2;
        double longitudeInterval = (LeftTop.longitude - RightBottom.longitude) / 2;
        LatLng ll1 = new LatLng(RightBottom.latitude + latitudeInterval
                ,RightBottom.longitude + longitudeInterval);
        return ll1;
    }
    
    @Override
    protected void onPause() {
        // Lifecycle calls are forwarded to the map view.
        mMapView.onPause();//地图控件暂停
        super.onPause();
    }
    @Override
    protected void onResume() {
        mMapView.onResume();//地图控件重启
        super.onResume();
    }
    /**
     * Location updates are stopped before the map view is destroyed and nulled, so later callbacks
     * find a null view and return.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    
    
    
    
    //路径规划部分
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener =
            new BNaviEngineManager.NaviEngineInitListener() {
                // The navigation engine's init results are not acted on; this listener is a field
                // initializer, so it exists before onCreate passes it to initEngine.
                public void engineInitSuccess() {
                }
 
                public void engineInitStart() {
                }
 
                public void engineInitFail() {
                }
            };
    
}
