/*
 * Fetches the insurance company list from the server when the screen is created and shows it in a
 * ListView, one row per company with logo, name and phone number. A tap on a row's phone icon
 * dials that company. The adapter is built only inside the response callback, so the list stays
 * empty until data arrives. Row views are recycled through a ViewHolder kept in each row's tag.
 */
package com.zalraria.android.bl.insu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.insu.bean.InsuCompanyInfo;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InsuQueryCompany extends WithBackFunActivity {
	ListView lv;
	InsuQueryCompanyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_isu_query_company);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.activity_isu_query_company_title);

		lv = (ListView) findViewById(R.id.lv);
		// While a row is selected its child views can take focus, so the phone icon stays
		// reachable; with nothing selected the list takes focus first.
		lv.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				arg0.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				arg0.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		});

		// The request sends no parameters; the empty map is only the required argument.
		HashMap<String, String> map = new HashMap<String, String>();

		HttpWithSession.BeanRequest(this,
				"/InsuCompany/GetInsuCompanyInfo",
				map,
				new Response.Listener<List<InsuCompanyInfo>>() {
					@Override
					public void onResponse(List<InsuCompanyInfo> data) {
						// A new adapter replaces the list's contents each time this response
						// arrives.
						adapter = new InsuQueryCompanyAdapter(
								InsuQueryCompany.this,
								R.layout.activity_isu_query_company_item, data);
						lv.setAdapter(adapter);
					}
				},
				null,
				new TypeToken<ResponseCls<List<InsuCompanyInfo>>>() {
				}.getType());

	}

	/**
	 * Keeps its own reference to the list passed in, and getView reads rows from that list by
	 * position.
	 */
	class InsuQueryCompanyAdapter extends ArrayAdapter<InsuCompanyInfo> {
		Context context;
		int resource;
		List<InsuCompanyInfo> data;

		public InsuQueryCompanyAdapter(Context context, int resource,
				List<InsuCompanyInfo> data) {
			super(context, resource, data);
			this.context = context;
			this.resource = resource;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its child views are looked up only on first use; recycled rows
			// reuse the lookups cached in the tag.
			if (convertView == null) {
				// inflate the layout
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(resource, parent, false);
				holder = new ViewHolder();
				holder.logo = (NetworkImageView) convertView
						.findViewById(R.id.logo);
				holder.phone = (ImageView) convertView.findViewById(R.id.phone);
				holder.companyName = (TextView) convertView
						.findViewById(R.id.companyName);
				holder.phoneno = (TextView) convertView
						.findViewById(R.id.phoneno);
				convertView.setTag(holder);
			} else {
				// recycle old view to favor memory use
				holder = (ViewHolder) convertView.getTag();
			}
			final InsuCompanyInfo item = data.get(position);

			// Concatenating with "" turns a null name or number into the text "null" instead of
			// passing null to setText.
			holder.companyName.setText(item.InsuranceName + "");
			holder.phoneno.setText(item.InsureTel + "");
			HttpBaseCls.LoadImagFromServer(context, item.ImageURL, holder.logo);
			// The listener is replaced on every bind, so a recycled row always dials the number of
			// the item it currently shows.
			holder.phone.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Dashes and parentheses are removed before dialing, e.g. "(01)234-56" becomes
					// "0123456"; other characters, such as spaces, are kept. ACTION_CALL needs the
					// CALL_PHONE permission. A company without a number places no call.
					if (StringUtils.isBlank(item.InsureTel)) {
						return;
					}
					String telNum = item.InsureTel.replace("-", "");
					telNum = telNum.replace("(", "");
					telNum = telNum.replace(")", "");
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + telNum));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so a recycled row needs no findViewById calls.
	 */
	class ViewHolder {
		NetworkImageView logo;
		ImageView phone;// 打电话按钮
		TextView companyName;// 公司名称
		TextView phoneno;// 电话号码
	}
}
