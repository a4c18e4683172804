/*
 * Binds a list of CallLog entries to RecyclerView rows inflated from missed_call_logger_row, each
 * showing the caller's name, number and how long ago the call was. Each holder looks up its three
 * TextViews once, and onBindViewHolder fills them from the list item at the given position. The
 * age text is worked out from the clock at bind time, so it only changes when a row is bound
 * again.
 */
package com.norroren.tvsbuddy.trip;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;

import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {

    /**
     * Held by reference; setMissedCallLogs only swaps this reference and makes no notify call
     * here.
     */
    private List<CallLog> missedCallLogs;


    public CallLogAdapter(List<CallLog> missedCallLogs) {
        this.missedCallLogs = missedCallLogs;
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	View callLogRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.missed_call_logger_row, parent, false);
        return new CallLogViewHolder(callLogRowView);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
    	holder.callerId.setText(missedCallLogs.get(position).getCallerId());
		holder.callerTime.setText(calculateTimeLapsed(missedCallLogs.get(position).getCallerTime()));
    	holder.callerNumber.setText(missedCallLogs.get(position).getCallerNumber());
    }

    @Override
    public int getItemCount() {
        return missedCallLogs.size();
    }

    /**
     * Integer division truncates each unit. For example, 3,700,000 ms gives 3700 secs, then 61
     * min, then 1 hr, so the text is "1 hr ago"; 125 s gives "2 mins ago". Hours are the largest
     * unit, so 50 hours reads "50 hrs ago". A call time later than now gives a negative count,
     * which falls through to the seconds branch.
     */
    private String calculateTimeLapsed(long callTime){


		long currentTime = System.currentTimeMillis();

		long secs = (currentTime-callTime)/1000;
		long min,hr;
		String s = "";

		if(secs>=60){
			min=secs/60;
			if(min >=60){
				hr = min/60;
				if(hr ==1)
					s += hr +" hr ago";
				else
					s += hr +" hrs ago";
			}
			else{
				if(min ==1)
					s += min + " min ago";
				else
					s += min + " mins ago";
			}

		}
		else{
			if(secs == 1)
				s += secs +"sec ago";
			else
				s += secs +"secs ago";
		}

		return s;
	}

    public List<CallLog> getMissedCallLogs() {
		return missedCallLogs;
    }

    public void setMissedCallLogs(List<CallLog> missedCallLogs) {
		this.missedCallLogs = missedCallLogs;
    }

    public class CallLogViewHolder extends RecyclerView.ViewHolder {
        private TextView callerId,callerNumber,callerTime;
        public CallLogViewHolder(View itemView) {
            super(itemView);
            callerId= (TextView)itemView.findViewById(R.id.callerid);
		     callerNumber= (TextView)itemView.findViewById(R.id.callerNumber);
		     callerTime= (TextView)itemView.findViewById(R.id.callertime);
        }
    }
}
