/*
 * Empty fragment base class that adds nothing to the support Fragment.
 */
package com.briterio.base.view;

import android.support.v4.app.Fragment;

public class CoreFragment
	extends Fragment
{
}
