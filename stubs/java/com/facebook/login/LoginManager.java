// Stand-in for the Facebook SDK 4.x class com.facebook.login.LoginManager: a log-in opens
// FacebookActivity, whose result (through CallbackManager.onActivityResult) signs the local
// account in or reports a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManager.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        String userId = data == null ? null
                                : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                        // Failures count as a cancel here; the SDK would call onError.
                        if (resultCode != Activity.RESULT_OK || userId == null) {
                            callback.onCancel();
                            return;
                        }
                        AccessToken token = new AccessToken(userId);
                        AccessToken.setCurrentAccessToken(token);
                        Profile.fetchProfileForCurrentAccessToken();
                        callback.onSuccess(new LoginResult(token));
                    }
                });
    }

    /**
     * The permissions are ignored here; the SDK requests them and reports granted and denied ones
     * in the LoginResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }
}
