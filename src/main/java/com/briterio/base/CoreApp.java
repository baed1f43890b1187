/*
 * Serves as the app-wide Application base: it starts push notifications, finds optional per-module
 * feature classes by reflection, and relays lifecycle and menu changes as broadcasts. onCreate
 * builds the feature cache and notification manager first, then starts the SNS subscription on a
 * worker thread, initializes every module's WidgetFactory and announces launch. Incoming push
 * messages trigger an artist sync and a notification. Subclasses supply SNS settings, API URLs,
 * module presence and deep-link handling; most of those defaults here return empty, false or null.
 */
package com.briterio.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import co.selrania.android.application.core.Application;
import co.selrania.android.pnssdk.PnsListener;
import co.selrania.android.pnssdk.PnsMessage;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.sns.AmazonSnsManager;

import com.amazonaws.regions.Regions;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.UriBuilder;
import com.briterio.performers.model.provider.ArtistDataProvider;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public abstract class CoreApp extends Application implements PnsListener {

    private HashMap<String, Object> mModuleFeatures;
    private AppNotificationManager mAppNotificationManager;
    private AmazonSnsManager mAmazonSnsManager;
    /**
     * Lifecycle broadcast actions, sent in onCreate, onCreateWithUi and onAppEnterForeground
     * respectively.
     */
    public static final String ACTION_LAUNCH = "com.briterio.core.launch";
    public static final String ACTION_UILAUNCH = "com.briterio.core.launch.ui";
    public static final String ACTION_UI_ENTER_FOREGROUND = "com.briterio.core.launch.ui.foreground";

    /**
     * The fully qualified class name doubles as the local broadcast action for menu updates, and
     * INTENT_FILTER matches only that action.
     */
    public static final String ACTION = CoreApp.class.getName();
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    private String mCurrentMenuitem;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before initPNS and initWidgets, since both reach getModuleFeature, which
        // locks on this map; the worker thread started in initPNS would otherwise find it null.
        mModuleFeatures = new HashMap<>();
        mAppNotificationManager = new AppNotificationManager(this);
        initPNS();

        initWidgets(this);

        Intent launchIntent = new Intent(ACTION_LAUNCH);
        // Limiting the broadcast to this package keeps other apps' receivers from getting it.
        launchIntent.setPackage(getPackageName());
        sendBroadcast(launchIntent);
    }

    @Override
    protected void onCreateWithUi() {
        super.onCreateWithUi();

        Intent launchIntent = new Intent(ACTION_UILAUNCH);
        launchIntent.setPackage(getPackageName());
        sendBroadcast(launchIntent);
    }

    @Override
    protected void onAppEnterForeground() {
        super.onAppEnterForeground();

        Intent launchIntent = new Intent(ACTION_UI_ENTER_FOREGROUND);
        launchIntent.setPackage(getPackageName());
        sendBroadcast(launchIntent);
    }

    @NonNull
    public static CoreApp from(@NonNull Context context) {
        // Throws ClassCastException if the application object is not a CoreApp subclass.
        return (CoreApp) context.getApplicationContext();
    }

    @NonNull
    public AppNotificationManager getNotificationManager() {
        return mAppNotificationManager;
    }

    /**
     * Initialize the push notification system and subscribe to the SNS topic
     */
    public void initPNS() {
        // All SNS identifiers come from the subclass's abstract getters; only the region is fixed
        // here.
        mAmazonSnsManager = new AmazonSnsManager.Builder()
                .withContext(this)
                .forAppId(getSnsApp())
                .forIdentityPoolId(getSnsIdentityPoolID())
                .forSenderId(getSnsSenderId())
                .forRegion(Regions.EU_WEST_1)
                .build();
        // Registers this instance so onMessageReceived and onTokenChanged are called.
        mAmazonSnsManager.addPnsMessageListener(this);

        // Keeps the subscribe call and the endpoint lookup off the thread running onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAmazonSnsManager.subscribe(getSnsTopic());
                // hasModule returns false in this class, so this block runs only when a subclass
                // overrides it.
                if (hasModule(Modules.CROWDCONNECTED)) {
                    WidgetFactory factory = getModuleFeature(Modules.CROWDCONNECTED, WidgetFactory.class);
                    if (factory != null) {
                        // Read after subscribe on the same thread, so the endpoint lookup follows
                        // the subscription.
                        String endpointArn = mAmazonSnsManager.getPlatformEndpointArn();

                        if (endpointArn != null) {
                            Bundle extra = new Bundle();
                            extra.putString("snsEndpoint", endpointArn);
                            // The view returned for widget id "sns" is dropped; the call only
                            // hands the endpoint to the module.
                            factory.build(CoreApp.this, "sns", null, extra);
                        }
                    }
                }
            }
        }).start();
    }

    @NonNull
    public AmazonSnsManager getAmazonSnsManager() {
        return mAmazonSnsManager;
    }

    /**
     * By default no module is reported as present.
     */
    public boolean hasModule(@NonNull String module) {
        return false;
    }

    @Override
    public void onTokenChanged(@Nullable String token) {

    }

    public abstract String getSnsIdentityPoolID();

    public abstract String getSnsApp();

    public abstract String getSnsTopic();

    public abstract String getSnsSenderId();

    /**
     * Each URL getter returns an empty string unless a subclass overrides it.
     */
    public String getApiUrl() {
        return "";
    }

    public String getBeatswitchApiUrl() {
        return "";
    }

    public String getSpotifyApiUrl() {
        return "";
    }

    public String getFacebookGraphUrl() {
        return "";
    }

    public void refresh(boolean force) {

    }

    @Override
    public void onMessageReceived(PnsMessage pnsMessage) {
        try {
            // The artist sync is requested before the notification is built.
            DataProviders.from(this).get(ArtistDataProvider.class).sync();
            // The "message" entry is preferred; "default" is used when it is missing or empty.
            String msg = (String)pnsMessage.getMap().get("message");

            if( TextUtils.isEmpty(msg) ) {
                msg = (String)pnsMessage.getMap().get("default");
            }

            // The "context" entry is passed as-is and may be null.
            mAppNotificationManager.showPushNotification(msg, (String)pnsMessage.getMap().get("context"));
        } catch(Exception ex) {
            // Any failure, including a non-string map value failing the cast, is logged and
            // swallowed, so no notification is shown.
            ServiceProvider.get(LoggingService.class).log(this, ex);
        }
    }

    @Nullable
    public View getWidget(@NonNull Context context, @NonNull String module, @Nullable String widgetId, @Nullable ViewGroup container, @Nullable Bundle extra) {
        WidgetFactory factory = getModuleFeature(module, WidgetFactory.class);
        // Null when the module has no loadable WidgetFactory.
        return factory != null ? factory.build(context, widgetId, container, extra) : null;
    }


    public void initWidgets(@NonNull Context context) {
        // Modules whose factory class cannot be loaded are skipped; each one that loads is cached
        // and initialized once here, in MODULES order.
        for (String module : Modules.MODULES) {
            WidgetFactory factory = getModuleFeature(module, WidgetFactory.class);
            if (factory != null) {
                factory.init(context);
            }
        }
    }

    /*
        Loads and caches a module's feature implementation. The class name is the
        module package plus the feature type's simple name without a leading 'I'.
     */
    @Nullable
    public <T> T getModuleFeature(@NonNull String module, @NonNull Class<T> featureClass) {
        // Example: module "com.briterio.feed" with WidgetFactory.class gives
        // "com.briterio.feed.WidgetFactory".
        String className = featureClass.getSimpleName();
        if (className.startsWith("I")) className = className.substring(1);
        className = module + "." + className;
        // Only successful loads are cached, so a missing class is looked up again on every call.
        // Features load from more than one thread at start, so the cache is used under its lock.
        synchronized (mModuleFeatures) {
            if (mModuleFeatures.containsKey(className)) {
                try {
                    return (T) mModuleFeatures.get(className);
                } catch (ClassCastException ignore) {
                    mModuleFeatures.remove(className);
                }
            }

            try {
                mModuleFeatures.put(className, Class.forName(className).newInstance());
            } catch (ClassNotFoundException e) {
                return null;
            } catch (InstantiationException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            } catch (ClassCastException e) {
                return null;
            }
            // The cached instance is returned, so later calls for the same class name reuse it.
            return (T) mModuleFeatures.get(className);
        }
    }


    //region Deeplink handling

    @NonNull
    public String getAppPrefix() {
        // The prefix comes from a string resource, so each app build can set its own.
        return getString(R.string.app_prefix);
    }

    @NonNull
    public UriBuilder getUriBuilder() {
        // Deep-link scheme, e.g. app prefix "fest" gives "briterio-fest".
        return new UriBuilder("briterio-" + getAppPrefix());
    }

    @NonNull
    public OkHttpClient.Builder addInterceptors(@NonNull OkHttpClient.Builder builder) {
        // Returns the builder unchanged; subclasses can add interceptors.
        return builder;
    }

    public boolean open(@NonNull Context context, @NonNull Uri uri) {
        // Both open overloads report false here, meaning no deep link was handled.
        return open(context, uri, null);
    }

    public boolean open(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        return false;
    }

    @Nullable
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri) {
        // Both getIntent overloads yield null unless a subclass resolves the Uri.
        return getIntent(context, uri, null);
    }

    @Nullable
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle parameterExtras) {
        return null;
    }

    public void announceMenuitemChange(@Nullable String item) {
        // Stored before broadcasting, so receivers that call getCurrentMenuitem see the new value.
        mCurrentMenuitem = item;

        broadcastMenuUpdate();
    }

    public void broadcastMenuUpdate() {
        // Sent on the local broadcast manager with ACTION, so only receivers registered through
        // subscribe get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION));
    }

    @Nullable
    public String getCurrentMenuitem() {
        return mCurrentMenuitem;
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        // Pairs with subscribe; a receiver should be unsubscribed when its owner goes away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @NonNull
    public abstract String getFacebookAppId();
    @NonNull
    public abstract String getCrowdConnectedApiKey();

    public abstract String getBeatswitchAccesToken();

    public abstract String getBeatswitchEventId();

    public abstract boolean isBeatswitchApp();

    //endregion

    @Override
    protected void attachBaseContext(Context appContext) {
        super.attachBaseContext(appContext);
        // Installed after the base context is attached, because MultiDex needs that context to
        // load the secondary dex files.
        MultiDex.install(this);
    }
}
