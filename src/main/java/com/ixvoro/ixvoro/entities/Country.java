package com.ixvoro.ixvoro.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A country of the backend's list; the static table behind the lookups is filled from that list.
 */
public class Country {
    private static List<Country> allCountries = new ArrayList<>();

    public String Id;
    public String Iso;
    public String Nicename;

    public static void setAllCountries(List<Country> countries) {
        allCountries = countries;
    }

    public static boolean isLoaded() {
        return !allCountries.isEmpty();
    }

    /**
     * Looks a country up by its two-letter ISO code, e.g. "IN".
     */
    public static Country getCountryFromLocale(String iso) {
        for (Country country : allCountries)
            if (country.Iso != null && country.Iso.equalsIgnoreCase(iso))
                return country;
        return null;
    }

    public static Country getCountryFromID(String id) {
        for (Country country : allCountries)
            if (country.Id != null && country.Id.equals(id))
                return country;
        return null;
    }

    public static Country getFromCountryName(String name) {
        for (Country country : allCountries)
            if (country.Nicename != null && country.Nicename.equalsIgnoreCase(name))
                return country;
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Country && Id != null && Id.equals(((Country) obj).Id);
    }

    @Override
    public int hashCode() {
        return Id == null ? 0 : Id.hashCode();
    }

    @Override
    public String toString() {
        return Nicename;
    }
}
