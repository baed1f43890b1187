package com.briterio.base.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;

/**
 * The drawer menu button of a module, for its WidgetFactory's "menu" widget.
 */
public final class MenuButtons {

    private MenuButtons() {
    }

    /**
     * Inflates the module's menu button into the parent, selected when the module is the current
     * menu item.
     */
    @NonNull
    public static View build(@NonNull Context context, @LayoutRes int layout, @Nullable ViewGroup parent, @NonNull String module) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        if (parent != null) {
            parent.addView(view);
        }
        if (module.equals(CoreApp.from(context).getCurrentMenuitem())) {
            view.setSelected(true);
        }
        return view;
    }
}
