/*
 * Abstract ActivityGroup base for tab screens that registers itself with the application on
 * creation and lets a back image close the group. Subclasses supply the tab content views through
 * TabContentFactory.
 */
package com.zalraria.android.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.zalraria.android.application.FMApplication;

public  abstract class TabBaseActivity extends ActivityGroup implements
		TabHost.TabContentFactory 


{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FMApplication.getInstance().addActivity(this);
	}

	/**
	 * 后退按钮只能触发键盘事件,所以使用触发keyEvent to invoke onKeyDown
	 * method of the ActivityGroup() 所以一下是返回的处理
	 * 
	 * @param v
	 */
	public void onBackPicClick(View v) {

		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		// A synthetic back key-down runs the group's own back handling, then finish() closes the
		// group whatever onKeyDown returned.
		this.onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
		finish();
	}

}
