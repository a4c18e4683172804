/*
 * Plain holder for one logged call; CallLogsDAL fills the number, name and time, and
 * CallLogAdapter reads them to draw a row.
 */
package com.norroren.tvsbuddy.trip;

public class CallLog{


    private String callerNumber;
    private String callerId;
    private String lapsedTime;
    /**
     * Time of the call in epoch milliseconds: CallLogAdapter subtracts it from
     * System.currentTimeMillis.
     */
    private long callerTime;
    
    public String getCallerId() {
		return callerId;
    }

    public void setCallerId(String callerId) {
		this.callerId = callerId;
    }

    public String getLapsedTime() {
		return lapsedTime;
    }

    public void setLapsedTime(String lapsedTime) {
		this.lapsedTime = lapsedTime;
    }

    public String getCallerNumber() {
		return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
    }

    public long getCallerTime() {
		return callerTime;
    }
    
    public void setCallerTime(long callerTime){
    	this.callerTime = callerTime;
    }

}
