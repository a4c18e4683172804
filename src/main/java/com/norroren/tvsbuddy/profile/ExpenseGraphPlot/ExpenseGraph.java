/*
 * Collects expense data points in the order they are added, dropping any null point without error.
 */
package com.norroren.tvsbuddy.profile.ExpenseGraphPlot;

import java.util.ArrayList;
import java.util.List;

public class ExpenseGraph {
    private List<ExpenseGraphDataPoint> allPoints;
    private String mDate;
    private float mAmount;


    public ExpenseGraph(){
        allPoints = new ArrayList<ExpenseGraphDataPoint>();
    }

    public void addDataPoint(ExpenseGraphDataPoint expenseGraphDataPoint){
        if(expenseGraphDataPoint != null){
            allPoints.add(expenseGraphDataPoint);
        }
    }

    public List<ExpenseGraphDataPoint> getAllDataPoints(){
        // Returns the live list rather than a copy, or null when nothing was added, so callers
        // must null-check before iterating.
        return (allPoints.size() != 0) ? allPoints: null;
    }

}
