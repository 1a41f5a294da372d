/*
 * Shows a brand list as swipeable pages of image grids, with a row of page dots. The data
 * constructor cuts the list into chunks of columns × rows. onCreateView builds one grid per chunk
 * and one dot per page, then hands the prebuilt views to GuidePageAdapter. GuidePageChangeListener
 * moves the highlighted dot as pages change. Grid taps are passed as key and value to the listener
 * set through setItemClickListener.
 */
package com.zalraria.android.bl.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalraria.android.activityitem.gridview.NoScrollGridView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.http.HttpBaseCls;

import java.util.ArrayList;
import java.util.List;

public class HotBrandFragment extends Fragment {

	private ViewPager viewPager;

	private ArrayList<View> pageViews;

	private ImageView imageView;

	private ImageView[] imageViews;

	// 包裹分页指示点的ViewGroup
	private ViewGroup viewPoints;

	/**
	 * The no-argument constructor leaves datas empty, so onCreateView then builds no pages and no
	 * dots.
	 */
	public HotBrandFragment() {

	}

	/**
	 * Each inner list is a subList view of the constructor's data, so that list must not be
	 * structurally changed afterwards.
	 */
	private List<List<KeyValueBean>> datas = new ArrayList<List<KeyValueBean>>();

	public HotBrandFragment(List<KeyValueBean> data, int numberOfColumns,
			int numberOfRows) {
		// numberOfColumns × numberOfRows must be positive; a zero product throws
		// ArithmeticException at the division below.
		int numberPerGrid = numberOfColumns * numberOfRows;
		int i = 0;
		// Example: 10 items in 3 columns and 2 rows gives 6 per grid. The loop runs 10/6 = 1 time
		// for items 0–5, and the check below adds items 6–9 as a shorter last page. With 12 items
		// both pages are full and no empty page is added.
		for (; i < data.size() / numberPerGrid; i++) {
			List<KeyValueBean> subList = data.subList(i * numberPerGrid,
					(i + 1) * numberPerGrid);
			datas.add(subList);
		}
		if (i * numberPerGrid < data.size()) {
			List<KeyValueBean> subList = data
					.subList(i * numberPerGrid, data.size());
			datas.add(subList);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_hot_brand, container,
				false);

		// pageViews集合
		pageViews = new ArrayList<View>();
		for (int i = 0; i < datas.size(); i++) {
			View viewGrid = inflater.inflate(R.layout.common_hot_brand_grid,
					null);
			NoScrollGridView gridView = (NoScrollGridView) viewGrid
					.findViewById(R.id.gridView);

			// Final so each page's click handler captures its own chunk; position indexes into
			// that chunk, not into the whole list.
			final List<KeyValueBean> data = datas.get(i);
			BrandAdapter adapter = new BrandAdapter(inflater.getContext(),
					R.layout.common_hot_brand_grid_item, data);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The listener is read at tap time, so it may be set after onCreateView has
					// run.
					if (listener != null) {
						KeyValueBean bean = data.get(position);
						listener.execute(bean.key, bean.value);
					}
				}
			});
			pageViews.add(viewGrid);
		}
		// One dot per page, sharing the page's index so onPageSelected can address it.
		imageViews = new ImageView[pageViews.size()];

		// 将点点加入到ViewGroup中
		viewPoints = (ViewGroup) view.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		// 设置点点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(view.getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imageViews[i] = imageView;
			// Page 0 starts highlighted because the pager opens on the first page.
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_refresh_disabled);
			} else {
				imageViews[i]
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_parking_normal);
			}
			viewPoints.addView(imageViews[i]);
		}

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		return view;
	}

	HotBrandItemClickListener listener;

	public void setItemClickListener(HotBrandItemClickListener listener) {
		this.listener = listener;
	}

	public interface HotBrandItemClickListener {
		public void execute(String key, String value);
	}

	/**
	 * Pages are built once in onCreateView. instantiateItem attaches the stored view and returns
	 * that same view as the page key, so the identity test in isViewFromObject matches it.
	 * destroyItem only detaches the view, which stays in pageViews for reuse.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * Grid adapter for one page's chunk; it keeps the chunk itself for getCount and getView.
	 */
	public class BrandAdapter extends ArrayAdapter<KeyValueBean> {
		private List<KeyValueBean> list;
		private Context context;
		LayoutInflater inflater;

		public BrandAdapter(Context context, int viewResourceId, List<KeyValueBean> objects) {
			super(context, viewResourceId, objects);
			this.list = objects;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("HotBrandFragment", "" + position);
			ViewHolder holder = null;
			inflater = LayoutInflater.from(context);
			// Reuses a recycled cell when one is given, with its ViewHolder stored as the tag, and
			// inflates a new one only otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.common_hot_brand_grid_item, null);
				holder = new ViewHolder();
				holder.imageView = (NetworkImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			KeyValueBean item = list.get(position);
			// Each item's value is used as the image address for its cell.
			HttpBaseCls.LoadImagFromServer(context, item.value, holder.imageView);
			return convertView;
		}

		public class ViewHolder {
			NetworkImageView imageView;
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// When the loop ends, only the selected dot has the highlighted drawable and every
			// other dot has the normal one.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_refresh_disabled);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_parking_normal);
				}
			}
		}
	}

}
