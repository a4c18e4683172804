/*
 * Fragment that shows the bike-detail edit layout and, each time it resumes, draws the expense
 * line chart through PlotGraph, but only when the inflated layout contains the excpense_chart
 * view.
 */
package com.norroren.tvsbuddy.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.profile.ExpenseGraphPlot.PlotGraph;

public class BikeDetailEdit extends Fragment {

    public BikeDetailEdit() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bike_detail_edit, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // getView() is non-null in onResume because onCreateView returned a view; plotting here
        // redraws the chart on every return to the foreground.
        LineChart mChart =  (LineChart) getView().findViewById(R.id.excpense_chart);
        if (mChart != null){
            PlotGraph plotGraph = new PlotGraph(mChart);
            plotGraph.plot();
        }
    }
}
