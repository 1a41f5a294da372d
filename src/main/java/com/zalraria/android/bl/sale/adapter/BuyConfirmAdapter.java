/*
 * Shows shopping cart lines as rows with image, title, chosen property values, quantity and
 * promotion price, each with a delete control. Rows are inflated once and reused through a
 * ViewHolder kept in the view's tag. A delete click posts the line's user, goods and cart IDs to
 * the server. Only when that request reaches its response listener is the line removed from the
 * list shared with the ArrayAdapter parent and the list redrawn.
 */
package com.zalraria.android.bl.sale.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.bean.ShoppingCartItem;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BuyConfirmAdapter extends ArrayAdapter<ShoppingCartItem> {
	
	
	Context context;
	int resource;
	/**
	 * The same list is handed to the parent constructor, so removing from it and calling
	 * notifyDataSetChanged changes what is shown, and getCount reads its size.
	 */
	List<ShoppingCartItem> data; 
	
	
	LayoutInflater inflater;
	
	public BuyConfirmAdapter(Context context, int resource,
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		
		ViewHolder holder=null;
		
		// A recycled row already carries its holder in the tag, so the view lookups run once per
		// inflated row.
		if (convertView==null) {
			inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(this.resource, parent, false);
			holder=new ViewHolder();
			holder.imageView=(NetworkImageView) convertView.findViewById(R.id.imageView);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.property=(TextView) convertView.findViewById(R.id.property);
			
			holder.count=(TextView) convertView.findViewById(R.id.count);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.textViewdelete=(TextView) convertView.findViewById(R.id.textViewdelete);
			
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Declared final so the delete listener below can capture the line it removes.
		final ShoppingCartItem item=this.data.get(position);
		
		
		List<String> propertyLst=new ArrayList<String>();
		for(KeyValueBean kv:item.propertyList){
			propertyLst.add(kv.value);
		}
		
		
		holder.title.setText(item.goodsItem.BrandName+item.goodsItem.Description);
		// Property values are joined in list order, so Red and XL show "Red | XL", and an empty
		// property list shows an empty string.
		holder.property.setText(StringUtils.join(propertyLst, " | ")+"");
		
		holder.count.setText(item.cnt+"");
		holder.price.setText(item.goodsItem.PromotionPrice+"");
		
		// A null, empty or whitespace-only URL shows the bundled no-picture drawable instead.
		if(StringUtils.isNotBlank(item.goodsItem.ImgURL)){
			HttpBaseCls.LoadImagFromServer(this.context, item.goodsItem.ImgURL, holder.imageView);
		}
		else{
			holder.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ucar_list_nopic));
		}
		// The listener is replaced on every bind, so a recycled row deletes the line it shows now
		// rather than the one it first showed.
		holder.textViewdelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The user name is read at click time from the userInfo preferences and defaults
				// to an empty string.
				SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String userName =sp.getString("userName", "");

				HashMap<String,String> map=new HashMap<String, String>();

				
				map.put("UserID", userName);
				map.put("GoodsID",item.goodsItem.ID);
				map.put("ID",item.ShoppingCartID);
				
				HttpWithSession.BeanRequest(context, "/Sale/DeleteShoppingCart", map, 
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// Removes the captured line object, so the screen changes only
								// when the server request reaches this listener.
								data.remove(item);
								
								notifyDataSetChanged();
							
							}
							
					
						}, null,
						new TypeToken<ResponseCls<String>>(){}.getType());
				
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
		TextView textViewdelete;
	}
}
