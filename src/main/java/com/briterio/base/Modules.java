/*
 * Names each feature module by its package string, and MODULES gathers all eighteen for iteration.
 */
package com.briterio.base;

public class Modules {
    /**
     * Each value is also a Java package prefix, used by CoreApp.getModuleFeature to load feature
     * classes by reflection, so renaming one changes which class is looked up.
     */
    public static final String BASICMAP = "com.briterio.basicmap";
    public static final String EXPLORE = "com.briterio.explore";
    public static final String FEED = "com.briterio.feed";
    public static final String FULLMAP = "com.briterio.fullmap";
    public static final String LIVESTREAM = "com.briterio.livestream";
    public static final String LINEUP = "com.briterio.lineup";
    public static final String LOGIN = "com.briterio.login";
    public static final String PERFORMERS = "com.briterio.performers";
    public static final String PRACTICAL = "com.briterio.practical";
    public static final String PROFILE = "com.briterio.profile";
    public static final String SCHEDULE = "com.briterio.schedule";
    public static final String MUSICPLAYER = "com.briterio.musicplayer";
    public static final String SPOTIFY = "com.briterio.spotify";
    public static final String SPOTIFYRADIO = "com.briterio.spotifyradio";
    public static final String DEEZER = "com.briterio.deezer";
    public static final String DEEZERRADIO = "com.briterio.deezerradio";
    public static final String CROWDCONNECTED = "com.briterio.crowdconnected";
    public static final String FRIENDFINDER = "com.briterio.friendfinder";

    /**
     * CoreApp.initWidgets walks this array, so widget factories are initialized in this order; a
     * module absent from it is never initialized there.
     */
    public static final String[] MODULES = {
            BASICMAP,
            EXPLORE,
            FEED,
            FULLMAP,
            LIVESTREAM,
            LINEUP,
            LOGIN,
            PERFORMERS,
            PRACTICAL,
            PROFILE,
            SCHEDULE,
            MUSICPLAYER,
            SPOTIFY,
            SPOTIFYRADIO,
            DEEZER,
            DEEZERRADIO,
            CROWDCONNECTED,
            FRIENDFINDER
    };
}
