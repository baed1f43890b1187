/*
 * Stand-in for the Facebook SDK, whose sign-in service can't be had here. A login succeeds for
 * the user that the stand-in's settings describe (the string resources facebook_standin_*), and
 * /me answers that user's profile. Only the members the app calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
