/*
 * Tests the CrowdConnected location module: the static CoLocator instance that is present while
 * tracking runs, the module's feature toggle widget, and the part the location permission plays.
 * setUp destroys any CoLocator left over from an earlier test, so each test starts with tracking
 * off. The toggle is inflated through the app's widget factory inside a CreditsActivity host.
 */
package com.briterio.crowdconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;

import com.briterio.base.Modules;
import com.briterio.credits.view.CreditsActivity;
import com.briterio.festival.FestivalApp;

import net.crowdconnected.androidcolocator.CoLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CrowdConnectedTest {

    /**
     * Both location permissions; the tests grant or deny them as a pair.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private FestivalApp app;

    @Before
    public void setUp() {
        app = (FestivalApp) RuntimeEnvironment.getApplication();
        // CoLocator.instance() is static and outlives a single test, so it is torn down here.
        if (CoLocator.instance() != null) CoLocator.instance().destroy();
    }

    private SwitchCompat toggle(CreditsActivity host) {
        LinearLayout container = new LinearLayout(host);
        // Inflates the module's featuretoggle widget into a throwaway container and returns its
        // switch.
        app.getWidget(host, Modules.CROWDCONNECTED, "featuretoggle", container, null);
        return container.findViewById(R.id.btnToggle);
    }

    @Test
    public void aStartWithThePermissionTracksAndHandsItThePushEndpoint() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification channel already exists before any tracking starts.
        assertNotNull(notifications.getNotificationChannel("CROWDCONNECTED_CHANNEL"));
        assertNull(CoLocator.instance());

        shadowOf(app).grantPermissions(LOCATION);
        // With the permission granted, initWidgets starts tracking with the app's API key.
        app.initWidgets(app);
        assertNotNull(CoLocator.instance());
        assertEquals(app.getCrowdConnectedApiKey(), CoLocator.instance().apiKey);

        app.initPNS();
        // The alias arrives after initPNS returns, so the test polls up to 100 times at 50 ms, 5
        // seconds in all.
        for (int i = 0; i < 100 && CoLocator.instance().aliases.isEmpty(); i++) Thread.sleep(50);
        assertEquals(app.getAmazonSnsManager().getPlatformEndpointArn(), CoLocator.instance().aliases.get("snsEndpoint"));
    }

    @Test
    public void theToggleTurnsTrackingOnAndOffAndTheChoiceHolds() {
        shadowOf(app).grantPermissions(LOCATION);
        SwitchCompat toggle = toggle(Robolectric.buildActivity(CreditsActivity.class).setup().get());
        assertFalse(toggle.isChecked());
        // With the permission held, switching on starts tracking at once and switching off stops
        // it.
        toggle.setChecked(true);
        assertNotNull(CoLocator.instance());
        toggle.setChecked(false);
        assertNull(CoLocator.instance());

        // a restart keeps it off
        app.initWidgets(app);
        // The off choice is remembered, so initWidgets does not start tracking even though the
        // permission is granted.
        assertNull(CoLocator.instance());
    }

    @Test
    public void aRefusedPermissionLeavesItOff() {
        CreditsActivity host = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        SwitchCompat toggle = toggle(host);
        // Without the permission, switching on asks for it instead of starting tracking.
        toggle.setChecked(true);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // Answers the request with both permissions denied.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Runs the main-thread work queued by that answer before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // The switch falls back to off, and no CoLocator is created.
        assertFalse(toggle.isChecked());
        assertNull(CoLocator.instance());
    }
}
