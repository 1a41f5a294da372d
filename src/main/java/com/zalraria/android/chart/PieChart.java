/*
 * Builds an achartengine pie chart with one slice per bound item, in bind order. BindDataSet
 * appends labels and amounts to two parallel lists; BuildRenderer turns them into a category
 * series with one coloured renderer per slice, and GetView draws that series, so the three calls
 * must run in that order.
 */
package com.zalraria.android.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChart extends ChartBase {
	/**
	 * Slice colours by slice index; slices past the end use getRandomColor.
	 */
	public static final int[] COLORS = new int[] {
			Color.parseColor("#989898"), Color.parseColor("#778899"),
			Color.parseColor("#707070"), Color.parseColor("#006400"),
			Color.parseColor("#8C0044"), Color.parseColor("#BB5500"),
			Color.parseColor("#886600"), Color.parseColor("#444444"),
			Color.parseColor("#008866"), Color.parseColor("#007799"),
			Color.parseColor("#6495ED"), Color.parseColor("#4169E1")
	};

	/**
	 * xfield 顺序设定
	 */
	private List<String> keyList = new ArrayList<String>();
	/**
	 * Amounts, kept index-aligned with keyList since both are appended together.
	 */
	private List<Double> volumnList = new ArrayList<Double>();

    private DefaultRenderer renderer = new DefaultRenderer();
    /**
     * Stays null until BuildRenderer runs.
     */
    private CategorySeries cate = null;
	public void BindDataSet(List<Item> dataSets) {
		if (dataSets == null || dataSets.size() <= 0) {
			return;
		}

		analyseIniData(dataSets);
	}

	public void BuildRenderer(String title) {
		// 初始化RENDER
		cate = new CategorySeries(title);
		for (int i = 0; i < keyList.size(); i++) {
			cate.add(keyList.get(i), volumnList.get(i));
			SimpleSeriesRenderer spieRenderer = new SimpleSeriesRenderer();

			if (i < COLORS.length) {
				spieRenderer.setColor(COLORS[i]);
			} else {
				spieRenderer.setColor(getRandomColor());
			}

			// render显示参数
			spieRenderer.setDisplayChartValues(true);
			spieRenderer.setChartValuesTextSize(12);
			spieRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
			renderer.addSeriesRenderer(spieRenderer);
		}

		renderer.setZoomButtonsVisible(true);
		renderer.setStartAngle(180);
		renderer.setDisplayValues(true);

		renderer.setFitLegend(false);
		renderer.setLegendTextSize(10);
		renderer.setLegendHeight(10);
		renderer.setChartTitle(title);
		renderer.setChartTitleTextSize(35);
		renderer.setLabelsColor(Color.YELLOW);
		renderer.setLabelsTextSize(20);

		renderer.setMargins(new int[] { 20, 30, 15, 0 });

	}

	@Override
	public GraphicalView GetView(Context context) {
		GraphicalView view = ChartFactory.getPieChartView(context, cate,
				renderer);
		view.setBackgroundColor(Color.BLACK);
		view.repaint();
		return view;
	}

	private void analyseIniData(List<Item> dataSets) {

		// Items are not merged, so a repeated label becomes a separate slice.
		for (int i = 0; i < dataSets.size(); i++) {
			Item item = dataSets.get(i);
			String lable = item.lable;
			double cnt = item.amount;

			keyList.add(lable);
			volumnList.add(cnt);
		}
	}

	/**
	 * Non-static inner class; callers in this package create it as chart.new Item().
	 */
	public class Item {
		String lable;
		double amount;
	}
}
