/*
 * One task as parsed from JSON. It is Serializable so it can travel in dialog arguments.
 */
package com.tormeren.gameshell.model

import java.io.Serializable

class FollowTaskInfo(
    val id: String? = null,
    val name: String? = null,
    val reward: Int = 0,
    val ad_bundle: String? = null,
    val followTaskStatus: FollowTaskStatus? = null
) : Serializable
