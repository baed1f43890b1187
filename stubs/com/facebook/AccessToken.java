/*
 * Stand-in for the Facebook SDK, whose sign-in service can't be had here. A login succeeds for
 * the user that the stand-in's settings describe (the string resources facebook_standin_*), and
 * /me answers that user's profile. Only the members the app calls.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    /** a token lasts 60 days */
    public Date getExpires() {
        return mExpires;
    }

    public String getUserId() {
        return mUserId;
    }
}
