/*
 * Reply envelope; Gson fills only data, dropping code and msg.
 */
package com.tormeren.gameshell.model

class TaskResponse<T>(val data: T? = null)
