// Stand-in for the outside network library's ApiFactory (no registry serves it): Retrofit services
// with the Gson converter, against the base URL of the system property api.base.url (default: this
// machine, where the stub task server of stubs/taskserver runs).
package com.dratetia.support.network

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {
    const val BASE_URL_PROPERTY = "api.base.url"

    // one client, so every service shares its connection pool and threads
    private val client = OkHttpClient()

    fun <T> create(service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            // as on a device: callbacks run on the main thread
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(service)
    }
}
