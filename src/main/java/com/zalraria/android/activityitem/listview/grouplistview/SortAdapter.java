/*
 * Flattens the given items into one list grouped by GroupKey and shows a group caption only on a
 * group's first row. A null GroupKey is treated as the empty string, so such items form one group
 * with no caption. For input a(X), b(Y), c(X) the rows are a, c, b, with X above a and Y above b.
 */
package com.zalraria.android.activityitem.listview.grouplistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Shows the items grouped under their GroupKey: groups in first-seen order, items in their given
 * order, and the group name above the first row of each group. getItem returns the KeyValueBean.
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;

	private List<KeyValueBean> list = new ArrayList<KeyValueBean>();

	public SortAdapter(Context mContext, List<KeyValueBean> data) {
		this.mContext = mContext;
		// LinkedHashMap keeps groups in the order their first item appears.
		Map<String, List<KeyValueBean>> groups = new LinkedHashMap<String, List<KeyValueBean>>();
		for (KeyValueBean item : data) {
			String group = StringUtils.defaultString(item.GroupKey);
			if (!groups.containsKey(group)) {
				groups.put(group, new ArrayList<KeyValueBean>());
			}
			groups.get(group).add(item);
		}
		for (List<KeyValueBean> items : groups.values()) {
			this.list.addAll(items);
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated without a parent, so the item root's layout params are not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.common_sort_list_view_item,
					null);
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		TextView tvGroup = (TextView) view.findViewById(R.id.catalog);
		KeyValueBean item = list.get(position);
		String group = StringUtils.defaultString(item.GroupKey);
		// 组名只在该组第一行上方显示
		boolean first = position == 0
				|| !group.equals(StringUtils.defaultString(list.get(position - 1).GroupKey));
		// Comparing with the previous row works because the constructor made each group
		// contiguous.
		if (first && group.length() > 0) {
			tvGroup.setVisibility(View.VISIBLE);
			tvGroup.setText(group);
		} else {
			tvGroup.setVisibility(View.GONE);
		}
		tvTitle.setText(item.value);
		return view;
	}
}
