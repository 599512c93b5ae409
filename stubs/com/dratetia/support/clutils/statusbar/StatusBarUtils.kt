// Stand-in for the outside utility library's StatusBarUtils (no registry serves it): the window work
// of the four calls that the app makes, with the platform's own flags.
package com.dratetia.support.clutils.statusbar

import android.app.Activity
import android.view.View
import android.view.WindowManager

@Suppress("DEPRECATION")
object StatusBarUtils {
    /** Lays the content out under the status bar, or back below it. */
    fun setImmersive(activity: Activity, immersive: Boolean) {
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE, immersive)
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    /** Dark status-bar icons, for a light background. */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
    }

    /** Pads the toolbar by the status bar's height, so that its content stays below the bar. */
    fun fitToolbar(activity: Activity, toolbar: View) {
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop + height, toolbar.paddingRight, toolbar.paddingBottom)
    }

    private fun setUiFlag(activity: Activity, flag: Int, on: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (on) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }
}
