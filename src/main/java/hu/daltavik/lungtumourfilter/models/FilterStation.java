/*
 * An ORMLite row of FILTER_STATION, with its Country loaded through the COUNTRY_ID foreign key.
 * distance has no column and lives only in memory. Callers must run calculateDistance on every
 * station with the same location before sorting. Otherwise compareTo sees 0 for stations that were
 * never measured, and they sort as if they were at the caller's location.
 */
package hu.daltavik.lungtumourfilter.models;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hu.daltavik.lungtumourfilter.dao.FilterStationDao;

import java.io.Serializable;

/**
 * A lung screening (filter) station, synced from the backend into the local database. Stations
 * order by the distance calculateDistance last measured.
 */
@DatabaseTable(tableName = "FILTER_STATION", daoClass = FilterStationDao.class)
public class FilterStation implements Serializable, Comparable<FilterStation> {

    /**
     * id = true with no generation, so the caller must set the key, for example from the backend's
     * id, before the row is saved.
     */
    @DatabaseField(columnName = "ID", id = true)
    private long id;

    @DatabaseField(columnName = "NAME")
    private String name;

    @DatabaseField(columnName = "ALT_NAME")
    private String altName;

    @DatabaseField(columnName = "COUNTY")
    private String county;

    @DatabaseField(columnName = "SETTLEMENT")
    private String settlement;

    @DatabaseField(columnName = "ADDRESS")
    private String address;

    @DatabaseField(columnName = "PHONE")
    private String phone;

    @DatabaseField(columnName = "LATITUDE")
    private double latitude;

    @DatabaseField(columnName = "LONGITUDE")
    private double longitude;

    @DatabaseField(columnName = "FEATURED")
    private boolean featured;

    /**
     * foreignAutoRefresh has ORMLite fill in the Country's other columns when a station is read,
     * rather than leaving only its id set.
     */
    @DatabaseField(columnName = "COUNTRY_ID", foreign = true, foreignAutoRefresh = true)
    private Country country;

    /**
     * distance is not a DatabaseField, so it is neither saved nor loaded and starts at 0 on every
     * object read from the database.
     */
    private float distance;

    /**
     * Keeps the distance in metres to the given location.
     */
    public void calculateDistance(Location location) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0], so the array needs at
        // least one slot.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        distance = results[0];
    }

    @Override
    public int compareTo(FilterStation other) {
        // Ascending, nearest first. Float.compare places NaN after every number and -0.0 before
        // 0.0.
        return Float.compare(distance, other.distance);
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * The station list shows this.
     */
    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation. A station named A in
        // settlement S at address D shows as "A", then a line "S, D".
        return name + "\n" + settlement + ", " + address;
    }
}
