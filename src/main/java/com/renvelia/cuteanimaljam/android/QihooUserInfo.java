package com.renvelia.cuteanimaljam.android;

import org.json.JSONObject;

/**
 * The logged-in user, read from the user_me object of a login result.
 */
public class QihooUserInfo {
    private String id;

    public static QihooUserInfo parseUserInfo(JSONObject userMe) {
        QihooUserInfo info = new QihooUserInfo();
        info.id = userMe.optString("id", "");
        return info;
    }

    /** A user is valid when it has an id. */
    public boolean isValid() {
        return id != null && id.length() > 0;
    }
}
