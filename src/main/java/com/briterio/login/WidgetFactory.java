/*
 * Builds views by tag for the login module and sets up the Facebook SDK. build returns either an
 * inflated feature-toggle button or a friends-who-like-this widget. For the access-token tag it
 * instead forwards the token values to the user manager and returns no view, and unknown tags also
 * yield null. init sets the Facebook app id taken from the app, then initializes the SDK only when
 * another process appears in the running list.
 */
package com.briterio.login;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.login.model.manager.UserManager;
import com.briterio.login.view.widget.FriendsWhoLikeThisLayout;
import com.facebook.FacebookSdk;

import java.util.List;

public class WidgetFactory implements com.briterio.base.WidgetFactory
{
    @Override
    public View build(@NonNull Context context, @Nullable String tag, @Nullable ViewGroup parent, @Nullable Bundle params)
    {
        // The view is inflated without attaching, so its layout params come from parent, and is
        // then added to parent here. With a null parent, the caller gets a detached view.
        if ("featuretoggle".equals(tag))
        {
            final View view = LayoutInflater.from(context).inflate(R.layout.login_btn_featuretoggle, parent, false);
            if (parent != null)
            {
                parent.addView(view);
            }
            return view;
        }
        else if ("artistrecommendationwidget".equals(tag))
        {
            // Unlike the toggle, this widget is returned without being added to parent. With no
            // params its artist id is left unset, and a bundle lacking "artistId" sets it to "-1".
            FriendsWhoLikeThisLayout layout = (FriendsWhoLikeThisLayout) LayoutInflater.from(context).inflate(R.layout.login_widget_artist, parent, false);
            if (params != null)
            {
                layout.setArtistId(params.getString("artistId","-1"));
            }
            return layout;
        }
        else if ("beatswitchsendaccesstoken".equals(tag) && params != null)
        {
            String accessToken = params.getString("accessToken",null);
            String socialNetworkPlatform = params.getString("platform",null);
            long expiresAt = params.getLong("expiresAt",-1);
            String refreshToken = params.getString("refreshToken",null);

            // All four values are needed. An empty string, or a missing expiresAt read as -1,
            // skips the send without notice, and build still returns null either way.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(socialNetworkPlatform) && expiresAt != -1 && !TextUtils.isEmpty(refreshToken))
            {
                final UserManager userManager = DataProviders.from(context).get(UserManager.class);
                userManager.sendAccessTokenToBeatswitch(context,accessToken,expiresAt,socialNetworkPlatform,refreshToken);
            }
        }
        return null;
    }

    @Override
    public void init(@NonNull Context context)
    {
        // The app id is set before any initialization, so the SDK already has it when
        // sdkInitialize runs.
        FacebookSdk.setApplicationId(CoreApp.from(context).getFacebookAppId());
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if  (activityManager == null) return;
        List<ActivityManager.RunningAppProcessInfo> procInfos =  activityManager.getRunningAppProcesses();

        // Initialize the SDK once a process other than the app's own is found
        for(ActivityManager.RunningAppProcessInfo appProcess :  procInfos){
            // The break makes sdkInitialize run at most once per init call.
            if (!TextUtils.equals(appProcess.processName, context.getPackageName())){
                FacebookSdk.sdkInitialize(context);
                break;
            }
        }
    }
}
