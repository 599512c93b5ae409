package com.tormeren.gameshell.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Toolbar

class AppToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {

    /**
     * Adds [view] to the toolbar at [gravity] (for example Gravity.RIGHT).
     */
    fun addCustomView(view: View, gravity: Int) {
        addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
    }
}
