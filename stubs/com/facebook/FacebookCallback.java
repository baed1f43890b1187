/*
 * Stand-in for the Facebook SDK, whose sign-in service can't be had here. A login succeeds for
 * the user that the stand-in's settings describe (the string resources facebook_standin_*), and
 * /me answers that user's profile. Only the members the app calls.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
