/*
 * Keeps a static list of blood group choices, each pairing display text with the code sent to the
 * API, and looks them up by code. init fills the list and must run before getFromCode can find
 * anything.
 */
package com.ixvoro.ixvoro.entities;

import java.util.ArrayList;
import java.util.List;

public class BloodGroup {
    public String text;
    public String value;    //api code

    public BloodGroup(String _text, String _value) {
        text = _text;
        value = _value;
    }

    public static List<BloodGroup> bloodGroups = new ArrayList<>();

    /**
     * Appends rather than replaces, so a second call adds duplicates; getFromCode still returns
     * the first match.
     */
    public static void init() {
        bloodGroups.add(new BloodGroup("Don't know", ""));
        bloodGroups.add(new BloodGroup("O+", "OPos"));
        bloodGroups.add(new BloodGroup("A+", "APos"));
        bloodGroups.add(new BloodGroup("B+", "BPos"));
        bloodGroups.add(new BloodGroup("AB+", "ABPo"));
        bloodGroups.add(new BloodGroup("O-", "ONeg"));
        bloodGroups.add(new BloodGroup("A-", "ANeg"));
        bloodGroups.add(new BloodGroup("B-", "BNeg"));
        bloodGroups.add(new BloodGroup("AB-", "ABNe"));
    }

    /**
     * Matches the code ignoring case, e.g. "opos" finds O+ and "" finds "Don't know"; returns null
     * when nothing matches, and _value must be non-null.
     */
    public static BloodGroup getFromCode(String _value) {
        for (BloodGroup bloodGroup : bloodGroups) {
            if (bloodGroup.value.toLowerCase().equals(_value.toLowerCase())) {
                return bloodGroup;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return text;
    }


    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        // Two groups are equal when their codes match ignoring case; any other type falls back to
        // identity.
        if (object instanceof BloodGroup) {
            BloodGroup tempBloodGroup = (BloodGroup) object;
            equals = value.toLowerCase().equals(tempBloodGroup.value.toLowerCase());
        } else {
            equals = super.equals(object);
        }
        return equals;
    }

}
