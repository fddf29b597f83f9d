/*
 * Receives a geofence id on entering or exiting that geofence.
 */
package com.zalnobex.android.library.diygeofence

interface GeofenceListener {
    fun onGeofenceEnter(geofenceId: String)
    fun onGeofenceExit(geofenceId: String)
}
