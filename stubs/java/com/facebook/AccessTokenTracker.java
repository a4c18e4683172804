// Stand-in for the Facebook SDK 4.x class com.facebook.AccessTokenTracker.
package com.facebook;

/**
 * Unlike the SDK, constructing does not start tracking.
 */
public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void startTracking() {
        if (!AccessToken.trackers.contains(this)) {
            AccessToken.trackers.add(this);
        }
    }
}
