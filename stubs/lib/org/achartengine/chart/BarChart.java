// Stand-in for AChartEngine's org.achartengine.chart.BarChart: only the bar layout type the app
// passes to ChartFactory.getBarChartView (bars themselves are drawn by GraphicalView).
package org.achartengine.chart;

public class BarChart {

    /** DEFAULT: the bars of several series stand side by side at each x value. */
    public enum Type {
        DEFAULT
    }
}
