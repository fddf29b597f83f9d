/*
 * Persists geofences in one SQLite table keyed by id and rebuilds GeofenceData objects from its
 * rows. addGeofence upserts by id, removeGeofence deletes only after finding a matching row,
 * removeAllGeofences empties the table, and the geofences property reads every row into a set.
 * Each call gets the writable database itself, so callers need no separate open or setup step.
 */
package com.zalnobex.android.library.diygeofence

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabase.CursorFactory
import android.database.sqlite.SQLiteOpenHelper

/**
 * The name and version arguments are not passed on; the superclass always gets geofence.db and
 * DATABASE_VERSION.
 */
internal class GeofenceDatabaseHelper(context: Context, name: String?, factory: CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, DATABASE_NAME, factory, DATABASE_VERSION) {
    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "geofence.db"
        private const val TABLE_NAME = "geofence"
        private const val COLUMN_ID = "id"
        private const val COLUMN_LAT = "lat"
        private const val COLUMN_LNG = "lng"
        private const val COLUMN_RAD = "rad"

        val version: Int
            get() = DATABASE_VERSION
    }

    override fun onCreate(db: SQLiteDatabase) {
        val createTable: String = "CREATE TABLE " + TABLE_NAME + "(" +
                COLUMN_ID + " TEXT PRIMARY KEY," +
                COLUMN_LAT + " REAL," +
                COLUMN_LNG + " REAL," +
                COLUMN_RAD + " REAL" +
                ")"
        db.execSQL(createTable)
    }

    /**
     * Drops and recreates the table, so any stored geofences are lost when the version rises.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    fun addGeofence(id: String, lat: Double, lng: Double, rad: Double): Boolean {
        val contentValues: ContentValues = ContentValues()
        contentValues.put(COLUMN_ID, id)
        contentValues.put(COLUMN_LAT, lat)
        contentValues.put(COLUMN_LNG, lng)
        contentValues.put(COLUMN_RAD, rad)
        val db: SQLiteDatabase = this.writableDatabase
        // CONFLICT_REPLACE overwrites an existing row with the same id instead of failing; an
        // insert error yields -1, which gives false.
        val rowId: Long = db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
        db.close()
        return (rowId != -1L)
    }

    fun removeGeofence(id: String): Boolean {
        val selectQuery: String = "SELECT * FROM $TABLE_NAME WHERE $COLUMN_ID = ?"
        val db: SQLiteDatabase = this.writableDatabase
        val cursor: Cursor = db.rawQuery(selectQuery, arrayOf(id))
        var result: Boolean = false
        // Returns true only if a row with this id existed before the delete; an unknown id yields
        // false.
        if (cursor.moveToFirst()) {
            db.delete(TABLE_NAME, "$COLUMN_ID = ?", arrayOf(id))
            result = true
        }
        cursor.close()
        db.close()
        return result
    }

    fun removeAllGeofences(): Boolean {
        val db: SQLiteDatabase = this.writableDatabase
        db.delete(TABLE_NAME, null, null)
        // Reports true whether or not any rows were deleted.
        return true
    }

    val geofences: HashSet<GeofenceData>
        get() {
            val set: HashSet<GeofenceData> = HashSet<GeofenceData>()
            val selectQuery: String = "SELECT * FROM $TABLE_NAME"
            val db: SQLiteDatabase = this.writableDatabase
            val cursor: Cursor = db.rawQuery(selectQuery, null)
            // An empty table skips the loop and returns an empty set.
            if (cursor.moveToFirst()) {
                do {
                    val id: String = cursor.getString(cursor.getColumnIndex(COLUMN_ID))
                    val lat: Double = cursor.getDouble(cursor.getColumnIndex(COLUMN_LAT))
                    val lng: Double = cursor.getDouble(cursor.getColumnIndex(COLUMN_LNG))
                    val rad: Double = cursor.getDouble(cursor.getColumnIndex(COLUMN_RAD))
                    // Ids are the primary key, so each row adds a distinct element to the id-based
                    // set.
                    set.add(GeofenceData(id, lat, lng, rad))
                } while (cursor.moveToNext())
            }
            cursor.close()
            db.close()
            return set
        }
}
