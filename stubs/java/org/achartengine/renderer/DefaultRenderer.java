/*
 * Stand-in for AChartEngine (org.achartengine), a chart renderer: the settings of a whole chart.
 * Zoom and legend sizing do nothing here; the view is not interactive.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

    private String chartTitle = "";

    private float chartTitleTextSize = 15;

    private int labelsColor = Color.LTGRAY;

    private float labelsTextSize = 10;

    private float legendTextSize = 12;

    private int[] margins = new int[] { 20, 30, 10, 20 };

    private float startAngle = 0;

    private boolean displayValues;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitleTextSize(float size) {
        this.chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    /** top, left, bottom, right */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setStartAngle(float angle) {
        this.startAngle = angle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setDisplayValues(boolean display) {
        this.displayValues = display;
    }

    public boolean isDisplayValues() {
        return displayValues;
    }

    /**
     * Zoom settings are dropped in this stub, unlike AChartEngine, whose renderer keeps them so
     * its chart view can show zoom buttons and let the user zoom.
     */
    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    /**
     * Legend fitting and height are ignored here, whereas AChartEngine stores both and uses them
     * when it lays out the legend.
     */
    public void setFitLegend(boolean fit) {
    }

    public void setLegendHeight(int height) {
    }
}
