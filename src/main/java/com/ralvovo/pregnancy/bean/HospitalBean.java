/*
 * Holds a hospital's id, name, abbreviation and coordinates; UserBean nests it, so it must stay
 * Serializable for a UserBean to serialize.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class HospitalBean implements Serializable {
    private Long id;
    private String name;
    private String abbreviation;
    /**
     * lng and lat are primitive doubles, so a missing coordinate reads as 0.0 rather than null,
     * unlike the boxed id.
     */
    private double lng;
    private double lat;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
