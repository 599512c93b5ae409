package com.tormeren.gameshell.utils

import android.content.pm.PackageManager
import com.tormeren.gameshell.CustomApplication

object AppUtils {
    /** Whether the app [pkg] is installed; false for a null or unknown package. */
    fun isAppInstalled(pkg: String?): Boolean {
        if (pkg.isNullOrEmpty()) return false
        return try {
            CustomApplication.mAppContext.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
