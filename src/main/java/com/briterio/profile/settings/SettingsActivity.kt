/*
 * Builds the settings screen from widgets supplied by other modules: the app is asked for each
 * module's "featuretoggle" widget, and all of them target one services container. On every resume,
 * the app is told that the profile menu item may have changed.
 */
package com.briterio.profile.settings

import android.os.Bundle
import android.widget.LinearLayout

import com.briterio.base.CoreApp
import com.briterio.base.view.DrawerActivity
import com.briterio.profile.R

class SettingsActivity : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBurgers = false
        setContentView(R.layout.profile_view_settings)
        setToolbarTitle(getString(R.string.profile_title_settings))

        // Settings logic (by configuration)
        (applicationContext as CoreApp).apply {
            // The three toggles are requested in this order, against the same container and
            // without params; what each adds depends on CoreApp.getWidget.
            getWidget(this@SettingsActivity, "com.briterio.musicplayer", "featuretoggle", findViewById<LinearLayout>(R.id.services_container), null)
            getWidget(this@SettingsActivity, "com.briterio.login", "featuretoggle", findViewById<LinearLayout>(R.id.services_container), null)
            getWidget(this@SettingsActivity, "com.briterio.crowdconnected", "featuretoggle", findViewById<LinearLayout>(R.id.services_container), null)
        }
    }

    override fun onResume() {
        super.onResume()

        // Make sure the profile menu item is up to date
        CoreApp.from(this).announceMenuitemChange("com.briterio.profile")
    }
}
