/*
 * Builds an itemized car insurance quote from a purchase price, a third-party liability amount, a
 * scratch cover amount and a glass option, then lists the rows with a running total. onCreate
 * reads the inputs, caculate fills itemLst, and Display binds it to the list and sums it into
 * priceAll. The adapter holds the same list, so deleting a row changes the activity's items and
 * triggers a new total. onPause saves the inputs, not the rows, to the "DealerDetailInfo"
 * preferences, so a restart without extras rebuilds all nine rows from those values.
 */
package com.zalraria.android.bl.insu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.insu.bean.InsuBean;

import java.util.ArrayList;
import java.util.List;

public class InsuCaculateDisplay extends WithBackFunActivity {
	List<InsuBean> itemLst = new ArrayList<InsuBean>();
	
	ListView lv;
	Button btnRelease;
	
	String Owner,LicensePlateNo;
	String Clddblx;	
	float BuyPrice;
	int Dszzrx=0;
	int Cshhx=0;	
	
	TextView  priceAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; setFeatureInt then sets its
		// layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_isu_display);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_isu_display_title);	
		SharedPreferences sp = getSharedPreferences("DealerDetailInfo", MODE_PRIVATE);
		
		// Any key the launching intent carries wins over the value saved in onPause; an intent
		// without extras takes every value from there.
		if(getIntent().hasExtra("Owner")){
			Owner = getIntent().getExtras().getString("Owner");
		}else{
			Owner = sp.getString("Owner", "");
		}
		if(getIntent().hasExtra("LicensePlateNo")){
			LicensePlateNo = getIntent().getExtras().getString("LicensePlateNo");
		}else{
			LicensePlateNo = sp.getString("LicensePlateNo", "");
		}        
		// Numeric extras arrive as strings, so they must parse as numbers or valueOf throws
		// NumberFormatException.
		if(getIntent().hasExtra("BuyPrice")){
			BuyPrice = Float.valueOf(getIntent().getExtras().getString("BuyPrice"));
		}else{
			BuyPrice = sp.getFloat("BuyPrice", 0);
		}        
		if(getIntent().hasExtra("Dszzrx")){
			Dszzrx = Integer.valueOf(getIntent().getExtras().getString("Dszzrx"));
		}else{
			Dszzrx = sp.getInt("Dszzrx", 0);
		}        
		if(getIntent().hasExtra("Cshhx")){
			Cshhx = Integer.valueOf(getIntent().getExtras().getString("Cshhx"));
		}else{
			Cshhx = sp.getInt("Cshhx", 0);
		}        	
		if(getIntent().hasExtra("Clddblx")){
			Clddblx = getIntent().getExtras().getString("Clddblx");
		}else{
			Clddblx = sp.getString("Clddblx", "");
		}	
		
		lv=(ListView) findViewById(R.id.lv);
		priceAll = (TextView) findViewById(R.id.priceAll);
		btnRelease = (Button)findViewById(R.id.btnRelease);
		btnRelease.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InsuCaculateDisplay.this, InsuQueryCompany.class);
				startActivity(intent);
			}
        });
		
		// Must run before Display, which binds and sums itemLst; it only appends, so a second call
		// would duplicate every row.
		caculate();
		
		Display();	
	}

	private void caculate() {
		// BuyPrice is in units of 万, hence the factor 10000; the rounded long is then
		// integer-divided by 100, e.g. 20 gives 237400 and then 2374.
		itemLst.add(new InsuBean("车辆损失险", BuyPrice +"万", Math.round(BuyPrice*10000*1.187)/100));
		// Only 300000, 500000 and 1000000 have a rate; any other amount keeps p at 0 and costs 0,
		// e.g. 500000*0.397/100 = 1985, shown as 50万.
		float p=0;
		if(Dszzrx==300000){
			p=0.33f;
		}
		if(Dszzrx==500000){
			p=0.397f;
		}
		if(Dszzrx==1000000){
			p=0.516f;
		}		
		itemLst.add(new InsuBean("第三者责任险", Dszzrx/10000 +"万", Math.round(Dszzrx*p/100f)));		
		// Covered amount is 72% of the price rounded to two decimals; for 20 that is 14.4 and a
		// premium of round(663.84) = 664.
		itemLst.add(new InsuBean("全车盗抢险", Math.round(BuyPrice*0.72*100)*1d/100 +"万", Math.round(BuyPrice*0.72*(0.461)/100d*10000)));
		itemLst.add(new InsuBean("车上司机责任险", "1万", Math.round(32.3)));
		itemLst.add(new InsuBean("车上乘客责任险", "1万/座×4座", Math.round(83.2)));	
		itemLst.add(new InsuBean("单独玻璃险", Clddblx, Math.round(BuyPrice*(0.154)/100d*10000)));
		// Reset so the liability rate cannot carry over when Cshhx matches neither 2000 nor 5000.
		p=0;
		if(Cshhx==2000){
			p=0.216f;
		}
		if(Cshhx==5000){
			p=0.428f;
		}		
		// For a price of 20 and 2000, 200000*0.216/100 gives 432.
		itemLst.add(new InsuBean("车身划痕险", Cshhx + "元", Math.round(BuyPrice*10000*p/100f)));
		itemLst.add(new InsuBean("不计免赔险(三者)", "投保", Math.round(BuyPrice*10000*(0.0465)/100d)));
		itemLst.add(new InsuBean("不计免赔险(附加)", "投保", Math.round(BuyPrice*10000*(0.0325)/100d)));
	}

	private void Display() {
		adapter = new InsuCaculateAdapter(
				this,
				R.layout.activity_isu_display_item,
				itemLst,
				priceAll);
		lv.setAdapter(adapter);
		
		caculateAll(itemLst,priceAll);
	}
	
	/**
	 * Sums into a double, so the text shows a decimal, e.g. "6036.0" for a price of 20 with 500000
	 * and 2000.
	 */
	public void caculateAll(List<InsuBean> itemLst,TextView priceAll) {
		double all=0;
		for (InsuBean insuBean : itemLst) {
			all += insuBean.price;
		}
		priceAll.setText(all+"");			
	}

	
	InsuCaculateAdapter adapter;	

	/**
	 * Receives the activity's own itemLst as data, the same list ArrayAdapter displays, so
	 * removals here change what both see.
	 */
	class InsuCaculateAdapter extends ArrayAdapter<InsuBean> {
		Context context;
		int resource;
		List<InsuBean> data;
		TextView priceAll;
		public InsuCaculateAdapter(Context context, int resource, List<InsuBean> data ,TextView priceAll) {
			super(context, resource, data);
			this.context = context;
			this.resource = resource;
			this.data = data;
			this.priceAll = priceAll;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(resource, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.comment = (TextView) convertView.findViewById(R.id.comment);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final InsuBean item = data.get(position);

			holder.name.setText(item.Name + "");
			holder.comment.setText(item.Comment + "");
			holder.price.setText(item.price + "");

			// Removes the row and refreshes the total
			holder.imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// position is the one captured when this row was bound; notifyDataSetChanged
					// rebinds the rows so their listeners get current positions.
					data.remove(position);
					caculateAll(data , priceAll);
					notifyDataSetChanged();
				}
	        });
			return convertView;
		}
	} 
	
    /**
     * Caches a row's views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView name;
        TextView comment;
        TextView price;
        ImageView imageView;
    }	
	
	@Override
	protected void onPause()
	{
		super.onPause();	   
	   	SharedPreferences sp = getSharedPreferences("DealerDetailInfo", MODE_PRIVATE);	   	
	   	Editor editor = sp.edit();
		editor.putString("Owner", Owner);
		editor.putString("LicensePlateNo", LicensePlateNo);
		
		editor.putFloat("BuyPrice", BuyPrice);
		editor.putInt("Dszzrx", Dszzrx);
		editor.putInt("Cshhx", Cshhx);
		
		editor.putString("Clddblx",Clddblx);
		
		// commit writes synchronously, so the values are stored before the activity can be
		// recreated.
		editor.commit();  
	}	
}
