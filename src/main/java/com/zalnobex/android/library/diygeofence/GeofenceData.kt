/*
 * Holds one geofence's centre and radius. Equality and hashing use only the id, so a set keeps one
 * entry per id.
 */
package com.zalnobex.android.library.diygeofence

internal class GeofenceData(val geofenceId: String, val latitude: Double, val longitude: Double, val radius: Double) {
    override fun hashCode(): Int {
        return geofenceId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Coordinates and radius are ignored here, so two entries with the same id compare equal.
        if (other is GeofenceData) return other.geofenceId == this.geofenceId
        return super.equals(other)
    }

    override fun toString(): String {
        return "GeofenceData(id=" + geofenceId + ", lat=" + latitude + ", lng=" + longitude + ", rad=" + radius + ")"
    }
}
