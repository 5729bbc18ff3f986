/*
 * Holds one profile's personal details behind plain getters and setters, and fills in the hooks
 * its Entity base class declares: save and delete endpoints, a JSON form built by Gson from the
 * object's own fields, and the primary, secondary and updated-date Field values used to show the
 * profile. Equality compares the inherited Id, so two instances with the same Id count as the same
 * profile.
 */
package com.ixvoro.ixvoro.entities.profile;

import android.content.Context;

import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.io.File;
import java.util.Date;
import java.util.List;

public class Profile extends Entity{
    String FirstName,MiddleName,LastName,AddressCity, AddressCountry, ShortDescription, ProfilePic,Pet,Breed;
    /**
     * ProfilePicRes starts at -99 until setProfilePicRes stores a drawable resource id, as the
     * account settings fragment does for its placeholder profile.
     */
    int ProfilePicRes = -99, Age, UserTypeId;
    String UserTypeName;
    Date DateOfBirth;
    /**
     * Local image file kept with the profile; within this class only its getter and setter touch
     * it.
     */
    File tempImageFile;

    public Date getDateOfBirth() {
        return DateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.DateOfBirth = dateOfBirth;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        this.Age = age;
    }

    public int getUserTypeId() {
        return UserTypeId;
    }

    public void setUserTypeId(int userTypeId) {
        this.UserTypeId = userTypeId;
    }

    public String getUserTypeName() {
        return UserTypeName;
    }

    public void setUserTypeName(String userTypeName) {
        this.UserTypeName = userTypeName;
    }

    public String getPet() {
        return Pet;
    }

    public void setPet(String pet) {
        this.Pet = pet;
    }

    public String getBreed() {
        return Breed;
    }

    public void setBreed(String breed) {
        this.Breed = breed;
    }

    public String getShortDescription() {
        // When Helper.isValid rejects the stored text, the field is overwritten with an empty
        // string before it is returned, so this getter changes state and later calls and getJson
        // see "" instead of the old value.
        return Helper.isValid(ShortDescription) ? ShortDescription : (ShortDescription = "");
    }

    public void setShortDescription(String shortDescription) {
        this.ShortDescription = shortDescription;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        this.MiddleName = middleName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getFullName() {
        // String concatenation prints a missing part as "null"; with FirstName "Please select" and
        // LastName "a Profile" the result is "Please select a Profile".
        return FirstName+" "+LastName;
    }

    public String getAddressCity() {
        return AddressCity;
    }

    public void setAddressCity(String addressCity) {
        AddressCity = addressCity;
    }

    public String getAddressCountry() {
        return AddressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        AddressCountry = addressCountry;
    }

    public String getAgeGenderCity(){
        // Returns only city and country joined by a comma and a space, so "Paris" and "France"
        // give "Paris, France".
        return getAddressCity()+", "+ getAddressCountry();
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public int getProfilePicRes() {
        return ProfilePicRes;
    }

    public void setProfilePicRes(int profilePicRes) {
        ProfilePicRes = profilePicRes;
    }

    @Override
    public String getSaveUrl() {
        return "https://backend.example/mobileapi/api/UI/SaveProfilePersonal";
    }

    @Override
    public String getDeleteUrl() {
        return "https://backend.example/mobileapi/api/UI/DeleteUserProfile";
    }

    @Override
    public String getJson() {
        // Gson reads the fields by reflection, so the JSON keys follow the capitalized field names
        // such as FirstName and AddressCity.
        return APIHelper.gson.toJson(this);
    }

    @Override
    public List<Field> getAllFields(Context context) {
        return null;
    }

    @Override
    public Field getPrimaryField() {
        // Empty label with the full name as its value, typed as a string field.
        return new Field("", getFullName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field("", getShortDescription(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        // The date is the current time at each call, not a stored update time.
        return new Field("Last Updated: ", new Date(), Field.Field_Date);
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // A non-Profile argument, a null argument or a null Id throws here, and any such
            // exception drops to the base comparison below.
            return this.Id.equals(((Profile) obj).getId());
        }catch (Exception e){
            return super.equals(obj);
        }
    }

    public File getTempImageFile() {
        return tempImageFile;
    }

    public void setTempImageFile(File tempImageFile) {
        this.tempImageFile = tempImageFile;
    }
}
