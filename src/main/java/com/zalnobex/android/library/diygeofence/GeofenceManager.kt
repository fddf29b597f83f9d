/*
 * Stores geofences in a database and, once started, checks each GPS fix against every stored
 * geofence. It reports to the listener only when a geofence changes between inside and outside.
 * Calling start registers this object with LocationManager, and stop unregisters it. While
 * registered, onLocationChanged runs for each fix, and the insideGeofences set carries state from
 * one fix to the next.
 */
package com.zalnobex.android.library.diygeofence

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

/**
 * The app's entry point: keeps geofences through GeofenceDatabaseHelper, follows GPS updates from
 * LocationManager and tells the listener when a location enters or leaves a stored geofence.
 */
class GeofenceManager(context: Context, private val listener: GeofenceListener) : LocationListener {
    private val databaseHelper: GeofenceDatabaseHelper =
        GeofenceDatabaseHelper(context, null, null, GeofenceDatabaseHelper.version)
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Holds the geofences that earlier fixes placed inside; whether add or remove on this set
     * succeeds decides if an enter or exit is reported.
     */
    private val insideGeofences: HashSet<GeofenceData> = HashSet<GeofenceData>()

    fun addGeofence(id: String, lat: Double, lng: Double, rad: Double): Boolean {
        return this.databaseHelper.addGeofence(id, lat, lng, rad)
    }

    fun removeGeofence(id: String): Boolean {
        return this.databaseHelper.removeGeofence(id)
    }

    fun removeAllGeofences(): Boolean {
        return this.databaseHelper.removeAllGeofences()
    }

    fun start() {
        // Zero minimum time and zero minimum distance ask for every GPS fix; without location
        // permission, Android throws SecurityException here.
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this)
    }

    fun stop() {
        this.locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        // A single reused slot, because distanceBetween writes the distance in metres to index 0.
        val distance: FloatArray = FloatArray(1)
        for (geofence: GeofenceData in this.databaseHelper.geofences) {
            Location.distanceBetween(location.latitude, location.longitude, geofence.latitude, geofence.longitude, distance)
            // The test is inclusive, so a fix exactly radius metres away counts as inside.
            if (distance[0] <= geofence.radius) {
                if (this.insideGeofences.add(geofence)) this.listener.onGeofenceEnter(geofence.geofenceId)
            } else if (this.insideGeofences.remove(geofence)) {
                this.listener.onGeofenceExit(geofence.geofenceId)
            }
        }
    }
}
