/*
 * Starts MenuActivity from the given activity through an explicit Intent, and leaves the calling
 * activity running.
 */
package com.zalraria.android.fm.boot;

import android.app.Activity;
import android.content.Intent;

import com.zalraria.android.fm.activities.MenuActivity;

public class BootLoader {
	
	public void Load(Activity context)
	{
        Intent intent = new Intent();
        intent.setClass(context, MenuActivity.class);
        context.startActivity(intent);
	}
}
