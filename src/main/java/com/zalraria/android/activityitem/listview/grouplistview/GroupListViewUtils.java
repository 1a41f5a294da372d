/*
 * Wraps a ListView so callers receive a row's key and value rather than its position. The
 * constructor installs the click handler at once. show builds a fresh SortAdapter from the data
 * and sets it on the list, and the handler reads whichever adapter show set last. Clicks do
 * nothing until setItemClickListener supplies a non-null listener.
 */
package com.zalraria.android.activityitem.listview.grouplistview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalraria.android.bean.KeyValueBean;

import java.util.List;

public class GroupListViewUtils {
	private ListView sortListView = null;// ListView列表
	
	private Context mcontext=null;
	
	private GroupListItemClickListener listener=null;
	
	private SortAdapter adapter;

	public GroupListViewUtils(Context context, ListView listView) {
		this.mcontext = context;
		this.sortListView = listView;
		this.sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listener!=null){
					// The adapter's items must be KeyValueBean instances for this cast to succeed.
					KeyValueBean model=(KeyValueBean)adapter.getItem(position);
					listener.execute(model.key,model.value);
				}
			}
		});
	}

	public void show(List<KeyValueBean> data)  {
		this.adapter=new SortAdapter(mcontext, data);
		sortListView.setAdapter(adapter);
	}
	
	public void setItemClickListener(GroupListItemClickListener listener){
		this.listener=listener;
	}
	
	public interface GroupListItemClickListener{
		public void execute(String key,String value);
	}
	
}
