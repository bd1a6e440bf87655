// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: the look of a whole
// XY chart (titles, axis ranges, labels, grid, colours, value texts) plus one renderer per series.
// Text sizes are in pixels. Only the settings the app makes, with the getters GraphicalView reads.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();
    private final Map<Double, String> mXTextLabels = new LinkedHashMap<>();
    private int mMarginsColor = Color.BLACK;
    private int mAxesColor = Color.LTGRAY;
    private int mLabelsColor = Color.LTGRAY;
    private String mChartTitle = "";
    private String mXTitle = "";
    private String mYTitle = "";
    private float mAxisTitleTextSize = 12;
    private float mChartValuesTextSize = 10;
    private float mPointSize = 3;
    private double mXMin;
    private double mXMax = 10;
    private double mYMin;
    private double mYMax = 10;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private boolean mPanXEnabled = true;
    private boolean mDisplayChartValues;
    private boolean mShowGrid;
    private boolean mFitLegend;
    private double mBarSpacing;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mRenderers.add(renderer); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }

    public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
    public Map<Double, String> getXTextLabels() { return mXTextLabels; }

    public void setMarginsColor(int color) { mMarginsColor = color; }
    public int getMarginsColor() { return mMarginsColor; }

    public void setAxesColor(int color) { mAxesColor = color; }
    public int getAxesColor() { return mAxesColor; }

    public void setLabelsColor(int color) { mLabelsColor = color; }
    public int getLabelsColor() { return mLabelsColor; }

    public void setChartTitle(String title) { mChartTitle = title; }
    public String getChartTitle() { return mChartTitle; }

    public void setXTitle(String title) { mXTitle = title; }
    public String getXTitle() { return mXTitle; }

    public void setYTitle(String title) { mYTitle = title; }
    public String getYTitle() { return mYTitle; }

    public void setAxisTitleTextSize(float size) { mAxisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return mAxisTitleTextSize; }

    public void setChartValuesTextSize(float size) { mChartValuesTextSize = size; }
    public float getChartValuesTextSize() { return mChartValuesTextSize; }

    /** Radius of the point markers of line series. */
    public void setPointSize(float size) { mPointSize = size; }
    public float getPointSize() { return mPointSize; }

    public void setXAxisMin(double min) { mXMin = min; }
    public double getXAxisMin() { return mXMin; }

    public void setXAxisMax(double max) { mXMax = max; }
    public double getXAxisMax() { return mXMax; }

    public void setYAxisMin(double min) { mYMin = min; }
    public double getYAxisMin() { return mYMin; }

    public void setYAxisMax(double max) { mYMax = max; }
    public double getYAxisMax() { return mYMax; }

    /** Number of numeric labels along x; 0 leaves only the text labels. */
    public void setXLabels(int count) { mXLabels = count; }
    public int getXLabels() { return mXLabels; }

    public void setYLabels(int count) { mYLabels = count; }
    public int getYLabels() { return mYLabels; }

    /** Dragging moves the visible x range; vertical panning is never asked for by the app. */
    public void setPanEnabled(boolean enabledX, boolean enabledY) { mPanXEnabled = enabledX; }
    public boolean isPanXEnabled() { return mPanXEnabled; }

    public void setDisplayChartValues(boolean display) { mDisplayChartValues = display; }
    public boolean isDisplayChartValues() { return mDisplayChartValues; }

    public void setShowGrid(boolean showGrid) { mShowGrid = showGrid; }
    public boolean isShowGrid() { return mShowGrid; }

    /** Draws the legend (series colour and title) fitted below the chart. */
    public void setFitLegend(boolean fit) { mFitLegend = fit; }
    public boolean isFitLegend() { return mFitLegend; }

    /** Gap between bar groups as a fraction of the bar group width. */
    public void setBarSpacing(double spacing) { mBarSpacing = spacing; }
    public double getBarSpacing() { return mBarSpacing; }
}
