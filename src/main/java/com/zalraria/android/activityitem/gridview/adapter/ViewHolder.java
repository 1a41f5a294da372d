/*
 * Package-private holder keeping one grid cell's ImageView reference.
 */
package com.zalraria.android.activityitem.gridview.adapter;

import android.widget.ImageView;

class ViewHolder
{
	// 显示图片
	ImageView image;
}
