/*
 * Shows long snackbars with a light red background for error messages. The connection-error
 * variant and the string-resource variant both turn their input into text and end in the String
 * overload, which builds, tints and shows the snackbar.
 */
package com.briterio.base.view;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.briterio.base.R;

public class BriterioSnackbar
{

    public static void showInternetSnackBar(@NonNull final View view)
    {
        showErrorSnackBar(view, R.string.error_noconnection_body);
    }

    public static void showErrorSnackBar(@NonNull final View view, String message)
    {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        final View snackbarView = snackbar.getView();
        // Only the snackbar's own view is tinted; the message text keeps whatever color the theme
        // gives it.
        snackbarView.setBackgroundColor(view.getContext().getResources().getColor(android.R.color.holo_red_light));
        snackbar.show();
    }

    public static void showErrorSnackBar(@NonNull final View view, @StringRes final int resId)
    {
        String message = view.getContext().getString(resId);
        showErrorSnackBar(view, message);
    }

}
