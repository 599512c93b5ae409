/*
 * Event carrying the button view tapped to claim a reward.
 */
package com.tormeren.gameshell.event

import android.view.View

class RewardEvent(val view: View)
