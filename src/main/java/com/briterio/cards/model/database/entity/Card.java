package com.briterio.cards.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.cards.model.database.repository.CardRepository;

@Entity(repositoryClass = CardRepository.class)
public class Card implements BaseEntity {

    /**
     * The key is assigned by the ORM on insert, so a new Card keeps 0 here until it is saved.
     */
    @PrimaryKey(generate = true)
    @Column
    public int id;

    @Column
    public int priority;

    /**
     * Unlike ServerCard.info_state, which defaults to -1, this starts at 0 when not set.
     */
    @Column
    public int info_state;

    @Column
    @Nullable
    public String title;

    //content

    @Column
    @Nullable
    public String subtitle;

    @Column
    @Nullable
    public String body;

    //uri

    @Column
    @Nullable
    public String uri;

    @Column
    @Nullable
    public String uri_type;

    @Column
    @Nullable
    public String app_id;

    @Column
    @Nullable
    public String app_uri;

    /**
     * Exposes the int key as a string to satisfy BaseEntity, so an unsaved card reports "0".
     */
    @NonNull
    @Override
    public String getId() {
        return String.valueOf(id);
    }



    @Column
    @Nullable
    public String tag;

    //time

    @Column
    @Nullable
    public String start_date;

    /**
     * A long column, while the TYPE_ constants below are ints.
     */
    @Column
    public long card_type;

    @Column
    public long artist_id;

    //related card

    @Column
    public long related_artist_id;

    @Column
    public String related_card_image;

    @Column
    public String related_title;

    @Column
    public String related_subtitle;

    //card_image

    @Column
    @Nullable
    public String card_image;

    //card_detail_image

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
    @Nullable
    public String bg_color;

    @Column
    @Nullable
    public String font_color;

    @Column
    @Nullable
    public String body_color;

    //INSTAGRAM

    public static final String INSTAGRAM_TYPE_IMAGE = "image";
    public static final String INSTAGRAM_TYPE_VIDEO = "video";

    @Column
    @Nullable
    public String instagram_type;

    @Column
    @Nullable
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
     * Stored as given. ServerCard derives its own copy from height divided by width.
     */
    @Column
    public float instagram_aspectratio;

    @Column
    @Nullable
    public String action_tag;

    //internal

    @Column
    public int feedorder;

    /**
     * The server's identifier for this card, kept apart from the generated id.
     * CardRepository.findByServerId matches it exactly.
     */
    @Column
    @Nullable
    public String serverId;

    /**
     * A new card starts visible.
     */
    @Column
    public boolean hiddenByUser = false;

    /**
     * A new card starts unpublished. CardRepository.publishAllUnpublishedCards sets every such row
     * to published in one SQL statement.
     */
    @Column
    public boolean published = false;

    /**
     * Read through isSwipeable. ServerCard keeps the same idea as a three-valued int.
     */
    @Column
    public boolean swipeable = false;

    /**
     * Plain accessor for the swipeable column.
     */
    public boolean isSwipeable(){
        return swipeable;
    }



    //ARTIST UPDATE modes

    public static final int ARTIST_UPDATE_CANCELLED = 0;
    /**
     * Three artist update modes, numbered 0 to 2.
     */
    public static final int ARTIST_UPDATE_DELAYED = 1;
    public static final int ARTIST_UPDATE_REPLACED = 2;

    /**
     * The codes start at 1 and skip 2, so 2 names no type among these constants.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ARTISTRECOMMENDATION = 3;
    public static final int TYPE_ARTISTUPDATE = 4;
    public static final int TYPE_WARNING = 5;
    public static final int TYPE_PRACTICAL = 6;
    public static final int TYPE_PARTNER = 7;
    public static final int TYPE_COUNTDOWN = 8;
    public static final int TYPE_SOCIALLINK = 9;
    public static final int TYPE_FAVREMINDER = 10;
    public static final int TYPE_GOODBYE = 11;
    public static final int TYPE_SOCIALLOGIN = 12;
    public static final int TYPE_INSTAGRAM = 13;
    public static final int TYPE_NEWS = 14;


    /**
     * String values for the kind of target a uri points at.
     */
    public static final String URITYPE_APP = "external_app";
    public static final String URITYPE_INTERNALLINK = "internal_link";
    public static final String URITYPE_LINK = "link";

    //SERVICE NETWORKS
    public static final String NTWRK_YT = "youtube";
    /**
     * Lowercase network names, one constant per service.
     */
    public static final String NTWRK_FB = "facebook";
    public static final String NTWRK_TWITTER = "twitter";
    public static final String NTWRK_SNAPCHAT = "snapchat";
    public static final String NTWRK_DEEZER = "deezer";
    public static final String NTWRK_SPOTIFY = "spotify";
    public static final String NTWRK_INSTAGRAM = "instagram";
}
