// Stand-in for AChartEngine's org.achartengine.chart.PointStyle: the marker drawn at each point of a
// line chart. Only the style the app uses.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
