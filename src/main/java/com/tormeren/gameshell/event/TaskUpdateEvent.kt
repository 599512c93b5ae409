/*
 * Event carrying an update kind; a claimed reward posts type 2.
 */
package com.tormeren.gameshell.event

class TaskUpdateEvent(val type: Int)
