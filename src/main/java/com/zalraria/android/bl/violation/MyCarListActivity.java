/*
 * Lists the user's saved cars from "/Violation/GetMyCarList" and lets each row be deleted, edited
 * or picked. onCreate binds an adapter to the list field and starts the load, and afterwards the
 * response, the delete listener and onActivityResult all change that same list and then notify the
 * adapter. The add and edit actions open MyCarAddActivity with Type "A" or "M" under
 * REQUESTTYPE_MyCar, and on return the list is cleared and reloaded. The query action returns the
 * row's fields to the caller with Result_OK and closes.
 */
package com.zalraria.android.bl.violation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.violation.bean.MyCarInfo;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示我的车牌列表
 */
public class MyCarListActivity extends WithBackFunActivity {

	/**
	 * Result_OK and the ResultPara_ keys make up the result of the query action; the caller reads
	 * each car field by these keys.
	 */
	public static final int Result_OK=9000;	
	public static final String ResultPara_LicensePlatePre="ResultPara_LicensePlatePre";
	public static final String ResultPara_LicensePlateNo="ResultPara_LicensePlateNo";
	public static final String ResultPara_AutoTypeCode="ResultPara_AutoTypeCode";
	public static final String ResultPara_AutoTypeName="ResultPara_AutoTypeName";
	public static final String ResultPara_VinSufix="ResultPara_VinSufix";
	public static final String ResultPara_EngineNoSufix="ResultPara_EngineNoSufix";
		
	private ListView lv;
	TextView textViewBtnRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_vlt_mycarlist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_vlt_mycarlist_title);

		lv = (ListView) this.findViewById(R.id.lv);
		// The adapter receives this same list instance, so every later clear, addAll or remove on
		// list is what the rows show once notifyDataSetChanged runs.
		list = new ArrayList<MyCarInfo>();
		adapter = new MyCarListAdapter(MyCarListActivity.this,
					R.layout.activity_vlt_mycarlist_item, list);
		lv.setAdapter(adapter);
		
		textViewBtnRight=(TextView)findViewById(R.id.textViewBtnRight);
		textViewBtnRight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				 Intent intent=new Intent();
				 intent.setClass(MyCarListActivity.this, MyCarAddActivity.class);
				 // Type "A" with an empty ID makes MyCarAddActivity open an empty form and save
				 // through AddMyCar.
				 intent.putExtra("Type", "A");
				 intent.putExtra("ID", "");
				 startActivityForResult(intent,REQUESTTYPE_MyCar);
			}
			
		});		
		
		loadMoreDate();	
	}
	
	private MyCarListAdapter adapter;
	// 数据信息
	private List<MyCarInfo> list;
	/**
	 * Returns the shared list field itself, the same object that the response listener below
	 * fills.
	 */
	private List<MyCarInfo> loadMoreDate() {
		Map<String, String> postParams = new HashMap<String, String>();
		String userName = getSharedPreferences("userInfo", MODE_WORLD_READABLE).getString(
				"userName", "");
		postParams.put("userid", userName);
		HttpWithSession.BeanRequest(MyCarListActivity.this,
				"/Violation/GetMyCarList", postParams,
				new Response.Listener<List<MyCarInfo>>() {
					@Override
					public void onResponse(List<MyCarInfo> response) {
						// A null or empty response leaves the list unchanged; after
						// onActivityResult has cleared it, an empty response therefore leaves the
						// screen blank.
						if (response != null && response.size() > 0) {
							if (list != null)
								list.clear();
							else
								list = new ArrayList<MyCarInfo>();
							list.addAll(response);
							adapter.notifyDataSetChanged();
						}
					}
				}, null,
				new TypeToken<ResponseCls<List<MyCarInfo>>>() {
				}.getType());
		return list;
	}
	
	/**
	 * Caches a row's text views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView LicensePlatePre;
		TextView LicensePlateNo;
		TextView AutoType;
		TextView textViewDelete;
		TextView textViewEdit;
		TextView textViewQuery;
	}
	
	private final int REQUESTTYPE_MyCar=3000;

	class MyCarListAdapter extends ArrayAdapter<MyCarInfo> {
		Context context;
		int resource;
		List<MyCarInfo> data;

		public MyCarListAdapter(Context context, int resource,
				List<MyCarInfo> data) {
			super(context, resource, data);
			this.context = context;
			this.resource = resource;
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when there is no recycled view to reuse; false keeps the
			// inflated row unattached, since the list view attaches it.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(resource, parent, false);

				holder = new ViewHolder();
				holder.LicensePlatePre = (TextView) convertView
						.findViewById(R.id.LicensePlatePre);
				holder.LicensePlateNo = (TextView) convertView
						.findViewById(R.id.LicensePlateNo);
				holder.AutoType = (TextView) convertView
						.findViewById(R.id.AutoType);
				holder.textViewDelete = (TextView) convertView
						.findViewById(R.id.textViewDelete);
				holder.textViewEdit = (TextView) convertView
						.findViewById(R.id.textViewEdit);
				holder.textViewQuery = (TextView) convertView
						.findViewById(R.id.textViewQuery);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// All listeners are set again on each bind, so a recycled row's buttons act on the
			// item shown now and not the one it showed before.
			final MyCarInfo item = data.get(position);
			holder.LicensePlatePre.setText(item.LicensePlatePre);
			holder.LicensePlateNo.setText(item.LicensePlateNo);
			holder.AutoType.setText(item.AutoTypeName);
	
			holder.textViewDelete.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Map<String, String> postParams = new HashMap<String, String>();
					postParams.put("ID", item.ID);
					HttpWithSession.BeanRequest(MyCarListActivity.this,
							"/Violation/DeleteMyCar", postParams,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// The row goes away only after DeleteMyCar responds, and it is
									// removed by the captured item object rather than by position.
									list.remove(item);
									adapter.notifyDataSetChanged();									
								}
							}, null,
							new TypeToken<ResponseCls<String>>() {
							}.getType());

					
				}
				
			});
			
			holder.textViewEdit.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					 intent.setClass(MyCarListActivity.this, MyCarAddActivity.class);
					 // Type "M" with the row's ID makes MyCarAddActivity load this car and save
					 // through ModifyMyCar.
					 intent.putExtra("Type", "M");
					 intent.putExtra("ID", item.ID);
					 startActivityForResult(intent, REQUESTTYPE_MyCar);								
				}
				
			});
			
			holder.textViewQuery.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Picking a row sends all six fields back to the caller and closes this
					// screen, so it also serves as a car chooser.
					Intent intent=new Intent();
					intent.putExtra(ResultPara_LicensePlatePre,item.LicensePlatePre);
					intent.putExtra(ResultPara_LicensePlateNo,item.LicensePlateNo);
					intent.putExtra(ResultPara_AutoTypeCode,item.AutoTypeCode);
					intent.putExtra(ResultPara_AutoTypeName,item.AutoTypeName);
					intent.putExtra(ResultPara_VinSufix,item.VinSufix);
					intent.putExtra(ResultPara_EngineNoSufix,item.EngineNoSufix);			
					 
					 MyCarListActivity.this.setResult(Result_OK, intent); 

					 MyCarListActivity.this.finish();	
				}
				
			});			
			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs for any result code, so returning from the form without saving still
		// fetches the list again.
		if (requestCode == REQUESTTYPE_MyCar) {
				// Clearing first empties the rows until the new response arrives, and they stay
				// empty if the response has no cars.
				list.clear();
				adapter.notifyDataSetChanged();
				loadMoreDate();				
		}
		
	}	
}
