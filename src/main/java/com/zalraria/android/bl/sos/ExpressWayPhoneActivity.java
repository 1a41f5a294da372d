/*
 * Lists the expressway emergency numbers of one province and lets the user call any of them, or a
 * single province-wide number when the server returns one. The province ID and name come from
 * intent extras or, when those are missing, from shared preferences written in onPause. show sends
 * two independent requests with the same ProvinceID map. One fills the list through
 * ExpressWayAdapter, and the other shows or hides the province-wide row. Tapping a phone icon
 * strips dashes and parentheses from the number and calls it directly.
 */
package com.zalraria.android.bl.sos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExpressWayPhoneActivity extends WithBackFunActivity {
	private String mID="";
	private String Name="";
	TextView textTitle;
	ImageView phonegloabl;
	RelativeLayout rlgloable;
	ListView country_lvcountry;
	ExpressWayAdapter adapter;
	List<KeyValueBean> provinceList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sos_expressway_phone);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_sos_expressway_phone_title);
		
		SharedPreferences sp = this.getSharedPreferences("ExpressWayPhoneActivity",
				MODE_PRIVATE);

		// Each extra is checked separately, so an intent carrying only one of ID and Name falls
		// back to storage for the other.
		if (getIntent().hasExtra("ID")) {
			mID = getIntent().getExtras().getString("ID");		
		} else {
			mID = sp.getString("ID", "");
		}
		
		if (getIntent().hasExtra("Name")) {
			Name = getIntent().getExtras().getString("Name");		
		} else {
			Name = sp.getString("Name", "");
		}

		textTitle = (TextView) findViewById(R.id.textTitle);
		phonegloabl = (ImageView)findViewById(R.id.phonegloabl);
		rlgloable = (RelativeLayout)findViewById(R.id.rlgloable);
		country_lvcountry = (ListView)findViewById(R.id.country_lvcountry);

		// Name is put in front of a fixed suffix, so an empty stored name leaves just the suffix.
		textTitle.setText(Name+"高速公路报案电话");
		show();
	}
	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences sp = this.getSharedPreferences("ExpressWayPhoneActivity",
				MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ID", mID);
		editor.putString("Name", Name);
		editor.commit();

	}

	/**
	 * Each KeyValueBean row shows its key as the label and uses its value as the phone number.
	 */
	class ExpressWayAdapter extends ArrayAdapter<KeyValueBean> {
		Context context;
		int resource;
		List<KeyValueBean> data;
		
		public ExpressWayAdapter(Context context, int resource,
				List<KeyValueBean> data) {
			super(context, resource, data);
			this.context = context;
			this.resource = resource;
			this.data = data;
		}
		class ViewHolder {
			TextView name;
			ImageView phone;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A view is inflated and its holder stored as the tag only the
			// first time, and later calls reuse that holder.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(resource, parent, false);
				holder = new ViewHolder();

				holder.phone = (ImageView) convertView.findViewById(R.id.phone);
				holder.name = (TextView) convertView.findViewById(R.id.name);	
	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final KeyValueBean item = data.get(position);

			// Concatenating with an empty string shows a null key as the text null instead of
			// throwing.
			holder.name.setText(item.key+"");
			// The listener is set again on every call, so a recycled row dials the item now at
			// this position, not the one it showed before.
			holder.phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only the characters -, ( and ) are removed. For example, (0571)-12345
					// becomes 057112345, while any spaces stay in the number.
					String telNum = item.value.replace("-", "").replace("(", "").replace(")", "");
					// ACTION_CALL places the call straight away instead of opening the dialer, and
					// it needs the call-phone permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+telNum));
					startActivity(intent);
				}

			});

			return convertView;
		}
	}
	private void show(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ProvinceID", mID);
		HttpWithSession.BeanRequest(this, "/SOS/GetExpresswaySOS", map, new Response.Listener<List<KeyValueBean>>() {
			@Override
			public void onResponse(final List<KeyValueBean> data) {
				adapter = new ExpressWayAdapter(ExpressWayPhoneActivity.this, R.layout.activity_sos_expressway_phone_item, data);
				country_lvcountry.setAdapter(adapter);
			}
		}, null, new TypeToken<ResponseCls<List<KeyValueBean>>>() {
		}.getType());
		
		HttpWithSession.BeanRequest(this, "/SOS/GetProvinceSOS", map, new Response.Listener<String>() {
			@Override
			public void onResponse(final String data) {
				// A blank answer means there is no province-wide number, so its row is hidden.
				if(StringUtils.isNotBlank(data)){
					rlgloable.setVisibility(View.VISIBLE);				
					phonegloabl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String telNum = data.replace("-", "").replace("(", "").replace(")", "");
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+telNum));
							startActivity(intent);
						}
			
			        });

				}else{
					rlgloable.setVisibility(View.GONE);		
				}
				
			}
		}, null, new TypeToken<ResponseCls<String>>() {
		}.getType());
	}
}
