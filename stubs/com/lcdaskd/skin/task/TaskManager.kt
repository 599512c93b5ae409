// Stand-in for the outside SDK's TaskManager (no registry serves it): claims a task's reward or resets
// a task at the task server, and calls back on the main thread with (success, message); a failed
// request gives (false, null).
package com.lcdaskd.skin.task

import com.dratetia.support.network.ApiFactory
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object TaskManager {
    interface Api {
        @FormUrlEncoded
        @POST("task/reward")
        fun receiveReward(@Field("id") id: String): Call<JsonObject>

        @FormUrlEncoded
        @POST("task/reset")
        fun resetTask(@Field("id") id: String): Call<JsonObject>
    }

    fun receiveReward(id: String, callback: (Boolean, String?) -> Unit) {
        ask(ApiFactory.create(Api::class.java).receiveReward(id), callback)
    }

    fun resetTask(id: String, callback: (Boolean, String?) -> Unit) {
        ask(ApiFactory.create(Api::class.java).resetTask(id), callback)
    }

    private fun ask(call: Call<JsonObject>, callback: (Boolean, String?) -> Unit) {
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                callback(body?.get("code")?.asInt == 0, body?.get("msg")?.asString)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                callback(false, null)
            }
        })
    }
}
