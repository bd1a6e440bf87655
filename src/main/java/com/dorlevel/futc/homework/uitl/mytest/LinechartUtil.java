/*
 * Builds an achartengine line chart of exam scores from a list passed to getPic, which stores it
 * and returns a chart view built from a one-series dataset and its renderer. Each entry becomes a
 * filled circle point at x = i + 1. Its y is the score, or 0 when the score is blank, and its x
 * label is the first 11 characters of its release time. The y axis is fixed to 0–100. The x axis
 * starts at 0.5–6 and pans horizontally only, so the user drags to reach the later points of
 * longer lists.
 */
package com.dorlevel.futc.homework.uitl.mytest;

import android.content.Context;
import android.graphics.Color;

import com.dorlevel.futc.homework.model.mytest.ScoreInfo;
import com.dorlevel.futc.homework.uitl.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 生成折线图工具
 */

public class LinechartUtil {
    private Context context;
    private List<ScoreInfo> scoreInfoList = new ArrayList<>();

    public LinechartUtil(Context context) {
        this.context = context;
    }

    /**
     * 折线渲染器
     */
    private XYMultipleSeriesRenderer getLineRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setMarginsColor(Color.WHITE);

        renderer.setChartTitle("考试成绩");
        renderer.setXTitle("时间");
        renderer.setYTitle("成绩");
        /*
         * 如果不设置外观的话，可能你看到的就只是一条线或是数据点了。
		 */
        renderer.setDisplayChartValues(true);
        renderer.setShowGrid(true);
        renderer.setAxisTitleTextSize(16);
        renderer.setPointSize(5f);
        // setPanEnabled(true, false) below fixes this 0–100 range, so a score above 100 lies
        // outside the visible area.
        renderer.setYAxisMin(0);

        renderer.setYAxisMax(100);
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(6);

        // Only the date text labels show on x, while y gets about 10 labels across 0–100.
        renderer.setXLabels(0);
        renderer.setYLabels(10);
        renderer.setPanEnabled(true, false);
        XYSeriesRenderer r = new XYSeriesRenderer();
        r = new XYSeriesRenderer();
        r.setPointStyle(PointStyle.CIRCLE);
        r.setColor(Color.argb(250, 0, 210, 250));
        r.setFillPoints(true);
        // This single series renderer pairs with the single series in the dataset.
        renderer.addSeriesRenderer(r);
        renderer.setAxesColor(Color.GRAY);
        renderer.setLabelsColor(Color.GRAY);

        renderer.setFitLegend(true);
        renderer.setBarSpacing(0.5);

        int length = scoreInfoList.size();
        for (int i = 0; i < length; i++) {
        	ScoreInfo info = scoreInfoList.get(i);
            // releaseTime needs at least 11 characters, otherwise substring throws.
            String date = info.releaseTime.substring(0, 11);
            renderer.addXTextLabel(i + 1, date);
        }
        return renderer;
    }

    /**
     * 构造值
     */

    private XYMultipleSeriesDataset getDemoDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        CategorySeries income = new CategorySeries("成绩");
        int length = scoreInfoList.size();
        for (int i = 0; i < length; i++) {
            // Non-blank scores must parse as floats or Float.valueOf throws; blank ones plot as 0.
            if (!CommonUtil.isBlank(scoreInfoList.get(i).scores)) {
                income.add(Float.valueOf(scoreInfoList.get(i).scores));
            } else {
                income.add(Float.valueOf(0));
            }
        }
        dataset.addSeries(income.toXYSeries());
        return dataset;
    }

    public GraphicalView getPic(List<ScoreInfo> scoreInfoList) {

        // Stored before building because both the dataset and renderer builders read the field.
        this.scoreInfoList = scoreInfoList;
        return ChartFactory.getLineChartView(context, getDemoDataset(), getLineRenderer());
    }
}
