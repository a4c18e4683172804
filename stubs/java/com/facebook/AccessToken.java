// Stand-in for the Facebook SDK 4.x class com.facebook.AccessToken.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class AccessToken {

    private static AccessToken currentAccessToken;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Unlike the SDK, trackers run synchronously, even for an unchanged token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = currentAccessToken;
        currentAccessToken = token;
        for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}
