/*
 * Shows one performance as an artist tile with name, stage, day, timing, a favorite button and a
 * Picasso-loaded picture. After inflation, injectViews looks up the child views and reads the host
 * context's class name to decide whether the day line and the favorite button appear. bind fills
 * the texts and colours and asks for the picture only if onSizeChanged has already measured the
 * view. Otherwise it shows the placeholder, and onSizeChanged loads the real picture once the size
 * is known. getImageSize is the hook that lets subclasses choose the width used to pick the image
 * URL.
 */
package com.briterio.performers.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.entity.Stage;
import com.squareup.picasso.Picasso;

/**
 * A view to display an artist
 */
public class ArtistView extends FrameLayout implements IBindableView<Performance> {

    /**
     * Filled by injectViews. bind uses txtTitle and txtInfo without a null check, so layouts that
     * are bound must contain them, while the stage, day and separator views and the button may be
     * absent.
     */
    private ImageView imgArtist;
    private TextView txtTitle;
    private TextView txtStage;
    private TextView txtDay;
    private TextView txtSeparator;

    private TextView txtInfo;
    private FavoriteButton btnFavorite;

    /**
     * Last bound artist, kept so onSizeChanged can load its picture when bind ran before the first
     * layout.
     */
    private Artist mArtist;

    /**
     * True once a real image URL has been requested. bind resets it, so a later size change loads
     * the picture for the new artist.
     */
    private boolean mImageLoaded = false;
    /**
     * -1 means no size has been measured yet. mWidth and mWidthWithMargin are both set together in
     * onSizeChanged.
     */
    private int mWidthWithMargin = -1;
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * Set once in injectViews from the context class name. bind keeps honouring them on every
     * call.
     */
    private boolean mViewHasDay = true;
    private boolean mViewHasFavorite = true;


    public ArtistView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ArtistView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        setClickable(true);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only after inflation finishes, so the lookup cannot happen in the
        // constructor.
        injectViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a 300 px wide view where 20 dp is 40 px gives mWidth 300 and a URL request
        // width of 340.
        mWidth = getImageSize(w, h);
        // Kept for a bind that comes after this layout.
        mWidthWithMargin = (int)(mWidth + ScreenUtils.dp2px(getContext(), 20));

        // Reached only when bind ran earlier without a size and so showed just the placeholder.
        if ( mArtist != null && !mImageLoaded ) {

            // Check if the artist has an image
            String imageUrl = null;
            if ( this.mArtist.lineup_image != null ) {
                imageUrl = this.mArtist.lineup_image.getUrl( mWidthWithMargin );
            }

            if ( imageUrl == null ) {
                Picasso.with( ArtistView.this.getContext() )
                        .load( R.drawable.img_thumbs_artist_huge )
                        .into( this.imgArtist );
            } else {
                // Drops any pending request on the view, such as the placeholder load from bind,
                // before the URL load.
                Picasso.with( ArtistView.this.getContext() ).cancelRequest(this.imgArtist);

                // Load the url
                Picasso.with( ArtistView.this.getContext() )
                        .load( imageUrl )
                        .placeholder( R.drawable.img_thumbs_artist_huge )
                        .error( R.drawable.img_thumbs_artist_huge )
                        .into( this.imgArtist );
            }

            mImageLoaded = true;
        }
    }


    @Nullable
    public ImageView getArtistImageView() {
        return imgArtist;
    }


    /**
     * Injects all the views
     */
    private void injectViews() {
        btnFavorite = ButterKnife.findById(this, R.id.btn_favorite);
        // Transition names exist only from API 21 on.
        if ( btnFavorite != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            btnFavorite.setTransitionName( "favoritebutton" );
        }
        imgArtist = ButterKnife.findById( this, R.id.img_artist );
        txtTitle  = ButterKnife.findById( this, R.id.txt_title );
        txtStage  = ButterKnife.findById( this, R.id.txt_stage );
        txtSeparator = ButterKnife.findById( this, R.id.txt_separator );
        txtDay = ButterKnife.findById( this, R.id.txt_day );
        txtInfo = ButterKnife.findById( this, R.id.txt_info );

        // Get the context
        Context context = getContext();
        // Unwraps a non-Activity wrapper so the class name checked below is that of the underlying
        // context.
        if ( context instanceof ContextWrapper && !(context instanceof Activity) ) {
            context = ((ContextWrapper)context).getBaseContext();
        }
        Class<?> theClass = context.getClass();
        String className = theClass.getName();

        // Lineup screens hide the day and keep the title on one line.
        if ( className.contains("lineup") ) {
            mViewHasDay = false;
            if ( this.txtDay != null ) {
                this.txtDay.setVisibility( GONE );
            }
            if ( this.txtTitle != null ) {
                this.txtTitle.setSingleLine( true );
            }
        }

        // Artist detail screens hide the favorite button.
        if ( className.contains("ArtistDetail") ) {
            mViewHasFavorite = false;
            if ( this.btnFavorite != null ) {
                this.btnFavorite.setVisibility( GONE );
            }
        }
    }


    /**
     * Bind the given item to this view
     */
    public void bind( @NonNull Performance performance ) {
        // With no artist reference the view keeps whatever it showed before.
        if ( performance.artist == null ) return;

        mArtist = performance.artist.get();
        EditionDate editionDate = performance.editionDate.get();
        // Cleared so a pending onSizeChanged loads this artist's picture rather than treating the
        // old one as done.
        mImageLoaded = false;

        // Get the required data
        String title = mArtist.name != null ? mArtist.name.trim() : "";
        String stage = null;
        Integer color = null;
        if ( performance.stage != null && performance.stage.get()!=null ) {
            stage = performance.stage.get().name;

            if ( !TextUtils.isEmpty( performance.stage.get().color ) ) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                color = Color.parseColor( performance.stage.get().color );
            }
        }

        String timing = null;
        // TextUtils.equals is null-safe, so two null times also count as equal and give no timing.
        if ( !TextUtils.equals( performance.start_time, performance.end_time ) && editionDate != null ) {
            timing = performance.getFormattedTimingInfo( getContext(), editionDate.time_zone );
        }

        // Get the day
        String day = null;
        if ( editionDate != null ) {
            day = editionDate.name;
        }

        // Get the image to load
        String imageUrl = null;
        // Only possible after onSizeChanged has run. Otherwise the placeholder is loaded below.
        if ( mWidthWithMargin != -1 && mArtist.lineup_image != null ) {
            imageUrl = mArtist.lineup_image.getUrl( mWidthWithMargin );
        }

        // Get the context
        Context context = getContext();
        // Unlike injectViews, this does not unwrap a ContextWrapper.
        Class<?> theClass = context.getClass();
        String className = theClass.getName();

        if ( this.btnFavorite != null ) {
            // Set the tracking info
            if ( className.contains("lineup") ) {
                // If the class name matches both checks, the "profile" call below overwrites this
                // one.
                this.btnFavorite.setTrackingInfo( "lineup", mArtist.name );
            }
            if ( className.contains("ProfileActivity") ) {
                this.btnFavorite.setTrackingInfo( "profile", mArtist.name );
            }

            // The visibility is reapplied on every bind, so a lineup tile keeps its button and a
            // detail tile keeps it hidden.
            if ( mViewHasFavorite ) {
                this.btnFavorite.setVisibility( VISIBLE );
                this.btnFavorite.bind( this.mArtist );
            } else {
                this.btnFavorite.setVisibility( GONE );
            }
        }

        // Populate the text
        this.txtTitle.setText( title );

        if ( this.txtStage != null ) {
            this.txtStage.setSingleLine( true );
            this.txtStage.setText( stage );
        }

        if ( this.txtDay != null ) {
            // The day stays hidden on lineup screens even when the edition date has a name.
            if ( TextUtils.isEmpty(day) || !mViewHasDay ) {
                this.txtDay.setVisibility( GONE );
            } else {
                this.txtDay.setVisibility( VISIBLE );
                this.txtDay.setText( day );
            }
        }

        // Only show the seperator if both fields are set
        if ( this.txtSeparator != null ) {
            // Example: stage "Main" with no timing and day "Sat" shows the separator, but on a
            // lineup screen, where mViewHasDay is false, it is gone.
            this.txtSeparator.setVisibility( !TextUtils.isEmpty(stage) && (!TextUtils.isEmpty(timing) || (!TextUtils.isEmpty(day) && mViewHasDay)) ? VISIBLE : GONE );
        }

        // Build the info text
        if ( !TextUtils.isEmpty(timing) ) {
            // Layouts without stage, day and separator views get everything in the info line
            // instead. Example: stage "Main", day "Sat" and timing "20:00" give "Main <separator>
            // Sat 20:00 ".
            if ( this.txtDay == null && this.txtSeparator==null && this.txtStage == null ) {
                String time = "";
                if ( !TextUtils.isEmpty(stage) ) {
                    time += stage;
                }

                // Append the separator after the stage
                if ( !TextUtils.isEmpty(stage) ) {
                    String separator = getContext().getString( R.string.lineup_artist_separator );
                    time += " " + separator + " ";
                }

                // Append the day
                if ( !TextUtils.isEmpty(day) && mViewHasDay ) {
                    time += day + " ";
                }

                time += timing + " ";
                timing = time;
            }

            this.txtInfo.setText( timing );
            this.txtInfo.setVisibility( VISIBLE );
        } else {
            this.txtInfo.setVisibility( GONE );
        }

        // Without a measured width or a URL only the placeholder is shown and mImageLoaded stays
        // false, leaving the real load to onSizeChanged.
        if ( mWidth != -1 && imageUrl != null ) {
            // Load the url
            Picasso.with( ArtistView.this.getContext() )
                    .load( imageUrl )
                    .placeholder( R.drawable.img_thumbs_artist_huge )
                    .error( R.drawable.img_thumbs_artist_huge )
                    .into( this.imgArtist );

            mImageLoaded = true;
        } else {
            // Load the placeholder
            Picasso.with( ArtistView.this.getContext() ).load( R.drawable.img_thumbs_artist_huge ).into( this.imgArtist );
        }

        // With no stage colour the previous text colours are left unchanged.
        if ( color != null ) {
            if ( this.txtStage != null ) {
                this.txtStage.setTextColor( color );
            }
            if ( this.txtSeparator != null ) {
                this.txtSeparator.setTextColor(color);
            }
            this.txtInfo.setTextColor(color);
            if ( this.txtDay != null ) {
                this.txtDay.setTextColor( color );
            }
        }
    }


    public FavoriteButton getFavoriteBtn() {
        return btnFavorite;
    }

    /**
     * Returns the view width here. FeedWidgetArtistView returns a fixed size instead.
     */
    protected int getImageSize(int w, int h) {
        return w;
    }
}
