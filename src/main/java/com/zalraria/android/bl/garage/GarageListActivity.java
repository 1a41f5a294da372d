/*
 * Lists repair garages near a point and shows the user's position on a map. onCreate sets up the
 * map and navigation SDKs and the list and its adapter, then starts a location client that reports
 * every 5 seconds. The first fix records mMyLocation, centres the map and calls loadMoreDate,
 * which sends the centre to /Garage/GetAllGarageOfRange and refills the list the adapter reads.
 * With a fromMap extra, the request uses the intent's coordinates instead of the fix. Row taps
 * open GarageDetailActivity with the garage ID and mMyLocation; later fixes only move the location
 * marker.
 */
package com.zalraria.android.bl.garage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bitmap.CustomNetworkImageView;
import com.zalraria.android.bl.garage.bean.GarageInfo;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.common.map.MapUtils;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GarageListActivity extends WithBackFunActivity {
    private ListView lv;
    private ImageView imageViewBtnRight;
    /**
     * This is the same instance the adapter wraps, so clearing and refilling it and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private List<GarageInfo> list;
    private GarageListAdapter adapter;

    MapView mMapView;
    LocationClient mLocClient;
    BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Set only when the intent carries fromMap; then it is the search centre instead of the device
     * fix.
     */
    public LatLng center;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Cleared on the first fix, so centring and loading happen once per activity instance.
     */
    boolean isFirstLoc = true;
    Boolean isFromMap = false;
    /**
     * Null until the first fix; row taps and every row's distance text read it.
     */
    private LatLng mMyLocation;

    /**
     * All three callbacks are empty, so the outcome of navigation engine initialisation is
     * ignored.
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

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView, which inflates the map view.
        SDKInitializer.initialize(getApplicationContext());
        BaiduNaviManager.getInstance().initEngine(this,
                EnvironmentUtils.getSdcardDir(), mNaviEngineInitListener,
                new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                    }
                });
        // The custom title feature must be requested before setContentView, and its layout can be
        // set only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_grg_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_grg_list_title);

        // The presence of the fromMap key alone switches the mode; a missing latitude or longitude
        // reads as 0.0, the getDouble default.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromMap")) {
            isFromMap = true;
            double latitude = getIntent().getExtras().getDouble("latitude");
            double longitude = getIntent().getExtras().getDouble("longitude");
            center = new LatLng(latitude, longitude);
        }

        lv = (ListView) findViewById(R.id.lv);
        list = new ArrayList<GarageInfo>();
        adapter = new GarageListAdapter(this, R.layout.activity_grg_list_item, list);
        lv.setAdapter(adapter);
        // Sends the tapped garage's ID and the first fix's coordinates; the detail screen saves
        // them for later restores.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("ID", list.get(position).ID);
                intent.putExtra("latitude", mMyLocation.latitude);
                intent.putExtra("longitude", mMyLocation.longitude);
                intent.setClass(GarageListActivity.this, GarageDetailActivity.class);
                startActivity(intent);
            }
        });

        // While a row is selected, the list lets row children such as the phone icon take focus
        // first; with nothing selected, the list takes focus before its children.
        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        });

        imageViewBtnRight = (ImageView) findViewById(R.id.imageViewBtnRight);
        // The right title button opens GarageMapActivity with no extras.
        imageViewBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(GarageListActivity.this, GarageMapActivity.class);
                startActivity(intent);
            }
        });

        // Location starts last, after the list and adapter exist, because the first fix triggers
        // the load that fills them.
        LocatePosAndDisplayMap();
    }

    /**
     * Sets the map to zoom 15 with the my-location layer on, then starts a GPS client in bd09ll
     * coordinates with a 5000 ms scan span, so myListener gets repeated fixes.
     */
    private void LocatePosAndDisplayMap() {
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));

        // 我的位置图标设定
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode, direction shown (true), and null for the default marker icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Builds the centre parameters and queues the range request, then returns the shared list at
     * once, before the response arrives. When isFromMap is set the arguments are ignored and
     * center is used.
     */
    private List<GarageInfo> loadMoreDate(double LatitudeCenter, double LongitudeCenter) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!isFromMap) {
            // String.valueOf formats the coordinates; a fix at 31.2, 121.4 sends "31.2" and
            // "121.4".
            map.put("LatitudeCenter", String.valueOf(LatitudeCenter));
            map.put("LongitudeCenter", String.valueOf(LongitudeCenter));
        } else {
            map.put("LatitudeCenter", String.valueOf(center.latitude));
            map.put("LongitudeCenter", String.valueOf(center.longitude));
        }

        // The TypeToken carries the full ResponseCls<List<GarageInfo>> type for Gson, and the
        // error listener is null.
        HttpWithSession.BeanRequest(this, "/Garage/GetAllGarageOfRange", map,
                new Response.Listener<List<GarageInfo>>() {
                    @Override
                    public void onResponse(List<GarageInfo> response) {
                        // A null or empty response leaves the current rows as they are instead of
                        // clearing them.
                        if (null != response && response.size() > 0) {
                            if (list != null) {
                                list.clear();
                            } else {
                                list = new ArrayList<GarageInfo>();
                            }

                            list.addAll(response);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, null, new TypeToken<ResponseCls<List<GarageInfo>>>() {
                }.getType());
        return list;
    }

    /**
     * Receives every fix from the location client; only the first one centres the map and loads
     * garages.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Every fix refreshes the marker, using its radius as the accuracy.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                mMyLocation = ll;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                // The list loads only here, so later fixes never reload it.
                loadMoreDate(location.getLatitude(), location.getLongitude());
            }
        }

        /**
         * Empty, so POI results are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

    /**
     * The map view is paused before the activity's own onPause and resumed before super.onResume.
     */
    @Override
    protected void onPause() {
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
        // Once mMapView is null, onReceiveLocation returns early for any fix that arrives after
        // destruction.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Renders GarageInfo rows using a view holder. data is the activity's list, so its contents
     * change under the adapter and notifyDataSetChanged redraws the rows.
     */
    class GarageListAdapter extends ArrayAdapter<GarageInfo> {
        Context context;
        int resource;
        List<GarageInfo> data = null;

        public GarageListAdapter(Context context, int resource,
                                 List<GarageInfo> data) {
            super(context, resource, data);
            this.context = context;
            this.resource = resource;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row = convertView;

            // Create new view
            if (row == null) {
                // Get layout inflater
                LayoutInflater inflater = LayoutInflater.from(context);

                // Inflate layout
                row = inflater.inflate(resource, parent, false);

                // Fetch views and put them to view holder
                holder = new ViewHolder();
                holder.imageView = (CustomNetworkImageView) row
                        .findViewById(R.id.imageView);
                holder.imgViewPhone = (ImageView) row
                        .findViewById(R.id.Phoneicon);
                holder.title = (TextView) row.findViewById(R.id.title);
                holder.address = (TextView) row.findViewById(R.id.address);
                holder.cntReview = (TextView) row.findViewById(R.id.cntReview);
                holder.ratingBar = (RatingBar) row.findViewById(R.id.ratingBar);
                holder.textViewDistance = (TextView) row
                        .findViewById(R.id.textViewDistance);
                // The holder is kept as the row's tag, so recycled rows skip the findViewById
                // calls.
                row.setTag(holder);
            } else {
                // View was recycled before, so fetch holder back
                holder = (ViewHolder) row.getTag();
            }

            // Fill views with data
            final GarageInfo item = this.data.get(position);

            holder.title.setText(item.GarageName);
            holder.address.setText(item.Adress);
            // A null CntReview shows as 0; a count of 12 gives "12 评价".
            holder.cntReview.setText(new StringBuilder().append((null == item.CntReview ? 0
                    : item.CntReview)).append(" 评价").toString());
            holder.ratingBar.setRating(item.Rank);
            // Distance needs both garage coordinates and is measured from mMyLocation by
            // MapUtils.GetDistance. A missing coordinate sets empty text, so a recycled row shows
            // no old distance.
            if (item.Latitude != null && item.Longitude != null) {
                LatLng to = new LatLng(item.Latitude, item.Longitude);
                LatLng from = new LatLng(mMyLocation.latitude,
                        mMyLocation.longitude);
                holder.textViewDistance.setText(MapUtils.GetDistance(
                        from, to));
            } else {
                holder.textViewDistance.setText("");
            }

            // A blank TEL (null, empty or whitespace) gets one drawable and a disabled icon;
            // otherwise the icon gets the other drawable, is enabled, and tapping it calls the
            // number.
            if (StringUtils.isBlank(item.TEL)) {
                holder.imgViewPhone.setImageDrawable(context
                        .getResources()
                        .getDrawable(
                                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_fullview_prj_right_selector_night));
                holder.imgViewPhone.setEnabled(false);
            } else {
                holder.imgViewPhone.setImageDrawable(context
                        .getResources()
                        .getDrawable(
                                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_gps_progress_bar));
                holder.imgViewPhone.setEnabled(true);
                holder.imgViewPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Dashes and parentheses are stripped before dialling, so "(01)23-45"
                        // becomes "012345". ACTION_CALL dials directly and needs the call-phone
                        // permission.
                        String telNum = item.TEL.replace("-", "").replace("(", "").replace(")", "");
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + telNum));
                        startActivity(intent);
                    }
                });
            }
            // Only the first thumbnail is loaded. Otherwise the local no-picture image is set,
            // which also replaces any image left on a recycled row.
            if (item.Thumbnail != null && item.Thumbnail.size() > 0) {
                HttpBaseCls.LoadImagFromServer(context, item.Thumbnail.get(0), holder.imageView);
            } else {
                holder.imageView.setLocalResource(R.drawable.ucar_list_nopic);
            }

            return row;
        }
    }

    /**
     * Holds one row's child views; it is created once per inflated row and reused through the row
     * tag.
     */
    class ViewHolder {
        CustomNetworkImageView imageView;
        ImageView imgViewPhone;
        TextView address;
        TextView title;
        RatingBar ratingBar;
        TextView cntReview;
        TextView textViewDistance;
    }
}
