/*
 * Holds one hospital-treatment record as an Entity. Gson maps the record to and from JSON by its
 * field names, and getSaveUrl and getDeleteUrl give the endpoints for storing and removing it. The
 * Field methods turn the record into labelled values for display: getPrimaryField and
 * getSecondaryField give a short summary, and getAllFields builds the full list from localized
 * labels. The treatment date is kept as three integers and is joined into a Date only when that
 * list is built.
 */
package com.ixvoro.ixvoro.entities.profile;

import android.content.Context;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Hospitalization extends Entity{

    /**
     * Gson reads and writes these fields by their names, so renaming one changes the JSON the
     * class exchanges.
     */
    String TreatmentName, DoctorHospitalName, Notes, Review;

    double Rating;

    /**
     * When JSON omits these values they stay 0, and a day of 0 means no date is shown.
     */
    int TreatmentDay, TreatmentMonth, TreatmentYear;

    /**
     * Returns null instead of throwing when parsing fails, and the error is only printed, so
     * callers must check for null. A null json also ends up in the catch, because json.toString()
     * throws.
     */
    public static Hospitalization fromJson(JSONObject json) {
        Hospitalization object = null;
        try {
            object = APIHelper.gson.fromJson(json.toString(), Hospitalization.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Gson also includes fields declared in superclasses, so the output carries the inherited
     * Entity fields as well.
     */
    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    @Override
    public String getSaveUrl() {
        return "https://www.profileservice.example/service/api/UI/SaveHospitalization";
    }

    @Override
    public String getDeleteUrl() {
        return "https://www.profileservice.example/service/api/UI/RemoveHospitalization";
    }

    public String getTreatmentName() {
        return TreatmentName;
    }

    public void setTreatmentName(String treatmentName) {
        TreatmentName = treatmentName;
    }

    public String getDoctorHospitalName() {
        return DoctorHospitalName;
    }

    public void setDoctorHospitalName(String doctorHospitalName) {
        DoctorHospitalName = doctorHospitalName;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public double getRating() {
        return Rating;
    }

    public void setRating(double rating) {
        Rating = rating;
    }

    public String getReview() {
        return Review;
    }

    public void setReview(String review) {
        Review = review;
    }

    public int getTreatmentDay() {
        return TreatmentDay;
    }

    public void setTreatmentDay(int treatmentDay) {
        TreatmentDay = treatmentDay;
    }

    public int getTreatmentMonth() {
        return TreatmentMonth;
    }

    public void setTreatmentMonth(int treatmentMonth) {
        TreatmentMonth = treatmentMonth;
    }

    public int getTreatmentYear() {
        return TreatmentYear;
    }

    public void setTreatmentYear(int treatmentYear) {
        TreatmentYear = treatmentYear;
    }

    /**
     * Records are equal when their ids match. A null obj, a different type or a null id makes the
     * cast or the call throw, and the check then falls back to Entity's equals.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Hospitalization newModel = (Hospitalization) obj;
            return getId().equals(newModel.getId());
        } catch (Exception e) {
            return super.equals(obj);
        }
    }

    @Override
    public Field getPrimaryField() {
        // Prefixing with "" turns a null name into the text "null" instead of passing null to
        // Field.
        return new Field("Treatment: ", "" + getTreatmentName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field("Hospital: ", "" + getDoctorHospitalName(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context ctx) {
        List<Field> allFields = new ArrayList<>();

        if (Helper.isValid(TreatmentName))
            allFields.add(new Field(ctx.getString(R.string.treatment_name), TreatmentName, Field.Field_String));

        if (Helper.isValid(DoctorHospitalName))
            allFields.add(new Field(ctx.getString(R.string.hospital_name), DoctorHospitalName, Field.Field_String));

        // Only the day is checked, and the month and year are passed on as stored. Example: day 5,
        // month 3, year 2020 adds one date field built by Helper.generateDate(5, 3, 2020).
        if (TreatmentDay > 0) {
            Date date = Helper.generateDate(TreatmentDay, TreatmentMonth, TreatmentYear);
            allFields.add(new Field(ctx.getString(R.string.treatment_date), date, Field.Field_Date));
        }

        if (Helper.isValid(Notes))
            allFields.add(new Field(ctx.getString(R.string.notes), Notes, Field.Field_String));

        // The list keeps insertion order: name, hospital, date, notes. Rating and Review are never
        // added.
        return allFields;
    }


}
