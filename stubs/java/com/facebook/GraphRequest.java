// Stand-in for the Facebook SDK 4.x class com.facebook.GraphRequest: answers /me with the asked
// fields of the local account (LocalAccount), delivered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, which returns a GraphRequestAsyncTask and queries the Graph API, this reads
     * the local account and returns nothing; the callback runs later on the main thread.
     */
    public void executeAsync() {
        Properties account = accessToken == null ? null : LocalAccount.load(accessToken.getUserId());
        JSONObject me = null;
        String error = account == null ? "no signed-in account" : null;
        if (account != null) {
            me = new JSONObject();
            String name = account.getProperty("name", "");
            int space = name.indexOf(' ');
            String fields = parameters.getString("fields", "id,name");
            try {
                for (String field : fields.split(",")) {
                    field = field.trim();
                    if (field.equals("first_name")) {
                        me.put(field, space < 0 ? name : name.substring(0, space));
                    } else if (field.equals("last_name")) {
                        me.put(field, space < 0 ? "" : name.substring(space + 1));
                    } else if (field.equals("location") && account.getProperty(field) != null) {
                        // The SDK's location object also carries an id; here it holds only the
                        // name.
                        me.put(field, new JSONObject().put("name", account.getProperty(field)));
                    } else if (account.getProperty(field) != null) {
                        me.put(field, account.getProperty(field));
                    }
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        final GraphResponse response = new GraphResponse(me, error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }
}
