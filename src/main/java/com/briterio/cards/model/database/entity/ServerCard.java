/*
 * Card as delivered by the server through CardsService.getCards, read by Gson and stored by the
 * ORM under its server id. Nested JSON objects are folded into flat columns by preSave, which the
 * ORM calls before every insert and update. The replacement artist's id and an Instagram aspect
 * ratio are derived this way. isActive checks whether the current time falls between start_date
 * and end_date. The card's type is reached lazily through card_type_id.
 */
package com.briterio.cards.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.cards.model.database.repository.ServerCardRepository;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

@Entity(repositoryClass = ServerCardRepository.class)
public class ServerCard implements BaseEntity{

    /**
     * is_swipeable defaults to 0, the same value as SWIPEABLE_NA.
     */
    public static final int SWIPEABLE_NA = 0;
    public static final int SWIPEABLE_YES = 1;
    public static final int SWIPEABLE_NO = 2;

    /**
     * The key is not generated, so the id from the server payload becomes the row key.
     */
    @PrimaryKey
    @Column
    public long id;

    @Column
    public long card_type_id;

    //date info
    public String modified_at = "";
    public String deleted_at;

    @Column
    public int is_swipeable = 0;

    @Column
    @Nullable
    public String title;

    //extra info
    @Column
    @Nullable
    public String body;

    @Column
    @Nullable
    public String start_date;

    @Column
    @Nullable
    public String end_date;

    @Column
    @Nullable
    public String bg_color;

    @Column
    @Nullable
    public String font_color;

    //foreign keys

    private class ArtistRef {
        int id;
    }

    @Nullable
    public ArtistRef replace_artist;

    /**
     * Keeps its previous value when replace_artist is null at save time.
     */
    @Column
    public int replace_artist_id;

    @Column
    public String tag;

    //instagram dimensions
    public class InstagramDimensions {
        public int width;
        public int height;
    }

    @Nullable
    public InstagramDimensions instagram_dimensions;

    /**
     * Height over width, set in preSave. For example, 1080 high and 1350 wide gives 0.8. A zero
     * width gives Infinity, or NaN when the height is also 0, because this is float division.
     */
    @Column
    public float instagram_aspectratio;

    @Column
    public String action_tag;

    @Column
    @Nullable
    public String card_image;
    @Column
    @Nullable
    public ImageSet card_detail_image;

    @Column
    @Nullable
    public String avatar;

    //social
    @Column
    @Nullable
    public String social_link_name;

    //practical
    @Column
    public long practical_id;

    @Column
    public String instagram_video_uri;

    @Column
    public int instagram_likes;

    @Column
    @Nullable
    public String instagram_code;

    @Column
    @Nullable
    public long instagram_id;

    /**
     * Gson skips transient fields by default, so the type is resolved lazily through card_type_id
     * instead of read from JSON.
     */
    @ManyToOne(mappedBy = "card_type_id")
    @Nullable
    public transient LazyEntity<ServerCardType> serverCardType;

    //uri info
    @Column
    @Nullable
    public String uri_type;
    @Column
    @Nullable
    public String uri;

    /**
     * SerializedName maps the JSON keys android_app_uri and android_app_id onto these columns.
     */
    @Nullable
    @SerializedName("android_app_uri")
    @Column
    public String app_uri;

    @Nullable
    @SerializedName("android_app_id")
    @Column
    public String app_id;

    @Column
    @Nullable
    public String instagram_type;

    @Column
    public long artist_id;

    //info(normal/warning)
    @Column
    public int info_state = -1;

    //news item
    @Column
    @Nullable
    public String news_feed_external_id;

    @Column
    @Nullable
    public String news_feed_external_url;

    @Column
    @Nullable
    public String title_font_color;

    public boolean published = true;


    //misc functions

    public boolean isActive() {
        if (start_date == null || end_date == null) {
            return false;
        }

        Calendar start;
        Calendar end;
        try
        {
            start = ISO8601Date.ISO8601.toCalendar(this.start_date);
            end = ISO8601Date.ISO8601.toCalendar(this.end_date);
        }
        catch (Exception e)
        {
            return false;
        }

        // Wall-clock millis are compared with the parsed calendars' millis, so the outcome depends
        // on the device clock.
        long now = System.currentTimeMillis();
        if (start.getTimeInMillis() < now && end.getTimeInMillis() > now)
        {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Runs before both insert and update, so the derived columns are refreshed on every save while
     * the nested objects are present.
     */
    @PrePersist
    @PreUpdate
    public void preSave() {
        if (replace_artist != null) {
            this.replace_artist_id = this.replace_artist.id;
        }

        if (this.instagram_dimensions != null) {
            this.instagram_aspectratio = (float)this.instagram_dimensions.height / (float)this.instagram_dimensions.width;
        }
    }



}
