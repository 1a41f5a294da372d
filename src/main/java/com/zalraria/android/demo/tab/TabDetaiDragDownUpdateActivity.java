/*
 * Demo tab whose list starts with three numbered rows and, on each pull-to-refresh, puts a row
 * with the current time at the top.
 */
package com.zalraria.android.demo.tab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * TabMainActivity的"下拉刷新"标签：下拉刷新时在列表最上方加入一行
 */
public class TabDetaiDragDownUpdateActivity extends Activity {

	private List<String> rows = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_tab_dragdown);
		for (int i = 1; i <= 3; i++) {
			rows.add("第" + i + "条");
		}
		// The adapter wraps the rows list itself, so inserts into rows reach the screen once
		// notifyDataSetChanged is called.
		final ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		final ZalrariaListView lv = (ZalrariaListView) findViewById(R.id.listView);
		lv.setAdapter(adapter);
		lv.setonRefreshListener(new ZalrariaListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Index 0 puts the newest refresh first; the time has only HH:mm:ss, so two
				// refreshes within one second give identical rows.
				rows.add(0, "刷新于 " + new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
				adapter.notifyDataSetChanged();
				lv.onRefreshComplete();
			}
		});
	}
}
