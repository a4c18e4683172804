/*
 * Offers three feedback options; each handler starts Feedback with a "Topic" extra, two fixed
 * topic names and one empty string for general feedback, which Feedback turns into its header and
 * email subject. The dashboard handler returns to MainActivity.
 */
package com.norroren.tvsbuddy.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

public class FeedbackLanding extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_landing);

        /*Set the screen to full screen*/
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(FeedbackLanding.this);

    }

    public void gotoFeedback1(View v){
        Intent feedback1 = new Intent(this, Feedback.class);
        Bundle bundle = new Bundle();
        // Feedback reads this key in onCreate and needs it present, so every handler here sets it.
        bundle.putString("Topic", "IRIDE");
        feedback1.putExtras(bundle);
        startActivity(feedback1);
    }

    public void gotoFeedback2(View v){
        Intent feedback2 = new Intent(this, Feedback.class);
        Bundle bundle = new Bundle();
        bundle.putString("Topic", "TVS Vehicle");
        feedback2.putExtras(bundle);
        startActivity(feedback2);
    }

    public void gotoFeedback3(View v){
        Intent feedback3 = new Intent(this, Feedback.class);
        Bundle bundle = new Bundle();
        // An empty topic selects Feedback's generic header and gives the subject "Feedback on ".
        bundle.putString("Topic", "");
        feedback3.putExtras(bundle);
        startActivity(feedback3);
    }

    public void goBackToDashboard(View view)
    {
        ChangeIntentToDashboard intentChange = new ChangeIntentToDashboard();
        intentChange.onChangeIntentToDashboard(FeedbackLanding.this, MainActivity.class);
    }
}
