package com.tormeren.gameshell.analytics

import android.content.Context
import android.util.Log

/**
 * Records analytics events. No analytics service is had here, so each event goes to the log.
 */
object EventTracker {
    const val TAG = "EventTracker"

    fun onEvent(context: Context, id: String, label: String) {
        Log.i(TAG, "$id $label")
    }
}
