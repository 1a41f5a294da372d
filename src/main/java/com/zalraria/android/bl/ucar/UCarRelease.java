/*
 * Runs the screen for posting a used-car listing. The user picks a city, a brand and style, a
 * color and a purchase date, types mileage, price and a comment, and attaches up to nine photos
 * from the album or the camera. Picker results come back through onActivityResult into the
 * mCurrent* key fields and selectedImgPathlist, which the grid adapter reads to draw thumbnails.
 * On submit, a chain of checks runs, then an after-login listener starts UploadFilesTask. The task
 * posts the fields and rescaled photos in the background, then dismisses the shared progressDialog
 * and turns the integer reply into a toast.
 */
package com.zalraria.android.bl.ucar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bitmap.BitmapUtils;
import com.zalraria.android.bl.common.activity.CameraImageFolderListActivity;
import com.zalraria.android.bl.common.activity.ProvinceOrHotCitySelect;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.fm.activities.LoginActivity;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.android.http.ListenerAfterLogin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class UCarRelease extends WithBackFunActivity {
	/**
	 * Result code the city and brand pickers must return for their result to be used; the camera
	 * and album results are checked against the platform RESULT_OK instead.
	 */
	public static final int Result_OK = 9000; 
	private GridView mGridView;
	private BaseAdapter adapter;
	TextView textViewHeader;
	Button btnRelease;
	RelativeLayout llCity;
	RelativeLayout llBrand;
	RelativeLayout llColor;
	RelativeLayout llBuyDay;
	TextView textViewProvince;
	TextView textViewCity;
	TextView textViewBrand;
	TextView textViewKind;
	TextView textViewStyle;
	
	EditText editMileage;
	EditText editPrice;
	TextView textViewColor;
	TextView textViewBuyDay;
	EditText editTextOther;
	Button btnClear;
	TextView textViewBtnRight;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
	 * how to read the returned Intent.
	 */
	private final int REQUESTTYPE_City = 1000;
	private final int REQUESTTYPE_Brand = 2000;
	private final int REQUESTTYPE_CAMERA = 3000;
	private final int REQUESTTYPE_Album = 4000;
	
	/**
	 * Photo cap: the grid stops offering an add cell once nine paths are held, and the album
	 * picker is told how many slots remain.
	 */
	private static final int maxUploadFiles=9;
		
	/**
	 * Chosen purchase date; null means none was picked, and the BuyDay parameter is then left out
	 * of the upload.
	 */
	private Date mCurrentBuyDay;
	/**
	 * Target file created before the camera is launched; on return its existence decides whether
	 * the photo is added.
	 */
	private File mfile;
	
	/**
	 * Server-side keys from the pickers, not display names; validation and upload read these,
	 * while the TextViews only show names.
	 */
	private String mCurrentProvinc;
	private String mCurrentCity;
	private String mCurrentCarStyle;
	private String mCurrentColor;
	
	/**
	 * Shown when submit passes validation and dismissed by UploadFilesTask.onPostExecute, so it is
	 * shared across the two classes.
	 */
	ProgressDialog progressDialog;
	/**
	 * Local paths of attached photos, shared by the grid adapter, the delete dialog, the clear
	 * button and the upload task.
	 */
	private List<String> selectedImgPathlist=new  ArrayList<String>();
	 /**
	  * Delete-dialog choices; index 0 removes the photo, any other choice just closes the dialog.
	  */
	 private String[] options=new String[]{"删除","取消"};
	 ImageView btnCity;
	 ImageView btnBrand;
	 ImageView btnColor;
	 ImageView btnBuyDay;
    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and setFeatureInt only
        // applies the title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_ucar_release);

        
       // Set Header
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_ucar_release_title);  
          
        llCity = (RelativeLayout)findViewById(R.id.llCity);
        llBrand = (RelativeLayout)findViewById(R.id.llBrand);
        llColor = (RelativeLayout)findViewById(R.id.llColor);
        llBuyDay = (RelativeLayout)findViewById(R.id.llBuyDay);
        
        textViewBtnRight = (TextView)findViewById(R.id.textViewBtnRight);
           textViewHeader = (TextView)findViewById(R.id.textViewHeader);
           textViewProvince = (TextView)findViewById(R.id.textViewProvince);
           textViewCity= (TextView)findViewById(R.id.textViewCity);
           textViewBrand= (TextView)findViewById(R.id.textViewBrand);
   		textViewKind= (TextView)findViewById(R.id.textViewKind);
   		textViewStyle = (TextView)findViewById(R.id.textViewStyle);

   		textViewColor = (TextView)findViewById(R.id.textViewColor);
   		textViewBuyDay = (TextView)findViewById(R.id.textViewBuyDay);
   		
   		editMileage = (EditText)findViewById(R.id.editMileage);
		    editPrice = (EditText)findViewById(R.id.editPrice);
		    editTextOther = (EditText)findViewById(R.id.editTextOther);
		    
		   btnClear = (Button)findViewById(R.id.btnClear);
		   btnRelease = (Button)findViewById(R.id.btnRelease);
		   
		btnCity = (ImageView)findViewById(R.id.btnCity);
       btnBrand = (ImageView)findViewById(R.id.btnBrand);
       btnColor = (ImageView)findViewById(R.id.btnColor);
       btnBuyDay = (ImageView)findViewById(R.id.btnBuyDay);
       
       mGridView = (GridView) findViewById(R.id.selected_files);
       
       //Listenner

			setColorListener();
		    // Each picker row gets its own click handler here; results flow back asynchronously
		    // through onActivityResult or dialog callbacks.
		    setCityListener();
		    setCarBrandLisenser();
		    setBuyDayListenner();
		    
		    // Attaches the thumbnail adapter before any photo exists, so the grid starts with a
		    // single add cell.
		    displayGridView();
		    
		    setClearListener();
		    setCommitListener();
		    setMyHistoryListener();
	   }
    
    /**
     * Color keys kept parallel to the dialog labels, so a tapped index maps straight to a key;
     * rebuilt on every response.
     */
    private List<String> colorKeyLst;
    private void setColorListener(){
    	llColor.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		   HashMap<String, String> map = new HashMap<String, String>();
      			  // Each tap fetches the color list again with empty parameters; Gson parses the
      			  // reply through the TypeToken into a ResponseCls wrapper, and no error listener
      			  // is passed.
      			  HttpWithSession.BeanRequest(UCarRelease.this,"/UCar/GetAutoColor", map, 
      					  new Response.Listener<List<KeyValueBean>>(){
      						public void onResponse(List<KeyValueBean>  data)  
      			            {  
      			                // An empty list shows no dialog, so the color stays unset and
      			                // submit will refuse.
      			                if(data.size()>0){
      			                	colorKeyLst = new ArrayList<String>(); 
      			                	List<String> tmp = new ArrayList<String>(); 
      			                	for(KeyValueBean item:data){
      			                		colorKeyLst.add(item.key);
      			                		tmp.add(item.value);
      			                	}
      			                	final String[] colorValueArray = tmp.toArray(new String[0]);
      							    
      							    new AlertDialog.Builder(UCarRelease.this)  
      					            .setTitle("请点击选择颜色")  
      					            .setItems(colorValueArray, new DialogInterface.OnClickListener() {  
      					                  
      					                @Override  
      					                public void onClick(DialogInterface dialog, int which) {  
      					                	// Both arrays were filled in the same loop, so which
      					                	// indexes both; tapping the third label stores
      					                	// colorKeyLst.get(2).
      					                	mCurrentColor = colorKeyLst.get(which);
      					                	textViewColor.setText(colorValueArray[which]);
      					                }  
      					            })  
      					            .show();  
          							
          							 
      			                }
      			            }  
      						
      					  },null,new TypeToken<ResponseCls<List<KeyValueBean>>>(){}.getType()); 
				}

        	});
    }
    
    private void setCityListener(){
    	    llCity.setOnClickListener(new View.OnClickListener() {
    	    	
        	public void onClick(View v) {
   		      final Intent intent = new Intent();
   		        intent.setClass(UCarRelease.this, ProvinceOrHotCitySelect.class);
   		        startActivityForResult(intent,  REQUESTTYPE_City);
        	}
        });
    }
    
    private void setCarBrandLisenser(){
    	    llBrand.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		 final Intent intent = new Intent();
   		        intent.putExtra("type", "3");
   		        intent.setClass(UCarRelease.this, CarBrandSelect.class);
   		        startActivityForResult(intent,  REQUESTTYPE_Brand);
        	}
        });
    }
    
    private void setBuyDayListenner(){
    	  llBuyDay.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The picker opens on today's date.
        		Calendar c = Calendar.getInstance();  
        		   Dialog dialog = new DatePickerDialog(  
        		           UCarRelease.this,  
        		           new DatePickerDialog.OnDateSetListener() {  
        		  
        		                @Override  
        		                public void onDateSet(DatePicker dp, int year,  
        		                        int month, int dayOfMonth) {  
        		                	Calendar cal = Calendar.getInstance();
        		                	// Only the date fields are set, so the time of day stays at
        		                	// the moment of picking; the upload formats the date alone.
        		                	cal.set(year, month, dayOfMonth);
        		                	mCurrentBuyDay = cal.getTime();
        		                
        		                	// DatePicker months are zero-based, so month 0 is shown as 1.
        		                	String str = String.valueOf(year)+"年"+String.valueOf(month+1)+"月"+String.valueOf(dayOfMonth)+"日";
        		                	textViewBuyDay.setText(str);
        		                }  
        		            }, c.get(Calendar.YEAR),  
        		            c.get(Calendar.MONTH),  
        		            c.get(Calendar.DAY_OF_MONTH));  
        		  
        		        dialog.show();
        	}
        });
    }
    
    private void displayGridView(){
    	 //用来关联adapter
	        adapter = new BaseAdapter(){

	            @Override
	            public int getCount() {
	                // One extra cell acts as the add button while under the cap: 3 photos give 4
	                // cells, 9 photos give 9 cells and no add cell.
	                return selectedImgPathlist.size()<maxUploadFiles?selectedImgPathlist.size()+1:selectedImgPathlist.size();
	            }

	            @Override
	            public Object getItem(int position) {
	                return position;
	            }

	            @Override
	            public long getItemId(int position) {
	                return position;
	            }

	            @Override
	            public View getView(final int position, View convertView, ViewGroup parent) {
	                // No view recycling: every call builds a new ImageView and decodes its bitmap
	                // again.
	                ImageView imageView = new ImageView(UCarRelease.this);
	                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
	                if(position<selectedImgPathlist.size()){
	                // The photo is loaded with 200 by 200 bounds, then extractThumbnail scales and
	                // crops it to a 100 by 100 square.
	                Bitmap myBitmap = BitmapUtils.tryGetBitmap(selectedImgPathlist.get(position),200,200);
	                myBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
	                imageView.setImageBitmap(myBitmap);
	                }else{
	                	  // The cell past the last photo shows a fixed icon as the add button; the
	                	  // cast assumes the drawable is a BitmapDrawable.
	                	  Drawable d = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_off_night);
	                      BitmapDrawable bd=(BitmapDrawable) d;
	                      Bitmap myBitmap = bd.getBitmap();
	                      myBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
	                      imageView.setImageBitmap(myBitmap);
	                }
	                return imageView;
	            }
	        };


	        mGridView.setAdapter(adapter);
	        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	                // A position equal to the list size can only be the add cell, which exists
	                // only while under the cap.
	                if(selectedImgPathlist.size()==position) {
	                	addPicture();
	                } else {
	                    new AlertDialog.Builder(UCarRelease.this)  
		                 .setTitle("删除图片")  
		                .setItems(options, new DialogInterface.OnClickListener() {  
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {  
		                        if(which==0){
		                        	// Removing shifts later photos one slot left;
		                        	// notifyDataSetChanged redraws the grid so positions match the
		                        	// list again.
		                        	selectedImgPathlist.remove(position);
		                        	
		                        	((BaseAdapter)mGridView.getAdapter()).notifyDataSetChanged();
		                        	dialog.dismiss();
		                       }else{
		                        	dialog.dismiss();
		                        }
		                    }  
		                })  
		                .show();  
	                }
	                
	            }
	        });	
	   
    }
    
    private void setClearListener(){
    	  btnClear.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Clears both the shown text and the backing keys; empty keys make the isBlank
        		// checks in submit fail until fields are picked again.
        		textViewBrand.setText("");
				textViewBuyDay.setText("");
				textViewCity.setText("");
				textViewColor.setText("");
				textViewKind.setText("");
				textViewProvince.setText("");
				textViewStyle.setText("");
				
				editMileage.setText("");
				editPrice.setText("");
				editTextOther.setText("");
				
				mCurrentBuyDay = null;
			    mCurrentCarStyle = "";
			    mCurrentCity = "";
			    mCurrentColor = "";
			    mCurrentProvinc = "";
			    
			    selectedImgPathlist.clear();
			    adapter.notifyDataSetChanged();

        	}
        });
    }
    
    private void setCommitListener(){
	  btnRelease.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    	// Checks run in order, and the first failure shows its toast and stops; purchase date and
    	// comment are optional.
    	if(StringUtils.isBlank(mCurrentProvinc)||StringUtils.isBlank(mCurrentCity)){
    		Toast.makeText(UCarRelease.this, "请选择所在城市", Toast.LENGTH_SHORT).show();
    		}
    	else if(StringUtils.isBlank(mCurrentCarStyle)){
    		Toast.makeText(UCarRelease.this, "请选择二手车的品牌", Toast.LENGTH_SHORT).show();
    	}
    	else if(StringUtils.isBlank(mCurrentColor)){
    		Toast.makeText(UCarRelease.this, "请选择车辆的颜色", Toast.LENGTH_SHORT).show();
    		}
    		else if(StringUtils.isBlank(editMileage.getText().toString())){
    			Toast.makeText(UCarRelease.this, "请输入行驶里程", Toast.LENGTH_SHORT).show();
    		}
    		else if(NumberUtils.toDouble(editMileage.getText().toString())<=0){
    			Toast.makeText(UCarRelease.this, "里程输入错误", Toast.LENGTH_SHORT).show();
    			} 
    	else if(StringUtils.isBlank(editPrice.getText().toString())){
			Toast.makeText(UCarRelease.this, "请输入购车价格", Toast.LENGTH_SHORT).show();
		}
		else if(NumberUtils.toDouble(editPrice.getText().toString())<=0){
			Toast.makeText(UCarRelease.this, "价格输入错误", Toast.LENGTH_SHORT).show();
			}
          else{
    	  // At least one photo is required before anything is sent.
    	  if(selectedImgPathlist!=null&&selectedImgPathlist.size()>0){
    		 // The upload is started from the after-login listener rather than directly, and the
    		 // listener is registered before DoRequestAfterLogin is called.
    		 setAfterLoginListenner(new ListenerAfterLogin(){
				public void onResponse(AccountInfo  data)  
	            {
					//多线程
					UploadFilesTask uploadTask = new UploadFilesTask(UCarRelease.this); 
					uploadTask.execute();
	            }  

			});
    		   // The dialog stays up until the task's onPostExecute dismisses it.
    		   progressDialog = ProgressDialog.show(UCarRelease.this, "请稍后...",
                       "正在加载...");
    		 HttpWithSession.DoRequestAfterLogin(UCarRelease.this,null);
    	  }
    	  else{
    		  Toast.makeText(UCarRelease.this, "请上传二手车的照片", Toast.LENGTH_SHORT).show();
    	  }
    	 
    	}
    		}
   });
    }
    
    /**
     * Background upload that reads the activity's form fields and photo list directly, then
     * reports a status code to the UI thread.
     */
    class UploadFilesTask extends AsyncTask<Void, Integer, Integer> 
 {  
	 
	 private Context context;
		/**
		 * The context is used only for the HTTP post.
		 */
		UploadFilesTask(Context context)
		{
			this.context=context;
		}  
        @Override  
        protected void onPreExecute()  
        {  
            //在doInBackground(Params...)之前被调用，在ui线程执行  
        } 
         
        @Override  
        protected Integer doInBackground(Void... voids)  
        {  
        	   HashMap<String,String> params  = new HashMap<String,String>();
       	    Map<String,File> files = null;
           
			ResponseCls<Integer> response=null;
			
       	    // Each photo is reloaded with 400 by 400 bounds and saved to a new file; the map is
       	    // keyed by original path, so repeated paths collapse to one entry.
       	    if(selectedImgPathlist!=null&&selectedImgPathlist.size()>0){
       	    	files = new HashMap<String,File>();
       	    for(String filePath:selectedImgPathlist){
       	   try{
            	 
            	  Bitmap bm = BitmapUtils.tryGetBitmap(filePath,400,400);
                  File file  = BitmapUtils.saveMyBitmap(bm);
                  // The bitmap is recycled right after saving to free its memory before the next
                  // photo loads.
                  bm.recycle();
                  files.put(filePath, file);
            	}
            catch(Exception e)
			{
			}
       	    }
       	    }
           
          params.put("Province",mCurrentProvinc);
          params.put("City",mCurrentCity);
          params.put("CarModel",mCurrentCarStyle);
          params.put("Color",mCurrentColor);
          params.put("Mileage",editMileage.getText().toString());
          params.put("Price",editPrice.getText().toString());
         // BuyDay is sent as year/month/day with slashes, and only when a date was picked.
         if(mCurrentBuyDay!=null)
          params.put("BuyDay",DateUtils.Format(mCurrentBuyDay,"yyyy/MM/dd"));
          params.put("Comment",editTextOther.getText().toString());
          // User name comes from the "userInfo" preferences (empty if absent); the password comes
          // from a static field on LoginActivity.
          SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
          String userName = settings.getString("userName", "");
          String password = LoginActivity.PasswordCurrent;
          params.put("UserID",userName);
          params.put("Password",password);
          
        	Integer data;
			try{
			 // The fields and files go to UCar/AddUCar, and the reply is parsed into a ResponseCls
			 // holding an Integer.
			 response = HttpWithSession.PostWithFiles(context, "UCar/AddUCar", params,files,new TypeToken<ResponseCls<Integer>>(){}.getType());
		   data=response.getData();
			}
		   catch(Exception e)
			{
		   	// Any exception during the post maps to the -999 sentinel that onPostExecute reads as
		   	// a connection failure.
		   	data=-999;
			}
		return data;
        }  
      
       
        @Override  
        protected void onPostExecute(Integer result)  
        {  
        	if(progressDialog!=null)
        	progressDialog.dismiss();  

        	  
        	// -999 means no connection, -3 means no permission to post, and 0 means success; any
        	// other value shows nothing. The form is not cleared on success.
        	if(result==-999){
	            Toast.makeText(UCarRelease.this, "无法连接服务器，请确认你的网络或者稍后再试", Toast.LENGTH_SHORT).show();
        	}
        	else if(result==-3)
            {
	        	 Toast.makeText(UCarRelease.this, "没有发布二手车信息的权限", Toast.LENGTH_SHORT).show();
            }  
        	else if(result==0){
        		Toast.makeText(UCarRelease.this, "二手车信息发布成功", Toast.LENGTH_SHORT).show();
        	}
         
        }  
      
        @Override  
        protected void onProgressUpdate(Integer... values)  
        {  
        }  
      
    }  
    
    private void setMyHistoryListener(){
    	  textViewBtnRight.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
         		 final Intent intent = new Intent();
    		        intent.setClass(UCarRelease.this, UCarMyHistory.class);
    		        startActivity(intent);
         	}
         });
    }
    private void addPicture(){
    	
    	 final CharSequence[] items =  {"相册", "拍照"};
    	 AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int item) {
	             // Item 1 is the camera and item 0 the album, matching the order of items.
	             if(item == 1){
	            	 // The camera path needs mounted external storage; DCIM and then its zrk
	            	 // subfolder are each created one level at a time with mkdir.
	            	 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						 String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
						  
						 File dir = new File(saveDir);
						 if (!dir.exists()) {
			                    dir.mkdir();
			                }
			             
			                saveDir += "/zrk";
			                dir = new File(saveDir);
			                if (!dir.exists()) {
			                    dir.mkdir();
			                }
			                // A random integer names the file; delete and createNewFile leave an
			                // empty file at that path for the camera to fill.
			                mfile = new File(saveDir, Math.abs(new Random().nextInt()) +".jpg");
			                mfile.delete();
			          
				         if (!mfile.exists()) {
					         try {
					        	 mfile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(UCarRelease.this, "无法保存照片", Toast.LENGTH_LONG).show();
								return;
							}
				         } 
					 final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					 // EXTRA_OUTPUT makes the camera write the full image to mfile, which is why
					 // onActivityResult reads mfile and not the returned Intent.
					 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mfile));
				 	 startActivityForResult(intent,REQUESTTYPE_CAMERA);
	            	 } else {
				        	 Toast.makeText(UCarRelease.this, "请插入SD卡", Toast.LENGTH_LONG).show();
				         }
	             }else if(item == 0){
	         	       Intent getImage = new Intent(UCarRelease.this,CameraImageFolderListActivity.class);
	         	      // Passes the remaining slots, so with 4 photos attached the album allows 5
	         	      // more.
	         	      getImage.putExtra("canSelectMax", maxUploadFiles-selectedImgPathlist.size());
	         	   startActivityForResult(getImage, REQUESTTYPE_Album);
	             }
	         }
	     }).create();
	     dlg.show();

    }
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // City and brand use the custom Result_OK, while camera and album use the platform
         // RESULT_OK.
         if(requestCode==REQUESTTYPE_City&&resultCode==Result_OK){
        	 // Keys go into the fields that are submitted; names are only displayed.
        	 mCurrentCity = data.getStringExtra("ResultPara_CityKey");
        	 mCurrentProvinc = data.getStringExtra("ResultPara_ProvinceKey");
        	 textViewProvince.setText(data.getStringExtra("ResultPara_ProvinceName"));
        	 textViewCity.setText(data.getStringExtra("ResultPara_CityName"));
         }
         else if(requestCode==REQUESTTYPE_Brand&&resultCode==Result_OK){
        	 // Only the style key is kept; brand, kind and style names are for display.
        	 mCurrentCarStyle = data.getStringExtra("ResultPara_StyleKey");
        	 textViewBrand.setText(data.getStringExtra("ResultPara_BrandName"));
        	 textViewKind.setText(data.getStringExtra("ResultPara_KindName"));
        	 textViewStyle.setText(data.getStringExtra("ResultPara_StyleName"));
         }
         else if (requestCode == REQUESTTYPE_CAMERA&&resultCode == RESULT_OK) {
 			 // The camera result is trusted only if the prepared file still exists.
 			 if(mfile!=null&&mfile.exists()){
  		   	      selectedImgPathlist.add(mfile.getPath());
                   ((BaseAdapter)mGridView.getAdapter()).notifyDataSetChanged();
 			 }
 			 else{
 				Toast.makeText(UCarRelease.this, "照片不存在", Toast.LENGTH_LONG).show(); 
         	}
 		} 
         else if(requestCode == REQUESTTYPE_Album&&resultCode == RESULT_OK){
        	  Bundle extras = null;
         	 if(resultCode == RESULT_OK){
         		 extras = data.getExtras();
         	 }
         	 if(extras!=null){
         		 // The album returns paths under "selectedItems", which are appended after the
         		 // existing photos.
         		 ArrayList<String> selectedURIList = data.getStringArrayListExtra("selectedItems");
            	 selectedImgPathlist.addAll(selectedURIList);
                  ((BaseAdapter)mGridView.getAdapter()).notifyDataSetChanged();
         	 }
        }
     } 
}
