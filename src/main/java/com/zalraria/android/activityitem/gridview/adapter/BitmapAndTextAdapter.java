/*
 * Grid adapter that shows a network image with a caption for each position. The image URL comes
 * from data and the caption from text at the same index. URLs without an "http" prefix are
 * resolved against the app's URL root, and images load through the application-wide Volley
 * ImageLoader. Cell width is derived from screen width, the dp margins and the column count, and
 * height is three quarters of the width. Each inflated cell keeps its image and text views in a
 * ViewHolder stored as its tag, so recycled cells skip the view lookups.
 */
package com.zalraria.android.activityitem.gridview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.http.HttpBaseCls;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class BitmapAndTextAdapter extends ArrayAdapter {
	private static final String TAG_LOG = "BitmapAdapter";
	private static final Object TAG_REQUEST_QUEUE = new Object();
	private Context context = null;
	private ArrayList<String> data = null;
	private int resource = 0;
	private LayoutInflater mInflater;
	
	private int numOfColumn;
	private int IdOfImageViewOfGridView;
	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;

	private ImageLoader.ImageCache mCache;
	private int resourceId;

	int pxOfMaginLeft;
	int pxOfMaginRight;

	private ArrayList<String> text;

	private int IdOfTextViewOfGridView;

	public BitmapAndTextAdapter(Context context, int resource,
			ArrayList<String> data, ArrayList<String> text, int IdOfImageViewOfGridView,int IdOfTextViewOfGridView,
			int numOfColumn, int dpOfMaginLeft,
			int dpOfMaginRight
			) {
		super(context, resource, data);
		 // text is read by the same position as data, so it needs at least as many entries as data
		 // has.
		 this.text = text;
		 this.IdOfTextViewOfGridView = IdOfTextViewOfGridView;
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.IdOfImageViewOfGridView = IdOfImageViewOfGridView;
		this.numOfColumn = numOfColumn;
		this.pxOfMaginLeft = EnvironmentUtils.dip2px(context, dpOfMaginLeft);
		this.pxOfMaginRight = EnvironmentUtils.dip2px(context, dpOfMaginRight);
		mRequestQueue = FMApplication.getRequestQueue();
		mImageLoader = FMApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		// The cell count follows data alone; text is not consulted.
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(IdOfImageViewOfGridView);
			holder.text = (TextView) convertView
					.findViewById(IdOfTextViewOfGridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = data.get(position);
		String fullUrl;
		// Absolute when prefixed "http" in any case; otherwise the root gets a trailing slash and
		// the path loses a leading slash, so root "R" with "/a.jpg" gives "R/a.jpg".
		if (!StringUtils.startsWithIgnoreCase(url, "http")) {
			String URLRoot = HttpBaseCls.GetURLRoot(context);
			if (!URLRoot.endsWith("/")) {
				URLRoot = URLRoot + "/";
			}
			fullUrl = URLRoot;
			if (StringUtils.startsWith(url, "/")) {
				url = StringUtils.right(url, url.length() - 1);
			}
			fullUrl += url;
		} else {
			fullUrl = url;
		}

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
				android.R.drawable.ic_menu_rotate, android.R.drawable.ic_delete);

		// Worked case: a screen 720 px wide with 16 px margins and 2 columns gives
		// (720-16-16-20)/2 = 334. The height is round(250.5) = 251.
		int itemWidth = Math
				.round((float) (context.getResources().getDisplayMetrics().widthPixels
						- pxOfMaginLeft - pxOfMaginRight - numOfColumn * 10) / numOfColumn);
		Log.d("Grid列宽度", String.valueOf(itemWidth));
		int itemHeight = (int) Math.round(itemWidth * 0.75);
		// The ImageLoader shows the rotate icon until the bitmap arrives and the delete icon on
		// failure, with the decode capped 5 px below the cell width.
		mImageLoader.get(fullUrl, listener, itemWidth - 5, itemWidth - 5);

		// A text list shorter than data makes this get throw IndexOutOfBoundsException.
		holder.text.setText(text.get(position));
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				itemWidth, itemHeight);
		convertView.setLayoutParams(param);
		return convertView;
	}

	private ImageLoader.ImageCache getCacheNone() {
		return new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
			}

			@Override
			public Bitmap getBitmap(String url) {
				return null;
			}
		};
	}

	 /**
	  * Filled once when a cell is inflated, so reused cells skip findViewById.
	  */
	 class ViewHolder {
        ImageView image;
        TextView text;
	 }

}
