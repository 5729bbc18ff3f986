package com.ixvoro.ixvoro.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A field for an amount of money, read and written in the locale's number format.
 */
public class CurrencyEditText extends AppCompatEditText {

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * The amount typed, e.g. "1,500.50" gives 1500.5; anything else than a whole number throws.
     */
    public double getCurrencyDouble() throws ParseException {
        String text = getText().toString().trim();
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance(Locale.getDefault()).parse(text, position);
        // parse alone would read "12abc" as 12, so all the text must be consumed; an empty text
        // gives null and throws too.
        if (number == null || position.getIndex() != text.length())
            throw new ParseException("Not an amount: " + text, position.getErrorIndex());
        return number.doubleValue();
    }

    public void setDoubleText(double amount) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        // With no grouping and at most two decimals, 1500.5 is written "1500.5" and 2.345 is
        // written with two decimals.
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(2);
        setText(format.format(amount));
    }
}
