package com.tormeren.gameshell.widget.reward

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.diato.sgdrx.R

/**
 * The coupon count and the release button (iv_release) shown in the task center's toolbar.
 */
class RedPkgNumberView(context: Context, activity: Activity) : LinearLayout(context) {
    private val couponsView: TextView

    init {
        gravity = Gravity.CENTER_VERTICAL
        activity.layoutInflater.inflate(R.layout.view_red_pkg_number, this, true)
        couponsView = findViewById(R.id.tv_coupons)
        setCoupons(null)
    }

    fun setCoupons(coupons: Int?) {
        couponsView.text = "红包券 ${coupons ?: 0}"
    }
}
