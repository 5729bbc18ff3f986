/*
 * Extends Profile with a profile id, an alert id, a list of emergency contacts and a panic flag,
 * all carried through Gson serialization. Its summary fields come from the inherited getFullName
 * and getShortDescription. getAllFields returns null rather than a list, so callers must not
 * iterate its result. The updated-date field always shows the current time instead of a stored
 * date.
 */
package com.ixvoro.ixvoro.entities.profile;

import android.content.Context;

import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.utils.APIHelper;

import java.util.Date;
import java.util.List;

public class PanicProfile extends Profile {

    String ProfileId, AlertId;
    /**
     * The getter hands back this same list object, and it stays null when JSON lacks it.
     */
    List<EmergencyContact> EmergencyContacts;
    boolean IsPanicProfile;

    public String getProfileId() {
        return ProfileId;
    }

    public void setProfileId(String profileId) {
        ProfileId = profileId;
    }

    public List<EmergencyContact> getEmergencyContacts() {
        return EmergencyContacts;
    }

    public void setEmergencyContacts(List<EmergencyContact> emergencyContacts) {
        EmergencyContacts = emergencyContacts;
    }

    public boolean isPanicProfile() {
        return IsPanicProfile;
    }

    public void setPanicProfile(boolean panicProfile) {
        IsPanicProfile = panicProfile;
    }

    public String getAlertId() {
        return AlertId;
    }

    public void setAlertId(String alertId) {
        AlertId = alertId;
    }

    @Override
    public String getSaveUrl() {
        return "https://www.profileservice.example/service/api/UI/SaveProfilePersonal";
    }

    @Override
    public String getDeleteUrl() {
        return "https://www.profileservice.example/service/api/UI/DeleteUserProfile";
    }

    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    @Override
    public Field getPrimaryField() {
        return new Field("", getFullName(), Field.Field_String);
    }

    @Override
    public List<Field> getAllFields(Context ctx) {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    public Field getSecondaryField() {
        return new Field("", getShortDescription(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        // A new Date is made on each call, so the shown time changes with every call.
        return new Field("Last Updated: ", new Date(), Field.Field_Date);
    }


    @Override
    public boolean equals(Object obj) {
        try {
            PanicProfile newModel = (PanicProfile) obj;
            // Reads the inherited Id field directly. A null Id or a null or wrong-typed argument
            // throws, which leads to Profile's equals.
            return Id.equals(newModel.getId());
        } catch (Exception e) {
            return super.equals(obj);
        }
    }


}
