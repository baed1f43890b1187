/*
 * Robolectric tests for Facebook login from the settings switch and from the intro, for keeping
 * favourites in step with the API's user record, for the friends row on a recommendation card and
 * for the profile screen. logIn drives the login: checking the switch starts
 * FacebookLoginActivity, that activity is built from the started intent, and StandIns.work() lets
 * the pending work finish. serverUser finds the API's user whose facebook_uid is "100001", so a
 * test can read that user's favourites or change them directly. Several assertions compare the
 * favourites array as JSON text, so the order and the formatting of the ids both matter.
 */
package com.briterio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.festival.FestivalApp;
import com.briterio.festival.StandIns;
import com.briterio.login.model.manager.UserManager;
import com.briterio.login.view.IntroActivity;
import com.briterio.login.view.settings.FacebookLoginActivity;
import com.briterio.login.view.widget.FriendsWhoLikeThisLayout;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.profile.settings.SettingsActivity;
import com.briterio.profile.view.ProfileActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {

    private FestivalApp app;

    @BeforeClass
    public static void startStandIn() {
        StandIns.api();
    }

    @Before
    public void sync() {
        app = (FestivalApp) RuntimeEnvironment.getApplication();
        app.refresh(true);
    }

    private JsonObject serverUser() {
        // The users array is scanned again on each call; later assertions read the same returned
        // object after further syncs, so the test relies on it reflecting the API's changes.
        for (JsonElement user : StandIns.api().getData().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("facebook_uid").getAsString().equals("100001")) return user.getAsJsonObject();
        }
        // Returns null when no user has that uid, which the registration test sets up on purpose.
        return null;
    }

    private SwitchCompat facebookSwitch(SettingsActivity settings) {
        // toggle is the first btnToggle found in the whole screen and is used only in the failure
        // message.
        View toggle = settings.findViewById(R.id.btnToggle);
        ViewGroup services = settings.findViewById(com.briterio.profile.R.id.services_container);
        for (int i = 0; i < services.getChildCount(); i++) {
            // Every service row carries its own btnToggle, so the Facebook row is picked by its
            // type and its switch is then looked up inside it.
            if (services.getChildAt(i) instanceof com.briterio.login.view.settings.FacebookToggleLayout) {
                return services.getChildAt(i).findViewById(R.id.btnToggle);
            }
        }
        throw new AssertionError("no Facebook switch " + toggle);
    }

    /** Logs in through the settings' Facebook switch; returns the settings screen. */
    private SettingsActivity logIn() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Checking the switch does not log in by itself; it starts FacebookLoginActivity, whose
        // intent is read next.
        facebookSwitch(settings).setChecked(true);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), login.getComponent().getClassName());
        // Building the activity from that intent runs the login, and StandIns.work() lets the
        // queued requests finish before the caller asserts.
        Robolectric.buildActivity(FacebookLoginActivity.class, login).setup();
        StandIns.work();
        return settings;
    }

    @Test
    public void theFacebookSwitchLogsInAtTheApiWithTheFavouritesAndOut() throws Exception {
        // Favourite 2 is set before login so that the login can be seen sending it to the API.
        DataProviders.from(app).get(FavoritesDataProvider.class).setFavorited(2, true);
        SettingsActivity settings = logIn();

        UserManager users = DataProviders.from(app).get(UserManager.class);
        assertTrue(users.getToken().exists());
        assertTrue(UserPreferences.isFacebookLoggedIn(app));
        assertEquals("Robin", UserPreferences.getFacebookFirstname(app));
        JsonObject user = serverUser();
        assertNotNull(user);
        // The array's text is also the failure message.
        assertTrue(user.getAsJsonArray("favorites").toString(), user.getAsJsonArray("favorites").toString().contains("2"));
        // Beatswitch got the fan and its Facebook identity
        assertTrue(StandIns.api().getData().getAsJsonArray("beatswitch").toString().contains("fb-token-100001"));

        // the next start sends the app's list, which replaces the one at the API
        FavoritesDataProvider favorites = DataProviders.from(app).get(FavoritesDataProvider.class);
        // Swapping 2 for 1 on the app's side lets the result show replacement rather than a merge,
        // which would give both ids.
        favorites.setFavorited(2, false);
        favorites.setFavorited(1, true);
        // The ACTION_UILAUNCH broadcast is sent as an app start would send it, restricted to the
        // app's own package, and it triggers the upload.
        app.sendBroadcast(new Intent(CoreApp.ACTION_UILAUNCH).setPackage(app.getPackageName()));
        StandIns.work();
        // The result is "[1]" and not "[1,2]", so the app's list replaced the API's list.
        assertEquals("[1]", user.getAsJsonArray("favorites").toString());

        // Unchecking the switch logs out at once; the token and the flag are cleared without
        // StandIns.work().
        facebookSwitch(settings).setChecked(false);
        assertFalse(users.getToken().exists());
        assertFalse(UserPreferences.isFacebookLoggedIn(app));

        // favourites made at the API come down at the next login, before the app's list goes up
        user.getAsJsonArray("favorites").add(5);
        // The second logIn builds a new settings screen; the screen from the first login is not
        // used again.
        logIn();
        assertTrue(DataProviders.from(app).get(FavoritesDataProvider.class).isFavorited(5));
        // Trace: the API's 5 came down first, so the app's list became 1 and 5 before it went up,
        // which gives "[1,5]".
        assertEquals("[1,5]", user.getAsJsonArray("favorites").toString());
    }

    @Test
    public void aFriendWhoLikesAnArtistShowsOnItsRecommendationCard() throws Exception {
        JsonObject known = serverUser();
        // With the known user removed, this login has to register a new user record.
        if (known != null) StandIns.api().getData().getAsJsonArray("users").remove(known);
        DataProviders.from(app).get(FavoritesDataProvider.class).setFavorited(2, true);
        logIn();
        // a first login registers, and is logged in with its favourites
        assertTrue(UserPreferences.isFacebookLoggedIn(app));
        assertEquals("Robin", UserPreferences.getFacebookFirstname(app));
        // serverUser() is called again because registration created a new user object.
        assertEquals("[2]", serverUser().getAsJsonArray("favorites").toString());
        // The launch broadcast and StandIns.work() bring in the cards that the assertions below
        // read.
        app.sendBroadcast(new Intent(CoreApp.ACTION_UILAUNCH).setPackage(app.getPackageName()));
        StandIns.work();
        Card recommendation = null;
        for (Card card : DataProviders.from(app).get(CardDataProvider.class).getAll()) {
            // Only the last matching card is kept; if none matches, recommendation stays null and
            // the next line throws NullPointerException.
            if (card.card_type == Card.TYPE_ARTISTRECOMMENDATION && card.artist_id == 3) recommendation = card;
        }
        assertEquals("facebook", recommendation.tag);

        android.os.Bundle params = new android.os.Bundle();
        params.putString("artistId", "3");
        IntroActivity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The row is built by module package and widget name, and its artist comes through the
        // params bundle.
        FriendsWhoLikeThisLayout friends = (FriendsWhoLikeThisLayout) app.getWidget(
                screen, "com.briterio.login", "artistrecommendationwidget", null, params);
        // a second row, for an artist no friend likes, beside it
        params.putString("artistId", "2");
        // The same bundle is changed and reused, and the assertions below expect the first row
        // still to show the friends for artist 3.
        FriendsWhoLikeThisLayout nobody = (FriendsWhoLikeThisLayout) app.getWidget(
                screen, "com.briterio.login", "artistrecommendationwidget", null, params);
        // on a screen, the row binds the friends
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(friends);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(nobody);
        // StandIns.work() lets the lookups that the attached rows started finish before their
        // visibility is read.
        StandIns.work();
        // A row whose artist no friend likes hides itself entirely.
        assertEquals(View.GONE, nobody.getVisibility());
        assertEquals(View.VISIBLE, friends.getVisibility());
        android.widget.ImageView picture = friends.findViewById(R.id.img_friend1);
        // The first friend slot is shown once a friend is found.
        assertEquals(View.VISIBLE, picture.getVisibility());
        // the friend's picture came from the stand-in, in place of the placeholder
        assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theIntrosLoginAndTheProfileWithItsFavouriteArtists() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_login).performClick();
        // The intro's login button opens the same FacebookLoginActivity that the settings switch
        // opens.
        assertEquals(FacebookLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // The favourite is set before the profile is built, so its list has one artist to show.
        DataProviders.from(app).get(FavoritesDataProvider.class).setFavorited(1, true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        StandIns.work();
        // the profile's coach marks, on a first visit
        assertEquals(View.VISIBLE, profile.findViewById(com.briterio.profile.R.id.tutorialView).getVisibility());
        RecyclerView favorites = profile.findViewById(com.briterio.profile.R.id.favorites);
        // One favourite gives one item in the list.
        assertEquals(1, favorites.getAdapter().getItemCount());
        // This click only has to run without an exception.
        profile.findViewById(com.briterio.profile.R.id.btn_add).performClick();
    }
}
