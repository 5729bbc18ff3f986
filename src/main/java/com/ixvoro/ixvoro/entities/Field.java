/*
 * Holds one labelled value for display, with an int type code drawn from the constants below and
 * optional title and extra text. The constructors differ only in which optional strings they set,
 * and any they do not set stay null.
 */
package com.ixvoro.ixvoro.entities;

/**
 * Class to have a field, as list of name, value
 */

public class Field {
    public String hint;
    public Object value;
    public int type;
    public String title;
    public String extra;

    /**
     * Type codes stored in type; the set skips 7 and 8, with Field_Date at 9.
     */
    public static final int Field_int = 0;
    public static final int Field_String = 1;
    public static final int Field_boolean = 2;
    public static final int Field_Field = 3;
    public static final int Field_Image = 4;
    public static final int Field_Rating = 5;
    public static final int Field_Document = 6;
    public static final int Field_Date = 9;


    public Field(String hint, Object value, int type) {
        this.hint = hint;
        this.value = value;
        this.type = type;
    }

    public Field(String hint, Object value, String title, int type) {
        this.hint = hint;
        this.value = value;
        this.type = type;
        this.title = title;
    }

    public Field(String hint, Object value, String title, String extra, int type) {
        this.hint = hint;
        this.value = value;
        this.type = type;
        this.title = title;
        this.extra = extra;
    }

    /**
     * Delegates to value, so value must be non-null when printed.
     */
    @Override
    public String toString() {
        return value.toString();
    }
}
