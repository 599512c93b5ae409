/*
 * Retrofit description of the task list request, posted form-encoded relative to the base URL.
 */
package com.tormeren.gameshell.api

import com.tormeren.gameshell.model.FollowListModel
import com.tormeren.gameshell.model.TaskResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface TaskApi {
    /**
     * TaskServer checks the sign over the map with package_name as key, and wants the map's
     * timestamp to equal this header.
     */
    @FormUrlEncoded
    @POST("task/follow/list")
    fun getFollowList(
        @Field("package_name") packageName: String,
        @FieldMap params: Map<String, String>,
        @Header("timestamp") timestamp: Long
    ): Call<TaskResponse<FollowListModel>>
}
