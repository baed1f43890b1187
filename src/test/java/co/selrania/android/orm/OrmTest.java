/*
 * Exercises the object-relational layer against a database that setUp prepares before each test
 * from five entity classes. The tests cover keys generated on add, lookups by column and by nested
 * filters, and insert-or-replace. They also cover a related entity loaded through get(), a value
 * filled in on save, cursor-backed collections, ISO 8601 parsing and choosing an image by width.
 */
package co.selrania.android.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.OrFilter;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.database.entity.ServerCard;
import com.briterio.cards.model.database.entity.ServerCardType;
import com.briterio.cards.model.database.repository.CardRepository;
import com.briterio.cards.model.database.repository.ServerCardRepository;
import com.briterio.cards.model.database.repository.ServerCardTypeRepository;
import com.briterio.login.model.database.entity.Friend;
import com.briterio.login.model.database.entity.FriendFavorite;
import com.briterio.login.model.database.repository.FriendFavoriteRepository;
import com.briterio.login.model.database.repository.FriendRepository;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OrmTest {

    private BaseDatabaseManager db;

    @Before
    public void setUp() {
        // Registers the five entity classes with a database named orm-test.db at schema version 1;
        // each test takes its repositories from this manager.
        db = new BaseDatabaseManager(RuntimeEnvironment.getApplication(), "orm-test.db", 1,
                Card.class, ServerCard.class, ServerCardType.class, Friend.class, FriendFavorite.class);
    }

    /**
     * Builds an unsaved Card with only the two fields the tests query on.
     */
    private static Card card(String serverId, int priority) {
        Card card = new Card();
        card.serverId = serverId;
        card.priority = priority;
        return card;
    }

    @Test
    public void addWritesGeneratedKeysAndRowsComeBackByFilter() {
        CardRepository cards = db.getRepository(Card.class);
        Card first = card("s1", 1);
        // Two images, 100 and 800 wide. getUrl(500) below must pick the 800-wide one, the smallest
        // that is at least 500 wide.
        first.card_detail_image = new Gson().fromJson("[{\"width\":100,\"url\":\"small\"},{\"width\":800,\"url\":\"big\"}]", ImageSet.class);
        cards.add(first);
        Card second = card("s2", 2);
        cards.add(second);
        // add writes the generated key back into the entity, and here the keys go up by one per
        // row.
        assertTrue(first.id > 0);
        assertEquals(first.id + 1, second.id);

        Card found = cards.findByServerId("s1");
        assertEquals(first.id, found.id);
        // The ImageSet survives a round trip through the database.
        assertEquals("big", found.card_detail_image.getUrl(500));
        // published was never set, so it reads back as false.
        assertFalse(found.published);
        // An unknown server id yields null rather than an exception.
        assertNull(cards.findByServerId("nope"));

        // raw SQL of the repository over the stored booleans
        cards.publishAllUnpublishedCards();
        // second was added unpublished, so after the bulk update it reads back as published.
        assertTrue(cards.findById(second.getId()).published);

        // The filter is (s1 AND priority 1) OR s2, and it matches both rows: the first through the
        // AND branch, the second through its server id. The priority is compared as the string 1.
        List<Card> either = cards.findByFilter(new OrFilter(
                new AndFilter(new EqualsFilter("serverId", "s1"), new EqualsFilter("priority", "1")),
                new EqualsFilter("serverId", "s2")));
        assertEquals(2, either.size());
        // Row s1 has priority 1, so also requiring priority 2 matches nothing.
        assertTrue(cards.findByFilter(new AndFilter(new EqualsFilter("serverId", "s1"), new EqualsFilter("priority", "2"))).isEmpty());
    }

    @Test
    public void addOrUpdateReplacesTheRowWithTheSameKey() {
        FriendRepository friends = db.getRepository(Friend.class);
        Friend friend = new Friend();
        friend.id = "f1";
        friend.firstname = "Ann";
        // The second addOrUpdate uses the same key f1, so it replaces the row: one row remains,
        // holding the newer name.
        friends.addOrUpdate(friend);
        friend.firstname = "Anna";
        friends.addOrUpdate(friend);

        List<Friend> all = friends.select().all();
        assertEquals(1, all.size());
        assertEquals("Anna", all.get(0).firstname);
        assertTrue(friends.exists("f1"));
        friends.deleteById("f1");
        // deleteById removes the row by its string key, so exists turns false.
        assertFalse(friends.exists("f1"));
    }

    @Test
    public void findByAndDeleteByMatchEveryGivenColumn() {
        FriendFavoriteRepository favorites = db.getRepository(FriendFavorite.class);
        // Three rows: f1 with a1 and a2, f2 with a1.
        favorites.add(new FriendFavorite("f1", "a1"));
        favorites.add(new FriendFavorite("f1", "a2"));
        favorites.add(new FriendFavorite("f2", "a1"));

        HashMap<String, String> byArtist = new HashMap<>();
        byArtist.put("artistId", "a1");
        // Matching on artistId alone finds the two a1 rows.
        assertEquals(2, favorites.findBy(byArtist).size());
        // Adding friendId to the same map narrows the match to the one row where both columns
        // match.
        byArtist.put("friendId", "f2");
        assertEquals("f2", favorites.findOneBy(byArtist).friendId);

        // Removes both f1 rows, leaving only f2's.
        favorites.deleteByFriendId("f1");
        assertEquals(1, favorites.findAll().size());
    }

    @Test
    public void saveRunsPreSaveAndManyToOneLoadsLazily() {
        ServerCardTypeRepository types = db.getRepository(ServerCardType.class);
        ServerCardType type = new ServerCardType();
        type.id = 7;
        type.card_type_name = ServerCardType.Info;
        // Stored first, so the card's card_type_id 7 has a row to resolve to below.
        types.addOrUpdate(type);

        ServerCardRepository cards = db.getRepository(ServerCard.class);
        ServerCard card = new Gson().fromJson(
                "{\"id\":3,\"card_type_id\":7,\"instagram_dimensions\":{\"width\":1080,\"height\":1350}}", ServerCard.class);
        // The JSON gives only the instagram dimensions, not the aspect ratio.
        cards.addOrUpdate(card);

        ServerCard stored = cards.findById("3");
        // 1350 / 1080 = 1.25, height over width, filled in by the time the card is read back.
        assertEquals(1.25f, stored.instagram_aspectratio, 0.0001f);
        // The related type is fetched through get() using card_type_id 7.
        assertEquals(ServerCardType.Info, stored.serverCardType.get().card_type_name);
        // Types can also be found by their card_type_name.
        assertEquals(7, types.findByName(ServerCardType.Info).id);
    }

    @Test
    public void cursorCollectionReadsRowsOnDemand() throws Exception {
        CardRepository cards = db.getRepository(Card.class);
        cards.add(card("a", 1));
        cards.add(card("b", 2));

        // Wraps the repository's cursor over all cards; size and items are read from that cursor.
        CursorCollection<Card> collection = new CursorCollection<>(cards, cards.cursorFindAll());
        assertEquals(2, collection.size());
        // Index 1 is the second row added, b.
        assertEquals("b", collection.getItem(1).serverId);
        StringBuilder ids = new StringBuilder();
        for (Card card : collection) ids.append(card.serverId);
        // Iteration returns the rows in insertion order here: a, then b.
        assertEquals("ab", ids.toString());
        collection.close();
        // Once closed, the collection reports no rows.
        assertEquals(0, collection.size());
        // A null cursor gives an empty collection instead of an error.
        assertEquals(0, new CursorCollection<>(cards, null).size());
    }

    @Test
    public void iso8601DatesKeepTheirZone() throws Exception {
        // The same instant written two ways, once with a +02:00 offset and once in UTC with
        // milliseconds; both must give equal epoch millis.
        Calendar withOffset = ISO8601Date.ISO8601.toCalendar("2019-06-28T18:30:00+02:00");
        Calendar utc = ISO8601Date.ISO8601.toCalendar("2019-06-28T16:30:00.000Z");
        assertEquals(withOffset.getTimeInMillis(), utc.getTimeInMillis());
        // Built field by field in UTC after clear(), so neither leftover milliseconds nor the
        // local zone skews the comparison.
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        expected.clear();
        expected.set(2019, Calendar.JUNE, 28, 16, 30, 0);
        assertEquals(expected.getTimeInMillis(), utc.getTimeInMillis());
        try {
            // A day/month/year string is not ISO 8601, so it must throw ParseException.
            ISO8601Date.ISO8601.toCalendar("28/06/2019");
            fail();
        } catch (ParseException expectedError) {
            // callers catch it
        }
    }

    @Test
    public void imageSetPicksTheSmallestImageWideEnough() {
        ImageSet set = new Gson().fromJson(
                "[{\"width\":800,\"url\":\"l\"},{\"width\":200,\"url\":\"s\"},{\"width\":400,\"url\":\"m\"}]", ImageSet.class);
        // The widths are 800, 200 and 400. For 300 the smallest width that is at least 300 is 400
        // (m); for 100 it is 200 (s).
        assertEquals("m", set.getUrl(300));
        assertEquals("s", set.getUrl(100));
        // No image reaches 2000, so the widest one is returned; a negative width also returns the
        // widest.
        assertEquals("l", set.getUrl(2000));
        assertEquals("l", set.getUrl(-1));
        // An empty set has no image, so the result is null.
        assertNull(new ImageSet().getUrl(-1));
    }
}
