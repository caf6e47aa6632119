/*
 * The Gson form of one station in a station query answer; absent fields stay null. The id arrives
 * as a BigDecimal and the coordinates as strings, so copying them into the local FilterStation,
 * which holds a long and doubles, needs conversion. Unboxing a null featured into that class's
 * boolean setter would throw.
 */
package io.swagger.client.model;

import java.math.BigDecimal;

/**
 * A filter station as the backend sends it. countryId is the ISO 3166 numeric code of its country.
 */
public class FilterStation {
    private BigDecimal id;
    private String name;
    private String altName;
    private String county;
    private String settlement;
    private String address;
    private String phone;
    private String latitude;
    private String longitude;
    private Boolean featured;
    private Long countryId;

    public BigDecimal getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAltName() {
        return altName;
    }

    public String getCounty() {
        return county;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Boolean isFeatured() {
        return featured;
    }

    public Long getCountryId() {
        return countryId;
    }
}
