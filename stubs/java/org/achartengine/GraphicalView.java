/*
 * Stand-in for AChartEngine (org.achartengine), a chart renderer. A plain View that draws the
 * chart title, then either the pie slices with their labels, or the axes, the x text labels,
 * y values and the lines or (stacked) bars of each series, with a legend. No zoom or panning.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

    private XYMultipleSeriesDataset xyDataset;

    private XYMultipleSeriesRenderer xyRenderer;

    private boolean bars;

    private CategorySeries pieDataset;

    private DefaultRenderer renderer;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, boolean bars) {
        super(context);
        this.xyDataset = dataset;
        this.xyRenderer = renderer;
        this.renderer = renderer;
        this.bars = bars;
    }

    public GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        super(context);
        this.pieDataset = dataset;
        this.renderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = renderer.getMargins();
        float left = m[1];
        float top = m[0];
        float right = getWidth() - m[3];
        float bottom = getHeight() - m[2];

        // title
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.getChartTitleTextSize());
        if (renderer.getChartTitle() != null) {
            canvas.drawText(renderer.getChartTitle(), getWidth() / 2f,
                    top + renderer.getChartTitleTextSize(), paint);
        }
        top += renderer.getChartTitleTextSize() * 1.5f;

        if (pieDataset != null) {
            drawPie(canvas, left, top, right, bottom);
        } else {
            drawXY(canvas, left, top, right, bottom);
        }
    }

    private int colorOf(int index) {
        int count = renderer.getSeriesRendererCount();
        // Colors wrap around when there are fewer series renderers than series or slices, and take
        // the current paint color when there are none; AChartEngine indexes its renderers directly
        // and expects one for each series or slice.
        return count == 0 ? paint.getColor() : renderer.getSeriesRendererAt(index % count).getColor();
    }

    private void drawPie(Canvas canvas, float left, float top, float right, float bottom) {
        double total = 0;
        for (int i = 0; i < pieDataset.getItemCount(); i++) {
            total += pieDataset.getValue(i);
        }
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2f - renderer.getLabelsTextSize());
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = renderer.getStartAngle();
        for (int i = 0; i < pieDataset.getItemCount(); i++) {
            float sweep = total <= 0 ? 0 : (float) (pieDataset.getValue(i) / total * 360);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorOf(i));
            canvas.drawArc(oval, angle, sweep, true, paint);

            // on the slice: its category and value
            double mid = Math.toRadians(angle + sweep / 2f);
            // Labels sit inside the slice at 70% of the radius; AChartEngine draws them outside
            // the pie, joined to their slices by short lines.
            float tx = cx + (float) Math.cos(mid) * radius * 0.7f;
            float ty = cy + (float) Math.sin(mid) * radius * 0.7f;
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(renderer.getLabelsTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            String text = pieDataset.getCategory(i);
            int count = renderer.getSeriesRendererCount();
            if (renderer.isDisplayValues()
                    || (count > 0 && renderer.getSeriesRendererAt(i % count).isDisplayChartValues())) {
                text += " " + format(pieDataset.getValue(i));
            }
            canvas.drawText(text, tx, ty, paint);
            angle += sweep;
        }
    }

    private void drawXY(Canvas canvas, float left, float top, float right, float bottom) {
        // legend
        float legendSize = renderer.getLegendTextSize();
        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float lx = left;
        for (int i = 0; i < xyDataset.getSeriesCount(); i++) {
            String title = xyDataset.getSeriesAt(i).getTitle();
            paint.setColor(colorOf(i));
            canvas.drawRect(lx, bottom - legendSize, lx + legendSize, bottom, paint);
            canvas.drawText(title, lx + legendSize * 1.5f, bottom, paint);
            lx += legendSize * 3 + paint.measureText(title);
        }
        float labelSize = renderer.getLabelsTextSize();
        float axisTitleSize = xyRenderer.getAxisTitleTextSize();
        bottom -= legendSize * 1.5f + labelSize * 1.5f + axisTitleSize * 1.5f;
        left += labelSize * 3 + axisTitleSize * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }

        // axis ranges: those left unset follow the data
        double minX = xyRenderer.getXAxisMin();
        double maxX = xyRenderer.getXAxisMax();
        double minY = xyRenderer.getYAxisMin();
        double maxY = xyRenderer.getYAxisMax();
        for (int i = 0; i < xyDataset.getSeriesCount(); i++) {
            XYSeries s = xyDataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                minX = Double.isNaN(xyRenderer.getXAxisMin()) ? min(minX, s.getX(k)) : minX;
                maxX = Double.isNaN(xyRenderer.getXAxisMax()) ? max(maxX, s.getX(k)) : maxX;
                minY = Double.isNaN(xyRenderer.getYAxisMin()) ? min(minY, s.getY(k)) : minY;
                maxY = Double.isNaN(xyRenderer.getYAxisMax()) ? max(maxY, s.getY(k)) : maxY;
            }
        }
        if (Double.isNaN(minX) || Double.isNaN(maxX) || maxX <= minX) {
            minX = Double.isNaN(minX) ? 0 : minX;
            maxX = minX + 1;
        }
        if (Double.isNaN(minY) || Double.isNaN(maxY) || maxY <= minY) {
            minY = Double.isNaN(minY) ? 0 : minY;
            maxY = minY + 1;
        }
        float xScale = (float) ((right - left) / (maxX - minX));
        float yScale = (float) ((bottom - top) / (maxY - minY));

        // axes, grid, labels
        paint.setColor(renderer.getLabelsColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Double x : xyRenderer.getXTextLabelLocations()) {
            float px = left + (float) ((x - minX) * xScale);
            if (xyRenderer.isShowGrid()) {
                canvas.drawLine(px, top, px, bottom, paint);
            }
            canvas.drawText(xyRenderer.getXTextLabel(x), px, bottom + labelSize * 1.2f, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        // There are always six y labels at even steps between the axis ends, e.g. 0, 2, 4, 6, 8,
        // 10 for a range of 0 to 10; AChartEngine takes the count from setYLabels and rounds the
        // steps.
        for (int i = 0; i <= 5; i++) {
            double y = minY + (maxY - minY) * i / 5;
            float py = bottom - (float) ((y - minY) * yScale);
            if (xyRenderer.isShowGrid()) {
                canvas.drawLine(left, py, right, py, paint);
            }
            canvas.drawText(format(y), left - 4, py + labelSize / 3, paint);
        }
        paint.setTextSize(axisTitleSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(xyRenderer.getXTitle(), (left + right) / 2f,
                bottom + labelSize * 1.5f + axisTitleSize, paint);
        canvas.save();
        canvas.rotate(-90, axisTitleSize, (top + bottom) / 2f);
        canvas.drawText(xyRenderer.getYTitle(), axisTitleSize, (top + bottom) / 2f, paint);
        canvas.restore();

        // data: lines, or bars from 0 (or the axis minimum); later series are drawn over earlier ones
        float base = bottom - (float) ((Math.max(minY, Math.min(0, maxY)) - minY) * yScale);
        float half = xyRenderer.getBarWidth() / 2f;
        // The line width is fixed at 3 and each point gets a 4-pixel dot; AChartEngine takes the
        // width from each series renderer and draws point markers only for a series given a point
        // style.
        paint.setStrokeWidth(3);
        for (int i = 0; i < xyDataset.getSeriesCount(); i++) {
            XYSeries s = xyDataset.getSeriesAt(i);
            paint.setColor(colorOf(i));
            for (int k = 0; k < s.getItemCount(); k++) {
                float px = left + (float) ((s.getX(k) - minX) * xScale);
                float py = bottom - (float) ((s.getY(k) - minY) * yScale);
                if (bars) {
                    canvas.drawRect(px - half, Math.min(py, base), px + half, Math.max(py, base), paint);
                } else {
                    canvas.drawCircle(px, py, 4, paint);
                    if (k > 0) {
                        canvas.drawLine(left + (float) ((s.getX(k - 1) - minX) * xScale),
                                bottom - (float) ((s.getY(k - 1) - minY) * yScale), px, py, paint);
                    }
                }
            }
        }
    }

    private static double min(double a, double b) {
        return Double.isNaN(a) ? b : Math.min(a, b);
    }

    private static double max(double a, double b) {
        return Double.isNaN(a) ? b : Math.max(a, b);
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
