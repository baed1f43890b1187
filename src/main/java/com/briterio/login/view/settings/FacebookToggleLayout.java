/*
 * Settings row whose switch shows and changes the Facebook connection state. A static presenter,
 * shared by every instance, is bound while the view is attached to a window and unbound on detach.
 * showLoginState sets the switch without starting any request. User toggles reach
 * onCheckedChanged, which checks connectivity and then asks the presenter to log in or out.
 */
package com.briterio.login.view.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.util.StyleUtil;
import com.briterio.base.view.BriterioSnackbar;
import com.briterio.login.R;
import com.briterio.login.presenter.FacebookSettingsPresenter;

public class FacebookToggleLayout extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    private static FacebookSettingsPresenter mPresenter = new FacebookSettingsPresenter();

    SwitchCompat btnFacebook;


    public FacebookToggleLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FacebookToggleLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mPresenter.attachView(null);
        super.onDetachedFromWindow();
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be looked up once inflation has finished, so the switch is found here
        // rather than in the constructors.
        btnFacebook = findViewById(R.id.btnToggle);

        btnFacebook.setOnCheckedChangeListener(this);

        // Tapping the title toggles the switch, which runs onCheckedChanged just as a direct tap
        // on the switch would.
        findViewById(R.id.txtTitle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                btnFacebook.toggle();
            }
        });

        // All three colors are read with StyleUtil from the background attribute of their styles,
        // with the brand color passed as the final argument.
        int itemTintOff = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_off_tint, android.R.attr.background, getResources().getColor(R.color.main_brand_color));
        int itemTint = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_tint, android.R.attr.background, getResources().getColor(R.color.main_brand_color));
        int buttonTint = StyleUtil.getColorFromStyle(getContext(), R.style.settings_switch_button, android.R.attr.background, getResources().getColor(R.color.main_brand_color));

        // The minus sign marks the unchecked state, so the first entry matches when state_checked
        // is absent.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        // The thumb uses the same color in both states; only the track color changes between off
        // and on.
        int[] buttonColors = new int[] {
                buttonTint,
                buttonTint
        };

        int[] colors = new int[] {
                itemTintOff,
                itemTint
        };

        btnFacebook.setThumbTintList(new ColorStateList(states, buttonColors));
        btnFacebook.setTrackTintList(new ColorStateList(states, colors));
    }

    public void showLoginState(boolean connected) {
        // The listener is removed while the state is set, so a programmatic update is not taken
        // for a user toggle and does not fire a login or logout request.
        btnFacebook.setOnCheckedChangeListener(null);
        btnFacebook.setChecked(connected);
        btnFacebook.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a network the toggle is undone and a snackbar is shown. The nested setChecked
        // does not call this listener again, because CompoundButton skips notifications made while
        // it is already notifying.
        if (!ConnectivityUtils.hasNetworkConnection(buttonView.getContext())) {
            buttonView.setChecked(!isChecked);

            BriterioSnackbar.showInternetSnackBar(buttonView);

            return;
        }

        if (isChecked) {
            mPresenter.requestLogin();
        } else {
            mPresenter.requestLogout();
        }
    }
}
