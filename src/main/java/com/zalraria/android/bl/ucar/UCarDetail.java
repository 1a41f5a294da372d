/*
 * Shows one used car: onCreate works out the car ID, sends it to /UCar/GetUCarDetail and, when the
 * bean arrives, fills the seller, price, spec and picture views and sets up the address, phone and
 * picture clicks. The ID comes from the "ID" intent extra or, without one, from the "UCarDetail"
 * preferences that onPause writes, so the screen can reopen the last car shown. The shared
 * FMApplication.mLocationClient is configured by InitLocation, started in onCreate and onRestart
 * and stopped in onStop, and FMApplication.mLocation, when set, becomes the start point when the
 * address is tapped.
 */
package com.zalraria.android.bl.ucar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.ucar.bean.UCarInfo;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.common.map.NaviUtils;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;

public class UCarDetail extends WithBackFunActivity {
	private String mID = "";
	LinearLayout llPhone;
	NetworkImageView imageView;
	ImageView imageMoreImg;
	TextView CompanyName, CompanyPhone, title, price, cntView,releaseDay, buyDay, Emissions,
			Color, NewCarPrice, Mileage, Transmission, EmissionStandards,
			Address,numPic,textViewOther;
	ArrayList<String> urls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		//初始化导航
		BaiduNaviManager.getInstance().initEngine(this, EnvironmentUtils.getSdcardDir(), mNaviEngineInitListener,
				new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						
					}
				});
		
		 // requestWindowFeature must come before setContentView, or Android throws, and
		 // setFeatureInt must come after it for the custom title layout to be applied.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ucar_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_ucar_detail_title);	
		// The options are set before start so that the client's first requests already use them.
		InitLocation();
		FMApplication.mLocationClient.start();
		SharedPreferences sp = getSharedPreferences("UCarDetail", MODE_PRIVATE);		
		Bundle extras = getIntent().getExtras();
		// Without an ID extra, the ID saved by the last onPause is used; if none was ever saved,
		// the getString default is what the request sends.
		if (extras != null && extras.containsKey("ID"))
		{
			mID = extras.getString("ID");
		}else{
			mID=sp.getString("ID", "");
		}
	
		

		llPhone=(LinearLayout)findViewById(R.id.llPhone);
		imageView = (NetworkImageView) findViewById(R.id.imageView);
		imageMoreImg = (ImageView) findViewById(R.id.imageMoreImg);

		CompanyName = (TextView) findViewById(R.id.CompanyName);
		CompanyPhone = (TextView) findViewById(R.id.CompanyPhone);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		cntView = (TextView) findViewById(R.id.cntView);
		releaseDay = (TextView) findViewById(R.id.releaseDay);
		buyDay = (TextView) findViewById(R.id.buyDay);
		Emissions = (TextView) findViewById(R.id.Emissions);
		Color = (TextView) findViewById(R.id.Color);
		NewCarPrice = (TextView) findViewById(R.id.NewCarPrice);
		Mileage = (TextView) findViewById(R.id.Mileage);
		Transmission = (TextView) findViewById(R.id.Transmission);
		EmissionStandards = (TextView) findViewById(R.id.EmissionStandards);
		Address = (TextView) findViewById(R.id.Address);
		numPic=(TextView)findViewById(R.id.numPic);
		textViewOther=(TextView)findViewById(R.id.textViewOther);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ID", mID);

		// The request is asynchronous: the views are filled only in onResponse, and the picture
		// click handler set after this call sees urls as null until a response with pictures has
		// arrived.
		HttpWithSession.BeanRequest(this, "/UCar/GetUCarDetail", map,
				new Response.Listener<UCarInfo>() {
					@Override
					public void onResponse(final UCarInfo data) {
						// The seller fields and the address and phone clicks are set only when the
						// bean has a seller; otherwise those views keep their layout text and get
						// no click handler here.
						if(data.Seller!=null)
						{
							CompanyName.setText(data.Seller.CompanyName);
							CompanyPhone.setText(data.Seller.PhoneNo);
							Address.setText(data.Seller.CompanyAdress);
							// Navigation is offered only when both coordinates are present; the
							// listener reads them again at click time from the same final bean.
							if(data.Seller.Latitude!=null&&data.Seller.Longitude!=null)
							{
								Address.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v) {
										LatLng p1 = new LatLng(data.Seller.Latitude,data.Seller.Longitude);
										// When there is no current location fix yet, the start
										// point passed is null.
										LatLng p2 =  FMApplication.mLocation==null?null:new LatLng(FMApplication.mLocation.getLatitude(),FMApplication.mLocation.getLongitude());
										NaviUtils.StartNavi(UCarDetail.this,p2,p1);
										}
									});
							}
							//增加打电话功能
							llPhone.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									// Dashes and parentheses are removed so the tel: URI holds
									// digits only, e.g. "(010)1234-5678" becomes "01012345678".
									// ACTION_CALL dials directly and needs the CALL_PHONE
									// permission. A seller without a number places no call.
									if(data.Seller.PhoneNo==null)
									{
										return;
									}
									String telNum=data.Seller.PhoneNo.replace("-", "").replace("(", "").replace(")","");
									//跳转到电话软件
									Intent callIntent = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
									startActivity(callIntent);
								}});
						}
						title.setText(data.Brand+" "+data.CarStyle+" "+data.CarModel);
						// Prices are shown in units of 万 (ten thousand), so a Price of 8.8 shows
						// as "8.8万"; Mileage below uses the same unit as 万公里.
						price.setText(data.Price+"万");
						// Appending "" turns the count into text, so the CharSequence overload of
						// setText is used rather than one that takes a resource id.
						cntView.setText(data.CntReview+"");
						// When the release date is missing, that view keeps its layout text, while
						// the first-registration line below still shows its label with nothing
						// after it.
						if(data.ReleaseDate!=null)
						{
							releaseDay.setText(DateUtils.Format(data.ReleaseDate,"yyyy.MM.dd"));
						}
						if(data.BuyDay!=null)
						{
							buyDay.setText("首次上牌："+DateUtils.Format(data.BuyDay,"yyyy年MM月"));
						}else
						{
							buyDay.setText("首次上牌：");
						}
						// Each spec line keeps its label and shows nothing after it when its field
						// is null.
						Emissions.setText("排     量："+(data.Emissions==null?"":data.Emissions));
						Color.setText("车身颜色："+(data.Color==null?"":data.Color));
						// Unlike the lines around it, the new-car price line is left untouched
						// entirely when the value is null.
						if(data.NewCarPrice!=null)
						{
							NewCarPrice.setText("新车指导价："+data.NewCarPrice+"万");
						}
						Mileage.setText("行驶里程："+data.Mileage+"万公里");
						Transmission.setText("变 速 箱："+(data.Transmission==null?"":data.Transmission));
						EmissionStandards.setText("排放标准："+(data.EmissionStandards==null?"":data.EmissionStandards));
						// Only the first picture is loaded here. numPic shows one over the count,
						// e.g. "1/5" for five pictures, and urls gets a copy of all of them for
						// the gallery.
						if(data.ImgUrlList!=null&&data.ImgUrlList.size()>0)
						{
							HttpBaseCls.LoadImagFromServer(UCarDetail.this,
									data.ImgUrlList.get(0), imageView);
							numPic.setText("1/"+data.ImgUrlList.size());
							urls=new ArrayList<String>();
							urls.addAll(data.ImgUrlList);
						}
						textViewOther.setText(data.Commont);
					}
				}, null, new TypeToken<ResponseCls<UCarInfo>>() {
				}.getType());
		
		// The gallery opens only after a response has filled urls; a tap before that does nothing.
		imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(urls != null && urls.size()>0){
	                Intent intent=new Intent();
	                intent.putStringArrayListExtra("images", urls);
	                intent.setClass(UCarDetail.this,GalleryActivity.class);
	                startActivity(intent);
                }
            }});
	}
	/**
	 * commit writes synchronously, so the ID is stored before the screen may be destroyed, and
	 * onCreate reads it back when no extra is given.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//存储当前的ID
		SharedPreferences sp = getSharedPreferences("UCarDetail", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ID", mID);
		editor.commit();
	}
	/**
	 * Stops the location updates started in onCreate while the screen is not visible; onRestart
	 * starts them again.
	 */
	@Override
	protected void onStop() {
		FMApplication.mLocationClient.stop();
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// This pairs with the stop in onStop, so location updates resume when the screen returns
		// to view.
		FMApplication.mLocationClient.start();
	}
	//导航
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
	    public void engineInitSuccess() {
	    }
	    public void engineInitStart() {
	    }
	    public void engineInitFail() {
	    }
	};
	//设置定位参数
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		FMApplication.mLocationClient.setLocOption(option);
	}
	
}
