/*
 * Abstract base for the records a user's profile holds, carrying common ids, an update date, and
 * active and visible flags that both start true. Static helpers turn an EntityCode into localized
 * singular, plural and empty-list text, falling back to "Data". Subclasses supply their display
 * fields, their JSON and their save and delete URLs through the abstract methods.
 */
package com.ixvoro.ixvoro.entities;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixvoro.ixvoro.R;

import java.util.Date;
import java.util.List;

public abstract class Entity {
    /**
     * Binds this field to the JSON key "Id" for Gson; it is protected so subclasses can read it
     * directly.
     */
    @SerializedName("Id")
        protected String Id;
    private String UserId;
    private String UserProfileId;
    private Date DateUpdated;
    private boolean IsActive = true;
    private boolean IsVisible = true;

    /**
     * Method which return the singular text of the title e.g 'document'
     */
    public static String getSingularTitle(Context context, EntityCode entityCode) {
        // Each of the eleven EntityCode constants has a case, so the "Data" fallback is reached
        // only by a constant with no case here; a null code throws when switched on.
        switch (entityCode) {
            case DOCUMENT:
                return context.getString(R.string.document);
            case MEDICATION:
                return context.getString(R.string.medication);
            case ALLERGY:
                return context.getString(R.string.allergy);
            case MEDICAL_CONDITION:
                return context.getString(R.string.medical_condition);
            case HOSPITALIZATION:
                return context.getString(R.string.hospitalization);
            case OTHER_INFO:
                return context.getString(R.string.information);
            case EMERGENCY_CONTACT:
                return context.getString(R.string.emergency_contact);
            case DOCTOR:
                return context.getString(R.string.doctor);
            case INSURANCE:
                return context.getString(R.string.insurance);
            case BRACELET:
                return context.getString(R.string.bracelet);
            case ADDRESS:
                return context.getString(R.string.address);
        }
        return "Data";
    }

    /**
     * Method which return the Plural text of the title e.g 'documents'
     */
    public static String getPluralTitle(Context context, EntityCode entityCode) {

        // INSURANCE reuses the singular string.
        switch (entityCode) {
            // BRACELET uses the products string rather than a bracelet plural, matching the
            // products wording in getEmptyString.
            case BRACELET:
                return context.getString(R.string.products);
            case DOCUMENT:
                return context.getString(R.string.documents);
            case MEDICATION:
                return context.getString(R.string.medications);
            case ALLERGY:
                return context.getString(R.string.allergies);
            case MEDICAL_CONDITION:
                return context.getString(R.string.medical_conditions);
            case HOSPITALIZATION:
                return context.getString(R.string.hospitalizations);
            case OTHER_INFO:
                return context.getString(R.string.informations);
            case EMERGENCY_CONTACT:
                return context.getString(R.string.emergency_contacts);
            case DOCTOR:
                return context.getString(R.string.doctors);
            case INSURANCE:
                return context.getString(R.string.insurance);
            case ADDRESS:
                return context.getString(R.string.addresses);
        }
        return "Data";
    }

    /**
     * BRACELET gets its own message; every other code formats msg_empty_entity with its plural
     * title, e.g. DOCTOR fills in the doctors string.
     */
    public static String getEmptyString(Context context, EntityCode entityCode) {
        switch (entityCode) {
            case BRACELET:
                return context.getString(R.string.msg_empty_products);
        }
        return context.getString(R.string.msg_empty_entity, Entity.getPluralTitle(context, entityCode));
    }

    public String getId() {
        return Id;
    }

    public void setId(String _Id) {
        Id = _Id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        UserProfileId = userProfileId;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public boolean isVisible() {
        return IsVisible;
    }

    public void setVisible(boolean visible) {
        IsVisible = visible;
    }

    public Date getDateUpdated() {
        return DateUpdated;
    }

    public void setDateUpdated(Date DateUpdated) {
        this.DateUpdated = DateUpdated;
    }

    /**
     * Each subclass decides which of its values serve as the primary, secondary and updated-date
     * Field.
     */
    public abstract Field getPrimaryField();

    public abstract Field getSecondaryField();

    public abstract Field getUpdatedDateField();

    /**
     * Each subclass supplies its own serialized form and the endpoints used to save and delete it.
     */
    public abstract String getJson();

    public abstract String getSaveUrl();

    public abstract String getDeleteUrl();

    /**
     * Method returns list of Field containing the fields of the Entity
     */
    public abstract List<Field> getAllFields(Context context);

    /**
     * Identifies the kind of record; the title helpers above switch on it.
     */
    public enum EntityCode {
        ADDRESS,
        BRACELET,
        DOCTOR,
        DOCUMENT,
        EMERGENCY_CONTACT,
        MEDICAL_CONDITION,
        ALLERGY,
        OTHER_INFO,
        HOSPITALIZATION,
        INSURANCE,
        MEDICATION,
    }
}
