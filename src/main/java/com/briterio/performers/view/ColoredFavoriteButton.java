/*
 * Favorite button that, after inflation, shows the coloured heart instead of the white one the
 * base class sets.
 */
package com.briterio.performers.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.briterio.performers.R;

/**
 * The colored version of the regular favorite button
 */
public class ColoredFavoriteButton extends FavoriteButton {



    public ColoredFavoriteButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ColoredFavoriteButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Initializes this view
     */
    private void init( @NonNull Context context, @Nullable AttributeSet attrs ) {

    }


    @Override
    protected void onFinishInflate() {
        // The base onFinishInflate sets the white heart first, so this call has to come after it
        // to win.
        super.onFinishInflate();

        // Use the colored heart image
        setImageResource( R.drawable.ico_heart_color );
    }
}
