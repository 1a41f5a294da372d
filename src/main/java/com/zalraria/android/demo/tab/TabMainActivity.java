/*
 * Builds a three-tab screen. The first two tabs get views made on demand by createTabContent, and
 * the third runs TabDetaiDragDownUpdateActivity inside the tab. setup receives the local activity
 * manager before any tab is added, which the intent-based third tab needs.
 */
package com.zalraria.android.demo.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalraria.android.activity.TabBaseActivity;
import com.zalraria.android.baocun.R;

import org.apache.commons.lang.StringUtils;

public class TabMainActivity extends TabBaseActivity{

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.demo_tab_tabmain);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_withbackbth_title); 
		
        //实例化TabHost  
        TabHost myTabHost = (TabHost) findViewById(R.id.myTabHost);  
        // Without the activity manager passed here, adding the tab whose content is an intent
        // would fail.
        myTabHost.setup(this.getLocalActivityManager());  
        //实例化一个TabHost.TabSpec内部顶部标签辅助类  
        TabHost.TabSpec tab1 = myTabHost.newTabSpec("tab1");
        TabHost.TabSpec tab2 = myTabHost.newTabSpec("tab2");  
        tab1.setIndicator("tab1 indicator");  
        // Passing this makes the activity the content factory, so the TabHost calls
        // createTabContent with tag "tab1" when that tab's content is needed.
        tab1.setContent(this);        

        tab2.setIndicator("tab2aaa");  
        tab2.setContent(this);
        
        // Reusing an Activity:          
        Intent mIntent = new Intent().setClass(this, TabDetaiDragDownUpdateActivity.class);  
        // Unlike the first two tabs, this tab's content is a whole activity started from an intent
        // rather than a view from the factory.
        TabHost.TabSpec mSpec = myTabHost.newTabSpec("tab3").setIndicator("下拉刷新").setContent(mIntent);          

        myTabHost.addTab(tab1);   
        myTabHost.addTab(tab2);  
        myTabHost.addTab(mSpec);
    }
    
    /**
     * Matches the tag ignoring case. "tab1" and "tab2" each get a text view naming the tag, and
     * any other tag gets an empty LinearLayout, so a view is always returned instead of null.
     */
    public View createTabContent(String tag){
        View mView = null;
        if(StringUtils.equalsIgnoreCase("tab1", tag)){
            TextView mTextView = new TextView(this);
            mTextView.setText("Content for tab with tag " + tag);
            mView = mTextView;
        }
        else if(StringUtils.equalsIgnoreCase("tab2", tag)){
        	TextView mTextView = new TextView(this);
            mTextView.setText("Content for tab with tag " + tag);
            mView = mTextView;
        }
        else{
            mView = new LinearLayout(this);
        }
                
        return mView;    
      } 
}
