/*
 * Application class that configures the festival build. It lists the enabled modules and supplies
 * API endpoints and keys from resources, with system properties overriding the four base urls. It
 * starts the first data sync in the background and routes deep links. Routing asks the base
 * navigation manager first, then each module's in MODULES order, and the first one that answers
 * wins. refresh() syncs the data providers one after another, starting with the edition.
 */
package com.briterio.festival;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.INavigationManager;
import com.briterio.base.Modules;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalyticsEnvironment;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.fullmap.model.provider.MapOptionsProvider;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.practical.model.provider.PracticalDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The festival app: its modules, its settings (string resources) and its routing of deep links
 * to the modules' navigation managers.
 */
public class FestivalApp extends CoreApp {

    /** a system property that points the app at another festival API, e.g. a stand-in on another port */
    public static final String API_URL_PROPERTY = "briterio.api_url";
    /** a system property that points the app at another Beatswitch API */
    public static final String BEATSWITCH_URL_PROPERTY = "briterio.beatswitch_url";
    /** a system property that points the app at another Spotify token swap and Web API */
    public static final String SPOTIFY_URL_PROPERTY = "briterio.spotify_url";
    /** a system property that points the app at another source of Facebook users' pictures */
    public static final String FACEBOOK_GRAPH_URL_PROPERTY = "briterio.facebook_graph_url";

    /**
     * The order matters: hasModule() matches these names exactly, and getNavigationManagers() asks
     * the modules in this order after the base.
     */
    private static final List<String> MODULES = Arrays.asList(
            Modules.BASICMAP, Modules.FEED, Modules.FULLMAP, Modules.LINEUP, Modules.LOGIN,
            Modules.PERFORMERS, Modules.PRACTICAL, Modules.PROFILE, Modules.SCHEDULE,
            Modules.MUSICPLAYER, Modules.SPOTIFY, Modules.SPOTIFYRADIO, Modules.CROWDCONNECTED);

    private static final String PREFERENCES = "festival_app";
    private static final String KEY_SYNCED = "synced";

    @Override
    public void onCreate() {
        super.onCreate();
        // The analytics environment is told whether the installed build is debuggable, read from
        // the FLAG_DEBUGGABLE bit of the application flags.
        Analytics.setEnvironment(new BriterioAnalyticsEnvironment(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
    }

    /**
     * The first start fetches the festival's data.
     */
    @Override
    protected void onCreateWithUi() {
        super.onCreateWithUi();
        // The flag is written only at the end of refresh(), so a start whose sync never finished
        // tries again on the next start.
        if (!getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(KEY_SYNCED, false)) {
            // refresh() makes blocking network calls, so it runs on a new thread rather than the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    refresh(false);
                }
            }).start();
        }
    }

    @Override
    public boolean hasModule(@NonNull String module) {
        // List.contains compares with equals, so the match is exact and case-sensitive.
        return MODULES.contains(module);
    }

    @Override
    public String getApiUrl() {
        // A system property, if set, wins; otherwise the url comes from the api_url string
        // resource.
        return System.getProperty(API_URL_PROPERTY, getString(R.string.api_url));
    }

    @Override
    public String getBeatswitchApiUrl() {
        return System.getProperty(BEATSWITCH_URL_PROPERTY, getString(R.string.beatswitch_api_url));
    }

    @Override
    public String getSpotifyApiUrl() {
        return System.getProperty(SPOTIFY_URL_PROPERTY, getString(R.string.spotify_api_url));
    }

    @Override
    public String getFacebookGraphUrl() {
        return System.getProperty(FACEBOOK_GRAPH_URL_PROPERTY, getString(R.string.facebook_graph_url));
    }

    /**
     * Syncs all the festival's data, on the calling thread; a second call waits for the first.
     */
    @Override
    public synchronized void refresh(boolean force) {
        // EditionDataProvider and MapOptionsProvider catch and log RetrofitError themselves, so a
        // failed fetch in either does not stop the syncs after it.
        DataProviders providers = DataProviders.from(this);
        providers.get(EditionDataProvider.class).sync();
        providers.get(ArtistDataProvider.class).sync();
        providers.get(PoiDataProvider.class).sync();
        providers.get(MapOptionsProvider.class).sync();
        providers.get(PracticalDataProvider.class).sync();
        providers.get(CardDataProvider.class).sync();
        // Written once all six sync calls have returned. onCreateWithUi() checks this flag to skip
        // the background sync on later starts.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(KEY_SYNCED, true).apply();
    }

    @Override
    public boolean open(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        // Stops at the first manager whose handle() returns true, so an earlier manager in the
        // list shadows later ones for the same uri.
        for (INavigationManager manager : getNavigationManagers()) {
            if (manager.handle(context, uri, parameterExtras)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        // Same precedence as open(): the first non-null intent is returned, and null means no
        // manager recognised the uri.
        for (INavigationManager manager : getNavigationManagers()) {
            Intent intent = manager.getIntent(context, uri, parameterExtras);
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The base's navigation manager, then each module's.
     */
    private List<INavigationManager> getNavigationManagers() {
        // Built afresh on every call. A module that exposes no INavigationManager feature gives
        // null and is skipped.
        List<INavigationManager> managers = new ArrayList<>();
        List<String> modules = new ArrayList<>();
        // The base package goes first so its routes take precedence over every module's.
        modules.add("com.briterio.base");
        modules.addAll(MODULES);
        for (String module : modules) {
            INavigationManager manager = getModuleFeature(module, INavigationManager.class);
            if (manager != null) {
                managers.add(manager);
            }
        }
        return managers;
    }

    @Override
    public String getSnsIdentityPoolID() {
        // These SNS settings, and the Facebook, CrowdConnected and Beatswitch values below, come
        // straight from string resources; no system property overrides them.
        return getString(R.string.sns_identity_pool_id);
    }

    @Override
    public String getSnsApp() {
        return getString(R.string.sns_app);
    }

    @Override
    public String getSnsTopic() {
        return getString(R.string.sns_topic);
    }

    @Override
    public String getSnsSenderId() {
        return getString(R.string.sns_sender_id);
    }

    @NonNull
    @Override
    public String getFacebookAppId() {
        return getString(R.string.facebook_app_id);
    }

    @NonNull
    @Override
    public String getCrowdConnectedApiKey() {
        return getString(R.string.crowdconnected_api_key);
    }

    @Override
    public String getBeatswitchAccesToken() {
        return getString(R.string.beatswitch_access_token);
    }

    @Override
    public String getBeatswitchEventId() {
        return getString(R.string.beatswitch_event_id);
    }

    @Override
    public boolean isBeatswitchApp() {
        return getResources().getBoolean(R.bool.beatswitch_app);
    }
}
