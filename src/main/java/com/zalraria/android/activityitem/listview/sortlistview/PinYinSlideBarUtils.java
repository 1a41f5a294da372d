/*
 * Binds a SideBar and a ListView to a pinyin-sorted adapter rebuilt on each show call. Touching a
 * letter jumps to that letter's first row, shifted past the hot rows at the top, and a row click
 * reports the item's key, name and whether it lies in the hot area. Both callbacks read the
 * adapter created by show.
 */
package com.zalraria.android.activityitem.listview.sortlistview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalraria.android.bean.KeyValueBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 拼音首字母排序的列表加字母索引条：热点项在前，其后按首字母A-Z排序，#在最后
 */
public class PinYinSlideBarUtils {
	private Context mcontext;

	private ListView sortListView;

	private SortAdapter adapter;

	private SortListItemClickListener listener;

	public PinYinSlideBarUtils(Context context, SideBar sideBar, TextView dialog,
			ListView listView) {
		this.mcontext = context;
		this.sortListView = listView;
		sideBar.setTextView(dialog);
		// 触摸字母时滚动到该字母的第一项（热点项之后）
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The side bar can be touched before show has built an adapter.
				if (adapter == null) {
					return;
				}
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// The section position is offset by hotCount() to land after the hot rows
					// listed first.
					sortListView.setSelection(position + hotCount());
				}
			}
		});
		this.sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					SortModel model = (SortModel) adapter.getItem(position);
					// Rows before hotCount() are reported as hot.
					listener.execute(model.getKey(), model.getName(), position < hotCount());
				}
			}
		});
	}

	public void show(List<KeyValueBean> data) {
		show(data, null, null, null);
	}

	/**
	 * hot可为null；标签为空时不显示
	 */
	public void show(List<KeyValueBean> data, String dataLabel, List<KeyValueBean> hot,
			String hotLabel) {
		List<SortModel> list = new ArrayList<SortModel>();
		for (KeyValueBean item : data) {
			list.add(new SortModel(item));
		}
		// 按首字母排序（同字母保持原顺序），#排在最后
		Collections.sort(list, new Comparator<SortModel>() {
			@Override
			public int compare(SortModel a, SortModel b) {
				// Mapping # to {, which follows Z in character order, puts non-letters last;
				// Collections.sort is stable, so names with the same letter keep their input
				// order. Letters B, #, A sort to A, B, #.
				String la = a.getSortLetters().equals("#") ? "{" : a.getSortLetters();
				String lb = b.getSortLetters().equals("#") ? "{" : b.getSortLetters();
				return la.compareTo(lb);
			}
		});
		this.adapter = new SortAdapter(mcontext, list, dataLabel, hot, hotLabel);
		sortListView.setAdapter(adapter);
	}

	public void setItemClickListener(SortListItemClickListener listener) {
		this.listener = listener;
	}

	private int hotCount() {
		return adapter.getCount() - adapter.getNohotCount();
	}

	public interface SortListItemClickListener {
		public void execute(String key, String value, Boolean isHot);
	}
}
