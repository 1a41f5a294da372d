/*
 * Builds an achartengine stacked bar chart from items holding a series name, a text x label and an
 * amount. BindDataSet groups amounts by series and label and turns them into running totals, so
 * each series' bar spans its own value plus those of all later series. It then rebuilds the
 * dataset with labels placed by first-seen order. BuildRenderer uses the series list, label list
 * and largest total for colours, labels and axis ranges, and GetView draws the result in stacked
 * mode.
 */
package com.zalraria.android.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StackedBarChart extends ChartBase {
	/**
	 * Series colours by series index; beyond four series getRandomColor is used.
	 */
	public static final int[] COLORS = new int[] { Color.YELLOW, Color.BLUE,
			Color.RED, Color.GRAY };

	/**
	 * seriesNames
	 */
	private List<String> seriesNameList = new ArrayList<String>();

	/**
	 * xfield 顺序设定
	 */
	private List<String> xFieldOrderList = new ArrayList<String>();

	/***
	 * bar点的数据
	 */
	private HashMap<String, HashMap<String, Double>> datMapIni = new HashMap<String, HashMap<String, Double>>();

	/**
	 * 堆积处理后的数据
	 */
	private HashMap<String, HashMap<String, Double>> datMapPlused = new HashMap<String, HashMap<String, Double>>();

	private XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

	private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	/**
	 * Largest stacked total seen, used for the y axis top.
	 */
	private Double yMaxValue = Double.MIN_VALUE;

	public void BindDataSet(List<Item> dataSets) {
		// Null or empty input leaves earlier state unchanged.
		if (dataSets == null || dataSets.size() <= 0) {
			return;
		}

		analyseIniData(dataSets);

		// 累加
		sumYVolumnBySeriesName();

		addDataSetSeries();

	}

	public void BuildRenderer(String xTitle, String yTitle, String title) {
		// 初始化RENDER
		for (int i = 0; i < seriesNameList.size(); i++) {
			// Renderers follow series-name order, the order series enter the dataset, so index i
			// pairs a colour with a series.
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			if (i<COLORS.length){
				seriesRenderer.setColor(COLORS[i]);
			}else{
				seriesRenderer.setColor(getRandomColor());
			}
			renderer.addSeriesRenderer(seriesRenderer);
		}
		// 初始化标尺

		setXLables();

		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setChartTitle(title);

		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);

		// 设置刻度最大最小值
		renderer.setYAxisMax(Math.ceil(yMaxValue * 1.1));
		renderer.setYAxisMin(0);
		// Bars sit at 1..n for n labels, so e.g. 2 labels give an x range of 0 to 2.2.
		renderer.setXAxisMax(xFieldOrderList.size() * 1.1);
		renderer.setXAxisMin(0);
		renderer.setXLabels(0);

		renderer.setPanEnabled(true, true);// X轴可平移？Y轴可平移？
		renderer.setZoomButtonsVisible(true);
		renderer.setZoomEnabled(true);
		renderer.setZoomRate(1.1f);
		
		renderer.setBarSpacing(0.2f);
		renderer.setBarWidth(15);
		renderer.setShowGrid(true);
		renderer.setAxisTitleTextSize(20);
		renderer.setChartTitleTextSize(30);
		renderer.setLabelsTextSize(18);
		renderer.setLegendTextSize(20);
		renderer.setMargins(new int[] { 20, 30, 15, 0 });
	}

	@Override
	public GraphicalView GetView(Context context) {
		GraphicalView view = ChartFactory.getBarChartView(context, dataSet,
				renderer, BarChart.Type.STACKED);
		view.setBackgroundColor(Color.BLACK);
		view.repaint();
		return view;
	}

	private void analyseIniData(List<Item> dataSets) {
		// 记录seriesName 之顺序 刻度顺序等
		for (int i = 0; i < dataSets.size(); i++) {
			Item item = dataSets.get(i);
			String serieName = item.serieName;
			String xField = item.xLable;
			Double cnt = item.amount;

			if (!seriesNameList.contains(serieName)) {
				seriesNameList.add(serieName);
			}

			HashMap<String, Double> tmpMap = datMapIni.get(serieName);

			// A new series gets a new map, stored below; a repeated series and label pair
			// overwrites its earlier amount.
			if (tmpMap == null) {
				tmpMap = new HashMap<String, Double>();
			}
			// seriesName->(xField->amount)
			tmpMap.put(xField, cnt);
			datMapIni.put(serieName, tmpMap);

			// xfield 顺序确定
			if (!xFieldOrderList.contains(xField)) {
				xFieldOrderList.add(xField);
			}
		}
	}

	/**
	 * 按系列累加Y轴值
	 */
	private void sumYVolumnBySeriesName() {
		// 累加
		for (int i = 0; i < seriesNameList.size(); i++) {
			// Series i keeps only the labels it has itself; at each one its value becomes the sum
			// over series i to the last, e.g. A, B, C with 1, 2 and 3 at one label become 6, 5 and
			// 3.
			String currentSeriesName = seriesNameList.get(i);

			// datMapPlused之当前系列
			HashMap<String, Double> items = new HashMap<String, Double>();

			// 取当前系列的XLable（FILED）以叠加数据
			for (Iterator<String> iterator = datMapIni.get(currentSeriesName)
					.keySet().iterator(); iterator.hasNext();) {
				String x = iterator.next();

				// 顺序求后系列所有数据的Y之和（包括当前系列数据）
				Double y = null;
				// Later series that lack the label add nothing to the sum.
				for (int index = i; index < seriesNameList.size(); index++) {
					HashMap<String, Double> seariesDatas = datMapIni
							.get(seriesNameList.get(index));
					if (seariesDatas != null && seariesDatas.containsKey(x)
							&& seariesDatas.get(x) != null) {
						if (y == null) {
							y = 0D;
						}
						// y轴值累加
						// TODO 这里的数据是否存在应该与开始的是否存在一致（即累加下标i对应系列）？
						y += seariesDatas.get(x);
					}
				}
				// y is non-null whenever series i has a value at x, since the loop starts at i.
				if (y != null) {
					// 于当前细列对应之X坐标下得到的Y值
					items.put(x, y);
				}
			}
			// 保存操作后的数据
			datMapPlused.put(currentSeriesName, items);
		}
	}

	/**
	 * 按Series分组添加数据集
	 */
	private void addDataSetSeries() {
		// Rebuilt from all data bound so far, so each series is in the dataset once.
		dataSet = new XYMultipleSeriesDataset();
		for (String serisName : seriesNameList) {
			Log.d("StackedBarChart", serisName);
			XYSeries series = new XYSeries(serisName);
			// 其中数据
			HashMap<String, Double> dataMap = datMapPlused.get(serisName);

			// TODO 到当前截至日未有数据的按0算？这样统计出来会是全局会都是以0为基准？

			// 增加点
			for (String xField : dataMap.keySet()) {

				// Position is the label's first-seen index plus one, matching the text labels set
				// in setXLables.
				int x = xFieldOrderList.indexOf(xField) + 1;
				series.add(x, dataMap.get(xField));
				Log.d("StackedBarChart", "(" + x + ","
						+ String.valueOf(dataMap.get(xField)) + ")");

				// Compared on stacked totals rather than raw amounts.
				yMaxValue = Math.max(dataMap.get(xField), yMaxValue);
			}

			// 加数据集之一个SERIES
			dataSet.addSeries(series);
		}
	}

	private void setXLables() {
		// 初始化刻度值
		for (int i = 0; i < xFieldOrderList.size(); i++) {
			// Label text is the raw x label string at the same position as its bars.
			renderer.addXTextLabel(i + 1, xFieldOrderList.get(i));
			Log.d("StackedBarChart", (i + 1) + ":" + xFieldOrderList.get(i));
		}
	}

	/**
	 * Non-static inner class; create it as chart.new Item() from this package.
	 */
	public class Item {
		String serieName;
		String xLable;
		double amount;
	}
}
