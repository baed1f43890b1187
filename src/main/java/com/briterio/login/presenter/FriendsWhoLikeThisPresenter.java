/*
 * Shows friends who like an artist, capped at a given count. Loading needs both an artist id and
 * an attached view, so it is attempted from setArtistId and again on attach, and whichever comes
 * last does the load.
 */
package com.briterio.login.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.login.model.database.entity.Friend;
import com.briterio.login.model.manager.UserManager;
import com.briterio.login.view.widget.FriendsWhoLikeThisLayout;

import java.util.List;

public class FriendsWhoLikeThisPresenter extends Presenter<FriendsWhoLikeThisLayout> {

    private String mArtistId;
    private List<Friend> mFriends;
    /**
     * The cap passed on to UserManager; stays 0 until setArtistId is called.
     */
    private int mMaxNumberOfFriends = 0;

    @Override
    protected void onViewAttached(@NonNull FriendsWhoLikeThisLayout view) {
        super.onViewAttached(view);

        tryToLoadData();
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
    }

    public void setArtistId(@NonNull String artistId, int maxNumberOfFriends) {

        // Earlier results are discarded before the new artist is loaded.
        mFriends = null;
        mMaxNumberOfFriends = maxNumberOfFriends;
        mArtistId = artistId;

        tryToLoadData();
    }

    private void tryToLoadData() {

        // Null or empty ids never load, so attaching before setArtistId shows nothing.
        if (TextUtils.isEmpty(mArtistId))
            return;

        if (getView() == null)
            return;

        UserManager userManager = DataProviders.from(getView().getContext()).get(UserManager.class);

        // Runs synchronously on the calling thread, and the result goes straight to the view.
        mFriends = userManager.whoLikesThisArtist(mArtistId, mMaxNumberOfFriends);

        getView().showFriends(mFriends);
    }
}
