package com.briterio.performers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.briterio.base.INavigationManager;
import com.briterio.base.util.ActivityUtil;
import com.briterio.performers.view.ArtistDetailActivity;

/**
 * Routes the "artist" host: artist/[performance id] opens that performance's artist.
 */
public class NavigationManager implements INavigationManager
{
	@Override
	public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle bundle, View... sharedElementViews)
	{
		Intent intent = getIntent(context, uri, bundle);
		if (intent == null)
		{
			return false;
		}
		ActivityUtil.startActivity(context, intent, sharedElementViews);
		return true;
	}

	@Nullable
	@Override
	public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle bundle)
	{
		if (!"artist".equals(uri.getHost()) || uri.getPathSegments().isEmpty())
		{
			return null;
		}
		Intent intent = new Intent(context, ArtistDetailActivity.class);
		intent.putExtra(ArtistDetailActivity.EXTRA_PERFORMANCE_ID, uri.getPathSegments().get(0));
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
