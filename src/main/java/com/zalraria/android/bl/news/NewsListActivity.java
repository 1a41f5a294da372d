/*
 * Shows a paged news list fetched from the server, with pull-to-refresh for newer items, load-more
 * for older ones, a category picker and a keyword search. Every fetch shares the in-memory list,
 * the two item IDs at its ends and the current category and keyword. loadMoreDate appends older
 * pages after the oldest ID, and the refresh listener puts newer items in front of the newest ID.
 * Picking a category, searching or clearing a keyword empties the list and both IDs before loading
 * a first page again. NewsListAdapter draws each item with one of three row layouts chosen by its
 * image count, and tapping a row opens NewsDetailActivity.
 */
package com.zalraria.android.bl.news;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.gridview.NoScrollGridView;
import com.zalraria.android.activityitem.gridview.adapter.NetworkImageGridAdapter;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.news.bean.AutoNews;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.common.textview.SpannableStringUtils;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The activity is itself the Volley error listener, so a failed request can stop both spinners of
 * the list view.
 */
public class NewsListActivity extends WithBackFunActivity implements Response.ErrorListener {
	/**
	 * The backing list of the adapter, changed in place (cleared, appended, prepended) and
	 * followed each time by notifyDataSetChanged.
	 */
	List<AutoNews>  list = new ArrayList<AutoNews>();
    private int pageSize = 10;
    /**
     * ID of the last item in the list, sent as OlderThanMe to fetch the next page; empty means the
     * next page is the first one.
     */
    private String newsIDOfOldest="";
    /**
     * ID of the first item in the list, sent as NewerThanMe on refresh so the server returns only
     * items newer than it.
     */
    private String newsIDOfLastest="";
    /**
     * Set to the current time when a request is sent, so a refresh sends the time of the previous
     * request.
     */
    private Date LastUpdateTime=null;
    String mCurrentType="";//默认类别
    String mCurrentKeyword="";//关键字
    
    private ZalrariaListView lv;
    
    RelativeLayout  lltype;
    TextView  textViewType;
    
    ImageView  imageViewHeader;
    RelativeLayout  rlKeyword;
    TextView textViewCancel;
    ImageView imageViewSearch;
    EditText editTextKeyword;

    private NewsListAdapter adapter ;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_news_list);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_news_list_title); 
    
        lv = (ZalrariaListView)findViewById(R.id.listViewMain);  
        lltype = (RelativeLayout)findViewById(R.id.lltype);  
        textViewType = (TextView)findViewById(R.id.textViewType);  
        
        imageViewHeader = (ImageView)findViewById(R.id.imageViewHeader);  
        rlKeyword = (RelativeLayout)findViewById(R.id.rlKeyword);  
        textViewCancel = (TextView)findViewById(R.id.textViewCancel);  
        imageViewSearch = (ImageView)findViewById(R.id.imageViewSearch); 
        editTextKeyword = (EditText)findViewById(R.id.editTextKeyword);
       
        // The adapter holds this same list object, so changes to list show up after
        // notifyDataSetChanged without handing it a new list.
        adapter = new NewsListAdapter(this,list);  
        lv.setAdapter(adapter); 
        
        // The first page is requested here, with both IDs empty, so no OlderThanMe is sent.
        loadMoreDate();
        
        // Pull-to-refresh fetches only items newer than the newest one shown and puts them at the
        // top.
        lv.setonRefreshListener(new ZalrariaListView.OnRefreshListener() {  
        	  
            @Override  
            public void onRefresh() {  
            	//刷新最新数据 
            	
            	final Response.Listener<List<AutoNews>> listener=new Response.Listener<List<AutoNews>>()
            	{

					@Override
					public void onResponse(List<AutoNews> response) {

				        // An empty or null reply leaves the list and IDs as they are, but the
				        // spinner is still stopped below.
				        if(null!=response && response.size()>0) 
				        {
				        	// Newer items go in at index 0 in server order, so response.get(0)
				        	// becomes the newest row; for example, a reply of items X, Y puts X
				        	// above Y above the old first row.
				        	list.addAll(0, response);
				        	// Sets the oldest ID only when no page has loaded yet, so a refresh
				        	// into an empty list still gives load-more a starting point.
				        	if(StringUtils.isBlank(newsIDOfOldest)) newsIDOfOldest=response.get(response.size()-1).ID;
				            newsIDOfLastest=response.get(0).ID;
				            adapter.notifyDataSetChanged();	       	 
				        }
				        lv.onRefreshComplete();//必须，否则一直转动
					} 
					
            	};
            	HashMap<String,String> map=new HashMap<String,String>(); 
            	// With an empty newsIDOfLastest the key is still sent, holding an empty string.
            	map.put("NewerThanMe", newsIDOfLastest);  
            	// The same category and keyword as the pages, so a refresh only adds what they would show.
            	if(StringUtils.isNotBlank(mCurrentType))	map.put("CategoryID", mCurrentType);  
            	if(StringUtils.isNotBlank(mCurrentKeyword))	map.put("KeyWord", mCurrentKeyword);
            	map.put("LastUpdateTime", DateUtils.Format(LastUpdateTime, "yyyyMMddHHmmss"));  
            	HttpWithSession.BeanRequest(NewsListActivity.this, "/AutoNews/GetLastestOfAfterID", map, listener,null, new TypeToken<ResponseCls<List<AutoNews>>>() {}.getType());
            	// Updated when the request is sent, not when the reply arrives.
            	LastUpdateTime=new Date();           }  
        }); 
        
        // Scrolling to the end loads the next older page through the same method as the first
        // page.
        lv.setonLoadMoreListener(new ZalrariaListView.OnLoadMoreListener() {  
            
            @Override  
            public void onRefresh() {  
               loadMoreDate();               
            }  
        });
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The click position is one ahead of the index into list, hence the minus one.
				AutoNews bean = NewsListActivity.this.list.get(position-1);  
				
				Intent intent=new Intent();      
	  	        //将参数放入intent中
		  	    intent.putExtra("ID", bean.ID); 
		  	    // The review count goes as a string extra, next to the ID, for the detail screen.
		  	    intent.putExtra("CntReview", String.valueOf(bean.CntReview)); 
		  	    intent.setClass(NewsListActivity.this, NewsDetailActivity.class);
		  	  
		  	    //启动另一个activity
		  	    startActivity(intent);
			}
        });
        
        lltype.setOnClickListener(new View.OnClickListener() {  
  			
  			@Override  
  			public void onClick(View v) { 
  				
  				// The progress dialog blocks the screen while the categories load; the success
  				// path dismisses it, and it is also handed to the request call.
  				final ProgressDialog progressDialog = ProgressDialog.show(NewsListActivity.this, "请稍后...", "正在加载...");   
  				
  				Response.Listener<List<KeyValueBean>> listener=new Response.Listener<List<KeyValueBean>>() {

  					
                    @Override  
                    public void onResponse(final List<KeyValueBean> data) { 
                    	progressDialog.dismiss();
      		        	if(data.size()>0) 
      		        	{
      		        		  List<String> tmp = new ArrayList<String>();
      		                  for (KeyValueBean item : data) { 
      		                      tmp.add(item.value); 
      		                  }
      		                  // The dialog shows category values, while the chosen index maps back
      		                  // to data to pick the matching key.
      		                  final String[] categoryArray  = tmp.toArray(new String[0]); 
      		                  AlertDialog.Builder builder = new AlertDialog.Builder(NewsListActivity.this);
      		                  AlertDialog dialog = builder  .setTitle("请点击选择类别")
      			                   .setItems(categoryArray,
      			                           new DialogInterface.OnClickListener() {  
      			                               @Override  
      			                               public void onClick(DialogInterface dialog, int which) {  
      			                            	    // The key, not the shown value, becomes the
      			                            	    // CategoryID filter for later requests.
      			                            	    mCurrentType=data.get(which).key;
      			                            	  	textViewType.setText(categoryArray[which]);
      			                            	    // Clearing the list and both IDs before loading
      			                            	    // makes the next request a first page for the new
      			                            	    // category; a late reply for the old filter is then
      			                            	    // dropped by the check in loadMoreDate.
      			                            	    list.clear();
      			                            	    adapter.notifyDataSetChanged();
      			                            	    newsIDOfOldest="";
      			                            	    newsIDOfLastest="";
      			                            	    loadMoreDate();
      			                               }  
      			                           })  
      			                           .show();
      		        		}
  					 }
  		            
  				};
  				
  				HashMap<String,String> map=new HashMap<String,String>();           
  				// The category request sends no parameters.
  				HttpWithSession.BeanRequest(NewsListActivity.this, "/AutoNews/GetCategory", map,listener,progressDialog,new TypeToken<ResponseCls<List<KeyValueBean>>>() {}.getType());
  			}
  			});
        
        imageViewHeader.setOnClickListener(new View.OnClickListener() {  
  			
  			@Override  
  			public void onClick(View v) {  
  				// The header image only opens the search bar; searching starts from
  				// imageViewSearch.
  				rlKeyword.setVisibility(View.VISIBLE);
  			}});
        
        textViewCancel.setOnClickListener(new View.OnClickListener() {  
  			
  			@Override  
  			public void onClick(View v) {  
  				rlKeyword.setVisibility(View.GONE);
  				// Reloads only when a keyword was in use; if no search was done, closing the bar
  				// keeps the current list.
  				if(StringUtils.isNotBlank(mCurrentKeyword))
  				{
  					mCurrentKeyword="";
                	list.clear();
                	adapter.notifyDataSetChanged();
                	newsIDOfOldest="";
                	newsIDOfLastest="";
                	loadMoreDate();
  				}     
  			}});
        
        imageViewSearch.setOnClickListener(new View.OnClickListener() {  
  			
  			@Override  
  			public void onClick(View v) {  
  				// A blank entry is ignored, so the list is reset and reloaded only for a real
  				// keyword.
  				if(StringUtils.isNotBlank(editTextKeyword.getText().toString()))
  				{
  					mCurrentKeyword=editTextKeyword.getText().toString();
  					list.clear();
  					adapter.notifyDataSetChanged();
                	newsIDOfOldest="";
                	newsIDOfLastest="";
                	loadMoreDate();
  				}
  			}});
    }  
    
    /**
     * Requests one page of pageSize items older than newsIDOfOldest under the current category and
     * keyword, and appends the reply when it comes; it returns the list right away, before any
     * reply arrives.
     */
    private List<AutoNews> loadMoreDate(){  
    	// The cursor and filters this page is for; a reply that arrives after they changed (a new
    	// filter, or the same page already added) is left out.
    	final List<String> asked = Arrays.asList(newsIDOfOldest, mCurrentType, mCurrentKeyword);
    	Response.Listener<List<AutoNews>> listener=new Response.Listener<List<AutoNews>>()
    	{

			@Override
			public void onResponse(List<AutoNews> response) {

		        // Appends only if the cursor and filters still match those captured at send time.
		        // For example, if two load-more calls both go out with oldest ID J, the first
		        // reply moves the cursor past J, so the second reply no longer matches and is not
		        // added twice.
		        if(null!=response && response.size()>0 && asked.equals(Arrays.asList(newsIDOfOldest, mCurrentType, mCurrentKeyword))) 
		        {        	
		        	list.addAll(response);
		        	// The last item of this page becomes the cursor for the next one.
		        	newsIDOfOldest=response.get(response.size()-1).ID;
		        	// Set only for the first page; after that only a refresh moves the newest ID.
		        	if(StringUtils.isBlank(newsIDOfLastest)) newsIDOfLastest=response.get(0).ID;
		           
		        	adapter.notifyDataSetChanged();  	       	 
		        }
		        // Called on every reply, including a dropped or empty one, so the load-more
		        // spinner never stays on.
		        lv.onLoadMoreComplete();//必须，否则一直转动 
			} 
			
    	};
    	HashMap<String,String> map=new HashMap<String,String>(); 
    	// Always 10 per request, as pageSize is never changed.
    	map.put("pageSize", String.valueOf(pageSize));  
    	// Without OlderThanMe the server call is a request for the first page.
    	if(StringUtils.isNotBlank(newsIDOfOldest))	map.put("OlderThanMe", newsIDOfOldest);  
    	if(StringUtils.isNotBlank(mCurrentType))	map.put("CategoryID", mCurrentType);  
    	if(StringUtils.isNotBlank(mCurrentKeyword))	map.put("KeyWord", mCurrentKeyword);
    	HttpWithSession.BeanRequest(NewsListActivity.this, "/AutoNews/GetList", map, listener,null, new TypeToken<ResponseCls<List<AutoNews>>>() {}.getType());
    	// The same timestamp field that the refresh request sends, so a page load also moves the
    	// time the next refresh reports.
    	LastUpdateTime=new Date();
        return list;  
    } 
    
    
    /**
     * Adapter over the activity's list that picks one of three row layouts per item and reuses
     * rows through view holders kept in each row's tag.
     */
    class NewsListAdapter extends BaseAdapter {  
    	  
        LayoutInflater inflater;  
        LinearLayout linearLayout = null;  
        TextView tex;  
        /**
         * Must match the number of TYPE_ constants, which are 0 to 2, since getItemViewType
         * returns them as view type indexes.
         */
        final int VIEW_TYPE = 3;   
        final int TYPE_3Img = 0;  
        final int TYPE_1Img = 1;
        final int TYPE_0Img = 2;
        
        
        List<AutoNews> ls;  
        Context mContext;  
  
        public NewsListAdapter(Context context,List<AutoNews> list) {  
            ls = list;  
            mContext = context;  
        }  
  
        @Override  
        public int getCount() {  
            return ls.size();  
        }  
  
        @Override  
        public Object getItem(int position) {  
            return ls.get(position);  
        }  
  
        @Override  
        public long getItemId(int position) {  
            // Every row reports id 0, so the id argument of the click handler carries no item
            // identity.
            return 0;  
        }
        
        @Override
        public int getItemViewType(int position) {  
        	// Chooses the layout by image count: 3 or more gives TYPE_3Img, 0 or less gives
        	// TYPE_0Img, and 1 or 2 gives TYPE_1Img; for example, CntImg 2 shows one image.
        	AutoNews bean = ls.get(position);  
        	int rst;
        	if (bean.CntImg>=3) rst= TYPE_3Img;
        	else if(bean.CntImg<1) rst= TYPE_0Img;
        	else rst= TYPE_1Img;
        	return rst;
        }
        
        @Override
        public int getViewTypeCount() {  
            return VIEW_TYPE;  
        }
     
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	ViewHolder3Img holder3Img = null;
        	ViewHolder1Img holder1Img = null;
        	ViewHolder0Img holder0Img = null;
        	int type = getItemViewType(position); 
        	 
        	// A new row is inflated for its type and its child views are stored in a holder, so
        	// later reuse skips the lookups.
        	if (convertView == null) { 
        		  inflater = LayoutInflater.from(mContext);
        		  switch (type){  
                  case TYPE_3Img:
  		
          			 convertView = inflater.inflate(R.layout.activity_news_list_item_threeimg,parent, false);  	
          			 holder3Img  =new ViewHolder3Img();
        			 holder3Img.textViewTitle		= (TextView) convertView.findViewById(R.id.textViewTitle);
        			 holder3Img.textViewSummary		= (TextView) convertView.findViewById(R.id.textViewSummary); 
        			 holder3Img.textViewTime		= (TextView) convertView.findViewById(R.id.textViewTime); 
        			 holder3Img.textViewCntReview   = (TextView) convertView.findViewById(R.id.textViewCntReview); 
        			 holder3Img.listview_item_gridview = (NoScrollGridView) convertView.findViewById(R.id.listview_item_gridview);
        			 holder3Img.textViewSource		= (TextView) convertView.findViewById(R.id.textViewSource); 
        			 //使gridview不主动获得焦点，听任listview的控制
        			 holder3Img.listview_item_gridview.setClickable(false);
        			 holder3Img.listview_item_gridview.setPressed(false);
        			 holder3Img.listview_item_gridview.setEnabled(false);
        			 //将ViewHolder3Img对象存储在View中
        			 convertView.setTag(holder3Img);
        			 
        			 break;
        		  case TYPE_1Img:
          			 convertView = inflater.inflate(R.layout.activity_news_list_item_oneimg,parent, false);  	
          			 holder1Img = new ViewHolder1Img(); 
          			 holder1Img.textViewTitle		= (TextView) convertView.findViewById(R.id.textViewTitle);
          			 holder1Img.textViewSummary		= (TextView) convertView.findViewById(R.id.textViewSummary); 
          			 holder1Img.textViewTime		= (TextView) convertView.findViewById(R.id.textViewTime); 
          			 holder1Img.textViewCntReview   = (TextView) convertView.findViewById(R.id.textViewCntReview); 
        			 
        			 holder1Img.imageView	= (NetworkImageView) convertView.findViewById(R.id.imageView);
        			 holder1Img.textViewSource		= (TextView) convertView.findViewById(R.id.textViewSource); 
            		//将ViewHolder1Img对象存储在View中  
        			 convertView.setTag(holder1Img);
        			 break;
        		  case TYPE_0Img:
         			 convertView = inflater.inflate(R.layout.activity_news_list_item_noimg,parent, false);  	
         			 holder0Img = new ViewHolder0Img(); 
         			 holder0Img.textViewTitle		= (TextView) convertView.findViewById(R.id.textViewTitle);
         			 holder0Img.textViewSummary		= (TextView) convertView.findViewById(R.id.textViewSummary); 
         			 holder0Img.textViewTime		= (TextView) convertView.findViewById(R.id.textViewTime); 
         			 holder0Img.textViewCntReview   = (TextView) convertView.findViewById(R.id.textViewCntReview); 
       			     holder0Img.textViewSource		= (TextView) convertView.findViewById(R.id.textViewSource); 
           		//将ViewHolder0Img对象存储在View中  
       			 convertView.setTag(holder0Img);
          	    }}
        	//重用已加载的布局
        	else{
        			// A recycled row always has the same type as this position, so its tag can be
        			// cast to that type's holder.
        			switch (type) {  
        			case TYPE_3Img:
                		holder3Img = (ViewHolder3Img) convertView.getTag(); 
                		break;
                	case TYPE_1Img:
                		holder1Img = (ViewHolder1Img) convertView.getTag(); 
                		break;
                    case TYPE_0Img:
                		holder0Img = (ViewHolder0Img) convertView.getTag(); 
                		break;

            }}//更新holder内容  
        	AutoNews bean = ls.get(position);

        	// The current keyword is read from the activity at draw time, so rows redrawn after a
        	// search show the highlight.
        	SpannableStringBuilder ss = SpannableStringUtils.HighLightFirstKeyWord(bean.Title, mCurrentKeyword);
        	String dtString = DateUtils.Format(bean.AnnounceTime, "yyyy.MM.dd HH:mm");
        	
        	switch (type) {  
            case TYPE_3Img:
            	 holder3Img.textViewTitle.setText(ss);
            	 holder3Img.textViewSummary.setText(bean.Summary);
            	 holder3Img.textViewTime.setText(dtString);
            	 holder3Img.textViewSource.setText(bean.Source);
            	 holder3Img.textViewCntReview.setText(String.valueOf(bean.CntReview));
          	   //动态加载gridview的显示图片 
          	   if( holder3Img.listview_item_gridview != null)
          	   {
          		 List<String> imgUrls = new ArrayList<String>();
        		 // This row type reads the first three entries of ImgList, matching the CntImg of
        		 // 3 or more that chose it.
        		 imgUrls.add(bean.ImgList.get(0).ImgURL);
        		 imgUrls.add(bean.ImgList.get(1).ImgURL);
        		 imgUrls.add(bean.ImgList.get(2).ImgURL);
         		 // A new grid adapter is made on every getView, so a recycled row never keeps the
         		 // images of the item it showed before.
         		 NetworkImageGridAdapter   mArrayAdapter =new NetworkImageGridAdapter(mContext, R.layout.activity_news_list_item_threeimg_griditem, 
         				 imgUrls, R.id.gridview_item_Image);
         		 holder3Img.listview_item_gridview.setAdapter(mArrayAdapter);} 
                break;
        	case TYPE_1Img:
                holder1Img.textViewTitle.setText(ss);
                holder1Img.textViewSummary.setText(bean.Summary);  
                holder1Img.textViewTime.setText(dtString);
                holder1Img.textViewCntReview.setText(String.valueOf(bean.CntReview));
        		holder1Img.textViewSource.setText(bean.Source);  
              
                // The one-image layout shows only the first image of ImgList, even when CntImg is
                // 2.
                HttpBaseCls. LoadImagFromServer(mContext, bean.ImgList.get(0).ImgURL,holder1Img.imageView );
            		break;
        	case TYPE_0Img:
        		 holder0Img.textViewTitle.setText(ss);
        		 holder0Img.textViewSummary.setText(bean.Summary);
        		 holder0Img.textViewTime.setText(dtString);
        		 holder0Img.textViewCntReview.setText(String.valueOf(bean.CntReview));
        		 holder0Img.textViewSource.setText(bean.Source);
                break;
        	}
            
            return convertView;  
        }  
        
         /**
          * Holds the child views of the one-image row layout.
          */
         public class ViewHolder1Img{
 			NetworkImageView imageView;
 			TextView textViewTitle; 
 	        TextView textViewSummary;
 	        TextView textViewTime;
 	        TextView textViewCntReview;
 	        TextView textViewSource;
 		}
         
  		/**
  		 * Holds the child views of the three-image row layout, whose images sit in a non-scrolling
  		 * grid.
  		 */
  		public class ViewHolder3Img {
  			 NoScrollGridView listview_item_gridview;
  			TextView textViewTitle; 
  	        TextView textViewSummary;
  			TextView textViewTime;
  	        TextView textViewCntReview;
  			TextView textViewSource;	
  		}
  		/**
  		 * Holds the child views of the text-only row layout.
  		 */
  		public class ViewHolder0Img {
 			TextView textViewTitle; 
 	        TextView textViewSummary;
 	        TextView textViewTime;
 	        TextView textViewCntReview;
 	        TextView textViewSource;
 		}
     }

    /**
     * A request of this screen failed: the loading states end here too, so the list can load again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Both spinners are stopped because this method cannot tell whether the failed request was
        // a refresh or a page load.
        lv.onLoadMoreComplete();
        lv.onRefreshComplete();
    }
}
