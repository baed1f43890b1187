/*
 * Supplies the basic map module's menu button for the "menu" hook and returns null for every other
 * hook. No button is built when the edition has no basic map, or when map options exist and are
 * marked unpublished. The factory inflates the button and adds it to the parent itself. It marks
 * the button selected when CoreApp reports the basic map as the current menu item.
 */
package com.briterio.basicmap;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.fullmap.model.provider.MapOptionsProvider;

public class WidgetFactory implements com.briterio.base.WidgetFactory {
    @Override
    public void init(@NonNull Context context) {}

    @Override
    public @Nullable View build(@NonNull Context context, @Nullable String hook, @Nullable ViewGroup parent, @Nullable Bundle options) {
        if ("menu".equals(hook)) {
            if (!DataProviders.from(context).get(EditionDataProvider.class).hasBasicmap()) {
                return null;
            }

            MapOptionsProvider mapOptionsProvider = DataProviders.from(context).get(MapOptionsProvider.class);
            // A missing provider or missing options does not hide the button; only options
            // explicitly marked unpublished do.
            if(mapOptionsProvider != null && mapOptionsProvider.getMapOptions() != null) {
                if(!mapOptionsProvider.getMapOptions().published) {
                    return null;
                }
            }

            // Inflated with attachToRoot false so the item itself is returned; it is added
            // manually only when a parent was given.
            View item = LayoutInflater.from(context).inflate(R.layout.basicmap_menu_btn, parent, false);
            if (parent != null) {
                parent.addView(item);
            }

            // Selection is decided at build time; the menu container rebuilds on item
            // announcements, which refreshes this state.
            if ("com.briterio.basicmap".equals(CoreApp.from(context).getCurrentMenuitem())) {
                item.setSelected(true);
            }

            return item;
        }

        return null;
    }
}
