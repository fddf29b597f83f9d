/*
 * Drives GeofenceManager through Robolectric's simulated LocationManager and records each listener
 * callback as a string. This lets the order of enter and exit events be compared as a plain list.
 */
package com.zalnobex.android.library.diygeofence

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeofenceManagerTest {
    private val calls: MutableList<String> = mutableListOf()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun moveTo(lat: Double, lng: Double) {
        val location: Location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lng
        shadowOf(locationManager).simulateLocation(location)
        // Runs queued main-looper work so the location callback has fired before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun locationUpdatesCallEnterOnceAndExitOnceUntilStopped() {
        val manager: GeofenceManager = GeofenceManager(context, object : GeofenceListener {
            override fun onGeofenceEnter(geofenceId: String) { calls.add("enter " + geofenceId) }
            override fun onGeofenceExit(geofenceId: String) { calls.add("exit " + geofenceId) }
        })
        manager.addGeofence("home", 10.0, 20.0, 100.0)
        manager.addGeofence("work", 11.0, 21.0, 100.0)
        manager.start()
        moveTo(10.0, 20.0)
        // 0.0003 degrees of latitude is about 33 metres, still inside the 100 metre radius, so no
        // second enter is reported.
        moveTo(10.0003, 20.0)
        assertEquals(listOf("enter home"), calls)
        // 0.01 degrees of latitude is about 1.1 km, outside home, which gives exactly one exit.
        moveTo(10.01, 20.0)
        assertEquals(listOf("enter home", "exit home"), calls)
        manager.stop()
        // This point is inside work, but stop removed the listener, so nothing new is recorded.
        moveTo(11.0, 21.0)
        assertEquals(listOf("enter home", "exit home"), calls)
    }
}
