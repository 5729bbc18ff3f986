package com.ixvoro.ixvoro.utils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixvoro.ixvoro.R;

import java.util.Arrays;

/**
 * A phone number field: a country calling code spinner beside the number. The number is kept as
 * "code number", e.g. "44 7700900123".
 */
public class CountryPhoneEditText extends LinearLayout {
    private final Spinner spinner_codes;
    private final EditText input_phone;
    private final String[] codes;

    public CountryPhoneEditText(Context context) {
        this(context, null);
    }

    public CountryPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The codes are kept without "+"; the labels below add it for display only.
        codes = getResources().getStringArray(R.array.country_calling_codes);
        String[] labels = new String[codes.length];
        for (int i = 0; i < codes.length; i++)
            labels[i] = "+" + codes[i];
        // The labels are built in the same order as codes, so a spinner position indexes codes
        // directly.
        spinner_codes = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_codes.setAdapter(adapter);
        addView(spinner_codes, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input_phone = new EditText(context);
        input_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        input_phone.setHint(R.string.contents_phone);
        // Width 0 with weight 1 gives the field all the width the spinner leaves.
        addView(input_phone, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * "code number", or "" while no number is typed.
     */
    public String getPhoneNumber() {
        String number = input_phone.getText().toString().trim();
        // Only the typed number is trimmed; the code comes from the spinner, e.g. "44" and " 7700
        // " give "44 7700".
        return number.isEmpty() ? "" : codes[spinner_codes.getSelectedItemPosition()] + " " + number;
    }

    /**
     * Splits "code number" back into the spinner and the field; a number without a known code goes
     * into the field whole, and null clears it.
     */
    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            input_phone.setText("");
            return;
        }
        // A leading "+" is dropped first, so "+44 7700" and "44 7700" both give ["44", "7700"];
        // the limit of 2 keeps later spaces in the number, e.g. "44 7700 900" gives "7700 900".
        String[] parts = phoneNumber.trim().replaceFirst("^\\+", "").split(" ", 2);
        int index = Arrays.asList(codes).indexOf(parts[0]);
        if (parts.length == 2 && index >= 0) {
            spinner_codes.setSelection(index);
            input_phone.setText(parts[1]);
        } else {
            // The whole given text goes in as it is, "+" and all, and the spinner keeps its
            // selection.
            input_phone.setText(phoneNumber);
        }
    }

    public void setError(String error) {
        input_phone.setError(error);
    }
}
