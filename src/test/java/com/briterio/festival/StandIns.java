package com.briterio.festival;

import com.briterio.festivalapi.FestivalApiServer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The festival API stand-in for tests: one server on a free port of this machine, serving the
 * sample data, which the app is pointed at before it starts.
 */
public final class StandIns {

    private static FestivalApiServer sServer;

    private StandIns() {
    }

    public static synchronized FestivalApiServer api() {
        if (sServer == null) {
            try {
                sServer = FestivalApiServer.start(0, new File("stubs/festival-data.json"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Robolectric may load this class once for each sandbox, each with a server of its own: the
        // app is pointed at this one, whose data the calling test sees
        System.setProperty(FestivalApp.API_URL_PROPERTY, sServer.getUrl());
        System.setProperty(FestivalApp.BEATSWITCH_URL_PROPERTY, sServer.getUrl() + "/beatswitch");
        System.setProperty(FestivalApp.SPOTIFY_URL_PROPERTY, sServer.getUrl() + "/spotify");
        System.setProperty(FestivalApp.FACEBOOK_GRAPH_URL_PROPERTY, sServer.getUrl() + "/facebook/");
        return sServer;
    }

    /**
     * Lets the app work for a while (about 2 s): its background threads, the stand-ins' answers,
     * and what they post to the main thread.
     */
    public static void work() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
