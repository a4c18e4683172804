// Stand-in for the Facebook SDK 4.x log-in activity com.facebook.FacebookActivity: signs in the
// local account (LocalAccount) at once, or cancels when there is none.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Properties;

public class FacebookActivity extends Activity {

    public static final String EXTRA_USER_ID = "com.facebook.user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Properties account = LocalAccount.load(null);
        if (account != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, account.getProperty("id")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
