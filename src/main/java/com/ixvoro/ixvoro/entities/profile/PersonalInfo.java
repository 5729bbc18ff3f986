/*
 * Holds a person's or pet's profile details as an Entity, mapped to and from JSON by Gson. The
 * save and delete URLs are empty strings. getAllFields builds the labelled list, choosing entries
 * by UserTypeId: breed and pet appear only for type 2, and organ-donor status appears only for
 * type 1. Gender and blood group are stored as codes and turned into text only when the list is
 * built.
 */
package com.ixvoro.ixvoro.entities.profile;

import android.content.Context;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.BloodGroup;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.entities.Gender;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PersonalInfo extends Entity {

    /**
     * Gender_2 and BloodGroup_2 hold codes, and their accessors take and return the raw code. Gson
     * uses these field names, not the accessor names.
     */
    String FirstName, MiddleName, LastName, Gender_2, BloodGroup_2, EyeColour, HairColour;

    /**
     * Height and weight are kept as text and shown as stored, with no unit handling.
     */
    String Height, Weight, Pet, Breed;

    String Phone, Mobile, ProfilePic, ProfilePicName, UserTypeName;

    /**
     * DateCreated is separate from the inherited updated date used by getUpdatedDateField.
     */
    Date DateOfBirth, DateCreated;

    boolean IsOrganDonor;

    /**
     * In getAllFields, 1 is labelled "Human" and any other value "Pet", but breed and pet are
     * shown only for 2. Example: a value of 3 shows "Pet" with no breed or pet entries.
     */
    int UserTypeId;

    /**
     * Returns null when parsing fails or json is null, after printing the error.
     */
    public static PersonalInfo fromJson(JSONObject json) {
        com.ixvoro.ixvoro.entities.profile.PersonalInfo object = null;
        try {
            object = APIHelper.gson.fromJson(json.toString(), com.ixvoro.ixvoro.entities.profile.PersonalInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    /**
     * Both URL methods return an empty string, where the other entities return a service endpoint.
     */
    @Override
    public String getSaveUrl(){
        return "";
    }

    @Override
    public String getDeleteUrl(){
        return "";
    }

    /**
     * Joins first and last name with one space and ignores MiddleName. A missing part prints as
     * "null", so first name "Ann" with no last name gives "Ann null".
     */
    public String getFullName() {
        return FirstName + " " + LastName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        MiddleName = middleName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public Date getDateOfBirth() {
        return DateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        DateOfBirth = dateOfBirth;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getBloodGroup() {
        return BloodGroup_2;
    }

    public void setBloodGroup(String bloodGroup) {
        BloodGroup_2 = bloodGroup;
    }

    public String getGender() {
        return Gender_2;
    }

    public void setGender(String gender) {
        Gender_2 = gender;
    }

    public String getEyeColour() {
        return EyeColour;
    }

    public void setEyeColour(String eyeColour) {
        EyeColour = eyeColour;
    }

    public String getHairColour() {
        return HairColour;
    }

    public void setHairColour(String hairColour) {
        HairColour = hairColour;
    }

    public boolean isOrganDonor() {
        return IsOrganDonor;
    }

    public void setOrganDonor(boolean organDonor) {
        IsOrganDonor = organDonor;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public Date getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        DateCreated = dateCreated;
    }

    public int getUserTypeId() {
        return UserTypeId;
    }

    public void setUserTypeId(int userTypeId) {
        UserTypeId = userTypeId;
    }

    public String getUserTypeName() {
        return UserTypeName;
    }

    public void setUserTypeName(String userTypeName) {
        UserTypeName = userTypeName;
    }

    public String getBreed() {
        return Breed;
    }

    public void setBreed(String breed) {
        Breed = breed;
    }

    public String getPet() {
        return Pet;
    }

    public void setPet(String pet) {
        Pet = pet;
    }

    public String getProfilePicName() {
        return ProfilePicName;
    }

    public void setProfilePicName(String profilePicName) {
        ProfilePicName = profilePicName;
    }

    @Override
    public Field getPrimaryField() {
        return new Field("First Name: ", getFirstName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field("Last Name: ", getLastName(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }


    @Override
    public List<Field> getAllFields(Context ctx) {
        List<Field> allFields = new ArrayList<>();

        if (Helper.isValid(FirstName))
            allFields.add(new Field(ctx.getString(R.string.first_name), FirstName, Field.Field_String));

        if (Helper.isValid(MiddleName))
            allFields.add(new Field(ctx.getString(R.string.middle_name), MiddleName, Field.Field_String));

        if (Helper.isValid(LastName))
            allFields.add(new Field(ctx.getString(R.string.last_name), LastName, Field.Field_String));

        if (DateOfBirth != null)
            allFields.add(new Field(ctx.getString(R.string.birthday), DateOfBirth, Field.Field_Date));

        // This entry is always added, whatever the other fields hold.
        allFields.add(new Field(ctx.getString(R.string.profile_type), UserTypeId == 1 ? "Human" : "Pet", Field.Field_String));

        if (UserTypeId == 2) {
            if (Helper.isValid(Breed))
                allFields.add(new Field(ctx.getString(R.string.breed), Breed, Field.Field_String));

            if (Helper.isValid(Pet))
                allFields.add(new Field(ctx.getString(R.string.pet), Pet, Field.Field_String));
        }


        if (Helper.isValid(Height))
            allFields.add(new Field(ctx.getString(R.string.height), Height, Field.Field_String));

        if (Helper.isValid(Weight))
            allFields.add(new Field(ctx.getString(R.string.weight), Weight, Field.Field_String));

        // The stored code is converted for display here, so the list shows the result of
        // BloodGroup.getFromCode rather than the raw code.
        if (Helper.isValid(BloodGroup_2))
            allFields.add(new Field(ctx.getString(R.string.blood_group), BloodGroup.getFromCode(BloodGroup_2), Field.Field_String));

        if (Helper.isValid(Gender_2))
            allFields.add(new Field(ctx.getString(R.string.gender), Gender.getFromCode(Gender_2), Field.Field_String));

        if (Helper.isValid(EyeColour))
            allFields.add(new Field(ctx.getString(R.string.eye_color), EyeColour, Field.Field_String));

        if (Helper.isValid(HairColour))
            allFields.add(new Field(ctx.getString(R.string.hair_color), HairColour, Field.Field_String));

        // Shown only for type 1, and always as "Yes" or "No", even when the flag was never set.
        if (UserTypeId == 1)
            allFields.add(new Field(ctx.getString(R.string.title_organ_donor), isOrganDonor() ? "Yes" : "No", Field.Field_String));

        // Only Mobile is listed; Phone is stored but never added to this list.
        if (Helper.isValid(Mobile))
            allFields.add(new Field(ctx.getString(R.string.contents_phone), Helper.getPrintableMobileNumber(Mobile), Field.Field_String));


        return allFields;
    }


}
