/*
 * Builds the main grid from the MENU table, one cell per row, and opens that row's screen when a
 * cell is tapped. Grid position and table index are the same, so the click handler reads the
 * target class straight from MENU. The chart screen first asks, through a list dialog, which chart
 * to show and passes the choice as the "index" extra. A version check is started once the grid is
 * set up.
 */
package com.zalraria.android.fm.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalraria.android.activity.BaseActivity;
import com.zalraria.android.activityitem.gridview.adapter.ResourceDrawableFixColumnAdapter;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.garage.GarageListActivity;
import com.zalraria.android.bl.dlr.DealerBrandSelectList;
import com.zalraria.android.bl.insu.InsuCaculateInput;
import com.zalraria.android.bl.insu.InsuQueryCompany;
import com.zalraria.android.bl.news.NewsListActivity;
import com.zalraria.android.bl.sale.AutoGoodsListActivity;
import com.zalraria.android.bl.setting.SettingActivity;
import com.zalraria.android.bl.sos.ClaimConditionActivity;
import com.zalraria.android.bl.sos.ExpressWayProvinceActivity;
import com.zalraria.android.bl.sos.InsurancePhoneActivity;
import com.zalraria.android.bl.sos.SOSSendActivity;
import com.zalraria.android.bl.ucar.UCarMainList;
import com.zalraria.android.bl.violation.QueryActivity;
import com.zalraria.android.common.VersionUtils;
import com.zalraria.android.demo.camera.CameraUploadActivity;
import com.zalraria.android.demo.chart.DiagramActivity;
import com.zalraria.android.demo.tab.TabMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主菜单：每个功能一个格子
 */
public class MenuActivity extends BaseActivity {

	/** 图标、文字、画面 */
	private static final Object[][] MENU = {
			{R.drawable.menu_garage, "修理厂", GarageListActivity.class},
			{R.drawable.menu_dealer, "经销商", DealerBrandSelectList.class},
			{R.drawable.menu_news, "资讯", NewsListActivity.class},
			{R.drawable.menu_insurance, "保险估算", InsuCaculateInput.class},
			{R.drawable.menu_insucompany, "保险公司", InsuQueryCompany.class},
			{R.drawable.menu_violation, "违章查询", QueryActivity.class},
			{R.drawable.menu_claim, "理赔指南", ClaimConditionActivity.class},
			{R.drawable.menu_insurerphone, "报案电话", InsurancePhoneActivity.class},
			{R.drawable.menu_expressway, "高速救援", ExpressWayProvinceActivity.class},
			{R.drawable.menu_sos, "紧急求救", SOSSendActivity.class},
			{R.drawable.menu_ucar, "二手车", UCarMainList.class},
			{R.drawable.menu_shop, "用品商城", AutoGoodsListActivity.class},
			{R.drawable.menu_setting, "设置", SettingActivity.class},
			{R.drawable.menu_chart, "销售图表", DiagramActivity.class},
			{R.drawable.menu_upload, "图片上传", CameraUploadActivity.class},
			{R.drawable.menu_tab, "标签页", TabMainActivity.class},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; setFeatureInt for the title
		// layout works only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_menu_title);

		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Each map holds the row's icon resource under "img" and its caption under "txt"; these
		// keys must match the names passed to the adapter below.
		for (Object[] item : MENU) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", item[0]);
			map.put("txt", item[1]);
			data.add(map);
		}
		GridView gridView = (GridView) findViewById(R.id.gridViewMenu);
		// Cells bind "img" to imageViewItem and "txt" to textViewItem inside activity_menu_item.
		gridView.setAdapter(new ResourceDrawableFixColumnAdapter(this, data, R.layout.activity_menu_item,
				"img", "txt", R.id.imageViewItem, R.id.textViewItem, 3, 1.0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes MENU directly, so the grid must keep the table's order and may
				// not filter or reorder cells.
				open((Class<?>) MENU[position][2]);
			}
		});

		VersionUtils.CheckNewVersion(this, true);
	}

	/**
	 * Only DiagramActivity is handled specially; every other target is started with a plain intent
	 * and no extras.
	 */
	private void open(final Class<?> target) {
		if (target != DiagramActivity.class) {
			startActivity(new Intent(this, target));
			return;
		}
		// 图表画面：选择图表种类（"1"～"5"）
		final String[] kinds = {"1", "2", "3", "4", "5"};
		// The label at position which pairs with kinds[which], so the third label gives index "3";
		// both arrays must keep the same length and order.
		new AlertDialog.Builder(this).setTitle("图表种类")
				.setItems(new String[]{"销售额", "车型销售", "车型销售走势", "类型销售走势", "经销商前十"},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// MenuActivity.this is needed because a plain this here is the
								// click listener.
								startActivity(new Intent(MenuActivity.this, target).putExtra("index", kinds[which]));
							}
						}).show();
	}
}
