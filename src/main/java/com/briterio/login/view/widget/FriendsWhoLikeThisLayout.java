/*
 * Shows up to five friend avatars for an artist, plus a "+N" label for any friends beyond that.
 * setArtistId passes the artist and the limit to this view's own presenter, which is attached only
 * while the view is in a window. showFriends then fills the avatar slots from the list it is
 * given.
 */
package com.briterio.login.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.CoreApp;
import com.briterio.login.R;
import com.briterio.login.model.database.entity.Friend;
import com.briterio.login.presenter.FriendsWhoLikeThisPresenter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendsWhoLikeThisLayout extends LinearLayout {

    private static final int MAX_FRIENDS = 5;
    private final FriendsWhoLikeThisPresenter mPresenter = new FriendsWhoLikeThisPresenter();

    private int mImageSize;

    ImageView[] imgFriend;

    View moreContainer;

    TextView moreValue;

    public FriendsWhoLikeThisLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FriendsWhoLikeThisLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Avatar edge length in pixels: 24dp converted for the screen density. It is used both in
        // the image URL and for resizing the loaded image.
        mImageSize = (int) ScreenUtils.dp2px(context, 24);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The five slot ids below must match MAX_FRIENDS, because showFriends indexes this array
        // up to that limit.
        imgFriend = new ImageView[MAX_FRIENDS];
        imgFriend[0] = ButterKnife.findById(this, R.id.img_friend1);
        imgFriend[1] = ButterKnife.findById(this, R.id.img_friend2);
        imgFriend[2] = ButterKnife.findById(this, R.id.img_friend3);
        imgFriend[3] = ButterKnife.findById(this, R.id.img_friend4);
        imgFriend[4] = ButterKnife.findById(this, R.id.img_friend5);
        moreContainer = ButterKnife.findById(this, R.id.more_container);
        moreValue = ButterKnife.findById(this, R.id.more_value);
    }

    public void setArtistId(@NonNull String artistId) {
        mPresenter.setArtistId(artistId, MAX_FRIENDS);
    }

    public void showFriends(@Nullable List<Friend> friends) {
        // The layout stays hidden for a null or empty list and becomes visible again only after
        // every slot has been filled.
        setVisibility(GONE);

        if (friends == null || friends.size() == 0) {
            return;
        }

        for (int i = 0; i < MAX_FRIENDS; i++) {
            // INVISIBLE rather than GONE keeps each slot's space, so the avatars stay in fixed
            // positions.
            imgFriend[i].setVisibility(INVISIBLE);
        }

        Context context = getContext();
        int max = Math.min(friends.size(), MAX_FRIENDS);

        for (int i = 0; i < max; i++) {
            // Cancels any pending load for a reused slot, so an older image cannot land over the
            // new one.
            Picasso.with(context).cancelRequest(imgFriend[i]);

            Friend friend = friends.get(i);
            // A null friend or one without a Facebook id leaves its slot invisible, which shows as
            // a gap in the row.
            if (friend != null && !TextUtils.isEmpty(friend.facebook_uid)) {
                // For example, a 72px size produces "<graph url><uid>/picture?width=72&height=72".
                String imageUrl = CoreApp.from(context).getFacebookGraphUrl() + friend.facebook_uid + "/picture?width=" + mImageSize + "&height=" + mImageSize;
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.img_thumbs_friend)
                        .priority(Picasso.Priority.LOW)
                        .resize(mImageSize, mImageSize)
                        .noFade()
                        .into(imgFriend[i]);

                imgFriend[i].setVisibility(VISIBLE);
            }
        }

        // The count includes null entries. With 8 friends, five slots are tried and the label
        // reads +3; with exactly 5, the label is hidden.
        if (friends.size() <= MAX_FRIENDS) {
            moreContainer.setVisibility(INVISIBLE);
        } else {
            moreValue.setText("+" + (friends.size() - MAX_FRIENDS));
            moreContainer.setVisibility(VISIBLE);
        }

        setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mPresenter.attachView(null);
        super.onDetachedFromWindow();
    }
}
