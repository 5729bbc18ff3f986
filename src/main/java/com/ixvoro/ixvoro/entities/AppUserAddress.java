/*
 * Models one postal address of a user and converts it to and from JSON through APIHelper's Gson
 * instance. The type is carried twice, as AddressTypeId and as AddressTypeName. setAddressTypeId
 * keeps the name in step for the two known ids, while the title helpers read only the name.
 * toString joins the filled-in parts into one line.
 */
package com.ixvoro.ixvoro.entities;

import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import org.json.JSONObject;

/**
 * class for the address details of a user
 */

public class AppUserAddress {

    String UserId;
    String FirstName;
    String LastName;

    String Address1;
    String Address2;
    String City;
    String State;
    String CountryId;
    String Postcode;
    String Landmark;
    String MobileNumber;

    String AddressTypeName;
    int AddressTypeId;  //1: Billing, 2: delivery
    public static final int ADDRESS_TYPE_ID_BILLING = 1;
    public static final int ADDRESS_TYPE_ID_SHIPPING = 2;

    public AppUserAddress() {
    }

    /**
     * Sets only the type name; AddressTypeId stays 0, which matches neither constant.
     */
    public AppUserAddress(String _type) {
        AddressTypeName = _type;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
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

    public String getAddressTypeName() {
        return AddressTypeName;
    }

    public void setAddressTypeName(String addressTypeName) {
        AddressTypeName = addressTypeName;
    }

    public String getAddress1() {
        return Address1;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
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

    public String getCountryId() {
        return CountryId;
    }

    public void setCountryId(String countryId) {
        CountryId = countryId;
    }

    public String getPostcode() {
        return Postcode;
    }

    public void setPostcode(String postcode) {
        Postcode = postcode;
    }

    public String getLandmark() {
        return Landmark;
    }

    public void setLandmark(String landmark) {
        Landmark = landmark;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    /**
     * Needs a non-null type name. "bill" is checked first, ignoring case, so a name like
     * "BillingShipping" yields "Billing Address"; a name without any of the three keywords yields
     * "Address".
     */
    public String getAddressTypeTitle() {
        return (getAddressTypeName().toLowerCase().contains("bill")) ? "Billing Address" : (getAddressTypeName().toLowerCase().contains("delivery") ||
                getAddressTypeName().toLowerCase().contains("shipping")) ? "Shipping Address" : "Address";
    }

    public int getAddressTypeId() {
        return AddressTypeId;
    }

    /**
     * Setting the id also rewrites the name through adjustAddressTypeName.
     */
    public void setAddressTypeId(int addressTypeId) {
        AddressTypeId = addressTypeId;
        adjustAddressTypeName();
    }

    /**
     * Ids other than billing and shipping leave the existing name unchanged.
     */
    public void adjustAddressTypeName() {
        switch (AddressTypeId) {
            case ADDRESS_TYPE_ID_BILLING:
                AddressTypeName = "Billing";
                break;
            case ADDRESS_TYPE_ID_SHIPPING:
                AddressTypeName = "Shipping";
                break;
        }
    }

    /**
     * Gson fills fields directly without calling setters, so a parsed name is kept even when it
     * disagrees with the id. Any parse failure is printed and null is returned, so callers must
     * handle null.
     */
    public static AppUserAddress fromJson(JSONObject jsonObject) {

        AppUserAddress address = null;
        try {
            address = APIHelper.gson.fromJson(jsonObject.toString(), AppUserAddress.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Same keyword rules as the instance method, applied to a caller-supplied type string that
     * must be non-null.
     */
    public static String getAddressTypeTitle(String addressType) {
        return (addressType.toLowerCase().contains("bill")) ? "Billing Address" : (addressType.toLowerCase().contains("delivery") ||
                addressType.toLowerCase().contains("shipping")) ? "Shipping Address" : "Address";
    }

    @Override
    public String toString() {
        // Each part that Helper.isValid accepts is followed by ", ", in the order address lines,
        // landmark, city, state, country name, postcode; the final separator is then cut. E.g.
        // Address1 "12 Main St", City "Leeds" and Postcode "LS1" give "12 Main St, Leeds, LS1".
        String address = "";
        if (Helper.isValid(Address1)) address += Address1 + ", ";
        if (Helper.isValid(Address2)) address += Address2 + ", ";
        if (Helper.isValid(Landmark)) address += Landmark + ", ";
        if (Helper.isValid(City)) address += City + ", ";
        if (Helper.isValid(State)) address += State + ", ";
        // Country is looked up from CountryId, and its Nicename is used only when both the country
        // and that name are present.
        if (Country.getCountryFromID(CountryId) != null && Helper.isValid(Country.getCountryFromID(CountryId).Nicename)) address += Country.getCountryFromID(CountryId).Nicename + ", ";
        if (Helper.isValid(Postcode)) address += Postcode + ", ";
        // A length over 2 means at least one part was added; with none, the empty string is
        // returned as it is.
        if (address.length() > 2) address = address.substring(0, address.length() - 2);
        return address;
    }
}
