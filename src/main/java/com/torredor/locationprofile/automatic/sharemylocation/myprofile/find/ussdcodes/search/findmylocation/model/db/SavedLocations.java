package com.torredor.locationprofile.automatic.sharemylocation.myprofile.find.ussdcodes.search.findmylocation.model.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One saved place: a row of location_table. An id of 0 is stored as a new row with a fresh id;
 * any other id replaces the row that has it. ringer_mode is 0 silent, 1 vibrate or 2 normal, and
 * ringtone is a file path or "".
 */
@Entity(tableName = "location_table")
public class SavedLocations {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private double latitude;
    private double longitude;
    private String address;
    private int ringer_mode;
    private Integer radius;
    private String ringtone;
    @ColumnInfo(name = "saved_state")
    private String savedState;

    public SavedLocations(int id, String name, double latitude, double longitude, String address, int ringer_mode, Integer radius, String ringtone, String savedState) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.ringer_mode = ringer_mode;
        this.radius = radius;
        this.ringtone = ringtone;
        this.savedState = savedState;
    }

    @Ignore
    public SavedLocations(String name, double latitude, double longitude, String address, int ringer_mode, Integer radius, String ringtone, String savedState) {
        this(0, name, latitude, longitude, address, ringer_mode, radius, ringtone, savedState);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public int getRinger_mode() {
        return ringer_mode;
    }

    public Integer getRadius() {
        return radius;
    }

    public String getRingtone() {
        return ringtone;
    }

    public String getSavedState() {
        return savedState;
    }
}
