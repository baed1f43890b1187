/*
 * Contract for a login screen: busy state, navigation home, and one optional listener for login
 * and skip taps.
 */
package com.briterio.login.view;

import android.support.annotation.Nullable;

public interface ILoginActivity {

    void setEventsListener(@Nullable EventsListener callback);

    void setBusy(boolean busy);

    void goHome();

    interface EventsListener {

        void onLogin();

        void onSkip();
    }
}
