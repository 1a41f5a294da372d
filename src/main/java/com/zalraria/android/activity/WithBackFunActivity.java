package com.zalraria.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * 可扩展为框架的Activity类
 * 
 * 
 */
public class WithBackFunActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}
	
	/**
	 * 后退按钮只能触发键盘事件,所以使用触发keyEvent to invoke onKeyDown
	 * method of the activity 所以一下是返回的处理
	 * 
	 * @param v
	 */
	public void onBackPicClick(View v) {

		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		// Back is normally acted on at key-up, so onKeyDown alone may not close the activity;
		// finish() does.
		this.onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
		finish();
	}
	

	
	
}
