/*
 * Holds one insurance-policy record as an Entity. Gson maps it to and from JSON, and the URL
 * methods give its save and remove endpoints. Company and policy number form the short summary,
 * and getAllFields builds the detailed labelled list. In that list the phone number is formatted
 * for printing, and the cover amount is combined with its currency.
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

public class Insurance extends Entity {

    /**
     * CoverAmount is kept as text and is only formatted through Helper.getAmountText when
     * displayed.
     */
    String CompanyName, PolicyNumber, Phone, CoverAmount, Notes, Review, Currency;

    Date PolicyEndDate;

    double Rating;

    /**
     * These fields are serialized and have accessors, but getAllFields does not read them.
     */
    int iDays, iMonth, iYear;

    /**
     * Returns null when parsing fails or json is null; the exception is printed, not thrown.
     */
    public static Insurance fromJson(JSONObject json) {
        Insurance object = null;
        try {
            object = APIHelper.gson.fromJson(json.toString(), Insurance.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String getSaveUrl() {
        return "https://www.profileservice.example/service/api/UI/SaveInsurance";
    }

    @Override
    public String getDeleteUrl() {
        return "https://www.profileservice.example/service/api/UI/RemoveInsurance";
    }

    @Override
    public String getJson() {
        return APIHelper.gson.toJson(this);
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getPolicyNumber() {
        return PolicyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        PolicyNumber = policyNumber;
    }

    public Date getPolicyEndDate() {
        return PolicyEndDate;
    }

    public void setPolicyEndDate(Date policyEndDate) {
        PolicyEndDate = policyEndDate;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getCoverAmount() {
        return CoverAmount;
    }

    public void setCoverAmount(String coverAmount) {
        CoverAmount = coverAmount;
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

    public int getiDays() {
        return iDays;
    }

    public void setiDays(int iDays) {
        this.iDays = iDays;
    }

    public int getiMonth() {
        return iMonth;
    }

    public void setiMonth(int iMonth) {
        this.iMonth = iMonth;
    }

    public int getiYear() {
        return iYear;
    }

    public void setiYear(int iYear) {
        this.iYear = iYear;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    /**
     * Ids decide equality. A wrong type, a null argument or a null id throws inside the try, and
     * the method then defers to Entity's equals.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            Insurance newModel = (Insurance) obj;
            return getId().equals(newModel.getId());
        } catch (Exception e) {
            return super.equals(obj);
        }
    }

    @Override
    public Field getPrimaryField() {
        // Unlike Hospitalization, the value is not prefixed with "", so a null company name
        // reaches Field as null.
        return new Field("Company: ", getCompanyName(), Field.Field_String);
    }

    @Override
    public Field getSecondaryField() {
        return new Field("Policy Number: ", getPolicyNumber(), Field.Field_String);
    }

    @Override
    public Field getUpdatedDateField() {
        return new Field("Last Updated: ", getDateUpdated(), Field.Field_Date);
    }

    @Override
    public List<Field> getAllFields(Context ctx) {
        List<Field> allFields = new ArrayList<>();

        if (Helper.isValid(CompanyName))
            allFields.add(new Field(ctx.getString(R.string.company_name), CompanyName, Field.Field_String));

        if (Helper.isValid(PolicyNumber))
            allFields.add(new Field(ctx.getString(R.string.policy_number), PolicyNumber, Field.Field_String));

        if (PolicyEndDate != null) {
            allFields.add(new Field(ctx.getString(R.string.policy_end_date), PolicyEndDate, Field.Field_Date));
        }

        // Only a null check is used here, not Helper.isValid, so any non-null phone is formatted
        // and added.
        if (Phone != null)
            allFields.add(new Field(ctx.getString(R.string.contents_phone), Helper.getPrintableMobileNumber(Phone), Field.Field_String));

        // Example: Currency "USD" and CoverAmount "5000" give "USD " followed by
        // Helper.getAmountText's text for "5000". Without a valid currency the prefix is left off.
        if (Helper.isValid(CoverAmount)) {
            String coverAmount = "";

            if (Helper.isValid(Currency)) {
                coverAmount += Currency + " ";
            }

            coverAmount += Helper.getAmountText(ctx, CoverAmount);
            allFields.add(new Field(ctx.getString(R.string.cover_amount), coverAmount, Field.Field_String));
        }

        if (Helper.isValid(Notes))
            allFields.add(new Field(ctx.getString(R.string.notes), Notes, Field.Field_String));

        // The list keeps insertion order: company, policy, end date, phone, cover, notes. Rating
        // and Review are not included.
        return allFields;
    }


}
