/*
 * Collects free-text feedback on a topic and hands it to an email app. onCreate reads the "Topic"
 * string extra and chooses the header from it: empty, a login-issue topic that also hides the
 * close button, or any other topic. sendEmail later reuses the stored topic in the subject and
 * starts a mailto view Intent to the configured feedback address. launchUrlInDefaultBrowser
 * resolves an Intent to a concrete activity, preferring the default handler over the system
 * chooser.
 */
package com.norroren.tvsbuddy.feedback;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

import java.util.List;

public class Feedback extends AppCompatActivity {
    /**
     * Set once in onCreate from the Intent extra and read again by sendEmail for the subject.
     */
    String topic;
    private TextView headerTv;
    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        /*Set the screen to full screen*/
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(Feedback.this);

        headerTv = (TextView)findViewById(R.id.textView14);
        closeButton = (ImageButton)findViewById(R.id.feedback_img_Btn_Close);
        // Needs the launching Intent to carry extras with a "Topic" string; FeedbackLanding always
        // supplies one, possibly empty.
        Bundle extras=getIntent().getExtras();
        topic=extras.getString("Topic");
        // Empty is checked first: "" gives the generic header, any topic containing "Issue with
        // the Login" gives "Login issue", and a topic "X" gives "Let us know your thoughts about
        // X".
        if (topic.equals("")){
            headerTv.setText("Let us know your thoughts");
        }
        else if(topic.contains("Issue with the Login")) {
            headerTv.setText("Login issue");
            // GONE also removes the button from the layout, leaving back navigation as the way
            // out.
            closeButton.setVisibility(View.GONE);
        }
        else{
            headerTv.setText("Let us know your thoughts about "+ topic);
        }

    }

    public void sendEmail(View view) {
        EditText emailTextArea = (EditText) findViewById(R.id.feedbackTextBox);
        String emailBody = emailTextArea.getText().toString();
        // Only an empty string is blocked; a body of spaces passes and is sent.
        if (emailBody.isEmpty()) {
            Toast.makeText(this, "Please type your Feedback", Toast.LENGTH_SHORT).show();
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("plain/text");
            // The recipient is given both in the mailto data and as EXTRA_EMAIL.
            sendIntent.setData(Uri.fromParts("mailto", getString(R.string.feedback_email_id), null));
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email_id)});
            // With an empty topic the subject is just "Feedback on ".
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on " + topic);
            sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            startActivity(sendIntent);
        }
    }

    /**
     * Returns true once an activity has been started and false when nothing matches. The default
     * resolution is tried first; when there is none, or it is the system chooser because no
     * default is set, it falls back to the first result of queryIntentActivities.
     */
    boolean launchUrlInDefaultBrowser(Intent browserIntent){
        //See if Intent can be resolved:
        ResolveInfo defaultResolution =
                getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (defaultResolution!= null) {

            ActivityInfo activity = defaultResolution.activityInfo;

            //Check if default is just the Resolver Activity:
            if (!activity.name.equals("com.android.internal.app.ResolverActivity")) {

                // Default Browser is set: launch Intent:
                browserIntent.setClassName(activity.applicationInfo.packageName, activity.name);
                startActivity(browserIntent);
                return true;
            }
        }

        //See if there is a generic installed browser:
        List<ResolveInfo> resolveInfoList =
                getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Index 0 is taken in whatever order the PackageManager returned.
        if (!resolveInfoList.isEmpty()) {
            // Launch the first matching activity:
            browserIntent.setClassName(resolveInfoList.get(0).activityInfo.packageName,
                    resolveInfoList.get(0).activityInfo.name);
            startActivity(browserIntent);
            return  true;
        }

        return false;
    }


    //Go to Dashboard with an intent change
    public void goBackToDashboard(View view)
    {
        ChangeIntentToDashboard intentChange = new ChangeIntentToDashboard();
        intentChange.onChangeIntentToDashboard(Feedback.this, MainActivity.class);
    }

    //Back button on the screen behaves the same as press in the phone
    public void goBackToLanding(View v){onBackPressed();}

}
