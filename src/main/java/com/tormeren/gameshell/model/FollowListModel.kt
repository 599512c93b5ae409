/*
 * List payload: the tasks and the coupon count, either possibly absent.
 */
package com.tormeren.gameshell.model

class FollowListModel(
    val list: List<FollowTaskInfo>? = null,
    val coupons: Int? = null
)
