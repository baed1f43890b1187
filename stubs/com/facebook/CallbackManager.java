/*
 * Stand-in for the Facebook SDK, whose sign-in service can't be had here. A login succeeds for
 * the user that the stand-in's settings describe (the string resources facebook_standin_*), and
 * /me answers that user's profile. Only the members the app calls.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return whether the result was the login's; the stand-in's login answers without one
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
