package com.ixvoro.ixvoro.entities;

/**
 * Where the user is, as the backend reads it from the caller's address; gson fills the fields.
 */
public class LocationDetails {
    String countryCode;
    String regionName;
    String city;
    String zip;

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }
}
