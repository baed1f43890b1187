/*
 * A vertical menu that fills itself with menu items supplied by seven feature modules through
 * CoreApp.getWidget with the "menu" hook. Each call passes this layout as the parent, so items
 * appear only when a module's factory adds its view to the parent; the return value is ignored.
 * The menu is built in the constructor and again on every attach. While attached, any broadcast
 * from CoreApp's subscription clears it and builds it again, so the selected item can follow the
 * current screen.
 */
package com.briterio.base.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briterio.base.CoreApp;

public class MenuButtonContainerLayout extends LinearLayout {
    /**
     * Ignores the intent contents; any broadcast delivered through the CoreApp subscription
     * triggers a full rebuild.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMenu();
        }
    };

    public MenuButtonContainerLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MenuButtonContainerLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Builds once at construction so the layout has items before it is attached.
        loadMenu();
    }

    private void loadMenu() {
        // Clearing first keeps repeated loads from stacking duplicate items.
        removeAllViews();

        // The call order sets the top-to-bottom order of items; a module that adds nothing simply
        // leaves no entry.
        CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.feed",      "menu", this, null);
        CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.lineup",    "menu", this, null);
        CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.schedule",  "menu", this, null);
        CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.basicmap",  "menu", this, null);
        CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.explore",   "menu", this, null);
        CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.profile",   "menu", this, null);
        CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.practical", "menu", this, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Subscribed only while attached, so detached layouts are not rebuilt; rebuilt once here,
        // since the screen announces its item on resume, before this layout can hear it.
        CoreApp.from(getContext()).subscribe(mReceiver);
        loadMenu();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes before super so no rebuild happens after detach; this pairs with the
        // subscribe in onAttachedToWindow.
        CoreApp.from(getContext()).unsubscribe(mReceiver);

        super.onDetachedFromWindow();
    }

}
