// Stand-in for the Facebook SDK 4.x class com.facebook.Profile: the signed-in local account.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Profile {

    private static Profile currentProfile;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;
    private final String pictureBaseUrl;

    private Profile(Properties account) {
        id = account.getProperty("id");
        name = account.getProperty("name");
        pictureBaseUrl = account.getProperty("picture_base_url");
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(pictureBaseUrl + "/" + id + "/picture?width=" + width + "&height=" + height);
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Reads the profile of the current access token's account and makes it current. */
    public static void fetchProfileForCurrentAccessToken() {
        // Synchronous here; the SDK fetches the profile asynchronously over the network.
        AccessToken token = AccessToken.getCurrentAccessToken();
        Properties account = token == null ? null : LocalAccount.load(token.getUserId());
        setCurrentProfile(account == null ? null : new Profile(account));
    }

    static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        String oldId = old == null ? null : old.id;
        String newId = profile == null ? null : profile.id;
        // Trackers fire only on an id change, synchronously; the SDK compares whole profiles.
        if (oldId == null ? newId != null : !oldId.equals(newId)) {
            for (ProfileTracker tracker : new ArrayList<>(trackers)) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }
}
