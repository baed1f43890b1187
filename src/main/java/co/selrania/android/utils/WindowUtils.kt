/*
 * Extension helpers read and change a window's screen brightness and full-screen state. Brightness
 * is changed on the window's layout attributes, which must be assigned back to take effect.
 * Full-screen state is read from decor-view flags on KitKat and later and from window flags before
 * that, but it is changed only on KitKat and later.
 */
package co.selrania.android.utils

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

val Window.brightness: Float
    get() = attributes.screenBrightness

fun Window.setBrightness(value: Float) {
    val attrs = attributes
    attrs.screenBrightness = value
    // Assigning the attributes back is what makes the window apply the new brightness.
    attributes = attrs
}

fun Window.getImmersive(): Boolean {
    return when {
        // Infix and binds tighter than !=, so this masks first and then compares with zero.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> this.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> this.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
        else -> this.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
    }

}

fun Window.setImmersive(value: Boolean) {
    when {
        // Below KitKat the call does nothing.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> return
        else -> setImmersiveKitkat(this, value)
    }

}

@TargetApi(16)
private fun setImmersiveJellyBean(window: Window) {
    val view = window.decorView
    view.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

@TargetApi(19)
private fun setImmersiveKitkat(window: Window, value: Boolean) {
    val view = window.decorView
    view.systemUiVisibility = when {
        // Setting true replaces every other visibility flag with sticky immersive plus hidden
        // navigation and status bars; false clears all flags.
        value -> View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        else -> 0
    }
}
