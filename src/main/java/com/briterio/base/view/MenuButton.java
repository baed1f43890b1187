/*
 * A button that opens an in-app location given by its path attribute when clicked. The path comes
 * from the XML attribute at construction, or later from setPath. On click it unwraps the context
 * to find the hosting Activity. If that Activity is a DrawerActivity with its drawer open, it
 * closes the drawer and waits 250 ms. It then asks the CoreApp application to open a URI built
 * from the path.
 */
package com.briterio.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import co.selrania.android.ui.widget.NoveButton;

import com.briterio.base.CoreApp;
import com.briterio.base.R;

public class MenuButton extends NoveButton implements View.OnClickListener {
    /**
     * Null when the path attribute is absent and setPath was never called; the value is read when
     * the posted runnable runs, not at click time.
     */
    private String mPath;

    public MenuButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MenuButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // A null attrs (the one-argument constructor) yields an empty TypedArray, so mPath stays
        // null.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.com_briterio_base_view_MenuButton, 0, 0);
        try {
            mPath = a.getString(R.styleable.com_briterio_base_view_MenuButton_path);
        } finally {
            // Recycled in finally so the TypedArray is returned to the pool even if reading the
            // attribute throws.
            a.recycle();
        }

        // The button is its own click listener, so calling setOnClickListener from outside
        // replaces the navigation behaviour.
        setOnClickListener(this);
    }

    public void setPath(@Nullable String path) {
        mPath = path;
    }

    // Walk the ContextWrapper chain until an Activity or the innermost context is found
    private Context getBaseContext() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context;
            }

            // For example, a ContextThemeWrapper around an Activity is unwrapped one level and the
            // Activity is returned on the next pass.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @Override
    public void onClick(View v) {
        // The Handler binds to the looper of the calling thread, which is the UI thread for click
        // callbacks, so the runnable runs there.
        Handler h = new Handler();

        final Context context = getBaseContext();
        int delay = 0;
        if (context instanceof DrawerActivity) {
            DrawerActivity activity = (DrawerActivity) context;

            if (activity.isDrawerOpened()) {
                activity.closeDrawer();
                // The 250 ms delay lets the drawer finish closing before navigation; with the
                // drawer closed the delay is 0, but the open is still posted rather than run
                // inline.
                delay = 250;
            }
        }

        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Assumes the application object is a CoreApp; any other application class throws
                // ClassCastException here.
                CoreApp app = (CoreApp)context.getApplicationContext();
                app.open(context, app.getUriBuilder().setPath(mPath).build());
            }
        }, delay);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
