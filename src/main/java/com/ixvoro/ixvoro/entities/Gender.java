/*
 * Keeps a static list of gender choices, each with a display value and an API code, and finds one
 * by code. init fills the list and must run before getFromCode can match anything.
 */
package com.ixvoro.ixvoro.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: to define the Constant Gender field
 */

public class Gender {
    public String value;    //display value
    public String code;     //part of communication with api

    public Gender(String _value, String _code) {
        value = _value;
        code = _code;
    }

    public static List<Gender> allGenders = new ArrayList<>();

    public static void init() {
        allGenders.add(new Gender("Male", "M"));
        allGenders.add(new Gender("Female", "F"));
        allGenders.add(new Gender("Other", "O"));
    }

    /**
     * Matches the code ignoring case, e.g. "m" returns Male; returns null when nothing matches,
     * and _code must be non-null.
     */
    public static Gender getFromCode(String _code) {
        for (Gender gender : allGenders) {
            if (gender.code.toLowerCase().equals(_code.toLowerCase())) {
                return gender;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        // The cast and the comparison sit in one try block. A non-Gender argument throws
        // ClassCastException, and a null one passes the cast but throws on reading its code.
        // Either way the catch falls back to identity, so equals(null) is false.
        try {
            Gender gender = (Gender) object;
            equals = code.toLowerCase().equals(gender.code.toLowerCase());
        } catch (Exception e) {
            equals = super.equals(object);
        }

        return equals;
    }
}
