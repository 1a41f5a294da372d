/*
 * Builds an achartengine line chart in which each named series plots amounts against dates,
 * placing each date at its whole-day offset from the earliest date seen. BindDataSet groups items
 * by series and date, then rebuilds the dataset while tracking the value and day extremes.
 * BuildRenderer reads that state for colours, date labels and axis ranges, so it must run after
 * binding. GetView then draws whatever dataset and renderer exist.
 */
package com.zalraria.android.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.zalraria.android.common.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends ChartBase {
	/**
	 * Series colours by series index; series past the end of this table get getRandomColor
	 * instead.
	 */
	public static final int[] COLORS = new int[] {
			Color.parseColor("#FF0000"), Color.parseColor("#FFFF00"),
			Color.parseColor("#00FF00"), Color.parseColor("#00FFFF"),
			Color.parseColor("#FF00FF"), Color.parseColor("#0000FF"),
			Color.parseColor("#FFB7DD"), Color.parseColor("#D1BBFF"),
			Color.parseColor("#A42D00") };

	/**
	 * seriesNames
	 */
	private List<String> seriesNameList = new ArrayList<String>();

	/**
	 * xfield 顺序设定
	 */
	private List<Date> xFieldOrderList = new ArrayList<Date>();

	/***
	 * 点的数据
	 */
	private HashMap<String, HashMap<Date, Double>> datMapIni = new HashMap<String, HashMap<Date, Double>>();

	private XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

	private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	/**
	 * Running extremes of plotted values and day positions, widened by every bound point and read
	 * when the axes are set.
	 */
	private Double yMaxValue = Double.MIN_VALUE;
	private Double yMinValue = Double.MAX_VALUE;
	private int xMaxValue = Integer.MIN_VALUE;
	/**
	 * Earliest date among all bound items; day offsets are measured from it.
	 */
	private Date zeroX = null;

	public void BindDataSet(List<Item> dataSets) {
		// Null or empty input leaves all earlier state unchanged.
		if (dataSets == null || dataSets.size() <= 0) {
			return;
		}

		analyseIniData(dataSets);

		addDataSetSeries();

	}

	public void BuildRenderer(String xTitle, String yTitle, String title, int xLableInterval) {
		// 初始化RENDER
		for (int i = 0; i < seriesNameList.size(); i++) {
			// Renderers are added in series-name order, the same order series enter the dataset,
			// so index i pairs a colour with a series.
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			if (i < COLORS.length) {
				seriesRenderer.setColor(COLORS[i]);
			} else {
				seriesRenderer.setColor(getRandomColor());
			}
			renderer.addSeriesRenderer(seriesRenderer);
		}
		// 初始化标尺

		setXLables(xLableInterval);

		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setChartTitle(title);

		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);

		// 设置刻度最大最小值
		renderer.setYAxisMax(Math.ceil(yMaxValue * 1.1));
		
		// A zero minimum keeps the axis at 0; otherwise it drops by a tenth of the value range,
		// e.g. min 20 and max 120 give floor(20 - 10) = 10.
		if (yMinValue != 0) {
			renderer.setYAxisMin(Math.floor(yMinValue
					- (yMaxValue - yMinValue) * 0.1));
		} else
			renderer.setYAxisMin(0d);
		// The x axis is sized from the day span, as the points sit at day offsets. Example: a last
		// date 10 days after the first sits at x = 11, so the axis ends at 12.1.
		renderer.setXAxisMax(xMaxValue * 1.1);
		renderer.setXAxisMin(1);
		// Zero numeric labels leaves only the date text labels added by setXLables.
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
		GraphicalView view = ChartFactory.getLineChartView(context, dataSet,
				renderer);
		view.setBackgroundColor(Color.BLACK);
		view.repaint();
		return view;
	}

	private void analyseIniData(List<Item> dataSets) {
		// 记录seriesName 之顺序 刻度顺序等
		for (int i = 0; i < dataSets.size(); i++) {
			Item item = dataSets.get(i);
			String serieName = item.serieName;
			Date xField = item.xLable;
			Double cnt = item.amount;

			if (!seriesNameList.contains(serieName)) {
				seriesNameList.add(serieName);
			}

			HashMap<Date, Double> tmpMap = datMapIni.get(serieName);

			// A series seen for the first time gets a new map, stored below; a repeated series and
			// date pair overwrites the earlier amount.
			if (tmpMap == null) {
				tmpMap = new HashMap<Date, Double>();
			}
			// seriesName->(xField->amount)
			tmpMap.put(xField, cnt);
			datMapIni.put(serieName, tmpMap);

			// xfield 顺序确定
			if (!xFieldOrderList.contains(xField)) {
				xFieldOrderList.add(xField);
			}

			// 最早的日期作为X轴起点
			if (zeroX == null || zeroX.after(xField)) {
				zeroX = xField;
			}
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
			HashMap<Date, Double> dataMap = datMapIni.get(serisName);

			// TODO 到当前截至日未有数据的按0算？这样统计出来会是全局会都是以0为基准？

			// 增加点
			for (Date xField : dataMap.keySet()) {

				// Milliseconds between the date and zeroX divided by one day, truncated, e.g. 36
				// hours later gives x = 1, plotted at 2 since the earliest date sits at 1.
				int x = (int) ((xField.getTime() - zeroX.getTime()) / (1000 * 60 * 60 * 24));// 日
				series.add(x + 1, dataMap.get(xField));
				Log.d("StackedBarChart", "(" + (x + 1) + ","
						+ String.valueOf(dataMap.get(xField)) + ")");

				// Extremes are compared across all series, so the axes cover points from every
				// series.
				yMaxValue = Math.max(yMaxValue, dataMap.get(xField));
				yMinValue = Math.min(yMinValue, dataMap.get(xField));
				xMaxValue = Math.max(xMaxValue, x + 1);
			}

			// 加数据集之一个SERIES
			dataSet.addSeries(series);
		}
	}

	private void setXLables(int xLableInterval) {
		// 初始化刻度值
		for (int i = 0; i < xMaxValue; i += xLableInterval) {
			Date dtLable = DateUtils.AddDay(zeroX, i);
			renderer.addXTextLabel(i + 1, DateUtils.Format(dtLable, "M/d"));
			Log.d("LineChart", (i+1) + ":"+ DateUtils.Format(dtLable, "M/d"));
		}
	}

	/**
	 * Non-static inner class with package-private fields, so callers in this package create it
	 * from a chart instance as chart.new Item().
	 */
	public class Item {
		String serieName;
		Date xLable;
		double amount;
	}
}
