/*
 * Models one profile address as an Entity. The shared gson instance builds it from JSON and writes
 * it back, fixed endpoints take saves and deletes, and the Field methods turn its values into
 * labelled rows for display. getFullAddress joins the first line with the second line, city and
 * postcode into a one-line summary, while getAllFields lists, in a fixed order, only the parts
 * that Helper.isValid accepts. Equality rests on the id inherited from Entity.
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

public class Address extends Entity {
    String Address1;
    String Address2;
    String AddressLandmark;
    String AddressSuburb;
    String AddressCity;
    String AddressState;
    String AddressPostcode;
    String AddressCountry;

    /**
     * Any parsing failure, a null argument included, is printed and returns null, so callers must
     * check the result for null.
     */
    public static Address fromJson(JSONObject addressJson) {
        Address address = null;
        try {
            address = APIHelper.gson.fromJson(addressJson.toString(), Address.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return address;
    }

    @Override
    public String getSaveUrl() {
        return "https://medid.example/tagapi/api/UI/SaveUserProfileAddress";
    }

    @Override
    public String getDeleteUrl() {
        return "https://medid.example/tagapi/api/UI/RemoveUserProfileAddress";
    }

    @Override
    public String getJson() {
        // Serializes every instance field through the shared gson instance; gson includes the
        // fields inherited from Entity as well.
        return APIHelper.gson.toJson(this);
    }

    public String getFullAddress() {
        // Starts from Address1 and appends each later part only when it is valid. For example,
        // Address1 "A", a blank Address2, city "C" and postcode "P" give "A, C, P".
        String fullAddress = Address1;
        if (Helper.isValid(Address2)) fullAddress += ", " + Address2;
        if (Helper.isValid(AddressCity)) fullAddress += ", " + AddressCity;
        if (Helper.isValid(AddressPostcode)) fullAddress += ", " + AddressPostcode;

        // A null or empty result is replaced by a fixed four-part string, so this method never
        // returns null or an empty value.
        if (fullAddress == null || fullAddress.length() == 0)
            fullAddress = "This will be replaced, By real, Address, Soon";
        return fullAddress;
    }

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public String getAddressLandmark() {
        return AddressLandmark;
    }

    public void setAddressLandmark(String addressLandmark) {
        AddressLandmark = addressLandmark;
    }

    public String getAddressSuburb() {
        return AddressSuburb;
    }

    public void setAddressSuburb(String addressSuburb) {
        AddressSuburb = addressSuburb;
    }

    public String getAddressCity() {
        return AddressCity;
    }

    public void setAddressCity(String addressCity) {
        AddressCity = addressCity;
    }

    public String getAddressState() {
        return AddressState;
    }

    public void setAddressState(String addressState) {
        AddressState = addressState;
    }

    public String getAddressPostcode() {
        return AddressPostcode;
    }

    public void setAddressPostcode(String addressPostcode) {
        AddressPostcode = addressPostcode;
    }

    public String getAddressCountry() {
        return AddressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        AddressCountry = addressCountry;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        try {
            // Two addresses match when their Entity ids are equal. A null id, a null argument or
            // another type throws, and the comparison falls back to identity.
            isEqual = super.getId().equals(((Address) obj).getId());
        } catch (Exception ex) {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    /**
     * The primary and secondary fields give the two summary rows, the first and second address
     * lines, with hard-coded English labels rather than string resources.
     */
    @Override
    public Field getPrimaryField() {
        return new Field("Address Line 1: ", getAddress1(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field("Address Line 2: ", getAddress2(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context context) {
        List<Field> fields = new ArrayList<>();

        if (Helper.isValid(Address1)) fields.add(new Field(context.getString(R.string.address1), Address1, Field.Field_String));
        if (Helper.isValid(Address2)) fields.add(new Field(context.getString(R.string.address2), Address2, Field.Field_String));
        if (Helper.isValid(AddressLandmark)) fields.add(new Field(context.getString(R.string.landmark), AddressLandmark, Field.Field_String));
        if (Helper.isValid(AddressSuburb)) fields.add(new Field(context.getString(R.string.suburb), AddressSuburb, Field.Field_String));
        if (Helper.isValid(AddressCity)) fields.add(new Field(context.getString(R.string.city), AddressCity, Field.Field_String));
        if (Helper.isValid(AddressState)) fields.add(new Field(context.getString(R.string.state), AddressState, Field.Field_String));
        if (Helper.isValid(AddressPostcode)) fields.add(new Field(context.getString(R.string.postal_code), AddressPostcode, Field.Field_String));
        if (Helper.isValid(AddressCountry)) fields.add(new Field(context.getString(R.string.country), AddressCountry, Field.Field_String));

        return fields;
    }

}
