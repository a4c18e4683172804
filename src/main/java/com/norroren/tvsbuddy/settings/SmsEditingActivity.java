/*
 * Edits one of three stored SMS texts, chosen by the integer extra "smsflag" (1, 2 or 3) and kept
 * under SMS1 to SMS3 in the "smsfile" preferences. onCreate fills the box with the saved text, or
 * with the AppConstants default for that slot, and doneFunc writes the box back to the same key
 * before opening the SMS settings screen.
 */
package com.norroren.tvsbuddy.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

public class SmsEditingActivity extends Activity {
    EditText et;
    private int smsFlag;
    String txt = "";
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate and before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_editing);

        // The launching intent must carry extras. A missing "smsflag" gives 0, which matches no
        // slot, so the box keeps its layout text and doneFunc saves nothing.
        smsFlag = getIntent().getExtras().getInt("smsflag"); //Getting smsFlag from the intent extras

        sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile", Context.MODE_PRIVATE);
        et = (EditText) findViewById(R.id.smsTextBox);
        if (smsFlag == 1) {
            et.setText(sharedPref.getString("SMS1", AppConstants.SMS1));
        } else if (smsFlag == 2) {
            et.setText(sharedPref.getString("SMS2", AppConstants.SMS2));

        } else if (smsFlag == 3) {
            et.setText(sharedPref.getString("SMS3", AppConstants.SMS3));

        }
    }

    public void doneFunc(View v) {
        // commit writes synchronously, so the text is stored before goBack starts the next screen.
        if (smsFlag == 1) {
            sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("SMS1", et.getText().toString());
            editor.commit();
        } else if (smsFlag == 2) {
            sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("SMS2", et.getText().toString());
            editor.commit();
        } else if (smsFlag == 3) {
            sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("SMS3", et.getText().toString());
            editor.commit();
        }
        goBack(v);
    }

    public void goBack(View v) {
        // Starts a new SmsSettingActivity instead of finishing, so this activity stays in the back
        // stack.
        Intent sms = new Intent(this, SmsSettingActivity.class);
        startActivity(sms);
    }

    // transition to the Main Activity
    public void goBackToDashboard(View view) {
        // Leaves for MainActivity without saving the edited text.
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }
}
