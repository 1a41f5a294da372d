/*
 * Grid adapter that shows square thumbnails of network images. It sends its own Volley
 * ImageRequest for each cell to the application-wide request queue. One constructor takes a fixed
 * column width. The other derives it from a fraction of the screen width and a column count, less
 * 5 dp. Each cell's pending request is kept in its ImageView's tag, so a recycled cell can cancel
 * it before starting a new one. When a bitmap arrives, it is centre-cropped to a square a little
 * smaller than the cell.
 */
package com.zalraria.android.activityitem.gridview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zalraria.android.application.FMApplication;
import com.zalraria.android.common.EnvironmentUtils;
import com.zalraria.android.http.HttpBaseCls;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImageThumbnailAdapter extends ArrayAdapter {
	private Context context = null;
	private List<String> data = null;
	private int resource = 0;
	private LayoutInflater mInflater;

	private int widthOfColumn;
	private int IdOfImageViewOfGridView;
	private RequestQueue mRequestQueue;

	private ImageRequest imageRequest;

	// widthOfColumn must be larger than 5 px
	public ImageThumbnailAdapter(Context context, int resource,
			List<String> data, int IdOfImageViewOfGridView, int widthOfColumn) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.IdOfImageViewOfGridView = IdOfImageViewOfGridView;
		this.widthOfColumn = widthOfColumn;
		mRequestQueue = FMApplication.getRequestQueue();

	}

	/**
	 * @param context
	 * @param resource
	 * @param data
	 * @param IdOfImageViewOfGridView
	 * @param numOfColnum
	 *            列数
	 * @param ratioOfGridWidth
	 *            网格宽度在屏幕宽度中的比例
	 */
	public ImageThumbnailAdapter(Context context, int resource,
			List<String> data, int IdOfImageViewOfGridView, int numOfColnum,
			double ratioOfGridWidth) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.IdOfImageViewOfGridView = IdOfImageViewOfGridView;
		mRequestQueue = FMApplication.getRequestQueue();
		// The cast applies to the product before integer division. For example, 1080 px × 0.9
		// gives 972, and 972/3 columns gives 324; the pixel value of 5 dp is then taken off.
		this.widthOfColumn = (int) (context.getResources()
				.getDisplayMetrics().widthPixels * ratioOfGridWidth * 1.0) / numOfColnum;
		this.widthOfColumn -= EnvironmentUtils.dip2px(context, 5);

	}

	@Override
	public int getCount() {
		 // A null list gives an empty grid instead of failing.
		 return data==null?0:data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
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

		// The thumbnail side is 5 px below the column width, so a width of 5 px or less would give
		// a size that is zero or negative.
		final int thumbnaiWidth = widthOfColumn-5;
		// The anonymous listeners need final references to the holder and the size.
		final ViewHolder holderForListener = holder;
		// A reused cell drops the request of the position it showed before, so no late answer lands here.
		if (holder.image.getTag() != null) ((ImageRequest) holder.image.getTag()).cancel();
		// Volley decodes within the given maximum width and height, using RGB_565 (2 bytes per
		// pixel, no alpha).
		imageRequest = new ImageRequest(fullUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						// extractThumbnail scales the bitmap and centre-crops it to an exact
						// square of thumbnaiWidth.
						Bitmap newMap = ThumbnailUtils.extractThumbnail(response, thumbnaiWidth, thumbnaiWidth);
						holderForListener.image.setImageBitmap(newMap);	
						// recycle unused bitmap immediately (a bitmap already of that size is the one shown)
						if (newMap != response) response.recycle();
					}
				}, widthOfColumn-5, widthOfColumn-5, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the cell shows the rotate icon in place of an image.
						holderForListener.image
								.setImageResource(android.R.drawable.ic_menu_rotate);
					}
				});

		// The tag is set before the request is queued, so the next reuse of this cell can cancel
		// it; the imageRequest field holds only the latest request from any cell.
		holder.image.setTag(imageRequest);
		mRequestQueue.add(imageRequest);

		// The cell is a widthOfColumn square, leaving a 5 px margin around the thumbnail.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				widthOfColumn, widthOfColumn);
		convertView.setLayoutParams(param);
		return convertView;
	}
}
