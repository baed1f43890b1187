/*
 * Extends VideoView so that an optional listener hears each start and pause request. The listener
 * is told only after the VideoView call has returned, and nothing is reported while no listener is
 * set.
 */
package co.selrania.android.media.video.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AppstraktVideoView extends VideoView {

    @Nullable
    private PlayPauseListener mPlayPauseListener;

    public AppstraktVideoView(Context context) {
        super(context);
    }

    public AppstraktVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppstraktVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setPlayPauseListener(@Nullable PlayPauseListener listener) {
        mPlayPauseListener = listener;
    }

    @Override
    public void start() {
        // The platform call runs first, so the listener is notified only once start has been
        // passed to the underlying view.
        super.start();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPause();
        }
    }

    public interface PlayPauseListener {
        void onStart();

        void onPause();
    }


}
