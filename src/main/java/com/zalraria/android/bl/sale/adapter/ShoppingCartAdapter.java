/*
 * Lists shopping cart lines with a check box each and keeps a running total of the checked lines
 * in a caller-supplied TextView. The caller also supplies selectedItemMap, keyed by ShoppingCartID
 * and holding each checked line's price times quantity. Binding, check changes and deletes all
 * update that map and then sum it into the total. uncheckedIDs remembers the lines the user
 * cleared, so every line starts checked and stays unchecked across row recycling. A delete posts
 * to the server and, on response, drops the line from both the list and the map and recomputes the
 * total.
 */
package com.zalraria.android.bl.sale.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ShoppingCartAdapter extends ArrayAdapter<ShoppingCartItem> {
	
	
	Context context;
	int resource;
	List<ShoppingCartItem> data; 
	
	
	LayoutInflater inflater;
	/**
	 * Owned by the caller, which can read the selected lines and their totals from it.
	 */
	HashMap<String, Double> selectedItemMap;
	// lines the user unchecked, so that binding their row again keeps them out
	HashSet<String> uncheckedIDs = new HashSet<String>();
	/**
	 * The caller's total label, and every recomputation writes the plain double sum, so 25.0 and
	 * 10.0 show "35.0".
	 */
	TextView total;
	
	public ShoppingCartAdapter(Context context, int resource,
			List<ShoppingCartItem> data,HashMap<String, Double> selectedItemMap,TextView total) {
		super(context, resource, data);
		this.context=context;
		this.resource=resource;
		this.data=data;
		this.selectedItemMap=selectedItemMap;
		this.total=total;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		
		ViewHolder holder=null;
		
		if (convertView==null) {
			inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(this.resource, parent, false);
			holder=new ViewHolder();
			holder.radioButton=(CheckBox) convertView.findViewById(R.id.radioButton);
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
		
		// Final so the delete and check listeners capture this row's line.
		final ShoppingCartItem item=this.data.get(position);
		
		
		List<String> propertyLst=new ArrayList<String>();
		for(KeyValueBean kv:item.propertyList){
			propertyLst.add(kv.value);
		}
		
		
		holder.title.setText(item.goodsItem.BrandName+item.goodsItem.Description);
		// Values such as Red and XL show "Red | XL", and an empty property list shows an empty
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
		holder.textViewdelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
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
								// The map entry is removed as well, otherwise the deleted line
								// would still count toward the total.
								data.remove(item);
								selectedItemMap.remove(item.ShoppingCartID);
								
								notifyDataSetChanged();
								
								
								// Summing the whole map rather than subtracting keeps the total
								// equal to the lines still checked.
								double totalValue=0;
								
								for(String key :selectedItemMap.keySet()){
									totalValue+=selectedItemMap.get(key);
								}
								
								total.setText(totalValue+"");
							}
							
							
					
						}, null,
						new TypeToken<ResponseCls<String>>(){}.getType());
				
			}
		});

		
		
		// This row's line total; a goods without a promotion price counts as 0.
		final double lineTotal = (item.goodsItem.PromotionPrice==null?0:item.goodsItem.PromotionPrice)*item.cnt;
		// Set before setChecked below, so if that call changes the box state, the new listener
		// fires with this row's line and not the line a recycled row showed before.
		holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					// Stores the bound line total, so a promotion price of 12.5 and a quantity of
					// 2 store 25.0.
					selectedItemMap.put(item.ShoppingCartID, lineTotal);
					uncheckedIDs.remove(item.ShoppingCartID);
				}
				else{
					selectedItemMap.remove(item.ShoppingCartID);
					// Recorded so a later bind of this line leaves the box unchecked instead of
					// the default checked.
					uncheckedIDs.add(item.ShoppingCartID);
				}
				
				
				double totalValue=0;
				
				for(String key :selectedItemMap.keySet()){
					totalValue+=selectedItemMap.get(key);
				}
				
				total.setText(totalValue+"");
				
				
			}
		});
		
		// Each bound row shows its line's state (checked unless the user unchecked it), and a checked
		// one enters the map with its line total. The key is ShoppingCartID, so binding the same row
		// again overwrites its entry instead of adding a second one.
		holder.radioButton.setChecked(!uncheckedIDs.contains(item.ShoppingCartID));
		// setChecked calls the listener only when the state changes, so a row that was already
		// checked is put in the map here.
		if(holder.radioButton.isChecked()){
			selectedItemMap.put(item.ShoppingCartID, lineTotal);
		}
		
		
		// once the last row is bound, show the total of all selected items
		if(position==this.data.size()-1){
			double totalValue=0;
			for(String key :selectedItemMap.keySet()){
				totalValue+=selectedItemMap.get(key);
			}
			total.setText(totalValue+"");
		}
		return convertView;
	}
	class ViewHolder {
		CheckBox radioButton;
		NetworkImageView imageView;
		TextView title;
		TextView property;
		
		TextView count;
		TextView price;
		TextView textViewdelete;
	}
}
