package com.ixvoro.ixvoro.entities.profile;

import android.content.Context;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A doctor of the profile, with the clinic's address; field names are the JSON keys.
 */
public class Doctor extends Entity {
    String Name, ClinicName, TitleDesignation, Phone, Street, Suburb, City, State, Postcode, Country, Review;
    double Rating;

    public static Doctor fromJson(JSONObject json) {
        Doctor object = null;
        try {
            object = APIHelper.gson.fromJson(json.toString(), Doctor.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    @Override
    public String getSaveUrl() {
        return "https://www.profileservice.example/service/api/UI/SaveDoctor";
    }

    @Override
    public String getDeleteUrl() {
        return "https://www.profileservice.example/service/api/UI/RemoveDoctor";
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getClinicName() {
        return ClinicName;
    }

    public void setClinicName(String clinicName) {
        ClinicName = clinicName;
    }

    public String getTitleDesignation() {
        return TitleDesignation;
    }

    public void setTitleDesignation(String titleDesignation) {
        TitleDesignation = titleDesignation;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getSuburb() {
        return Suburb;
    }

    public void setSuburb(String suburb) {
        Suburb = suburb;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getPostcode() {
        return Postcode;
    }

    public void setPostcode(String postcode) {
        Postcode = postcode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getReview() {
        return Review;
    }

    public void setReview(String review) {
        Review = review;
    }

    public double getRating() {
        return Rating;
    }

    public void setRating(double rating) {
        Rating = rating;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            Doctor newModel = (Doctor) obj;
            return getId().equals(newModel.getId());
        } catch (Exception e) {
            return super.equals(obj);
        }
    }

    @Override
    public Field getPrimaryField() {
        return new Field("Doctor: ", "" + getName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field("Clinic: ", "" + getClinicName(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context ctx) {
        List<Field> allFields = new ArrayList<>();
        if (Helper.isValid(Name))
            allFields.add(new Field(ctx.getString(R.string.doctor_name), Name, Field.Field_String));
        if (Helper.isValid(ClinicName))
            allFields.add(new Field(ctx.getString(R.string.hospital_name), ClinicName, Field.Field_String));
        if (Helper.isValid(Phone))
            allFields.add(new Field(ctx.getString(R.string.contents_phone), Helper.getPrintableMobileNumber(Phone), Field.Field_String));
        String address = "";
        for (String part : new String[]{Street, Suburb, City, State, Postcode, Country})
            if (Helper.isValid(part))
                address += (address.isEmpty() ? "" : ", ") + part;
        if (!address.isEmpty())
            allFields.add(new Field(ctx.getString(R.string.address), address, Field.Field_String));
        if (Rating > 0)
            allFields.add(new Field(ctx.getString(R.string.rating), Rating, Field.Field_Rating));
        return allFields;
    }
}
