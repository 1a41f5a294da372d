/*
 * Shows a dealer's main phone number and a list of its employees, and each row can be dialled.
 * onCreate takes the dealer ID and name from the intent extras, or else from the values that
 * onPause saved in SharedPreferences. showData then requests the dealer record from
 * /Dealer/GetDLRInfo. The response callback sets the phone label, puts DealerContactorAdapter over
 * the employee list and wires the top call icon. Both the rows and the top icon strip dashes and
 * parentheses from the number and fire ACTION_CALL. A close icon hides the banner and itself.
 */
package com.zalraria.android.bl.dlr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.dlr.Bean.DealerEmployee;
import com.zalraria.android.bl.dlr.Bean.DealerInfo;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DealerContactorList extends WithBackFunActivity {
	ListView lv;
	private TextView textViewTelNo;
	private ImageView imageViewCall;
	private ImageView imageViewClose;
	private ImageView imageViewBanner;
	
	/**
	 * Dealer key sent as dlrID; stays an empty string when neither the extras nor the saved
	 * preferences provide one.
	 */
	private String mID="";
	private String mName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView and its layout set after it,
		// because Android rejects requestWindowFeature once content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dlr_contactor);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_dlr_contactor_title);
		// Same preference file that onPause writes, so opening the screen again without extras
		// restores the last dealer shown.
		SharedPreferences sp=getSharedPreferences("DealerContactorList",MODE_PRIVATE);
		if (getIntent().hasExtra("ID"))
		{
			mID=getIntent().getExtras().getString("ID");
		}
		else
		{
			mID=sp.getString("ID", "");
		}
		if (getIntent().hasExtra("Name"))
		{
			mName=getIntent().getExtras().getString("Name");
		}
		else
		{
			mName=sp.getString("Name", "");
		}
		imageViewCall=(ImageView) findViewById(R.id.imageViewCall);
		lv=(ListView) findViewById(R.id.lv);
		textViewTelNo=(TextView) findViewById(R.id.textViewTelNo);
		// Switching descendant focusability lets a selected row's inner views, such as its call
		// icon, take focus, and hands focus back to the list when nothing is selected.
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
			@SuppressWarnings("deprecation")
			@SuppressLint({ "Override", "NewApi" })
			@Override  
			public void onItemSelected(AdapterView<?> parent, View view,  
					int position, long id) {  
				parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}  

			@SuppressWarnings("deprecation")
			@SuppressLint({ "Override", "NewApi" })
			@Override  
			public void onNothingSelected(AdapterView<?> parent) {  
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);  
			}  
		});  
		imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
		imageViewBanner = (ImageView) findViewById(R.id.imageViewBanner);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageViewBanner.setVisibility(View.INVISIBLE);
				imageViewClose.setVisibility(View.INVISIBLE);
			}
		});
		// Called only after mID is resolved, because the request parameters depend on it.
		showData(); 
	}
	private void showData() {
		HashMap<String, String> paras=new HashMap<String, String>();
		paras.put("dlrID", mID);
		HttpWithSession.BeanRequest(this, "/Dealer/GetDLRInfo", paras, new Response.Listener<DealerInfo>() {
			@Override
			public void onResponse(final DealerInfo data) {
				// Listeners that read data are attached only in this callback, so the top call
				// icon does nothing until the response arrives.
				textViewTelNo.setText(data.TEL);
				DealerContactorAdapter adapter=new DealerContactorAdapter(DealerContactorList.this, data.Employees);
				lv.setAdapter(adapter);
				imageViewCall.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View arg0) {
						// strip formatting characters before dialing
						String telNum = data.TEL;
						// Example: "(010)-1234" becomes "0101234"; spaces and any other characters
						// pass through unchanged into the tel: URI.
						telNum = telNum.replace("-", "");
						telNum = telNum.replace("(", "");
						telNum = telNum.replace(")", "");
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + telNum));
						startActivity(intent);
					}
				});
			}} , null, new TypeToken<ResponseCls<DealerInfo>>(){}.getType());
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// remember the dealer so the screen can be restored without intent extras
		SharedPreferences sp=getSharedPreferences("DealerContactorList",MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("ID", mID);
		editor.putString("Name", mName);
		// commit writes synchronously, so the ID and name are stored before onPause returns.
		editor.commit();
	}

	/**
	 * Binds DealerEmployee rows; the constructor replaces the initializer's empty list with the
	 * list passed in.
	 */
	public class DealerContactorAdapter extends BaseAdapter {
		public DealerContactorAdapter(Context context,
				List<DealerEmployee> list){
			super();
			this.list=list;
			this.context=context;
		}
		List<DealerEmployee> list=new ArrayList<DealerEmployee>();
		Context context;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is simply the position, so ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("HotBrandFragment", position + "");
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewHolder holder;
			// Fresh rows are inflated and their child views cached; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_dlr_contactor_item,null);
				holder = new ViewHolder();
				holder.imageViewCall=(ImageView) convertView.findViewById(R.id.imageViewCall);
				holder.imageViewIcon = (NetworkImageView) convertView.findViewById(R.id.imageViewIcon);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				holder.textViewPhoneNum = (TextView) convertView.findViewById(R.id.textViewPhoneNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DealerEmployee item=list.get(position);
			if (!StringUtils.isBlank(item.IconURL))
			{
				holder.imageViewIcon.setVisibility(View.VISIBLE);
				HttpBaseCls.LoadImagFromServer(context, item.IconURL, holder.imageViewIcon);
			}
			else
			{
				// 没有头像时隐藏，复用的行不再显示上一位的头像
				holder.imageViewIcon.setVisibility(View.INVISIBLE);
			}
			String tmpString=item.Name;
			// Example: name N with title T shows "N (T)"; a blank title shows the name alone.
			if (StringUtils.isNotBlank(item.Title))
			{
				tmpString+=" ("+item.Title+")";
			}
			holder.textViewName.setText(tmpString);
			holder.textViewPhoneNum.setText(item.TEL);
			// A new listener is set on every bind so a recycled row dials its current item, not
			// the one it showed before.
			holder.imageViewCall.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					String telNum = item.TEL;
					telNum = telNum.replace("-", "");
					telNum = telNum.replace("(", "");
					telNum = telNum.replace(")", "");
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + telNum));
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views so findViewById runs once per inflated row.
		 */
		public class ViewHolder {
			NetworkImageView imageViewIcon;
			TextView textViewName;
			TextView textViewPhoneNum;
			ImageView imageViewCall;
		}
	}

}
