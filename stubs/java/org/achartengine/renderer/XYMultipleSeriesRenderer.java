/*
 * Stand-in for AChartEngine (org.achartengine), a chart renderer: the settings of a line or bar
 * chart. Axis ranges left unset follow the data. Panning, zoom, numeric x labels and label
 * alignment do nothing here; the view is not interactive and labels x only with the text labels.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private String xTitle = "";

    private String yTitle = "";

    /**
     * Unset limits are NaN here; AChartEngine uses Double.MAX_VALUE, so these getters differ until
     * a limit is set.
     */
    private double xAxisMin = Double.NaN;

    private double xAxisMax = Double.NaN;

    private double yAxisMin = Double.NaN;

    private double yAxisMax = Double.NaN;

    private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();

    private boolean showGrid;

    private float barWidth = 15;

    private float axisTitleTextSize = 12;

    public void setXTitle(String title) {
        this.xTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setYTitle(String title) {
        this.yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Double[] getXTextLabelLocations() {
        return xTextLabels.keySet().toArray(new Double[0]);
    }

    public String getXTextLabel(Double x) {
        return xTextLabels.get(x);
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    /** In pixels. */
    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setXLabels(int xLabels) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomRate(float rate) {
    }

    /**
     * Ignored here; AChartEngine uses it as the gap between bars, as a share of bar width.
     */
    public void setBarSpacing(double spacing) {
    }
}
