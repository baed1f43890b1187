/*
 * Turns each app action into a category, action and label, and passes them to the environment that
 * Analytics sets; until that is set, hits are dropped. Screen views are events in the "screen"
 * category, with the screen name as the action. The enums fix which screens or permission types a
 * call may name, and their lowercased names end up in the category or label.
 */
package com.briterio.base.analytics;

/**
 * The events and screen views that the app reports, sent through the environment's trackers.
 */
public class BriterioAnalytics {

    /**
     * Lowercased into the category, so LINEUP gives favourite_artist:lineup.
     */
    public enum ArtistFavouritedScreenName {
        SUGGESTION_CARD, RECOMMENDATION_CARD, INTAKE, BIO, LINEUP, SCHEDULE, FAVOURITESECTIONTWIRL, PROFILE, MINISCHEDULE, FACEBOOK_CARD
    }

    /**
     * Has the same values as the favourited enum and so gives the same categories. A favourite and
     * an unfavourite from one screen differ only in the action.
     */
    public enum ArtistUnfavouritedScreenName {
        SUGGESTION_CARD, RECOMMENDATION_CARD, INTAKE, BIO, LINEUP, SCHEDULE, FAVOURITESECTIONTWIRL, PROFILE, MINISCHEDULE, FACEBOOK_CARD
    }

    public enum MusicplayerTrackStartScreenName {
        NEWSFEED
    }

    public enum MusicplayerTrackStopScreenName {
        NEWSFEED
    }

    /**
     * Lowercased into the label, so LOCATION gives location.
     */
    public enum PermissionAcceptedPermissionType {
        LOCATION
    }

    public enum PermissionDeclinedPermissionType {
        LOCATION
    }

    /**
     * Set by Analytics.setEnvironment and null until then.
     */
    AnalyticsEnvironment mEnvironment;

    BriterioAnalytics() {
    }

    private void event(String category, String action, String label) {
        // Read once into a local, so the null check and the call both use the same environment
        // even if the field is replaced in between.
        AnalyticsEnvironment environment = mEnvironment;
        if (environment != null) {
            environment.track(category, action, label);
        }
    }

    /**
     * Screen views carry a null label, e.g. trackSearchView() sends (screen, search, null).
     */
    private void screen(String name) {
        event("screen", name, null);
    }

    public void trackPushNotificationOpened(String text) {
        event("push", "opened", text);
    }

    public void trackArtistFavourited(String artist, ArtistFavouritedScreenName screenName) {
        // E.g. artist X from BIO gives category favourite_artist:bio, action favourite and label
        // X.
        event("favourite_artist:" + screenName.name().toLowerCase(), "favourite", artist);
    }

    public void trackArtistUnfavourited(String artist, ArtistUnfavouritedScreenName screenName) {
        event("favourite_artist:" + screenName.name().toLowerCase(), "unfavourite", artist);
    }

    public void trackTutorialView(String tutorial) {
        // The tutorial's name is appended, so "map" gives the screen tutorial_map.
        screen("tutorial_" + tutorial);
    }

    public void trackMyArtistsView() {
        screen("my_artists");
    }

    public void trackMyPlacesView() {
        screen("my_places");
    }

    public void trackStaticMapView() {
        screen("static_map");
    }

    public void trackSearchView() {
        screen("search");
    }

    public void trackNewsFeedView() {
        screen("newsfeed");
    }

    public void trackIntake1View() {
        screen("intake_1");
    }

    public void trackIntake2View() {
        screen("intake_2");
    }

    public void trackIntake3View() {
        screen("intake_3");
    }

    public void trackIntake4View() {
        screen("intake_4");
    }

    public void trackMusicplayerTrackStart(MusicplayerTrackStartScreenName screenName, String artist, String title) {
        // The label joins artist and title, e.g. A and B give "A - B".
        event("musicplayer:" + screenName.name().toLowerCase(), "track_start", artist + " - " + title);
    }

    public void trackMusicplayerTrackStop(MusicplayerTrackStopScreenName screenName, String artist, String title, int seconds) {
        // The played time is added to the label: A, B and 30 give "A - B (30s)".
        event("musicplayer:" + screenName.name().toLowerCase(), "track_stop", artist + " - " + title + " (" + seconds + "s)");
    }

    public void trackFinishFacebookArtistLike(int count) {
        event("facebook", "artist_likes_imported", String.valueOf(count));
    }

    public void trackFacebookLoginCancelled() {
        event("facebook", "login_cancelled", null);
    }

    public void trackFacebookLoginFailed() {
        event("facebook", "login_failed", null);
    }

    public void trackFacebookLoginSuccessfull() {
        event("facebook", "login_successful", null);
    }

    public void trackFacebookLoginClick() {
        event("facebook", "login_click", null);
    }

    public void trackFacebookLoginSkip() {
        event("facebook", "login_skip", null);
    }

    public void trackSpotifyLoginSuccessfull() {
        event("spotify", "login_successful", null);
    }

    public void trackSpotifyLoginFailed() {
        event("spotify", "login_failed", null);
    }

    public void trackPoiFavourited(String poi) {
        event("favourite_poi", "favourite", poi);
    }

    public void trackPoiUnfavourited(String poi) {
        event("favourite_poi", "unfavourite", poi);
    }

    public void trackCardTapped(String id, String title, String type) {
        // The card type goes into the category, so each type of card is its own category. Id and
        // title are joined with a space, e.g. 7 and News give "7 News".
        event("card:" + type, "tapped", id + " " + title);
    }

    public void trackCardAction(String id, String title, String type) {
        event("card:" + type, "action", id + " " + title);
    }

    public void trackCardSwiped(String id, String title, String type) {
        event("card:" + type, "swiped", id + " " + title);
    }

    public void trackCardVisible(String id, String title, String type) {
        event("card:" + type, "visible", id + " " + title);
    }

    public void trackFinishArtistLikeSelection(int count) {
        // Shares the intake category with the twirl and terms events below, and only the action
        // tells them apart.
        event("intake", "artist_like_selection", String.valueOf(count));
    }

    public void trackPermissionAccepted(PermissionAcceptedPermissionType type) {
        event("permission", "accepted", type.name().toLowerCase());
    }

    public void trackPermissionDeclined(PermissionDeclinedPermissionType type) {
        event("permission", "declined", type.name().toLowerCase());
    }

    public void trackFavouriteSectionTwirl() {
        event("intake", "favourite_section_twirl", null);
    }

    public void trackAcceptTermsConditions() {
        event("intake", "accept_terms_conditions", null);
    }
}
