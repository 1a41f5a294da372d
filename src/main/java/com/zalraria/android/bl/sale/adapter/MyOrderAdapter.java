/*
 * Shows order lines as reusable rows with image, title, property values, quantity and promotion
 * price, plus a review control on each row. Clicking that control opens ReviewMyOrderActivity in
 * add mode for the line's goods and order. Nothing is sent to the server from here.
 */
package com.zalraria.android.bl.sale.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bl.sale.ReviewMyOrderActivity;
import com.zalraria.android.bl.sale.bean.ShoppingCartItem;
import com.zalraria.android.http.HttpBaseCls;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyOrderAdapter extends ArrayAdapter<ShoppingCartItem> {
	
	
	Context context;
	int resource;
	/**
	 * The same list is given to the parent, and getCount reads its size.
	 */
	List<ShoppingCartItem> data; 
	
	
	LayoutInflater inflater;
	
	public MyOrderAdapter(Context context, int resource,
			List<ShoppingCartItem> data) {
		super(context, resource, data);
		this.context=context;
		this.resource=resource;
		this.data=data;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		
		ViewHolder holder=null;
		
		// Holder lookups run once per inflated row, and recycled rows reuse the holder kept in the
		// tag.
		if (convertView==null) {
			inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(this.resource, parent, false);
			holder=new ViewHolder();
			holder.imageView=(NetworkImageView) convertView.findViewById(R.id.imageView);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.property=(TextView) convertView.findViewById(R.id.property);
			
			holder.count=(TextView) convertView.findViewById(R.id.count);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.textViewReview=(TextView) convertView.findViewById(R.id.textViewReview);
			
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Final so the review listener captures this row's line.
		final ShoppingCartItem item=this.data.get(position);
		
		
		List<String> propertyLst=new ArrayList<String>();
		for(KeyValueBean kv:item.propertyList){
			propertyLst.add(kv.value);
		}
		
		
		holder.title.setText(item.goodsItem.BrandName+item.goodsItem.Description);
		// Values such as Red and XL show "Red | XL", and a line with no properties shows an empty
		// string.
		holder.property.setText(StringUtils.join(propertyLst, " | ")+"");
		
		holder.count.setText(item.cnt+"");
		holder.price.setText(item.goodsItem.PromotionPrice+"");
		
		// A null or blank URL falls back to the no-picture drawable.
		if(StringUtils.isNotBlank(item.goodsItem.ImgURL)){
			HttpBaseCls.LoadImagFromServer(this.context, item.goodsItem.ImgURL, holder.imageView);
		}
		else{
			holder.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ucar_list_nopic));
		}
		// Reset on every bind so a recycled row opens the review for the line it currently shows.
		holder.textViewReview.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent=new Intent();
				intent.putExtra("ID", item.goodsItem.ID);
				intent.putExtra("OrderID", item.OrderID);
				// Type add with empty Content and Rank gives the empty form, while
				// ReviewListAdapter opens the same activity with Type edit and the existing
				// content and rank.
				intent.putExtra("Type", "add");
				intent.putExtra("Content", "");
				intent.putExtra("Rank", "");
				
				intent.setClass(context,ReviewMyOrderActivity.class);
				// Started with startActivity from the adapter's context, so no result comes back
				// to this list.
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder {
		NetworkImageView imageView;
		TextView title;
		TextView property;
		
		TextView count;
		TextView price;
		TextView textViewReview;
	}
}
