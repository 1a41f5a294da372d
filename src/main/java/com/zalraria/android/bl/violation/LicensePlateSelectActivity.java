/*
 * Shows licence plate prefixes fetched from "/Violation/GetLicensePlateInitial" in a list with a
 * side index bar, and returns the tapped prefix to the caller. onCreate sets up the window and
 * calls show. The response listener in show hands the data to displaySortList, and the list's
 * click listener calls doAfterSelected, which puts the chosen name in the result under
 * ResultPara_Initial with code Result_OK and closes the screen.
 */
package com.zalraria.android.bl.violation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils;
import com.zalraria.android.activityitem.listview.sortlistview.PinYinSlideBarUtils.SortListItemClickListener;
import com.zalraria.android.activityitem.listview.sortlistview.SideBar;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车牌前缀
 */
public class LicensePlateSelectActivity extends WithBackFunActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only apply the title layout once the content is set, so these three calls keep this
		// order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_vlt_lisenceplateselect);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_vlt_lisenceplateselect_title);
		
		show();
	}

	private void show() {
		// This request carries no parameters, so the map stays empty.
		Map<String, String> postParams = new HashMap<String, String>();
		HttpWithSession.BeanRequest(LicensePlateSelectActivity.this,
				"/Violation/GetLicensePlateInitial", postParams,
				new Response.Listener<List<KeyValueBean>>() {
					@Override
					public void onResponse(List<KeyValueBean> data) {
						displaySortList(data);
					}
				}, null,
				new TypeToken<ResponseCls<List<KeyValueBean>>>() {
				}.getType());
	}
	
	private void displaySortList(List<KeyValueBean> data) {
		// The list view, side bar and dialog text view all come from the layout set in onCreate,
		// so this can only run after setContentView.
		ListView lv = (ListView) this.findViewById(R.id.country_lvcountry);
		PinYinSlideBarUtils sUtil = new PinYinSlideBarUtils(this, 
				(SideBar) this.findViewById(R.id.sidrbar), 
				(TextView) this.findViewById(R.id.dialog),lv);
		sUtil.show(data);
		sUtil.setItemClickListener(new SortListItemClickListener() {
			@Override
			public void execute(String id, String name, Boolean isHot) {
				doAfterSelected(id, name, isHot);
			}
		});
	}
		
	/**
	 * MyCarAddActivity checks for this value before it reads the chosen prefix from the result.
	 */
	public static final int Result_OK=9000;
	public static final String ResultPara_Initial="ResultPara_Initial";
	/**
	 * Only the item's name is returned; id and isHot are ignored, so the caller receives the
	 * prefix text itself.
	 */
	private void doAfterSelected(String id, String name, Boolean isHot) {
		 Intent intent = new Intent();
		 intent.putExtra(ResultPara_Initial, name);
		 this.setResult(Result_OK, intent); 

		 this.finish();
	}	
     
}
