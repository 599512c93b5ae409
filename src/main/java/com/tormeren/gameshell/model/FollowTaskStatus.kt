/*
 * A task's state, matched by name to strings such as "DOING".
 */
package com.tormeren.gameshell.model

enum class FollowTaskStatus {
    DOING,
    REWARD,
    ERROR
}
