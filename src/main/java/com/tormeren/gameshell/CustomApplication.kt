/*
 * Publishes the application context statically once the app starts, for helpers such as AppUtils
 * that take no Context.
 */
package com.tormeren.gameshell

import android.app.Application
import android.content.Context

class CustomApplication : Application() {
    companion object {
        lateinit var mAppContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mAppContext = applicationContext
    }
}
