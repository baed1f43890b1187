/*
 * Card type settings fetched through CardsService.getCardTypes and stored by the ORM under the
 * server's card_type_id. Each type carries a priority for before, during and after, a list limit
 * and a swipeable flag. The defaults mean "lowest priority" and "no limit" when the payload leaves
 * a value out. String constants name the types. ServerCardTypeRepository looks a type up by
 * card_type_name.
 */
package com.briterio.cards.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.cards.model.database.repository.ServerCardTypeRepository;
import com.google.gson.annotations.SerializedName;

@Entity(repositoryClass = ServerCardTypeRepository.class)
public class ServerCardType implements BaseEntity{
    /**
     * The constant names do not always match their values: SocialLink is "Social", SocialLogin is
     * "Connect" and Instagram is "InstagramPost".
     */
    public static final String ArtistUpdate = "ArtistUpdate";
    public static final String ArtistRecommendation = "ArtistRecommendation";
    public static final String Info = "Info";
    public static final String Warning = "Warning";
    public static final String Practical = "Practical";
    public static final String Partner = "Partner";
    public static final String Countdown = "Countdown";
    public static final String SocialLink = "Social";
    public static final String FavReminder = "FavReminder";
    public static final String Goodbye = "Goodbye";
    public static final String SocialLogin = "Connect";
    public static final String Instagram = "InstagramPost";
    public static final String NewsPost = "NewsPost";
    public static final String MusicStreamingSuggestion = "MusicStreamingSuggestion";
    public static final String MusicStreamingRecommendation = "MusicStreamingRecommendation";

    /**
     * SerializedName reads JSON card_type_id into this key, which is taken from the server rather
     * than generated.
     */
    @PrimaryKey
    @Column
    @SerializedName("card_type_id")
    public long id;

    public String deleted_at;

    /**
     * The initializers run in the implicit no-arg constructor, so Gson keeps PRIORITY_MAX unless
     * the payload supplies a priority.
     */
    @Column
    public int priority_before = PRIORITY_MAX;

    @Column
    public int priority_during = PRIORITY_MAX;

    @Column
    public int priority_after = PRIORITY_MAX;

    /**
     * A stored 0 or negative value is turned back into "unlimited" by getListLimit.
     */
    @Column
    public int list_limit = Integer.MAX_VALUE;

    @Column
    @Nullable
    public String card_type_name;

    @Column
    public int is_swipeable = 0;

    public String modified_at = "";

    public static final int PRIORITY_MAX = 999;

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Zero and negatives mean no limit. For example, 5 gives 5, while 0 or -1 give
     * Integer.MAX_VALUE.
     */
    public int getListLimit() {
        if (list_limit > 0) {
            return list_limit;
        }
        return Integer.MAX_VALUE;
    }
}
