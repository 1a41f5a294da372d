/*
 * Stand-in for AChartEngine (org.achartengine), a chart renderer. Only the bar type the app
 * asks for; GraphicalView does the drawing.
 */
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        STACKED
    }
}
