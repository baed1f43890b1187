/*
 * Artist tile for the feed that adds "now" and "next" tags and asks for a small image. Base
 * inflation runs first, then this class looks up the tag views. After the normal bind, exactly one
 * tag is shown depending on whether the performance is now. Its image width is fixed at 48 dp
 * instead of the view width.
 */
package com.briterio.performers.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Performance;

/**
 * Specialized artist view for the feed
 */
public class FeedWidgetArtistView extends ArtistView {

    private View viewTagNext;
    private View viewTagNow;



    public FeedWidgetArtistView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FeedWidgetArtistView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        setClickable(true);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This private injectViews is separate from the base one, which already ran inside
        // super.onFinishInflate.
        injectViews();
    }



    /**
     * Injects all the views
     */
    private void injectViews() {
        viewTagNext = ButterKnife.findById(this, R.id.cards_schedule_tag_next);
        viewTagNow = ButterKnife.findById(this, R.id.cards_schedule_tag_now);
    }



    @Override
    public void bind(@NonNull Performance item) {
        // Tags are updated even when the base bind returned early for a missing artist.
        super.bind(item);

        // Both tag views are used without a null check, so the feed layout must contain them.
        if ( item.isNow() ) {
            viewTagNext.setVisibility( GONE );
            viewTagNow.setVisibility( VISIBLE );
        } else {
            viewTagNow.setVisibility( GONE );
            viewTagNext.setVisibility( VISIBLE );
        }
    }

    @Override
    protected int getImageSize( int w, int h ) {
        // Fixed at 48 dp, so the URL width becomes 48 dp plus the 20 dp margin added in
        // ArtistView.onSizeChanged.
        return (int)ScreenUtils.dp2px( getContext(), 48 );
    }
}
