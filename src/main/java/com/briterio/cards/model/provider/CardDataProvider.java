/*
 * Keeps the feed's cards. sync pages the server's card types and cards into their tables, then
 * rebuildCardslist turns the stored server cards, the recommended artists and an optional
 * countdown into Card rows. Each generated card takes its priority from its type for the
 * festival's current phase, and is counted against that type's list limit. The sorted list is
 * written in one transaction with its feedorder, dismissals are carried over by a key, and a local
 * broadcast follows each rebuild. getAll then reads the visible rows in order.
 */
package com.briterio.cards.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.api.CardsService;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.database.entity.ServerCard;
import com.briterio.cards.model.database.entity.ServerCardType;
import com.briterio.cards.model.database.repository.CardRepository;
import com.briterio.cards.model.database.repository.ServerCardRepository;
import com.briterio.cards.model.database.repository.ServerCardTypeRepository;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.user.model.provider.RecommendationsProvider;
import com.briterio.user.model.provider.Triplet;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * The feed's cards. The server's cards and card types are synced; the feed's own list (Card) is
 * rebuilt from the active server cards, the artist recommendations and the edition's countdown,
 * ordered and limited by the card types' settings for the festival's phase (before, during or
 * after it). A card the user dismissed stays hidden.
 */
public class CardDataProvider extends DBDataProvider {

    /**
     * The local broadcast sent after every rebuild; INTENT_FILTER matches it for subscribe.
     */
    public static final String ACTION = "com.briterio.cards.model.provider.CardDataProvider";
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    /**
     * The position of a server type's name in this array becomes the card's card_type. Null slots
     * are never matched, so 0 and 2 never come from a server card.
     */
    private static final String[] TYPE_NAMES = {
            null, ServerCardType.Info, null, ServerCardType.ArtistRecommendation, ServerCardType.ArtistUpdate,
            ServerCardType.Warning, ServerCardType.Practical, ServerCardType.Partner, ServerCardType.Countdown,
            ServerCardType.SocialLink, ServerCardType.FavReminder, ServerCardType.Goodbye,
            ServerCardType.SocialLogin, ServerCardType.Instagram, ServerCardType.NewsPost};

    private CardsService mCardsService;
    private CardRepository mCardRepository;
    private ServerCardRepository mServerCardRepository;
    private ServerCardTypeRepository mServerCardTypeRepository;

    @Override
    public void onCreate(@NonNull Context context) {
        // super must run first, because it sets the database that the repositories below are taken
        // from.
        super.onCreate(context);
        mCardsService = Api.get(context).create(CardsService.class);
        mCardRepository = database.getRepository(Card.class);
        mServerCardRepository = database.getRepository(ServerCard.class);
        mServerCardTypeRepository = database.getRepository(ServerCardType.class);
    }

    /**
     * Fetches the card types and the cards, on the calling thread, then rebuilds the feed.
     */
    public void sync() {
        // Read once and captured by both paged calls.
        final String festival = Api.festival(getContext());
        final String edition = Api.edition(getContext());

        new PagedCall<ServerCardType>() {
            @Override
            protected ApiResult<ServerCardType> onCall(@Nullable String lastModified, int page) {
                // Fifty items per page; page 1 sends a null page and later pages send their
                // number.
                return mCardsService.getCardTypes(lastModified, festival, edition, 50, page == 1 ? null : page);
            }

            @Override
            protected void onReceivedObject(@NonNull ServerCardType type) {
                // A deleted type is removed locally by its id.
                if (type.deleted_at != null) {
                    announceModificationDate(type.deleted_at);
                    mServerCardTypeRepository.deleteById(type.getId());
                } else {
                    announceModificationDate(type.modified_at);
                    mServerCardTypeRepository.addOrUpdate(type);
                }
            }

            @Override
            protected void onFailure(int status, RetrofitError error) {
                // Failures are only logged; the card fetch and the rebuild still run on whatever
                // is stored.
                ServiceProvider.get(LoggingService.class).log(CardDataProvider.this, error);
            }
        }.start(getContext(), ServerCardType.class, "cardtypes");

        new PagedCall<ServerCard>() {
            @Override
            protected ApiResult<ServerCard> onCall(@Nullable String lastModified, int page) {
                return mCardsService.getCards(lastModified, festival, edition, 50, page == 1 ? null : page);
            }

            @Override
            protected void onReceivedObject(@NonNull ServerCard card) {
                // An unpublished card is removed just like a deleted one; the announced time is
                // its deletion time if it has one, else its modified time.
                if (card.deleted_at != null || !card.published) {
                    announceModificationDate(card.deleted_at != null ? card.deleted_at : card.modified_at);
                    mServerCardRepository.deleteById(card.getId());
                } else {
                    announceModificationDate(card.modified_at);
                    mServerCardRepository.addOrUpdate(card);
                }
            }

            @Override
            protected void onFailure(int status, RetrofitError error) {
                ServiceProvider.get(LoggingService.class).log(CardDataProvider.this, error);
            }
        }.start(getContext(), ServerCard.class, "cards");

        // Runs even when either fetch failed, using the stored rows.
        rebuildCardslist();
    }

    /**
     * Rebuilds the feed, as the festival's phase or the countdown may have changed.
     */
    public void updateCardslist() {
        rebuildCardslist();
    }

    /**
     * Builds the feed's cards anew and tells the subscribers.
     */
    public synchronized void rebuildCardslist() {
        // Collected before deleteAll wipes the rows, so dismissals survive the rebuild.
        Set<String> hidden = new HashSet<>();
        for (Card card : mCardRepository.findAll()) {
            if (card.hiddenByUser) hidden.add(hiddenKey(card));
        }

        Edition edition = DataProviders.from(getContext()).get(EditionDataProvider.class).getEdition();
        int phase = phase(edition);
        List<Card> cards = new ArrayList<>();
        Map<Integer, Integer> perType = new HashMap<>();

        for (ServerCard server : mServerCardRepository.findAll()) {
            ServerCardType type = server.serverCardType.get();
            // A missing type or an unknown type name gives -1, and the card is skipped.
            int cardType = type == null ? -1 : typeOf(type.card_type_name);
            // Unknown and inactive cards are skipped before withinLimit runs, so they never use up
            // the type's quota.
            if (cardType < 0 || !server.isActive() || !withinLimit(perType, cardType, type)) continue;
            Card card = fromServer(server, cardType);
            card.priority = priority(type, phase);
            // SWIPEABLE_NA defers to the type's flag, where 1 means swipeable; otherwise only
            // SWIPEABLE_YES makes the card swipeable.
            card.swipeable = server.is_swipeable == ServerCard.SWIPEABLE_NA
                    ? type.is_swipeable == 1 : server.is_swipeable == ServerCard.SWIPEABLE_YES;
            cards.add(card);
        }

        ArtistDataProvider artists = DataProviders.from(getContext()).get(ArtistDataProvider.class);
        // Each triplet is used as artist id, tag and related title.
        for (Triplet<String, String, String> recommendation : DataProviders.from(getContext())
                .get(RecommendationsProvider.class).getArtistIds()) {
            // The tag picks the type whose priority and limit apply, and unknown tags fall back to
            // ArtistRecommendation. card_type is always TYPE_ARTISTRECOMMENDATION, though, so all
            // of these cards share one count in perType.
            ServerCardType type = mServerCardTypeRepository.findByName(recommendationTypeName(recommendation.second));
            Artist artist = artists.find(recommendation.first);
            if (type == null || artist == null || !withinLimit(perType, Card.TYPE_ARTISTRECOMMENDATION, type)) continue;
            Card card = new Card();
            card.card_type = Card.TYPE_ARTISTRECOMMENDATION;
            card.artist_id = artist.id;
            card.tag = recommendation.second;
            card.related_title = recommendation.third;
            card.title = artist.name;
            card.card_image = artist.lineup_image == null ? null : artist.lineup_image.getUrl(-1);
            card.priority = priority(type, phase);
            card.swipeable = true;
            cards.add(card);
        }

        ServerCardType countdown = mServerCardTypeRepository.findByName(ServerCardType.Countdown);
        // The countdown is added only before the festival, which includes an edition without a
        // start date, and only when there is an edition.
        if (countdown != null && phase == 0 && edition != null && withinLimit(perType, Card.TYPE_COUNTDOWN, countdown)) {
            Card card = new Card();
            card.card_type = Card.TYPE_COUNTDOWN;
            card.start_date = edition.start_date;
            card.priority = priority(countdown, phase);
            card.swipeable = countdown.is_swipeable == 1;
            cards.add(card);
        }

        // Lowest priority comes first. Collections.sort is stable, so equal priorities keep their
        // insertion order: server cards, then recommendations, then the countdown.
        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                return Integer.compare(a.priority, b.priority);
            }
        });

        SQLiteDatabase db = database.getDatabase();
        // The delete and all re-adds commit together. An exception rolls them back, leaving the
        // previous feed, and it propagates before the broadcast is sent.
        db.beginTransaction();
        try {
            mCardRepository.deleteAll();
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                // The position in the sorted list, which getAll orders by.
                card.feedorder = i;
                // A card whose key matches a previously dismissed one stays hidden.
                card.hiddenByUser = hidden.contains(hiddenKey(card));
                mCardRepository.add(card);
            }
            mCardRepository.publishAllUnpublishedCards();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Sent after the transaction ends, so subscribers query committed rows.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION));
    }

    /**
     * The cards to show, in feed order.
     */
    @NonNull
    public CursorCollection<Card> getAll() {
        // Only published, not-hidden rows are returned, read through a cursor over the raw query.
        return new CursorCollection<>(mCardRepository, database.getDatabase().rawQuery(
                "SELECT * FROM Card WHERE published = 1 AND hiddenByUser = 0 ORDER BY feedorder ASC", null));
    }

    @Nullable
    public Card findCard(@NonNull String id) {
        return mCardRepository.findById(id);
    }

    /**
     * The user swiped the card away: it stays hidden, also after rebuilds.
     */
    public void notifyDismissed(@Nullable Card card) {
        // A null card is ignored.
        if (card == null) return;
        card.hiddenByUser = true;
        // getAll excludes the card from now on, and the next rebuild carries the flag over through
        // hiddenKey. No broadcast is sent here.
        mCardRepository.addOrUpdate(card);
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private static String hiddenKey(Card card) {
        // Joins card type, server id and artist id with slashes. Generated cards keep their
        // default server id, so they differ only by type and artist.
        return card.card_type + "/" + card.serverId + "/" + card.artist_id;
    }

    private static int typeOf(String name) {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // For example, ServerCardType.Warning sits at index 5, so it yields card_type 5.
            if (TYPE_NAMES[i] != null && TYPE_NAMES[i].equals(name)) return i;
        }
        return -1;
    }

    private static String recommendationTypeName(String tag) {
        if (RecommendationsProvider.TYPE_SPOTIFY_SUGGESTIONS.equals(tag)) return ServerCardType.MusicStreamingSuggestion;
        if (RecommendationsProvider.TYPE_SPOTIFY_RECOMMENDED.equals(tag)) return ServerCardType.MusicStreamingRecommendation;
        return ServerCardType.ArtistRecommendation;
    }

    private static boolean withinLimit(Map<Integer, Integer> perType, int cardType, ServerCardType type) {
        // With a list limit of 2, the first two calls return true and raise the count to 1 and
        // then 2, and the third returns false.
        int count = perType.containsKey(cardType) ? perType.get(cardType) : 0;
        // A limit of 0 or less rejects every card of that type.
        if (count >= type.getListLimit()) return false;
        perType.put(cardType, count + 1);
        return true;
    }

    /**
     * 0 before the festival, 1 during it, 2 after it.
     */
    private static int phase(@Nullable Edition edition) {
        // No edition, or no start date, counts as before the festival.
        if (edition == null || edition.start_date == null) return 0;
        long now = System.currentTimeMillis();
        try {
            if (now < ISO8601Date.ISO8601.toCalendar(edition.start_date).getTimeInMillis()) return 0;
        } catch (ParseException e) {
            // An unparseable start date also counts as before the festival.
            return 0;
        }
        long end = 0;
        // Takes the latest end over all dates. With no dates, end stays 0, so a started edition
        // counts as after (2); if the edition started yesterday and its last date ends tomorrow,
        // the phase is 1.
        for (EditionDate date : edition.dates) end = Math.max(end, date.getEndMillis());
        return now < end ? 1 : 2;
    }

    private static int priority(ServerCardType type, int phase) {
        return phase == 0 ? type.priority_before : phase == 1 ? type.priority_during : type.priority_after;
    }

    private Card fromServer(ServerCard server, int cardType) {
        Card card = new Card();
        card.serverId = server.getId();
        card.card_type = cardType;
        card.title = server.title;
        card.body = server.body;
        card.uri = server.uri;
        card.uri_type = server.uri_type;
        card.app_id = server.app_id;
        card.app_uri = server.app_uri;
        card.tag = server.tag;
        card.start_date = server.start_date;
        card.artist_id = server.artist_id;
        card.info_state = server.info_state;
        card.card_image = server.card_image;
        card.card_detail_image = server.card_detail_image;
        card.avatar = server.avatar;
        card.social_link_name = server.social_link_name;
        card.practical_id = server.practical_id;
        card.bg_color = server.bg_color;
        // The server's title_font_color becomes the card's font_color, and the server's font_color
        // becomes its body_color.
        card.font_color = server.title_font_color;
        card.body_color = server.font_color;
        card.instagram_type = server.instagram_type;
        card.instagram_video_uri = server.instagram_video_uri;
        card.instagram_likes = server.instagram_likes;
        card.instagram_code = server.instagram_code;
        card.instagram_id = server.instagram_id;
        card.instagram_aspectratio = server.instagram_aspectratio;
        card.action_tag = server.action_tag;
        // 0 means no replacement. related_artist_id is set even when the artist is not stored
        // locally, in which case the related title and image stay unset.
        if (server.replace_artist_id != 0) {
            Artist replacement = DataProviders.from(getContext()).get(ArtistDataProvider.class)
                    .find(String.valueOf(server.replace_artist_id));
            card.related_artist_id = server.replace_artist_id;
            if (replacement != null) {
                card.related_title = replacement.name;
                card.related_card_image = replacement.lineup_image == null ? null : replacement.lineup_image.getUrl(-1);
            }
        }
        return card;
    }
}
