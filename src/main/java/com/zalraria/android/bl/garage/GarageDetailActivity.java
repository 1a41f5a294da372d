/*
 * Shows one repair garage's details, fetched from /Garage/GetGarageInfo by the garage ID. onCreate
 * takes the ID and the user's coordinates from the intent extras, or from values onPause saved in
 * private SharedPreferences when extras are absent. It then binds the views and sends the request.
 * The response callback fills name, address, phone, rating, review count, thumbnail, service and
 * equipment text and the picture grid, and wires taps to navigation, phone calls and a gallery.
 * Writing a review goes through a login step, and a callback then updates the review count shown.
 */
package com.zalraria.android.bl.garage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.gridview.NoScrollGridView;
import com.zalraria.android.activityitem.gridview.adapter.BitmapAdapter;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bitmap.CustomNetworkImageView;
import com.zalraria.android.bl.garage.bean.GarageInfo;
import com.zalraria.android.bl.garage.listener.IGarageReviewFreshListener;
import com.zalraria.android.bl.garage.listener.ShowReviewInputAfterLogin;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.common.map.NaviUtils;
import com.zalraria.android.common.tel.TelCallUtils;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class GarageDetailActivity extends WithBackFunActivity {
	/**
	 * Empty until it is set from the intent or preferences; sent as the ID request parameter and
	 * passed to both review screens.
	 */
	private String mID = "";                              //汽车修理厂ID
	private double latitude;                                 //我的位置纬度
	private double longitude;                                //我的位置经度
	/**
	 * Built once in onCreate from latitude and longitude; used as the start point of every
	 * navigation started from this screen.
	 */
	private LatLng mMyLocation;
	private TextView textGarageName;                         //修理厂名称
	private RatingBar rank;                                  //修理厂综合评价
	private TextView address;                                //地址
	private TextView tel;                                    //电话
	private TextView cntView;                                //评价数
	private NoScrollGridView gridviewPictures;               //修理厂图片
	private BitmapAdapter mArrayAdapter;
	private TextView textViewServiceContent;                 //维修种类内容
	private TextView textViewEquipment;                      //建议设备内容
	private CustomNetworkImageView imageView1;
	private TextView textSeeAllReview;                       //查看所有【Review】
	private Button btnWrite;                                 //写Review
	private ScrollView scrollview;                           //修理厂信息视图滚动视图
	private LinearLayout llscrollposition;
	private ImageView imageViewPhone;
	private ImageView imageViewAddress;
	/**
	 * Root frame handed to the review input helper together with the write button.
	 */
	private FrameLayout layout = null;

	/**
	 * All three callbacks are empty, so whether initEngine succeeds or fails has no effect on this
	 * screen.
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
		// The map SDK is initialised with the application context, then the navigation engine is
		// started with the SD card directory and an auth listener that ignores its result.
		SDKInitializer.initialize(getApplicationContext());
		BaiduNaviManager.getInstance().initEngine(this,
				EnvironmentUtils.getSdcardDir(), mNaviEngineInitListener,
				new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
					}
				});
		// The custom title feature must be requested before setContentView, and its title layout
		// can only be applied after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_grg_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_grg_detail_title);

		// These preferences are named after this class and hold only the state that onPause
		// writes.
		SharedPreferences sp = getSharedPreferences(getClass().getName(),Activity.MODE_PRIVATE);

		// Any key that is missing, or every key when the intent has no extras, falls back to the
		// saved value.
		if (getIntent().hasExtra("ID")) {
			mID = getIntent().getExtras().getString("ID");
		} else {
			mID = sp.getString("ID", "");
		}

		if (getIntent().hasExtra("latitude")) {
			latitude = getIntent().getExtras().getDouble("latitude");
		} else {
			// A saved float widens back to double; when nothing was ever saved the default 0 gives
			// coordinates 0,0.
			latitude = sp.getFloat("latitude", 0l);
		}

		if (getIntent().hasExtra("longitude")) {
			longitude = getIntent().getExtras().getDouble("longitude");
		} else {
			longitude= sp.getFloat("longitude", 0l);
		}

		mMyLocation = new LatLng(latitude, longitude);

		textGarageName = (TextView) findViewById(R.id.textGarageName);
		textViewServiceContent = (TextView) findViewById(R.id.textViewServiceContent);
		textViewEquipment = (TextView) findViewById(R.id.textViewEquipment);
		gridviewPictures = (NoScrollGridView) findViewById(R.id.gridviewPictures);
		imageView1 = (CustomNetworkImageView) findViewById(R.id.imageView1);
		rank = (RatingBar) findViewById(R.id.rank);
		address = (TextView) findViewById(R.id.address);
		tel = (TextView) findViewById(R.id.tel);
		cntView = (TextView) findViewById(R.id.cntView);
		imageViewPhone = (ImageView) findViewById(R.id.imageViewPhone);
		imageViewAddress = (ImageView) findViewById(R.id.imageViewAddress);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		llscrollposition = (LinearLayout) findViewById(R.id.llscrollposition);

		layout = (FrameLayout) findViewById(R.id.news_detail_main);
		btnWrite = (Button) findViewById(R.id.btnWrite);
		btnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new helper is built on each tap with the current mID. Its fresh callback gets
				// the new review count; for example, 7 puts "7" in cntView. The count goes through
				// StringBuilder because setText with a plain int would be read as a resource ID.
				ShowReviewInputAfterLogin listener = new ShowReviewInputAfterLogin(btnWrite, layout, GarageDetailActivity.this, mID, new IGarageReviewFreshListener() {
					@Override
					public void fresh(int cntReview) {
						cntView.setText(new StringBuilder().append(cntReview).toString());
					}
				});
				// The helper is registered on the base activity before DoRequestAfterLogin runs;
				// that call itself gets null as its action.
				setAfterLoginListenner(listener);
				HttpWithSession.DoRequestAfterLogin(GarageDetailActivity.this, null);
			}
		});

		textSeeAllReview = (TextView) findViewById(R.id.textSeeAllReview);
		textSeeAllReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The review list screen receives only the garage ID.
				intent.putExtra("ID", mID);
				intent.setClass(GarageDetailActivity.this, GarageReviewListActivity.class);
				startActivity(intent);
			}
		});

		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("ID", mID);

		// The ID map goes to /Garage/GetGarageInfo and the error listener is null. The TypeToken
		// gives Gson the full ResponseCls<GarageInfo> type, which erasure would otherwise lose.
		HttpWithSession.BeanRequest(this, "/Garage/GetGarageInfo", paras,
				new Response.Listener<GarageInfo>() {
					@Override
					public void onResponse(final GarageInfo response) {
						textGarageName.setText(response.GarageName);
						address.setText(response.Adress);
						// The address text and the address icon both start navigation from
						// mMyLocation to the garage's coordinates, read at the moment of the tap.
						address.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								LatLng to = new LatLng(response.Latitude, response.Longitude);
								NaviUtils.StartNavi(GarageDetailActivity.this, mMyLocation, to);
							}
						});

						imageViewAddress.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								LatLng to = new LatLng(response.Latitude, response.Longitude);
								NaviUtils.StartNavi(GarageDetailActivity.this, mMyLocation, to);
							}
						});

						tel.setText(response.TEL);
						// The phone text and the phone icon both dial the TEL from the response.
						tel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								TelCallUtils.CallPhoneNumber(GarageDetailActivity.this, response.TEL);
							}
						});

						imageViewPhone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								TelCallUtils.CallPhoneNumber(GarageDetailActivity.this, response.TEL);
							}
						});

						// Concatenating with "" makes the count a string, avoiding the
						// setText(int) overload that treats ints as resource IDs.
						cntView.setText("" + response.CntReview);
						rank.setRating(response.Rank);
						// Only the first thumbnail URL is loaded; a null or empty list shows the
						// local no-picture drawable instead.
						if (null!=response.Thumbnail&&response.Thumbnail.size()>0) {
							HttpBaseCls.LoadImagFromServer(GarageDetailActivity.this, response.Thumbnail.get(0), imageView1);
						}else {
							imageView1.setLocalResource(R.drawable.ucar_list_nopic);
						}

						// Each list is joined with the "、" separator, so [A, B, C] becomes
						// "A、B、C".
						textViewServiceContent.setText(StringUtils.join(response.ServiceContentLst, "、"));
						textViewEquipment.setText(StringUtils.join(response.EquipmentLst, "、"));
						// A null ImgUrls is replaced with an empty list, so the adapter is never
						// given null.
						mArrayAdapter = new BitmapAdapter(GarageDetailActivity.this, R.layout.activity_grg_detail_gride_item_img, response.ImgUrls == null ? new ArrayList<String>() : response.ImgUrls, R.id.itemImage, 3, 0, 0);
						gridviewPictures.setAdapter(mArrayAdapter);
						// Taps are wired only when there are pictures. Any tap opens the gallery
						// with the whole URL list, and the tapped position is not passed.
						if (null!=response.ImgUrls&&response.ImgUrls.size()>0) {
							gridviewPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									Intent intent = new Intent();
									intent.putStringArrayListExtra("images", response.ImgUrls);
									intent.setClass(GarageDetailActivity.this, GalleryActivity.class);
									startActivity(intent);
								}
							});
						}
						// The layout has to be made focusable in touch mode before requestFocus
						// can give it focus. Focus moves to it once the content is filled in.
						llscrollposition.setFocusable(true);
						llscrollposition.setFocusableInTouchMode(true);
						llscrollposition.requestFocus();
					}
				}, null, new TypeToken<ResponseCls<GarageInfo>>() {
				}.getType());
	}

	/**
	 * State is saved on every pause so a later onCreate without extras can restore it. Coordinates
	 * are cast to float, which keeps only about seven significant digits. commit writes
	 * synchronously before onPause returns.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences(getClass().getName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("ID", mID);
		e.putFloat("latitude", (float) latitude);
		e.putFloat("longitude", (float) longitude);
		e.commit();
	}
}
