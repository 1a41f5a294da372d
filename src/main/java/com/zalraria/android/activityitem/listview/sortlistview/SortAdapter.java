/*
 * Shows two blocks in one ListView: the hot entries first, then the main list. Positions below
 * hot.size() map to hot, and the rest map to list after hot.size() is subtracted. In the main
 * list, a letter header marks the first row of each letter group, and the first main row carries
 * the dataLabelName caption; the first hot row carries hotLabelName. The section methods take
 * indexes into list, not ListView positions, so getView subtracts hot.size() before calling them.
 */
package com.zalraria.android.activityitem.listview.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	
	private List<SortModel> hot = null;

	private Context mContext;
	private String dataLabelName;
	private String hotLabelName;

	public SortAdapter(Context mContext, List<SortModel> list,
			String dataLabelName, List<KeyValueBean> hot,
			String hotLabelName) {
		this.mContext = mContext;
		this.list = list;
		this.dataLabelName = dataLabelName;
		this.hotLabelName = hotLabelName;
		// A null hot list is treated as empty, so the adapter then shows only the main list.
		if(hot==null){
			hot=new ArrayList<KeyValueBean>();
		}
		this.hot=new ArrayList<SortModel>();
		for(KeyValueBean item:hot){
			this.hot.add(new SortModel(item));
		}
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size()+this.hot.size();
	}

	public int getNohotCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		// Example: with 2 hot entries, position 1 returns hot.get(1) and position 5 returns
		// list.get(3).
		return position>=hot.size()?this.list.get(position-hot.size()):hot.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		SortModel mContent = (SortModel) getItem(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.common_sort_list_view_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvKind=(TextView) view.findViewById(R.id.kind);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Every branch sets the visibility of tvLetter and tvKind, because a recycled view may
		// still show headers from the row it last displayed.
		if(position>=hot.size()){
		
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position-hot.size());
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position-hot.size() == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
			// The caption appears only above main-list index 0, and only when dataLabelName is not
			// blank.
			if(position-hot.size() == 0 && StringUtils.isNotBlank(this.dataLabelName)){
				viewHolder.tvKind.setVisibility(View.VISIBLE);
				viewHolder.tvKind.setText(this.dataLabelName);
			}
			else{
				viewHolder.tvKind.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvKind.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position-hot.size()).getName());
		}
		else{
		
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.tvLetter.setText("");
			
			// Hot rows never show a letter header; only position 0 can carry the hot caption.
			if(position==0 && StringUtils.isNotBlank(this.hotLabelName)){
				viewHolder.tvKind.setVisibility(View.VISIBLE);
				viewHolder.tvKind.setText(this.hotLabelName);
			}
			else{
				viewHolder.tvKind.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setText(this.hot.get(position).getName());
			
		}
		return view;

	}

	// 根据ListView的当前位置获取分类的首字母的Char ascii值
	public int getSectionForPosition(int position) {
		// Throws IndexOutOfBoundsException for an index outside list, and
		// StringIndexOutOfBoundsException when the sort letters are empty.
		return this.list.get(position).getSortLetters().charAt(0);
	}

	// 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	public int getPositionForSection(int section) {
		for (int i = 0; i < getNohotCount(); i++) {
			String sortStr = this.list.get(i).getSortLetters();
			// The first letter is upper-cased before the comparison; the scan returns the first
			// match, or -1 when no entry starts with that character.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}



	// 提取英文的首字母，非英文字母用#代替
	private String getAlpha(String str) {
		// Input that is empty after trim makes substring throw. Example: " bob" gives "B" and "1a"
		// gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// Returning null offers no section labels.
		return null;
	}

	static final class ViewHolder {
		TextView tvTitle;
		TextView tvKind;
		TextView tvLetter;
	}

}
