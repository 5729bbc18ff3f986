/*
 * Models an emergency contact of the profile as an Entity. The shared gson instance maps it from
 * and to JSON, fixed endpoints take saves and removals, and the Field methods turn it into display
 * rows. Phone numbers pass through Helper.getPrintableMobileNumber before display, while getJson
 * keeps the stored values. Equality follows the id inherited from Entity.
 */
package com.ixvoro.ixvoro.entities.profile;

import android.content.Context;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmergencyContact extends Entity {
    String FirstName;
    String LastName;
    String Relationship;
    String Phone1;
    String Phone2;
    String Email;

    /**
     * Prints the stack trace and returns null when the JSON cannot be parsed or the argument is
     * null.
     */
    public static EmergencyContact fromJson(JSONObject emergencyContactJson) {
        EmergencyContact emergencyContact = null;
        try {
            emergencyContact = APIHelper.gson.fromJson(emergencyContactJson.toString(), EmergencyContact.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return emergencyContact;
    }

    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    @Override
    public String getSaveUrl() {
        return "https://medid.example/tagapi/api/UI/SaveProfileEmergency";
    }

    @Override
    public String getDeleteUrl() {
        return "https://medid.example/tagapi/api/UI/RemoveProfileEmergency";
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getRelationship() {
        return Relationship;
    }

    public void setRelationship(String relationship) {
        Relationship = relationship;
    }

    public String getPhone1() {
        return Phone1;
    }

    public void setPhone1(String phone1) {
        Phone1 = phone1;
    }

    public String getPhone2() {
        return Phone2;
    }

    public void setPhone2(String phone2) {
        Phone2 = phone2;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * Joins the first and last names with a single space, so "F" and "L" give "F L". The primary
     * row uses this value.
     */
    public String getFullName() {
        return FirstName + " " + LastName;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        try {
            // Matches on the id inherited from Entity. A null id, a null argument or another type
            // throws, and the comparison falls back to identity.
            isEqual = getId().equals(((EmergencyContact) obj).getId());
        } catch (Exception ex) {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    @Override
    public Field getPrimaryField() {
        return new Field("Name: ", getFullName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        // The summary row shows only the first phone, formatted for display. Phone2 and Email
        // appear only in getAllFields.
        return new Field("Phone Number: ", Helper.getPrintableMobileNumber(getPhone1()), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context context) {
        // Each part is included only when Helper.isValid accepts it, in the order first name, last
        // name, relationship, phone, alternate phone, email. Both phones are formatted for
        // display, and a contact with no valid part yields an empty list.
        List<Field> fields = new ArrayList<>();

        if (Helper.isValid(FirstName)) fields.add(new Field(context.getString(R.string.first_name), FirstName, Field.Field_String));
        if (Helper.isValid(LastName)) fields.add(new Field(context.getString(R.string.last_name), LastName, Field.Field_String));
        if (Helper.isValid(Relationship)) fields.add(new Field(context.getString(R.string.relationship), Relationship, Field.Field_String));
        if (Helper.isValid(Phone1)) fields.add(new Field(context.getString(R.string.contents_phone), Helper.getPrintableMobileNumber(Phone1), Field.Field_String));
        if (Helper.isValid(Phone2)) fields.add(new Field(context.getString(R.string.alternate_number), Helper.getPrintableMobileNumber(Phone2), Field.Field_String));
        if (Helper.isValid(Email)) fields.add(new Field(context.getString(R.string.email), Email, Field.Field_String));

        return fields;
    }

}
