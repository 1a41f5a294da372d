/*
 * Renders grid cells from row maps that hold a drawable resource id under one key and, optionally,
 * a string under another, and sizes each cell so a fixed number of columns spans a share of the
 * screen width. The constructors pass the keys and view ids to SimpleAdapter and keep copies for
 * getView. getView inflates the item layout, fills the image and the text, then works out the cell
 * size. Width comes from the screen width, the width ratio and the column count, and height keeps
 * the drawable's own aspect ratio, read by a bounds-only decode.
 */
package com.zalraria.android.activityitem.gridview.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalraria.android.common.EnvironmentUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResourceDrawableFixColumnAdapter extends SimpleAdapter  {
	
	Context context=null;

	private String keyResourceOfImg;
	
	private String keyResourceOfTxt;
	
	private int IdLayoutOfGridViewItem;
	
	private int IdImageViewOfGridViewItem;
	
	private int IdTextOfGridViewItem;
	
	/**
	 * Share of the screen width the whole grid may use; 1.0 means the full width, and the first
	 * constructor keeps that default.
	 */
	private double ratioOfGridWidth=1.0;
	/**
	 * 在GridView中显示的列的数量
	 */
	private int colnum;

	public ResourceDrawableFixColumnAdapter(Context context,
			List<? extends Map<String, ?>> data, int layout,
			String keyResourceOfImg, int IdOfImageView,int colnum
			) {
		// Only the image key is bound, so keyResourceOfTxt stays null and getView skips the text
		// view.
		super(context, data, layout, new String[]{keyResourceOfImg},new int[]{IdOfImageView});
		this.context=context;
		this.IdLayoutOfGridViewItem=layout;
		this.IdImageViewOfGridViewItem=IdOfImageView;
		this.keyResourceOfImg=keyResourceOfImg;
		this.colnum=colnum;
	}
	
	public ResourceDrawableFixColumnAdapter(Context context,
			List<? extends Map<String, ?>> data, int layout,
			String keyResourceOfImg, int IdOfImageView,int colnum,
			double ratioOfGridWidth
			) {
		super(context, data, layout, new String[]{keyResourceOfImg},new int[]{IdOfImageView});
		this.context=context;
		this.IdLayoutOfGridViewItem=layout;
		this.IdImageViewOfGridViewItem=IdOfImageView;
		this.keyResourceOfImg=keyResourceOfImg;
		this.colnum=colnum;
		this.ratioOfGridWidth=ratioOfGridWidth;
	}

	public ResourceDrawableFixColumnAdapter(Context context,
			List<? extends Map<String, ?>> data, int layout,
			String keyResourceOfImg, String keyResourceOfTxt, int IdOfImageView,
			int IdOfTextView,int colnum,double ratioOfGridWidth) {
		super(context, data, layout, new String[]{keyResourceOfImg,keyResourceOfTxt},new int[]{IdOfImageView,IdOfTextView});
		this.context=context;
		this.IdLayoutOfGridViewItem=layout;
		this.IdImageViewOfGridViewItem=IdOfImageView;
		this.IdTextOfGridViewItem=IdOfTextView;
		this.keyResourceOfImg=keyResourceOfImg;
		this.keyResourceOfTxt=keyResourceOfTxt;
		this.colnum=colnum;
		this.ratioOfGridWidth=ratioOfGridWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflated with no parent, so no layout params come from the XML root; the ones set at the
		// end of this method decide the cell size.
		View view = mInflater.inflate(IdLayoutOfGridViewItem, null);  
		// Each row must be a HashMap, or this cast throws ClassCastException.
		HashMap<String, Object> theMap=(HashMap<String, Object>) getItem(position);
		ImageView imageView = (ImageView) view.findViewById(IdImageViewOfGridViewItem);
		// The value must be an Integer resource id; a missing key gives null, and unboxing it
		// throws NullPointerException.
		int imageResourceID=(Integer)theMap.get(keyResourceOfImg);
		imageView.setImageResource(imageResourceID);
		// The text view is filled only when a non-blank text key was given, as the third
		// constructor does.
		if(StringUtils.isNotBlank(this.keyResourceOfTxt)){
			TextView textview = (TextView) view.findViewById(IdTextOfGridViewItem);
			String text=(String)theMap.get(this.keyResourceOfTxt);
			textview.setText(text);
		}
		
		//-----------根据列数显示图片宽度
		int itemWidth=(int) (context.getResources().getDisplayMetrics().widthPixels*1.0*this.ratioOfGridWidth)/this.colnum;
		// The width uses integer division, so a colnum of 0 throws ArithmeticException. Example:
		// 1080 px, ratio 0.9 and 3 columns give 972/3 = 324; if dip2px returns 10, subtracting
		// 10*3 leaves 294.
		itemWidth-=EnvironmentUtils.dip2px(context, 5)*this.colnum;
		//----------取得原图片大小,以适应比例
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled; no bitmap is allocated by this decode.
		options.inJustDecodeBounds = true; 
		BitmapFactory.decodeResource(this.context.getResources(), imageResourceID, options);
        int orgWidth = options.outWidth;  
        int orgHeight = options.outHeight; 
        double ratio=orgHeight*1.0/orgWidth;
        // A 200x100 drawable gives ratio 0.5, so a 294-wide cell becomes 147 high.
        int itemHeight=(int) (Math.round(itemWidth*ratio));
        AbsListView.LayoutParams param=new AbsListView.LayoutParams(itemWidth, itemHeight);
        view.setLayoutParams(param); 
	      return view;

	}
	
}
