/*
 * Holds one medication record as an Entity. It is serialized with Gson and saved or removed
 * through its two endpoint URLs. The summary pairs the medicine name with a combined "dosage
 * (frequency)" line. getAllFields lists the name, start date, dosage, frequency and notes under
 * localized labels, skipping values that fail the checks.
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

public class Medication extends Entity {

    /**
     * Frequency appears both in the secondary summary field and as its own entry in the full list.
     */
    String MedicineName, Dosage, Notes, Frequency, Review;

    Date MedicationFrom;

    double Rating;

    /**
     * Returns null instead of throwing on bad or null JSON, after printing the error.
     */
    public static Medication fromJson(JSONObject json) {
        Medication object = null;
        try {
            object = APIHelper.gson.fromJson(json.toString(), Medication.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String getSaveUrl() {
        return "https://www.profileservice.example/service/api/UI/SaveMedication";
    }

    @Override
    public String getDeleteUrl() {
        return "https://www.profileservice.example/service/api/UI/RemoveMedication";
    }

    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    public String getMedicineName() {
        return MedicineName;
    }

    public void setMedicineName(String medicineName) {
        MedicineName = medicineName;
    }

    public String getDosage() {
        return Dosage;
    }

    public void setDosage(String dosage) {
        Dosage = dosage;
    }

    public String getFrequency() {
        return Frequency;
    }

    public void setFrequency(String frequency) {
        Frequency = frequency;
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

    public Date getMedicationFrom() {
        return MedicationFrom;
    }

    public void setMedicationFrom(Date medicationFrom) {
        MedicationFrom = medicationFrom;
    }

    /**
     * Matching ids mean equal records. Any exception from the cast or from a null id falls back to
     * Entity's equals.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Medication newModel = (Medication) obj;
            return getId().equals(newModel.getId());
        } catch (Exception e) {
            return super.equals(obj);
        }
    }

    @Override
    public Field getPrimaryField() {
        return new Field("Name: ", getMedicineName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        // Null parts print as "null". Example: dosage "5 mg" with no frequency gives "5 mg
        // (null)".
        return new Field("Dosage: ", (getDosage() + " (" + getFrequency() + ")"), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context ctx) {
        List<Field> allFields = new ArrayList<>();

        if (Helper.isValid(MedicineName))
            allFields.add(new Field(ctx.getString(R.string.medicine_name), MedicineName, Field.Field_String));

        // The start date is formatted to text here and passed as a string field, whereas other
        // entities pass a Date field.
        if (MedicationFrom != null) {
            allFields.add(new Field(ctx.getString(R.string.medicine_date_from), Helper.formatDateForUser(MedicationFrom), Field.Field_String));
        }


        // Dosage and frequency follow the start date in the list; Rating and Review are never
        // listed.
        if (Helper.isValid(Dosage))
            allFields.add(new Field(ctx.getString(R.string.dosage), Dosage, Field.Field_String));

        if (Helper.isValid(Frequency))
            allFields.add(new Field(ctx.getString(R.string.frequency), Frequency, Field.Field_String));

        if (Helper.isValid(Notes))
            allFields.add(new Field(ctx.getString(R.string.notes), Notes, Field.Field_String));

        return allFields;
    }


}
