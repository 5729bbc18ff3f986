package com.ixvoro.ixvoro.entities;

/**
 * A user the account holder adds to the account, with the profile linked to that user; field
 * names are the JSON keys.
 */
public class User {
    String Id;
    String ChildUserId;
    String FirstName;
    String LastName;
    String Email;
    /**
     * The linked profile: written by setUserProfileId and read by getLinkedProfileId.
     */
    String UserProfileId;

    public String getId() {
        return Id;
    }

    public String getChildUserId() {
        return ChildUserId;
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

    public String getFullName() {
        return LastName == null || LastName.isEmpty() ? FirstName : FirstName + " " + LastName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getLinkedProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        UserProfileId = userProfileId;
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
