/*
 * Shows missed calls in a RecyclerView, either the full list or a collapsed view of the first two
 * entries with an "N more ..." button. setMissedCallLogs and setExpanded must both be called
 * before the view is created, because onCreateView reads the two. The list must not be null, and
 * in the collapsed case it must not be empty. No click listener is attached to the button here.
 */
package com.norroren.tvsbuddy.trip;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norroren.tvsbuddy.R;

import java.util.ArrayList;
import java.util.List;

public class MissedCallOverLayFragment extends Fragment {

	private boolean expanded;
    private List<CallLog> missedCallLogs;
    CallLogAdapter fullLogAdapter;
    RecyclerView fullLogOverlayView;
    private List<CallLog> missedCallLogsShort;
    ViewGroup rootView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(
		        R.layout.missed_call_overlay_fragment, container, false);
        Button viewMore = (Button) rootView.findViewById(R.id.more_call_logs);

		// Expanded mode gives the adapter the whole list and shows the button as "View Less".
		if(isExpanded()){
				// Build CallLogadapter
				fullLogAdapter = new CallLogAdapter(missedCallLogs);
				viewMore.setVisibility(View.VISIBLE);
			viewMore.setText("View Less");
			
		}
		else{
				// The collapsed copy holds one entry when the list has one and the first two
				// otherwise; an empty list throws at get(0).
				missedCallLogsShort = new ArrayList<CallLog>();
				if(missedCallLogs.size()==1)
					missedCallLogsShort.add(0, missedCallLogs.get(0));
				else{
					missedCallLogsShort.add(0, missedCallLogs.get(0));
					missedCallLogsShort.add(1, missedCallLogs.get(1));
				}
				fullLogAdapter = new CallLogAdapter(missedCallLogsShort);
			
			// For example, 5 logs leave 3 and show "3 more ..."; 1 or 2 logs give -1 or 0, and the
			// button is hidden.
			int remainingLogs = missedCallLogs.size() - 2;
			if(remainingLogs > 0){
			viewMore.setVisibility(View.VISIBLE);
			viewMore.setText(remainingLogs + " more ...");
			}
			else{
				viewMore.setVisibility(View.GONE);
			}
		}

        fullLogOverlayView = (RecyclerView) rootView.findViewById(R.id.missed_call_overlay_viewer);
        // A LinearLayoutManager with default settings stacks the rows vertically.
        RecyclerView.LayoutManager fullLogLayoutManager = new LinearLayoutManager(rootView.getContext());
        fullLogOverlayView.setLayoutManager(fullLogLayoutManager);
        fullLogOverlayView.setItemAnimator(new DefaultItemAnimator());
        fullLogOverlayView.setAdapter(fullLogAdapter);

		return rootView;
	}

    public List<CallLog> getMissedCallLogs() {
        return missedCallLogs;
    }

    public void setMissedCallLogs(List<CallLog> missedCallLogs) {
        this.missedCallLogs = missedCallLogs;
    }
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
