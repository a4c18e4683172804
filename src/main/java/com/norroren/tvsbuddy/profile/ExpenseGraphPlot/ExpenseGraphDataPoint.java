/*
 * Holds one plotted amount together with its date label.
 */
package com.norroren.tvsbuddy.profile.ExpenseGraphPlot;

public class ExpenseGraphDataPoint {
    private String mDate;
    private float mAmount;

    public ExpenseGraphDataPoint(float amount, String date){
        this.mAmount = amount;
        this.mDate = date;
    }

    public float getAmount(){
        return mAmount;
    }

    public String getDate(){
        // A null date becomes an empty string, so axis labels never receive null.
        return (mDate != null) ? mDate: "";
    }

}
