/*
 * Opens the artist screen for URIs with host "artist" and at least one path segment, passing the
 * first segment on as the performance id.
 */
package com.briterio.performers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.IntentNavigationManager;
import com.briterio.performers.view.ArtistDetailActivity;

/**
 * Routes the "artist" host: artist/[performance id] opens that performance's artist.
 */
public class NavigationManager extends IntentNavigationManager
{
	@Nullable
	@Override
	public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle bundle)
	{
		if (!"artist".equals(uri.getHost()) || uri.getPathSegments().isEmpty())
		{
			return null;
		}
		Intent intent = new Intent(context, ArtistDetailActivity.class);
		// The id stays a string: "artist/42" passes "42", and any segments after the first are
		// ignored.
		intent.putExtra(ArtistDetailActivity.EXTRA_PERFORMANCE_ID, uri.getPathSegments().get(0));
		return intent;
	}
}
