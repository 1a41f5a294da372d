/*
 * Shows a swipeable gallery of server images whose relative paths arrive in the intent's images
 * string-list extra. Each path is turned into a full URL against HttpBaseCls.GetURLRoot and handed
 * to a UrlPagerAdapter. A row of indicator images is rebuilt whenever the shown page changes.
 */
package com.zalraria.android.fm.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.http.HttpBaseCls;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryActivity extends WithBackFunActivity{
	
	/**
	 * Callers use this extra key to pass the list of image paths; a missing list yields an empty
	 * gallery.
	 */
	public static final String FilesUrlListParaName="images";
	
	private GalleryViewPager mViewPager;
    /**
     * Set once from the URL list's size. The indicator array and the loop in onItemChange both
     * rely on it matching the adapter's page count.
     */
    private int cntOfPic; //pic count
    private ViewGroup viewPoints;
    private ImageView[] imageViews;
    private ImageView imageView;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_imgs_gallery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_withbackbth_title); 
			
	    ArrayList<String> imagePaths = this.getIntent().getExtras().getStringArrayList(FilesUrlListParaName);
	    if (imagePaths==null)
	    	imagePaths=new ArrayList<String>();
	    
	    String URLRoot=HttpBaseCls.GetURLRoot(this);	    
	    ArrayList<String> urlList=new ArrayList<String>();
	    // One leading slash is dropped before the root is prepended, e.g. "/up/a.jpg" becomes the
	    // root followed by "up/a.jpg". Paths without a leading slash are appended unchanged.
	    for(String aUrl:imagePaths) {
	    	if (StringUtils.startsWith(aUrl, "/"))
	    		aUrl=StringUtils.right(aUrl, aUrl.length()-1);
	    	urlList.add(URLRoot+aUrl);	    	
	    }
	    
	    cntOfPic=urlList.size();
        imageViews = new ImageView[cntOfPic];
        viewPoints=(ViewGroup)findViewById(R.id.viewGroup);
        UrlPagerAdapter pagerAdapter=new UrlPagerAdapter(this,urlList);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){ 
			  @Override
			  public void onItemChange(int currentPosition){   
				    // Clears and recreates every indicator on each page change, so only the image
				    // at currentPosition gets the highlighted drawable.
				    viewPoints.removeAllViews();
				    for(int i=0;i<cntOfPic;i++){
				       imageView=new ImageView(GalleryActivity.this);
				       imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				       imageViews[i]=imageView;
				       if(i==currentPosition)
				           imageViews[i].setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_refresh_disabled);
				       else
				           imageViews[i].setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_parking_normal);
				       viewPoints.addView(imageViews[i]);
				    }
			  }
        });
        
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps up to three pages on each side of the current one, so swiping within that distance
        // does not recreate their pages.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);          
  	
	}

}
