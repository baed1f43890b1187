/*
 * Forwards each music player request to the factory that the installed streaming module registers.
 * That factory is found through CoreApp, keyed by the MusicPlayerFactory class and by the module
 * name from WidgetFactory.getImplementedModule. When no module supplies a factory, each method
 * returns null.
 */
package com.briterio.musicplayer;

import android.content.Context;
import android.support.annotation.NonNull;

import com.briterio.base.CoreApp;
import com.briterio.musicplayer.player.core.MusicPlayer;

public class MusicPlayerFactory implements MusicPlayerFactoryInterface {

    @Override
    public MusicPlayer getMusicPlayer(@NonNull Context context) {
        // The delegate is looked up again on every call instead of being cached.
        MusicPlayerFactoryInterface delegate = CoreApp
            .from(context)
            .getModuleFeature(
                WidgetFactory.getImplementedModule(context),
                MusicPlayerFactory.class);

        if (delegate != null) {
            return delegate.getMusicPlayer(context);
        }

        return null;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        MusicPlayerFactoryInterface delegate = CoreApp
            .from(context)
            .getModuleFeature(
                WidgetFactory.getImplementedModule(context),
                MusicPlayerFactory.class);

        if (delegate != null) {
            return delegate.getTitle(context);
        }

        return null;
    }

    @Override
    public String getAnalyticsPrefix(@NonNull Context context) {
        MusicPlayerFactoryInterface delegate = CoreApp
            .from(context)
            .getModuleFeature(
                WidgetFactory.getImplementedModule(context),
                MusicPlayerFactory.class);

        if (delegate != null) {
            return delegate.getAnalyticsPrefix(context);
        }

        return null;
    }
}
