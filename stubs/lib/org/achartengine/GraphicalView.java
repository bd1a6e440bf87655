// Stand-in for AChartEngine's org.achartengine.GraphicalView: a View that draws an XY chart with a
// Canvas - title, axes, y labels, grid, x text labels, the series as side-by-side bars or as lines
// with point markers, optional values and legend - and pans the x range when dragged.
package org.achartengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final boolean mBars;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mFormat = new DecimalFormat("#.##");
    private float mLeft, mRight, mTop, mBottom;
    private float mLastX;

    /**
     * The library's public constructor takes a Context and an AbstractChart, whereas here
     * ChartFactory passes the dataset, the renderer and a bars-or-lines flag, and the view draws
     * everything itself.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bars) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mBars = bars;
    }

    private float toX(double x) {
        return (float) (mLeft + (x - mRenderer.getXAxisMin()) * (mRight - mLeft)
                / (mRenderer.getXAxisMax() - mRenderer.getXAxisMin()));
    }

    private float toY(double y) {
        return (float) (mBottom - (y - mRenderer.getYAxisMin()) * (mBottom - mTop)
                / (mRenderer.getYAxisMax() - mRenderer.getYAxisMin()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = mRenderer;
        float density = getResources().getDisplayMetrics().density;
        // The label size is fixed at 12 dp, and the renderer's labels text size is ignored, unlike
        // the library, which uses it.
        float labelSize = 12 * density;
        float titleSize = r.getAxisTitleTextSize();
        canvas.drawColor(r.getMarginsColor());

        mPaint.setTextSize(labelSize);
        mLeft = titleSize * 1.5f + mPaint.measureText(mFormat.format(r.getYAxisMax())) + 8 * density;
        mRight = getWidth() - 12 * density;
        mTop = titleSize * 2.5f;
        mBottom = getHeight() - labelSize * 1.5f - titleSize * 1.5f - (r.isFitLegend() ? labelSize * 1.5f : 0);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(r.getLabelsColor());
        mPaint.setTextSize(titleSize * 1.2f);
        canvas.drawText(r.getChartTitle(), getWidth() / 2f, titleSize * 1.5f, mPaint);
        mPaint.setTextSize(titleSize);
        canvas.drawText(r.getXTitle(), (mLeft + mRight) / 2, mBottom + labelSize * 1.5f + titleSize * 1.2f, mPaint);
        canvas.save();
        canvas.rotate(-90, titleSize, (mTop + mBottom) / 2);
        canvas.drawText(r.getYTitle(), titleSize, (mTop + mBottom) / 2, mPaint);
        canvas.restore();

        // y labels and horizontal grid lines
        mPaint.setTextSize(labelSize);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= r.getYLabels() && r.getYLabels() > 0; i++) {
            double y = r.getYAxisMin() + i * (r.getYAxisMax() - r.getYAxisMin()) / r.getYLabels();
            mPaint.setColor(r.getLabelsColor());
            canvas.drawText(mFormat.format(y), mLeft - 4 * density, toY(y) + labelSize / 3, mPaint);
            if (r.isShowGrid()) {
                // The grid is always drawn in this fixed translucent grey, ignoring the renderer's
                // grid color, which the library uses.
                mPaint.setColor(0x40808080);
                canvas.drawLine(mLeft, toY(y), mRight, toY(y), mPaint);
            }
        }

        // what follows moves with the x range, so it is clipped to the plot's width
        canvas.save();
        canvas.clipRect(mLeft, 0, mRight, getHeight());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            drawXLabel(canvas, label.getKey(), label.getValue(), labelSize);
        }
        for (int i = 0; i < r.getXLabels(); i++) {
            double x = r.getXAxisMin() + i * (r.getXAxisMax() - r.getXAxisMin()) / r.getXLabels();
            drawXLabel(canvas, x, mFormat.format(x), labelSize);
        }
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            drawSeries(canvas, mDataset.getSeriesAt(s), r.getSeriesRendererAt(s), s, density);
        }
        canvas.restore();

        mPaint.setColor(r.getAxesColor());
        mPaint.setStrokeWidth(density);
        canvas.drawLine(mLeft, mTop, mLeft, mBottom, mPaint);
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);

        if (r.isFitLegend()) {
            float x = mLeft;
            float y = getHeight() - labelSize / 2;
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (int s = 0; s < mDataset.getSeriesCount(); s++) {
                mPaint.setColor(r.getSeriesRendererAt(s).getColor());
                canvas.drawRect(x, y - labelSize * 0.7f, x + labelSize * 0.7f, y, mPaint);
                x += labelSize;
                canvas.drawText(mDataset.getSeriesAt(s).getTitle(), x, y, mPaint);
                x += mPaint.measureText(mDataset.getSeriesAt(s).getTitle()) + labelSize;
            }
        }
    }

    private void drawXLabel(Canvas canvas, double x, String text, float labelSize) {
        mPaint.setColor(mRenderer.getLabelsColor());
        canvas.drawText(text, toX(x), mBottom + labelSize * 1.2f, mPaint);
        if (mRenderer.isShowGrid()) {
            mPaint.setColor(0x40808080);
            canvas.drawLine(toX(x), mTop, toX(x), mBottom, mPaint);
        }
    }

    private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer sr, int index, float density) {
        XYMultipleSeriesRenderer r = mRenderer;
        int count = mDataset.getSeriesCount();
        float groupWidth = (float) ((toX(1) - toX(0)) / (1 + r.getBarSpacing()));
        float barWidth = groupWidth / count;
        float base = toY(Math.max(r.getYAxisMin(), Math.min(0, r.getYAxisMax())));
        Path line = new Path();
        mPaint.setColor(sr.getColor());
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toX(series.getX(i));
            float y = toY(series.getY(i));
            if (mBars) {
                x = x - groupWidth / 2 + index * barWidth + barWidth / 2;
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x - barWidth / 2, Math.min(y, base), x + barWidth / 2, Math.max(y, base), mPaint);
            } else if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            if (r.isDisplayChartValues()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(r.getChartValuesTextSize());
                canvas.drawText(mFormat.format(series.getY(i)), x, y - r.getPointSize() - 4 * density, mPaint);
            }
        }
        if (mBars) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        canvas.drawPath(line, mPaint);
        XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
        // Only the CIRCLE point style draws markers here, whereas the library also draws its other
        // point styles such as square, triangle and diamond.
        if (xr != null && xr.getPointStyle() == PointStyle.CIRCLE) {
            mPaint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.getItemCount(); i++) {
                canvas.drawCircle(toX(series.getX(i)), toY(series.getY(i)), r.getPointSize(), mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** A horizontal drag moves the visible x range by the same distance. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Panning here ignores the renderer's pan limits and has no pinch zoom, whereas the
        // library keeps the x range inside the limits and zooms when zoom is enabled.
        if (!mRenderer.isPanXEnabled() || mRight <= mLeft) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            double shift = (event.getX() - mLastX) * (mRenderer.getXAxisMax() - mRenderer.getXAxisMin()) / (mRight - mLeft);
            mRenderer.setXAxisMin(mRenderer.getXAxisMin() - shift);
            mRenderer.setXAxisMax(mRenderer.getXAxisMax() - shift);
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mLastX = event.getX();
        return true;
    }
}
