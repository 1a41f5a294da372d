/*
 * Launcher screen that runs BootLoader's Load and then finishes itself at once, with no layout of
 * its own.
 */
package com.zalraria.android.fm.boot;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动画面：交给BootLoader后结束
 */
public class BootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new BootLoader().Load(this);
		finish();
	}
}
