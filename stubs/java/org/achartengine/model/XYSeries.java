/*
 * Stand-in for AChartEngine (org.achartengine), a chart renderer: a named series of (x, y)
 * points, kept sorted by x.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;

    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        int index = 0;
        while (index < points.size() && points.get(index)[0] <= x) {
            index++;
        }
        points.add(index, new double[] { x, y });
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
