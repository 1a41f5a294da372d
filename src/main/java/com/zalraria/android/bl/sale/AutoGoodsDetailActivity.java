/*
 * Shows one sale item. It resolves the item ID, sends three separate requests for details, images
 * and selectable properties, and fills the views as each reply arrives. Property rows are built at
 * runtime and each starts on its first option. The chosen option key for each property ID is kept
 * in mPropertyKeyMap and later sent with add-to-cart. Both cart buttons register a post-login
 * callback with setAfterLoginListenner before calling DoRequestAfterLogin. The ID is saved to
 * preferences in onPause and read back when a later launch has no ID extra.
 */
package com.zalraria.android.bl.sale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.bean.GoodsItem;
import com.zalraria.android.bl.sale.bean.GoodsProperty;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.fm.activities.GalleryActivity;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.android.http.ListenerAfterLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AutoGoodsDetailActivity extends WithBackFunActivity
{
	/**
	 * Shows the first image returned by the image request; tapping it opens the gallery.
	 */
	NetworkImageView imageView;
    ImageView imageMoreImg;
    TextView title;
    TextView price;
    TextView priceOld;
    TextView textViewCntBuy;
    TextView editTextNum;
    TextView cntView;
    Button   btnShoppingCart;
    TextView numPic;
    TextView textSeeAllReview;
    LinearLayout llProperty;
    LinearLayout llNum;
    RelativeLayout rlTitle;
    Button   imageViewShoppingCart;
    /**
     * Null until the image request returns a non-empty list; the gallery click checks for that.
     */
    ArrayList<String> urls;
	/**
	 * Empty until onCreate resolves it from the intent or from preferences.
	 */
	private String mID = "";
	/**
	 * Maps each property ID to the key of its selected option; filled with first options when
	 * properties load and updated on each pick.
	 */
	HashMap<String,String> mPropertyKeyMap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_sale_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sale_detail_title);
		
	   	// Private preference file holding the last shown ID, which onPause writes.
	   	final SharedPreferences sp = getSharedPreferences("AutoGoodsDetailActivity",MODE_PRIVATE);
		
		// An ID extra takes priority; otherwise the ID saved by onPause is used, or an empty
		// string if none was saved.
		if(getIntent().hasExtra("ID"))
		{
			mID = getIntent().getExtras().getString("ID");
		}
		else
		{
			mID = sp.getString("ID","");
		}
		
		imageView           = (NetworkImageView)findViewById(R.id.imageView);
        imageMoreImg        = (ImageView)findViewById(R.id.imageMoreImg);
        title               = (TextView)findViewById(R.id.title);
        price               = (TextView)findViewById(R.id.price);
        textViewCntBuy      = (TextView)findViewById(R.id.textViewCntBuy);
        editTextNum         = (TextView)findViewById(R.id.editTextNum);
        cntView             = (TextView)findViewById(R.id.cntView);
        btnShoppingCart     = (Button)findViewById(R.id.btnShoppingCart);
        numPic              = (TextView)findViewById(R.id.numPic);
        textSeeAllReview    = (TextView)findViewById(R.id.textSeeAllReview);
        llProperty          = (LinearLayout)findViewById(R.id.llProperty);
        llNum               = (LinearLayout)findViewById(R.id.llNum);
        rlTitle             = (RelativeLayout)findViewById(R.id.rlTitle);
	    priceOld            = (TextView)findViewById(R.id.priceOld);
	    
		// Requests start only after all views are bound, because their listeners write into those
		// views.
		loaddata();
		
		llNum.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// A new picker is built on each tap and limited to quantities 1 to 99.
				NumberPicker mPicker = new NumberPicker(AutoGoodsDetailActivity.this);
				mPicker.setMinValue(1);  
				mPicker.setMaxValue(99);
				if(StringUtils.isNotBlank(editTextNum.getText().toString()))
				{
				    // Starts from the current quantity, e.g. "3" selects 3; a blank field leaves
				    // the picker at its default.
				    mPicker.setValue(Integer.valueOf(editTextNum.getText().toString()));
				}
				// Each change writes the value straight into the field, so the OK button needs no
				// handler.
				mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {  
                                @Override  
                                public void onValueChange(NumberPicker picker, int oldVal,  
                                                int newVal) {  
                                	editTextNum.setText(String.valueOf(newVal));
                                }  
                });
				
				// OK has no listener and only closes the dialog; the quantity is already stored.
				AlertDialog mAlertDialog = new AlertDialog.Builder(AutoGoodsDetailActivity.this)  
                                .setTitle("数量")  
                                .setView(mPicker)  
                                .setPositiveButton("ok", null).create();  
				mAlertDialog.show();
			}
		});
		
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// Does nothing until images have loaded.
				if(urls != null && urls.size() > 0)
				{
					Intent intent = new Intent();
				    intent.putStringArrayListExtra("images", urls);
				    intent.setClass(AutoGoodsDetailActivity.this, GalleryActivity.class);
				    startActivity(intent);				
				}
			}
			
		});
		
		textSeeAllReview.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent();
				intent.putExtra("ID",mID);
				intent.setClass(AutoGoodsDetailActivity.this, AutoGoodsReviewListActivity.class);
				startActivity(intent);
			}});
		
		btnShoppingCart.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// Registered first so that the login step started below has this callback to run.
				setAfterLoginListenner(new ListenerAfterLogin(){ 
				    @Override 
				    public void onResponse(AccountInfo response)  
				    { 
		                // The user name defaults to an empty string when none is stored.
		                SharedPreferences sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		                String uName = sp.getString("userName",""); 
		                
		                // Joins every selected option key with a trailing comma, e.g. keys k1 and
		                // k2 give "k1,k2,". The order follows HashMap iteration, not the order on
		                // screen.
		                String PropertyStr = "";
		                for(String anInfo: mPropertyKeyMap.keySet())
		                {
		                	PropertyStr = PropertyStr + mPropertyKeyMap.get(anInfo) + ",";
		                }
		                
		                HashMap<String,String> params = new HashMap<String,String>();
		                params.put("GoodsID",mID);
		                params.put("UserID",uName);   
		                // A blank quantity is sent as 1.
		                params.put("count",(StringUtils.isBlank(editTextNum.getText().toString()))?"1":editTextNum.getText().toString());
		                params.put("PropertyStr",PropertyStr);   
		                
						HttpWithSession.BeanRequest(AutoGoodsDetailActivity.this,
					             "/Sale/AddShoppingCart",
								 params,
								 new Response.Listener<String>()
								 {
									@Override
									public void onResponse(String response) 
									{
										Toast.makeText(AutoGoodsDetailActivity.this, "成功添加该商品至购物车", Toast.LENGTH_SHORT).show();
									}
								 },
								 null,
					             new TypeToken<ResponseCls<String>>(){}.getType());
					}
				}); 
				
				
				// Starts the login-dependent path that leads to the callback registered just
				// above.
				HttpWithSession.DoRequestAfterLogin(AutoGoodsDetailActivity.this,null); 
				
			}});

		rlTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				intent.putExtra("ID",mID);
				intent.setClass(AutoGoodsDetailActivity.this, AutoGoodsSpecActivity.class);
				startActivity(intent);
			}
		});
		
		imageViewShoppingCart = (Button) findViewById(R.id.imageViewShoppingCart);
		imageViewShoppingCart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Same register-then-request order as the add-to-cart button.
				setAfterLoginListenner(new ListenerAfterLogin(){ 
				    @Override 
				    public void onResponse(AccountInfo response)  
				    { 
				        Intent intent = new Intent();
						intent.setClass(AutoGoodsDetailActivity.this, ShoppingCartActivity.class);
						startActivity(intent);
						// Closes this screen after opening the cart, so going back from the cart
						// does not return here.
						finish();
					}
				}); 
				
				HttpWithSession.DoRequestAfterLogin(AutoGoodsDetailActivity.this,null); 
			}
		});
	}
	
	/**
	 * Sends three requests with the same single-entry params map. Each reply listener writes only
	 * its own views and state, so the replies do not depend on each other.
	 */
	private void loaddata()
	{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("ID",mID);
		HttpWithSession.BeanRequest(this,
	    		                    "/Sale/GetGoodsDetail",
			                        params,
			                        new Response.Listener<GoodsItem>()
               {
					@Override
					public void onResponse(GoodsItem response) 
					{
					    // The title joins brand and description with a space; both prices get a
					    // currency suffix.
					    title.setText(response.BrandName + " " + response.Description);
					    price.setText(response.GetPromotionPrice() + "元");
					    priceOld.setText(response.GetOriginalPrice() + "元");
					    
					    textViewCntBuy.setText(response.BuyCount+"");
					    
					    // The quantity resets to 1 whenever details load.
					    editTextNum.setText("1");
					    cntView.setText(response.CntReview+"");
					}
	            },
	            null,
	            new TypeToken<ResponseCls<GoodsItem>>(){}.getType());
		
		HttpWithSession.BeanRequest(this,
				                    "/Sale/GetGoodsImgs",
	                                params,
	                                new Response.Listener<List<String>>()
                   {
						@Override
						public void onResponse(List<String> response) 
						{
							// A null or empty list leaves the image and counter as they were and
							// keeps urls null.
							if(response !=null && response.size()>0)
							{
							    HttpBaseCls.LoadImagFromServer(AutoGoodsDetailActivity.this,response.get(0),imageView);
							    
								// The counter always starts at the first image, e.g. 4 images give
								// "1/4".
								numPic.setText("1/"+response.size());
								// Copied into an ArrayList because putStringArrayListExtra needs
								// that type for the gallery intent.
								urls = new ArrayList<String>();
								urls.addAll(response);
							}						}
		            },
		            null,
		            new TypeToken<ResponseCls<List<String>>>(){}.getType());
		
		HttpWithSession.BeanRequest(this,
				                    "/Sale/GetProperty",
	                                params,
	                                new Response.Listener<List<GoodsProperty>>()
                   {
					@Override
					public void onResponse(List<GoodsProperty> response)
					{
						if(response !=null && response.size()>0)
						{
						    for(final GoodsProperty property : response)
						    {
						    	// A property without options gets no row and no map entry, so it
						    	// is missing from the cart string.
						    	if(property.PropertyOptions != null && property.PropertyOptions.size() > 0)
						    	{
					    		    // One row per property: the name on the left, the current
					    		    // choice 70dp from the left edge, and an icon on the right,
					    		    // all inside 10dp padding.
					    		    final RelativeLayout rl = new RelativeLayout(AutoGoodsDetailActivity.this);
				            		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				            		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				            		lp1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				            		rl.setLayoutParams(lp1);
				            		rl.setPadding(EnvironmentUtils.dip2px(AutoGoodsDetailActivity.this, 10), EnvironmentUtils.dip2px(AutoGoodsDetailActivity.this, 10), EnvironmentUtils.dip2px(AutoGoodsDetailActivity.this, 10),EnvironmentUtils.dip2px(AutoGoodsDetailActivity.this, 10));
				            		
				            		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				            		lpTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				        		    TextView title = new TextView(AutoGoodsDetailActivity.this);
				        		    title.setTextColor(getResources ().getColor(R.color.sos_claim_title_color));
				        		    title.setText(property.PropertyName);
				        		    rl.addView(title,lpTitle);

				        		    RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				        		    lpContent.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				        		    lpContent.setMargins(EnvironmentUtils.dip2px(AutoGoodsDetailActivity.this, 70),0,0,0);
				        		    final TextView content = new TextView(AutoGoodsDetailActivity.this);
				        		    rl.addView(content,lpContent);
   
				        		    RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				        		    lpImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
				        		    lpImg.setMargins(0,0,EnvironmentUtils.dip2px(AutoGoodsDetailActivity.this, 10),0);
				        		    ImageView img = new ImageView(AutoGoodsDetailActivity.this);
				        		    img.setImageDrawable(getResources().getDrawable(R.drawable.ucar_release_input));
				        		    rl.addView(img,lpImg);
				        		  
				        		    llProperty.addView(rl);

					        	    // A divider one pixel high follows each row.
					        	    RelativeLayout.LayoutParams lpDivider = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,1);
					                LinearLayout divider = new LinearLayout(AutoGoodsDetailActivity.this);
					                divider.setBackgroundResource(R.color.sos_claim_divider_color);
					                llProperty.addView(divider, lpDivider);
					                
					                // Defaults to the first option, so the cart request has a key
					                // for every property shown.
					                content.setText(property.PropertyOptions.get(0).value);
					                mPropertyKeyMap.put(property.ID, property.PropertyOptions.get(0).key);
					                
					                rl.setOnClickListener(new View.OnClickListener()
					                {
										@Override
										public void onClick(View arg0)
										{
											// Labels are rebuilt on each tap from the same option
											// list that holds the keys, so the picked index maps a
											// label back to its key.
											final List<String> tmp = new ArrayList<String>();
											for (KeyValueBean item: property.PropertyOptions)
											{
												tmp.add(item.value);
									
											}
											final String[] textArray = tmp.toArray(new String[0]);
											new AlertDialog.Builder(AutoGoodsDetailActivity.this)  
											    .setTitle("请点击选择")  
											    .setItems(textArray,  
											        new DialogInterface.OnClickListener() 
											        {  
											            public void onClick(DialogInterface dialog, int which) 
											            {  
											        	    // Picking, for example, the second entry (which = 1)
											        	    // shows its label, switches to the title color and
											        	    // stores PropertyOptions.get(1).key.
											        	    content.setText(textArray[which]);  
											        	    content.setTextColor(getResources ().getColor(R.color.sos_claim_title_color));
											        	    mPropertyKeyMap.put(property.ID, property.PropertyOptions.get(which).key);
											            }  
											        }  
											    ).show();			
										}});
		        		    }
						    }
						}
				}
	            },
		        null,
	            new TypeToken<ResponseCls<List<GoodsProperty>>>(){}.getType());	
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
	   	// Saves the current ID so that a later onCreate without an ID extra shows the same item.
	   	SharedPreferences sp = getSharedPreferences("AutoGoodsDetailActivity",MODE_PRIVATE);
	   	SharedPreferences.Editor editor = sp.edit();
	   	editor.putString("ID", mID);
	   	// commit writes synchronously and returns only after the value is stored.
	   	editor.commit();
	}
}
