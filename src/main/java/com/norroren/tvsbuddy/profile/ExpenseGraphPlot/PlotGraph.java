/*
 * Draws a fixed set of expense amounts as a filled, scrollable line chart on the LineChart passed
 * in. plot does the whole job inline: it builds the points, styles both axes, turns each point
 * into an Entry whose x is its list index, installs the data, then switches the drawing mode. That
 * index is the key DateFormatter uses to fetch each label, so the entries and the formatter must
 * share one list in the same order. The private helpers repeat pieces of this setup through the
 * points, entries and dataSet fields.
 */
package com.norroren.tvsbuddy.profile.ExpenseGraphPlot;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class PlotGraph {

    private LineChart mChart;
    private List<ExpenseGraphDataPoint> points;
    private List<Entry> entries = new ArrayList<>();
    private LineDataSet dataSet;

    public PlotGraph(LineChart chart){
        mChart = chart;
    }

    private List<ExpenseGraphDataPoint> getPoints(){
        ExpenseGraph mExpenseGraph = new ExpenseGraph();
        points = mExpenseGraph.getAllDataPoints();
        return points;
    }
    private void setYAxis(){
        if(mChart != null){
            mChart.getAxisRight().setEnabled(false);
            mChart.getAxisRight().setDrawGridLines(false);
            YAxis yAxis = mChart.getAxisLeft();
            yAxis.setDrawGridLines(false);
        }
    }

    /**
     * The formatter keeps whatever points holds at this moment, so points must be assigned first;
     * granularity 1 keeps labels on whole x values, which are the point indices.
     */
    private void setXAxis(){
        if(mChart != null){
            XAxis xAxis = mChart.getXAxis();
            xAxis.setValueFormatter(new DateFormatter(this.points));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGridColor(Color.argb(123, 123, 123 ,123 ));
            xAxis.setGranularity(1.0f);
            xAxis.setDrawGridLines(false);
        }
    }

    /**
     * Adds one entry per point with x set to its index; entries is not cleared, so each call
     * appends again.
     */
    private void addEntries(){
        this.points = getPoints();
        if(this.points != null){
            for(int i=0; i < this.points.size(); i++){
                this.entries.add(new Entry(i, this.points.get(i).getAmount()));
            }
        }
    }

    /**
     * Builds the styled set only when entries exist, otherwise dataSet keeps its earlier value;
     * transparent value text and circles leave only the filled line visible.
     */
    private void addDataSet(){
        if(this.entries.size() != 0){
            this.dataSet = new LineDataSet(this.entries, "");
            this.dataSet.setColor(Color.LTGRAY);
            this.dataSet.setValueTextColor(Color.TRANSPARENT);
            this.dataSet.setDrawFilled(true);
            this.dataSet.setDrawCircleHole(false);
            this.dataSet.setCircleColor(Color.TRANSPARENT);
            this.dataSet.setDrawValues(false);
        }
    }

    private void modifyChartAttributes(){
        addDataSet();
        LineData lineData = new LineData(this.dataSet);
        mChart.setData(lineData);
        mChart.setPinchZoom(false);
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(false);
        mChart.setVisibleXRangeMaximum(4f);
        mChart.getLegend().setEnabled(false);
        mChart.moveViewToX(12f);
    }

    /**
     * Toggles rather than sets: each set flips between cubic Bezier and linear, so two calls
     * restore the first mode. It reads getData, so chart data must already be installed.
     */
    private void addCubicBezierCurve(){
        if (mChart != null) {
            List<ILineDataSet> sets = mChart.getData().getDataSets();
            for (ILineDataSet iSet : sets) {
                LineDataSet set = (LineDataSet) iSet;
                set.setMode(set.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                        ? LineDataSet.Mode.LINEAR : LineDataSet.Mode.CUBIC_BEZIER);
            }
            mChart.invalidate();
        }
    }

    public void plot(){
        ExpenseGraph mExpenseGraph = new ExpenseGraph();
        mExpenseGraph.addDataPoint(new ExpenseGraphDataPoint(100f, "May 206"));
        mExpenseGraph.addDataPoint(new ExpenseGraphDataPoint(500f, "Jun 206"));
        mExpenseGraph.addDataPoint(new ExpenseGraphDataPoint(100f, "Jul 206"));
        mExpenseGraph.addDataPoint(new ExpenseGraphDataPoint(800f, "Aug 206"));
        mExpenseGraph.addDataPoint(new ExpenseGraphDataPoint(700f, "Sep 206"));
        mExpenseGraph.addDataPoint(new ExpenseGraphDataPoint(1200f, "Oct 206"));
        mExpenseGraph.addDataPoint(new ExpenseGraphDataPoint(300f, "Nov 206"));
        // Stored before the x-axis formatter is created, because the formatter looks labels up in
        // this same list.
        this.points = mExpenseGraph.getAllDataPoints();

        //set chart appearance
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.setHorizontalScrollBarEnabled(true);
        mChart.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        mChart.setPinchZoom(false);
        //set xaxis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setValueFormatter(new DateFormatter(this.points));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(Color.argb(123, 123, 123 ,123 ));
        xAxis.setGranularity(1.0f);
        xAxis.setDrawGridLines(false);
        //set yaxis
        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        //add entries to the data set
        List<Entry> entries = new ArrayList<>();

        // Entry x is the list index, so seven points give x 0 to 6, matching DateFormatter's
        // lookup keys.
        for(int i=0; i < this.points.size(); i++){
            entries.add(new Entry(i, this.points.get(i).getAmount()));
        }
        //format dataset
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(Color.LTGRAY);
        dataSet.setValueTextColor(Color.TRANSPARENT);
        dataSet.setDrawFilled(true);
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleColor(Color.TRANSPARENT);
        dataSet.setDrawValues(false);
        //set dataset to graph
        LineData lineData = new LineData(dataSet);
        mChart.setData(lineData);
        mChart.setPinchZoom(false);
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(false);
        // At most 4 x units are visible at once, so the seven points need scrolling; x 12 is past
        // the last index 6.
        mChart.setVisibleXRangeMaximum(4f);
        mChart.getLegend().setEnabled(false);
        mChart.moveViewToX(12f);
        // A new LineDataSet starts in linear mode, so this single toggle leaves the line drawn as
        // a cubic Bezier curve.
        addCubicBezierCurve();

    }
}
