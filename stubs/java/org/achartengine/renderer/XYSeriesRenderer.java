/*
 * Stand-in for AChartEngine (org.achartengine), a chart renderer: how one line or bar series is
 * drawn.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
