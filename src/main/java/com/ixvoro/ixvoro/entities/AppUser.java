/*
 * Holds the signed-in user's account data, plus a static slot for the current user that stays null
 * until setCurrentUser runs. Besides plain accessors, it builds a display name and sorts incoming
 * addresses into a billing slot or a delivery slot.
 */
package com.ixvoro.ixvoro.entities;

/**
 * Class holding the information of the current authenticated user
 */
public class AppUser {
    /**
     * Process-wide shared state: every caller of getCurrentUser sees whatever instance was last
     * set.
     */
    private static AppUser currentUser;

    public static AppUser getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(AppUser _currentUser) {
        currentUser = _currentUser;
    }

    String Id;
    String FirstName;
    String LastName;
    String Email;
    String RoleName;
    String AppToken;
    boolean IsActive;
    LocationDetails locationDetails;
    AppUserAddress billingAddress;
    AppUserAddress deliveryAddress;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    /**
     * Appends a space and LastName only when LastName is non-empty; e.g. "Ann" and "Lee" give "Ann
     * Lee", while "Ann" with an empty LastName gives "Ann".
     */
    public String getFullName(){
        String name = FirstName;
        if(LastName!=null && LastName.length()>0){
            name += " "+LastName;
        }
        return name;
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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getAppToken() {
        return AppToken;
    }

    public void setAppToken(String appToken) {
        AppToken = appToken;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public LocationDetails getLocationDetails() {
        return locationDetails;
    }

    public void setLocationDetails(LocationDetails locationDetails) {
        this.locationDetails = locationDetails;
    }

    public AppUserAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(AppUserAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public AppUserAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(AppUserAddress shippingAddress) {
        this.deliveryAddress = shippingAddress;
    }

    /**
     * The address must be non-null. Billing is tested first, by id 1 or a type name containing
     * "bill" in any case; delivery is tested next, by id 2 or a name containing "delivery" or
     * "shipping". So id 2 named "Billing" lands in billing, and an address matching neither, e.g.
     * id 0 named "Home", is dropped and both slots keep their values.
     */
    public void setAddress(AppUserAddress address) {

        if (address.getAddressTypeId() == AppUserAddress.ADDRESS_TYPE_ID_BILLING ||
                (address.getAddressTypeName() != null && address.getAddressTypeName().toLowerCase().contains("bill"))) {
            setBillingAddress(address);
        } else if (address.getAddressTypeId() == AppUserAddress.ADDRESS_TYPE_ID_SHIPPING ||
                (address.getAddressTypeName() != null && (address.getAddressTypeName().toLowerCase().contains("delivery") ||
                        address.getAddressTypeName().toLowerCase().contains("shipping")))) {
            setDeliveryAddress(address);
        }

    }
}
