/*
 * Models a bracelet linked to the profile as an Entity. The shared gson instance converts it from
 * and to JSON, fixed endpoints receive link and unlink requests, and the Field methods present its
 * name and code. The ids, the PIN and the user link id appear in no Field, but getJson includes
 * them.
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

public class Bracelet extends Entity {
    String Name;
    String BraceletId;
    String BraceletCode;
    String BraceletPin;
    String UserBraceletId;

    /**
     * A parse failure or a null argument is printed and yields null.
     */
    public static Bracelet fromJson(JSONObject braceletJson) {
        Bracelet braceletObj = null;
        try {
            braceletObj = APIHelper.gson.fromJson(braceletJson.toString(), Bracelet.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return braceletObj;

    }

    @Override
    public String getSaveUrl() {
        return "https://medid.example/tagapi/api/UI/LinkBracelet";
    }

    @Override
    public String getDeleteUrl() {
        return "https://medid.example/tagapi/api/UI/RemoveLinkBracelet";
    }

    @Override
    public String getJson() {
        // Serializes every field through the shared gson instance, the PIN included.
        return APIHelper.gson.toJson(this);
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getBraceletId() {
        return BraceletId;
    }

    public void setBraceletId(String braceletId) {
        BraceletId = braceletId;
    }

    public String getBraceletCode() {
        return BraceletCode;
    }

    public void setBraceletCode(String braceletCode) {
        BraceletCode = braceletCode;
    }

    public String getBraceletPin() {
        return BraceletPin;
    }

    public void setBraceletPin(String braceletPin) {
        BraceletPin = braceletPin;
    }

    public String getUserBraceletId() {
        return UserBraceletId;
    }

    public void setUserBraceletId(String userBraceletId) {
        UserBraceletId = userBraceletId;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        try {
            // Equality uses the id inherited from Entity, not BraceletId. A null id, a null
            // argument or a non-Bracelet throws, and the comparison falls back to identity.
            isEqual = getId().equals(((Bracelet) obj).getId());
        } catch (Exception ex) {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    @Override
    public Field getPrimaryField() {
        return new Field("Name: ", getName(), Field.Field_String);
    }

    /**
     * The secondary row shows the bracelet code under the label "ID".
     */
    @Override
    public Field getSecondaryField() {
        return new Field("ID: ", getBraceletCode(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context context) {
        // Adds the name and then the code, each only when Helper.isValid accepts it, so the list
        // holds zero to two rows.
        List<Field> fields = new ArrayList<>();

        if (Helper.isValid(Name)) fields.add(new Field(context.getString(R.string.bracelet_name), Name, Field.Field_String));
        if (Helper.isValid(BraceletCode)) fields.add(new Field(context.getString(R.string.bracelet_code), BraceletCode, Field.Field_String));

        return fields;
    }

}
