/*
 * Hosts the used-car list with a left filter drawer. onCreate puts UCarMainListFilterFragment in
 * the drawer and UCarMainListContentFragment in the main frame, and both are given the
 * DrawerLayout and this activity. The filter values live in the public fields mCurrentCity,
 * mCurrentCarKind and the year and price bounds, and a new content fragment is built from them
 * whenever the drawer closes with needRefresh set. The right title button checks the login through
 * HttpWithSession and opens UCarRelease only for an account with IsOldCarSeller.
 */
package com.zalraria.android.bl.ucar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalraria.android.activity.BaseFragmentActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.ucar.fragment.UCarMainListContentFragment;
import com.zalraria.android.bl.ucar.fragment.UCarMainListFilterFragment;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.android.http.ListenerAfterLogin;

public class UCarMainList extends BaseFragmentActivity {
	TextView textViewProvince;
	TextView textViewCity;
	TextView textViewBrand;
	TextView textViewKind;
	TextView textViewHeader;
	TextView textViewBtnRight;
	TextView imageViewHeaderFilter;
	private final int REQUESTTYPE_Release = 5000;
	public String mCurrentCity;
	public String mCurrentCarKind;
	public String mMinYear = "";
	public String mMaxYear = "";
	public String mMinPrice = "";
	public String mMaxPrice = "";
	/**
	 * This flag is cleared whenever the drawer opens and checked when it closes, so only a change
	 * flagged while the drawer was open rebuilds the list. It is public so that code holding this
	 * activity can set it.
	 */
	public Boolean needRefresh = false;
	/**
	 * Guards the release button: it is true from a tap until the login callback runs, so further
	 * taps in between start no second request.
	 */
	private Boolean isLockFlag=false;
	private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle drawerbar;
	
    UCarMainListFilterFragment filterFragment=null;
    UCarMainListContentFragment contentFragment=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_ucar_main_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_ucar_main_list_title);
		isLockFlag=false;
		textViewBtnRight = (TextView) findViewById(R.id.textViewBtnRight);
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		imageViewHeaderFilter = (TextView) findViewById(R.id.imageViewHeaderFilter);

		textViewProvince = (TextView) findViewById(R.id.textViewProvince);
		textViewCity = (TextView) findViewById(R.id.textViewCity);
		textViewBrand = (TextView) findViewById(R.id.textViewBrand);
		textViewKind = (TextView) findViewById(R.id.textViewKind);

		textViewBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLockFlag) {
					isLockFlag = true;
					// The callback is registered before the request is started. It releases the
					// lock, then opens UCarRelease for a seller account or shows a toast
					// otherwise.
					setAfterLoginListenner(new ListenerAfterLogin() {
						@Override
						public void onResponse(AccountInfo response) {
							isLockFlag=false;
							if(response.IsOldCarSeller){
								Intent intent = new Intent();
								//跳转到上传二手车
								intent.setClass(UCarMainList.this, UCarRelease.class);
								startActivity(intent);
							}else{
								Toast.makeText(UCarMainList.this, "没有发布二手车的权限，请使用二手车商户账号登录后再发布", Toast.LENGTH_SHORT).show();
							}
						}
						});
					HttpWithSession.DoRequestAfterLogin(UCarMainList.this, null);
				}
			}
		});
	    mDrawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
	    imageViewHeaderFilter.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//打开筛选栏
        	   mDrawerLayout.openDrawer(Gravity.LEFT);
	        }
	    });
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        
        filterFragment =  new UCarMainListFilterFragment(mDrawerLayout,this);
        transaction.replace(R.id.left_drawer, filterFragment);
        
        // At this point mCurrentCity and mCurrentCarKind are still null and the four bounds are
        // empty, so the first list is built with no filter values chosen.
        contentFragment =  new UCarMainListContentFragment(mDrawerLayout,this,mCurrentCity,mCurrentCarKind,mMinYear,mMaxYear,mMinPrice,mMaxPrice);
        transaction.replace(R.id.content_frame, contentFragment);
        transaction.commit();
        
        //筛选栏关闭时若条件有变则刷新列表
        drawerbar = new ActionBarDrawerToggle(this,mDrawerLayout,com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point,R.string.open,R.string.close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                needRefresh=false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if(needRefresh){
    				FragmentManager fm = getSupportFragmentManager();
    		        FragmentTransaction transaction = fm.beginTransaction();
    		        
			        // Replacing the fragment, rather than updating it, makes the new one start
			        // from the filter fields as they are now, e.g. a city chosen in the drawer.
			        contentFragment =  new UCarMainListContentFragment(mDrawerLayout,UCarMainList.this,mCurrentCity,mCurrentCarKind,mMinYear,mMaxYear,mMinPrice,mMaxPrice);
                    transaction.replace(R.id.content_frame, contentFragment);
                    transaction.commit();
                }
            }
        };

        // Registering the toggle as the drawer listener is what makes its open and close callbacks
        // run, and with them the refresh check.
        mDrawerLayout.setDrawerListener(drawerbar);
	}

	/**
	 * FragmentActivity's implementation forwards the result to any fragment that started an
	 * activity for a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
