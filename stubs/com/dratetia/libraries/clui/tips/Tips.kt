// Stand-in for the outside UI library's Tips (no registry serves it): shows the tip as a Toast.
package com.dratetia.libraries.clui.tips

import android.app.Activity
import android.widget.Toast

object Tips {
    fun show(activity: Activity, text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }
}
