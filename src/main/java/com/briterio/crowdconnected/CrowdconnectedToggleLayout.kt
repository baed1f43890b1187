/*
 * Settings switch row that lets the user turn CrowdConnected on and off. After inflation it makes
 * the title text flip the switch, tints the thumb and track from the settings styles, and shows
 * whether the SDK is currently enabled. Each user change stores the choice with setAllowed. It
 * then either enables the SDK, asking for location permissions through the hosting Activity when
 * they are missing, or disables it. The switch is then reset to CrowdConnected.isEnabled() with
 * its listener detached, so it shows what actually happened rather than what was tapped.
 */
package com.briterio.crowdconnected

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import com.briterio.base.util.StyleUtil
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Toggle layout for the CrowdConnected feature.
 */
class CrowdconnectedToggleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), CompoundButton.OnCheckedChangeListener {

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Set toggle text as the button title and allow users to set it when clicking on the text instead of strictly clicking on the switcher.
        findViewById<TextView>(R.id.txtTitle).setOnClickListener { findViewById<SwitchCompat>(R.id.btnToggle).toggle() }
        // Without this listener, neither taps on the switch nor taps on the title reach
        // onCheckedChanged.
        findViewById<SwitchCompat>(R.id.btnToggle).setOnCheckedChangeListener(this)

        // TODO: use app theme
        val backgroundTintColor = StyleUtil.getColorFromStyle(context, R.style.settings_switch_off_tint, android.R.attr.background, resources.getColor(R.color.main_brand_color))
        val foregroundTintColor = StyleUtil.getColorFromStyle(context, R.style.settings_switch_tint, android.R.attr.background, resources.getColor(R.color.main_brand_color))
        val thumbColor = StyleUtil.getColorFromStyle(context, R.style.settings_switch_button, android.R.attr.background, resources.getColor(R.color.main_brand_color))

        // The first row matches the unchecked state and the second the checked state. The track
        // uses the off tint when unchecked and the on tint when checked, and the thumb keeps one
        // color in both.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        findViewById<SwitchCompat?>(R.id.btnToggle)?.apply {
            thumbTintList = ColorStateList(states, intArrayOf(thumbColor, thumbColor))
            trackTintList = ColorStateList(states, intArrayOf(backgroundTintColor, foregroundTintColor))
        }

        // The initial position comes from the SDK's running state, not from the stored preference.
        showState(CrowdConnected.isEnabled())
    }

    private fun showState(enabled: Boolean) {
        // Show switch state without triggering the onCheckedChanged event.
        findViewById<SwitchCompat>(R.id.btnToggle).setOnCheckedChangeListener(null)
        findViewById<SwitchCompat>(R.id.btnToggle).isChecked = enabled
        findViewById<SwitchCompat>(R.id.btnToggle).setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        // The choice is stored before any permission result. WidgetFactory.init can still
        // auto-enable later if permission is granted some other way.
        CrowdConnected.setAllowed(context, isChecked)

        // Enable or disable the CrowdConnected feature following the toggle value.
        if (isChecked) {
            if (CrowdConnected.hasRequiredPermissions(context)) {
                CrowdConnected.enable(context)
            }
            else {

                // If no Activity is found, no permission request is made, and the refresh below
                // leaves the switch off.
                getActivity()?.let { act ->

                    RxPermissions(act)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe {
                            // it is the combined grant result that RxPermissions reports for both
                            // requested permissions.
                            if (it) {
                                CrowdConnected.enable(context)
                            }
                            // The answer arrives asynchronously. The refresh after the if/else
                            // runs first and shows the switch off until the user responds.
                            showState(CrowdConnected.isEnabled())
                        }
                }
            }
        } else {
            // The stored preference was already set to false above, so init will not auto-enable
            // on the next launch.
            CrowdConnected.disable()
        }

        showState(CrowdConnected.isEnabled())
    }

    private fun getActivity() : Activity? {
        var ctx = context
        // Unwraps wrapper contexts such as a theme wrapper around an Activity until it reaches an
        // Activity or a context that is not a wrapper.
        while (ctx is ContextWrapper && ctx !is Activity) {
            ctx = ctx.baseContext
        }
        return ctx as? Activity
    }

}
