/*
 * Reads ANDROID_ID through the application context's resolver, so CustomApplication must have
 * started. The result may be null.
 */
package com.tormeren.gameshell.utils

import android.provider.Settings
import com.tormeren.gameshell.CustomApplication

object DeviceIdHelper {
    /** This device's stable id (ANDROID_ID). */
    fun getSmDeviceId(): String? {
        return Settings.Secure.getString(CustomApplication.mAppContext.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
