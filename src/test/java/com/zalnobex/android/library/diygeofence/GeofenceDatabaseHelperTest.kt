/*
 * Robolectric tests of GeofenceDatabaseHelper on the test application context. They check that an
 * id stays unique and that removal reports whether anything was deleted.
 */
package com.zalnobex.android.library.diygeofence

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GeofenceDatabaseHelperTest {
    private val helper: GeofenceDatabaseHelper =
        GeofenceDatabaseHelper(RuntimeEnvironment.getApplication(), null, null, GeofenceDatabaseHelper.version)

    @Test
    fun addedGeofenceIsReadBackAndReAddingReplacesIt() {
        assertTrue(helper.addGeofence("home", 1.5, 2.5, 30.0))
        assertTrue(helper.addGeofence("home", 3.5, 4.5, 60.0))
        // single() throws if re-adding "home" left two rows, so this also checks that the new
        // values replaced the old ones rather than duplicating them.
        val stored: GeofenceData = helper.geofences.single()
        assertEquals(listOf("home", 3.5, 4.5, 60.0), listOf(stored.geofenceId, stored.latitude, stored.longitude, stored.radius))
    }

    @Test
    fun removeGeofenceRemovesOnlyAStoredId() {
        helper.addGeofence("home", 1.0, 2.0, 30.0)
        helper.addGeofence("work", 3.0, 4.0, 50.0)
        // Returns false for an id that was never added, and both stored rows stay untouched.
        assertFalse(helper.removeGeofence("shop"))
        assertTrue(helper.removeGeofence("home"))
        assertEquals(listOf("work"), helper.geofences.map { it.geofenceId })
        // Clears the remaining row, so the empty list below confirms that removeAllGeofences
        // works.
        helper.removeAllGeofences()
        assertTrue(helper.geofences.isEmpty())
    }
}
