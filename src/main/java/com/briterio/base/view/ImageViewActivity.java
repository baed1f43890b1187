/*
 * Full-screen image viewer that loads the image from the URL extra with Picasso and, once it is
 * loaded, attaches PhotoView zoom handling. A tap on the image or its root, a failed load or a
 * missing URL closes the screen with its return transition.
 */
package com.briterio.base.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.briterio.base.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity
        extends Activity
{
    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requesting the transitions feature must happen before setContentView adds content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        setContentView(R.layout.imageview_activity);

        Bundle extras = getIntent().getExtras();
        // Assumes the starting intent carries extras; an empty or absent URL closes the screen at
        // once.
        String url = extras.getString("URL");

        if (TextUtils.isEmpty(url)) {
            ActivityCompat.finishAfterTransition(this);
            return;
        }

        final ImageView imageView = ButterKnife.findById(this, R.id.imageview);
        // The transition name used to match a shared element with the starting screen.
        ViewCompat.setTransitionName(imageView, "imageview");
        View rootView = ButterKnife.findById(this, R.id.imageview_root);

        final Callback callback = new Callback()
        {
            @Override
            public void onSuccess()
            {
                // attach the zoom handling once the image is loaded
                Runnable postRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The attacher is created only after the bitmap is set; update then makes
                        // it pick up the new drawable's size.
                        mAttacher = new PhotoViewAttacher(imageView);
                        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
                        {
                            @Override
                            public void onViewTap(View view, final float x, final float y)
                            {
                                ActivityCompat.finishAfterTransition(ImageViewActivity.this);
                            }
                        });
                        mAttacher.update();
                    }
                };

                // On Lollipop and later, the setup is posted to the view's queue, so it runs on a
                // later main-thread pass rather than inside the load callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.post(postRunnable);
                } else {
                    postRunnable.run();
                }
            }

            @Override
            public void onError()
            {
                ActivityCompat.finishAfterTransition(ImageViewActivity.this);
            }
        };

        // start loading the image
        Picasso.with(this).load(url).into(imageView, callback);

        // Taps outside the zoomable image reach the root and also close the screen.
        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                ActivityCompat.finishAfterTransition(ImageViewActivity.this);
            }
        });


    }
}
