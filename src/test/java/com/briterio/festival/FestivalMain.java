/*
 * Runs the whole app once from a plain main method. main starts the festival API server on a port
 * the system chooses, sets the four URL properties from its address, then hands control to
 * JUnitCore, which runs Session.run inside a Robolectric sandbox in this same JVM. Session.run
 * syncs first, then opens screens through start, optionally publishes a push and taps its
 * notifications, and finally passes the last shown activity to screenshot. start, print and texts
 * walk view trees and write them to standard output. The process exits with 0 only when the
 * session passed.
 */
package com.briterio.festival;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.briterio.base.CoreApp;
import com.briterio.festivalapi.FestivalApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host, with the festival API stand-in serving a data file:
 * the Application (push set-up, module widgets, launch broadcasts), then the launcher activity and
 * the screens it starts (the launch gate's intro on a first start), or the screen a deep link
 * opens. It prints each screen and draws the last one to a PNG. A push message, when given, is
 * published to the SNS stand-in's topic; its notification is printed and tapped.
 *
 * System properties: festival.data (data file, default stubs/festival-data.json), festival.uri
 * (a deep link, e.g. briterio-festival://lineup), festival.push (the message's JSON),
 * festival.screenshot (default target/screen.png).
 */
public final class FestivalMain {

    /**
     * Session is nested so that main can run it as a JUnit class. Native graphics mode gives the
     * sandbox real drawing, which the screenshot needs, and the qualifier fixes a 360x640 dp phone
     * configuration.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Session {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The printed API URL shows which server the app is actually using, which lets a
            // reader check that it is the one main started.
            System.out.println("application: " + app.getClass().getName() + ", festival API at " + CoreApp.from(app).getApiUrl());
            // the first start's sync, done before the screens so that they show the data
            CoreApp.from(app).refresh(false);
            // The default empty value means a normal launch through the package's launcher intent;
            // any other value is resolved into an intent by the app itself.
            String uri = System.getProperty("festival.uri", "");
            Activity screen;
            if (uri.isEmpty()) {
                screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            } else {
                Intent intent = CoreApp.from(app).getIntent(app, Uri.parse(uri));
                if (intent == null) throw new IllegalArgumentException("no screen knows " + uri);
                screen = start(intent);
            }
            String push = System.getProperty("festival.push", "");
            if (!push.isEmpty()) {
                // Each idle(20) gives the app about 1 s of real time and 2 s of main-looper time.
                // It runs both before the publish and after it, so that background work and the
                // notification it posts have settled.
                idle(20);
                // publish returns the count of devices reached, which is only printed here and not
                // checked.
                int reached = AmazonSNSClient.publish(CoreApp.from(app).getSnsTopic(), push);
                System.out.println("push published to " + reached + " device(s)");
                idle(20);
                NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                // Every notification posted so far is printed. One with a tap intent has the
                // intent saved in its PendingIntent started as a tap would, and screen changes
                // only when start found an in-app activity.
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                    if (notification.contentIntent != null) {
                        System.out.println("tapped:");
                        Activity tapped = start(shadowOf(notification.contentIntent).getSavedIntent());
                        if (tapped != null) screen = tapped;
                    }
                }
            }
            // The default path is relative to the working directory. screenshot creates any
            // missing parent folders.
            screenshot(screen, new File(System.getProperty("festival.screenshot", "target/screen.png")));
        }

        /** Shows the activity, then each activity it starts in turn; returns the last (null: none in the app). */
        private static Activity start(Intent intent) throws Exception {
            Activity activity = null;
            // At most 5 activities are followed, so a screen that keeps starting others cannot
            // loop forever. For example, the feed followed by the intro it leads to uses 2 of
            // them.
            for (int i = 0; intent != null && i < 5; i++) {
                // An intent without a component, such as a link to outside the app, cannot be
                // built as an activity here. The chain stops and the previous activity, or null on
                // the first pass, is returned.
                if (intent.getComponent() == null) {
                    System.out.println("opens outside the app: " + intent);
                    break;
                }
                // The class is loaded by name from the intent's component. setup drives the
                // activity through create, start, resume and visible before it is printed.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                idle(40);
                print(activity);
                // getNextStartedActivity pops the oldest start recorded by the shadow application,
                // so each started activity is followed once. When it returns null, the loop ends.
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return activity;
        }

        /** Lets the app work for a while: its background threads, and what they post. */
        private static void idle(int steps) throws InterruptedException {
            // Each step sleeps 50 ms of real time so that background threads can run, then
            // advances the paused main looper by 100 ms. idle(20) thus costs about 1 s of real
            // time and 2 s of looper time.
            for (int i = 0; i < steps; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        }

        /**
         * Prints the activity class, the toolbar title if the layout has one, the texts of
         * selected drawer entries, and then the visible text tree of the whole window.
         */
        private static void print(Activity activity) {
            System.out.println("screen: " + activity.getClass().getName());
            TextView title = activity.findViewById(R.id.txt_toolbar_title);
            if (title != null) System.out.println("  title: " + title.getText());
            // The menu id comes from the base module's R. Screens without that view get null here
            // and skip the drawer line.
            ViewGroup menu = activity.findViewById(com.briterio.base.R.id.menu);
            if (menu != null) {
                StringBuilder marked = new StringBuilder();
                // Only selected entries are collected, with each entry's texts appended in tree
                // order.
                for (int i = 0; i < menu.getChildCount(); i++) if (menu.getChildAt(i).isSelected()) texts(menu.getChildAt(i), marked);
                System.out.println("  drawer marks: " + marked.toString().trim());
            }
            print(activity.getWindow().getDecorView(), "  ");
        }

        private static void print(View view, String indent) {
            // An invisible or gone view is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) return;
            // Lists are summarized row by row instead of being recursed into. Only rows currently
            // attached as children count, not every adapter item, which is why they are called
            // visible rows.
            if (view instanceof RecyclerView || view instanceof AbsListView) {
                ViewGroup list = (ViewGroup) view;
                System.out.println(indent + "list of " + list.getChildCount() + " visible rows:");
                for (int i = 0; i < list.getChildCount(); i++) {
                    StringBuilder row = new StringBuilder();
                    texts(list.getChildAt(i), row);
                    System.out.println(indent + "  - " + row.toString().trim());
                }
            } else if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) System.out.println(indent + text);
            } else if (view instanceof ViewGroup) {
                // Other containers pass the same indent down, so nesting does not deepen the
                // indentation.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
            }
        }

        private static void texts(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) return;
            // Collects the text of each visible, non-empty TextView in depth-first order, each
            // followed by " | ". A row with title A and subtitle B gives "A | B | ".
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append(" | ");
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
            }
        }

        private static void screenshot(Activity activity, File file) throws IOException {
            View root = activity.getWindow().getDecorView();
            // A root that was never laid out reports a size of 0, and 720x1280 is used in that
            // case.
            int width = root.getWidth() > 0 ? root.getWidth() : 720;
            int height = root.getHeight() > 0 ? root.getHeight() : 1280;
            // Measuring and laying out again at exactly this width and height makes the drawn tree
            // match the bitmap size.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // getAbsoluteFile is needed because a bare relative name such as screen.png has no
            // parent of its own, and getParentFile would return null.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the encoder ignores the quality argument.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }

    public static void main(String[] args) throws IOException {
        // Port 0 lets the system pick a free port, and getUrl reports the resulting address. All
        // four URL properties below are built from it with fixed suffixes.
        FestivalApiServer api = FestivalApiServer.start(0, new File(System.getProperty("festival.data", "stubs/festival-data.json")));
        System.setProperty(FestivalApp.API_URL_PROPERTY, api.getUrl());
        System.setProperty(FestivalApp.BEATSWITCH_URL_PROPERTY, api.getUrl() + "/beatswitch");
        System.setProperty(FestivalApp.SPOTIFY_URL_PROPERTY, api.getUrl() + "/spotify");
        System.setProperty(FestivalApp.FACEBOOK_GRAPH_URL_PROPERTY, api.getUrl() + "/facebook/");
        // The properties were set just before this call in the same JVM, so they are already
        // visible when the sandbox starts the Application.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        api.stop();
        // System.exit ends the JVM even if app or server threads are still running, and its status
        // tells the caller whether the session passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
