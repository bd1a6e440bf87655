/*
 * Builds an achartengine bar chart of exam scores. getPic stores the score list, builds a
 * one-series dataset and a matching renderer from it, and returns the chart view. Entry i becomes
 * a bar at x = i + 1 whose height is its score, labelled with the first 11 characters of its
 * release time. The axes start at 0.5–6 on x and 0–100 on y, and panning along x reaches bars
 * outside that window.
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
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 生成柱状图工具
 */

public class BarchartUtil {
    private Context context;
    private List<ScoreInfo> scoreInfoList = new ArrayList<>();

    public BarchartUtil(Context context) {
        this.context = context;
    }

    /**
     * 柱状图渲染器
     */
    public XYMultipleSeriesRenderer getBarRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(Color.argb(250, 0, 210, 250));

        renderer.setMarginsColor(Color.WHITE);

        renderer.addSeriesRenderer(r);

        renderer.setChartTitle("考试成绩");
        renderer.setXTitle("时间");
        renderer.setYTitle("分数");
        renderer.setAxisTitleTextSize(18);

        // With x from 0.5 to 6, about five bars fit. For example, a list of 8 shows bars 1–5 until
        // the user pans right. Panning is allowed on x only.
        renderer.setXAxisMin(0.5);
        renderer.setYAxisMin(0);

        renderer.setYAxisMax(100);
        renderer.setXAxisMax(6);

        // With no numeric x labels, only the date text labels added below appear.
        renderer.setXLabels(0);
        renderer.setYLabels(10);
        renderer.setPanEnabled(true, false);
        renderer.setDisplayChartValues(true);
        renderer.setChartValuesTextSize(15);
        renderer.setShowGrid(true);
        renderer.setFitLegend(true);
        renderer.setAxesColor(Color.GRAY);
        renderer.setLabelsColor(Color.GRAY);

        renderer.setBarSpacing(0.5);

        int length = scoreInfoList.size();
        for (int i = 0; i < length; i++) {
            ScoreInfo info = scoreInfoList.get(i);
            // releaseTime must hold at least 11 characters, otherwise substring throws.
            String date = info.releaseTime.substring(0, 11);
            // The label positions i + 1 match the x values toXYSeries gives the scores, which is 1
            // for the first entry.
            renderer.addXTextLabel(i + 1, date);
        }
        return renderer;
    }

    /**
     * 构造柱的值
     */
    private XYMultipleSeriesDataset getBarDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        CategorySeries income = new CategorySeries("成绩");
        int length = scoreInfoList.size();
        for (int i = 0; i < length; i++) {
            // Blank scores are plotted as 0. Any other text must parse as a float, otherwise
            // Float.valueOf throws NumberFormatException.
            if (!CommonUtil.isBlank(scoreInfoList.get(i).scores)) {
                income.add(Float.valueOf(scoreInfoList.get(i).scores));
            } else {
                income.add(Float.valueOf(0));
            }
        }
        dataset.addSeries(income.toXYSeries());
        return dataset;
    }

    /**
     * 构造图片，调用绘图方法
     * @param scoreInfoList
     */
    public GraphicalView getPic(List<ScoreInfo> scoreInfoList) {
        // The list is stored first because both builders read the field. getBarRenderer called on
        // its own uses whatever list was last passed here.
        this.scoreInfoList = scoreInfoList;
        return ChartFactory.getBarChartView(context, getBarDataset(), getBarRenderer(), BarChart.Type.DEFAULT);
    }
}
