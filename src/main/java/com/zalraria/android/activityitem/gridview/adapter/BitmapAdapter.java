/*
 * Grid adapter that shows one network image for each string in data. Relative paths are resolved
 * against the app's URL root, and images load through the application-wide Volley ImageLoader.
 * Each cell's width comes from the screen width, the dp margins given to the constructor and the
 * column count; its height is three quarters of that width. Recycled cells are found again through
 * the holder stored in their tag.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.http.HttpBaseCls;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BitmapAdapter extends ArrayAdapter {
	private static final String TAG_LOG = "BitmapAdapter";
	private static final Object TAG_REQUEST_QUEUE = new Object();
	private Context context = null;
	private List<String> data = null;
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

	public BitmapAdapter(Context context, int resource, List<String> data,
			int IdOfImageViewOfGridView, int numOfColumn, int dpOfMaginLeft,
			int dpOfMaginRight) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.IdOfImageViewOfGridView = IdOfImageViewOfGridView;
		this.numOfColumn = numOfColumn;
		// Margins are converted to pixels once here and reused by every getView call.
		this.pxOfMaginLeft = EnvironmentUtils.dip2px(context, dpOfMaginLeft);
		this.pxOfMaginRight = EnvironmentUtils.dip2px(context, dpOfMaginRight);
		mRequestQueue = FMApplication.getRequestQueue();
		mImageLoader = FMApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent; the cell's size is set explicitly at the end of getView.
			convertView = mInflater.inflate(resource, null);
			ImageView image = (ImageView) convertView
					.findViewById(IdOfImageViewOfGridView);
			holder = new ViewHolder();
			holder.image = image;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		String url = data.get(position);
		String fullUrl;
		// Any string starting with "http", in any case and including https, is used as is.
		// Otherwise the root gets a trailing slash and the path loses a leading slash, so root "R"
		// with "/img/a.jpg" or "img/a.jpg" both give "R/img/a.jpg".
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

		// Shows the rotate icon while loading and the delete icon if the load fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
				android.R.drawable.ic_menu_rotate, android.R.drawable.ic_delete);

		// Subtracts 10 px per column as spacing. For example, on a screen 1080 px wide with 20 px
		// margins and 3 columns: (1080-20-20-30)/3 = 336.67, which rounds to 337; the height is
		// round(252.75) = 253.
		int itemWidth = Math
				.round((float) (context.getResources().getDisplayMetrics().widthPixels
						- pxOfMaginLeft - pxOfMaginRight - numOfColumn * 10) / numOfColumn);
		Log.d("Grid列宽度", String.valueOf(itemWidth));
		int itemHeight = (int) Math.round(itemWidth * 0.75);
		
		
		// The decode is capped 5 px below the cell width in both dimensions.
		mImageLoader.get(fullUrl, listener, itemWidth - 5, itemWidth - 5);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				itemWidth, itemHeight);
		convertView.setLayoutParams(param);
		return convertView;
	}

	/**
	 * Builds an ImageCache that stores nothing and reports every lookup as a miss.
	 */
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


	


}
