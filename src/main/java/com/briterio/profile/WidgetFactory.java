/*
 * Builds the profile module's drawer menu button for the MENUBUTTON id and returns null for any
 * other id; init is empty because nothing is prepared ahead.
 */
package com.briterio.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.view.MenuButtons;

/**
 * The profile module's drawer menu button ("menu").
 */
public class WidgetFactory implements com.briterio.base.WidgetFactory {

    @Override
    public void init(@NonNull Context context) {
    }

    @Nullable
    @Override
    public View build(@NonNull Context context, @Nullable String id, @Nullable ViewGroup container, @Nullable Bundle data) {
        // No R is imported, so this is the profile package's own R, unlike the practical factory,
        // which uses the base module's.
        return MENUBUTTON.equals(id) ? MenuButtons.build(context, R.layout.profile_menu_btn, container, "com.briterio.profile") : null;
    }
}
