/*
 * Routes app URIs by host: "feed" opens FeedActivity and "image" opens ImageViewActivity with the
 * url query parameter. handle builds each intent through getIntent and then starts it. Any other
 * host makes handle return false and getIntent return null.
 */
package com.briterio.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.briterio.base.CoreApp;
import com.briterio.base.INavigationManager;
import com.briterio.base.util.ActivityUtil;
import com.briterio.base.view.ImageViewActivity;
import com.briterio.feed.presentation.FeedActivity;

public class NavigationManager implements INavigationManager
{
	@Override
	public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle bundle, View... sharedElementViews)
	{
		// The menu item change is announced only after a non-null intent exists, and before the
		// activity starts.
		if ("feed".equals(uri.getHost()))
		{
			Intent intent =  getIntent(context, uri, bundle);
			if (intent == null)
			{
				return false;
			}
			((CoreApp) context.getApplicationContext()).announceMenuitemChange("com.briterio.feed");
			ActivityUtil.startActivity(context, intent, sharedElementViews);
			return true;
		}
		else if ("image".equals(uri.getHost()))
		{
			Intent intent = getIntent(context, uri, bundle);
			// The bundle is passed as start options. Context.startActivity(Intent, Bundle) exists
			// only from API 16, so older devices and a null bundle use the plain call. getIntent
			// never returns null for this host, so no null check is made.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bundle != null)
			{
				context.startActivity(intent, bundle);
			}
			else
			{
				context.startActivity(intent);
			}
			return true;
		}

		return false;
	}

	@Nullable
	@Override
	public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle bundle)
	{
		if ("feed".equals(uri.getHost()))
		{
			Intent intent = new Intent(context, FeedActivity.class);
			// A non-activity context has no task to launch into, so NEW_TASK is required.
			if (!(context instanceof Activity))
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// CLEAR_TOP with SINGLE_TOP reuses an existing FeedActivity on the back stack instead
			// of stacking another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			return intent;
		}
		else if ("image".equals(uri.getHost()))
		{
			Intent intent = new Intent(context, ImageViewActivity.class);
			// image?url=<the image's url>
			intent.putExtra("URL", uri.getQueryParameter("url"));
			if (!(context instanceof Activity))
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			return intent;
		}

		// Null marks an unknown host.
		return null;
	}
}
