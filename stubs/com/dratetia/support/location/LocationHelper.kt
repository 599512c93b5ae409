// Stand-in for the outside location library's LocationHelper (no registry serves it): the city of the
// device's last known location, through LocationManager and Geocoder.
package com.dratetia.support.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import java.io.IOException

object LocationHelper {
    /** The city of the last known location; an empty string when there is none. */
    @Suppress("DEPRECATION")
    fun getCity(context: Context): String {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) } ?: return ""
        return try {
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.locality ?: ""
        } catch (e: IOException) {
            ""
        }
    }
}
