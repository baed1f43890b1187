/*
 * Supplies the places page by asking CoreApp for the explore module's favorite-places widget and
 * wiring that widget's add button to open the POI list route. Selecting the page reports a
 * my-places view to analytics.
 */
package com.briterio.profile.view.providers;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.view.DrawerActivity;
import com.briterio.profile.R;
import com.briterio.profile.view.FavoritesView;

public class FavoritePoisViewProvider implements IProfileViewProvider
{
    private FavoritesView    favoritesView;
    private TextView         txtEmpty;

    @Override
    @NonNull
    public CharSequence getPageTitle(@NonNull Context ctx) {
        return ctx.getString(R.string.profile_title_places);
    }

    @Override
    @NonNull
    public View inflate(@NonNull ViewGroup container)
    {
        final Context context = container.getContext();

        // The layout comes from another module, so this class does not own it; when CoreApp
        // returns no widget, no listener is attached and the result is passed through unchanged.
        final View widget = CoreApp.from(context).getWidget(context, "com.briterio.explore", "favoritepois", container, null);

        if ( widget != null )
        {
            View btnEmpty = widget.findViewById(R.id.btn_add);

            btnEmpty.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Handler delayCall = new Handler();
                    int delay = 0;

                    // If the navigation drawer is open, it is closed first and the POI list waits
                    // 250 ms before opening; otherwise the delay is 0 and the route opens on the
                    // next pass of the main thread's message queue.
                    if ( (context instanceof DrawerActivity) && (((DrawerActivity) context).isDrawerOpened()) )
                    {
                        delay = 250;
                        ((DrawerActivity) context).closeDrawer();
                    }

                    delayCall.postDelayed(new Runnable() {
                        public void run() {
                            CoreApp app = (CoreApp) context.getApplicationContext();
                            app.open(context, app.getUriBuilder()
                                    .setPath("poilist")
                                    .build()
                            );
                        }
                    }, delay);
                }
            });
        }

        return widget;
    }

    @Override
    public void onPageSelected()
    {
        Analytics.getAnalytics().trackMyPlacesView();
    }

    @Override
    @Nullable
    public String getPageAnchor(@NonNull Context ctx)
    {
        return "places";
    }
}
