/*
 * Models a free-form profile entry whose InformationType string decides how it is labelled:
 * medical condition, allergy, other info, or a generic fallback for any other value. Static
 * helpers map that type to a localized section title, an English primary label and the shared
 * secondary label. The Field methods combine these labels with the Label and Notes values. Like
 * the other profile entities, it goes through gson, is sent to fixed endpoints and is compared by
 * the inherited Entity id.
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

public class GenericInfo extends Entity {
    /**
     * The switches match InformationType against these values case-sensitively, so "allergies"
     * falls through to the default.
     */
    public static final String INFO_OTHER_INFO = "OtherInfo";
    public static final String INFO_ALLERGIES = "Allergies";
    public static final String INFO_MEDICAL_CONDITION = "MedicalCondition";

    String InformationType;
    String Label;
    String Notes;

    /**
     * Any parse failure or null argument is printed and returns null.
     */
    public static GenericInfo fromJson(JSONObject informationJson) {
        GenericInfo genericInfo = null;
        try {
            genericInfo = APIHelper.gson.fromJson(informationJson.toString(), GenericInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return genericInfo;
    }

    /**
     * Picks a localized title from string resources, and an unknown type gets the generic info
     * title. A switch on a null String throws NullPointerException, so the type must be non-null.
     */
    public static String getTitleForInfoType(Context context, String informationType) {
        String title = "";

        switch (informationType) {
            case INFO_MEDICAL_CONDITION:
                title = context.getString(R.string.medical_condition);
                break;
            case INFO_ALLERGIES:
                title = context.getString(R.string.allergy);
                break;
            case INFO_OTHER_INFO:
                title = context.getString(R.string.title_other_info);
                break;
            default:
                title = context.getString(R.string.generic_info);
        }
        return title;
    }
    /**
     * Returns English labels for the summary row. For example, "Allergies" gives "Allergy", and an
     * unlisted type gives "Generic Info". A null type throws.
     */
    public static String getPrimaryTitleForInfoType(String informationType) {
        String title = "";

        switch (informationType) {
            case INFO_MEDICAL_CONDITION:
                title = "Condition";
                break;
            case INFO_ALLERGIES:
                title = "Allergy";
                break;
            case INFO_OTHER_INFO:
                title = "Name";
                break;
            default:
                title = "Generic Info";
        }
        return title;
    }
    /**
     * A null type still throws at the switch, even though no case changes the result.
     */
    public static String getSecondaryTitleForInfoType(String informationType) {
        String title = "Details";

        // Every type shares the same secondary title
        switch (informationType) {
            case INFO_MEDICAL_CONDITION:
                break;
            case INFO_ALLERGIES:
                break;
            case INFO_OTHER_INFO:
                break;
            default:
        }
        return title;
    }

    @Override
    public String getSaveUrl() {
        return "https://medid.example/tagapi/api/UI/SaveGenericInfo";
    }

    @Override
    public String getDeleteUrl() {
        return "https://medid.example/tagapi/api/UI/RemoveGenericInfo";
    }

    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    public String getInformationType() {
        return InformationType;
    }

    public void setInformationType(String informationType) {
        InformationType = informationType;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        try {
            // Compares by the id inherited from Entity. A null id, a null argument or a different
            // type throws, and the comparison falls back to identity.
            isEqual = getId().equals(((GenericInfo) obj).getId());
        } catch (Exception ex) {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    @Override
    public Field getPrimaryField() {
        // The label is the primary title plus ": ", so an allergy entry's row is labelled
        // "Allergy: " and shows Label.
        return new Field(getPrimaryTitleForInfoType(getInformationType()) + ": ", getLabel(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field(getSecondaryTitleForInfoType(getInformationType()) + ": ", getNotes(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context context) {
        // The Label row takes its caption from the type's localized title, and the Notes row takes
        // its caption from string resources. Each row is added only when Helper.isValid accepts
        // its value, so the list has zero to two rows.
        List<Field> fields = new ArrayList<>();
        if (Helper.isValid(Label)) fields.add(new Field(getTitleForInfoType(context, getInformationType()), Label, Field.Field_String));
        if (Helper.isValid(Notes)) fields.add(new Field(context.getString(R.string.notes), Notes, Field.Field_String));

        return fields;
    }

}
