/*
 * Contract for Uri navigation: handle starts whatever the Uri names and reports whether it did,
 * while getIntent only builds the Intent, or returns null.
 */
package com.briterio.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public interface INavigationManager {

    public boolean handle(@NonNull Context context, @NonNull Uri path, @Nullable Bundle parameterExtras, View... views);
    @Nullable
    public Intent getIntent(@NonNull Context context, @NonNull Uri path, @Nullable Bundle parameterExtras);
}
