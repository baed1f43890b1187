/*
 * Shows the static terms page from its layout under a titled toolbar.
 */
package com.briterio.intake.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.briterio.base.R;
import com.briterio.base.view.CoreActivity;

/**
 * The festival's terms and conditions.
 */
public class TermsActivity extends CoreActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intake_activity_terms);
        injectViews();
        setToolbarTitle(getString(R.string.intake_terms_title));
        // Turns on the toolbar's up arrow next to the title set just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
