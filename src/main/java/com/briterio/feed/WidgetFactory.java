/*
 * Builds the feed module's menu button for the id "menu" and returns null for any other id. When
 * the app's current menu item is this module, the button is marked selected.
 */
package com.briterio.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.CoreApp;

public class WidgetFactory implements com.briterio.base.WidgetFactory
{
	@Override
	public void init(@NonNull Context context)
	{

	}

	@Nullable
	@Override
	public View build(@NonNull Context context, @Nullable String id, @Nullable ViewGroup parent, @Nullable Bundle bundle)
	{
		if ("menu".equals(id))
		{
			// attachToRoot is false, so the view is added to the parent below only when a parent
			// exists.
			View view = LayoutInflater.from(context).inflate(R.layout.feed_menu_btn, parent, false);
			if (parent != null)
			{
				parent.addView(view);
			}

			if ("com.briterio.feed".equals(CoreApp.from(context).getCurrentMenuitem()))
			{
				view.setSelected(true);
			}

			return view;
		}

		return null;
	}
}
