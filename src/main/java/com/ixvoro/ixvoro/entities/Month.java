/*
 * Keeps the twelve calendar months, numbered 1 to 12, in a shared static list that init fills and
 * getFromNumber searches. Two months are equal when their numbers match, and each prints as its
 * name.
 */
package com.ixvoro.ixvoro.entities;

import java.util.ArrayList;
import java.util.List;

public class Month {
    /**
     * Only init fills this list. Calling init twice appends a second set of twelve, and
     * getFromNumber still returns the first match.
     */
    public static List<Month> allMonths = new ArrayList<>();
    int number;
    String name;

    public Month(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public static void init() {
        // The post-increment numbers the months in order, so January gets 1, February gets 2, and
        // so on through December at 12.
        int i = 1;
        allMonths.add(new Month(i++, "January"));
        allMonths.add(new Month(i++, "February"));
        allMonths.add(new Month(i++, "March"));
        allMonths.add(new Month(i++, "April"));
        allMonths.add(new Month(i++, "May"));
        allMonths.add(new Month(i++, "June"));
        allMonths.add(new Month(i++, "July"));
        allMonths.add(new Month(i++, "August"));
        allMonths.add(new Month(i++, "September"));
        allMonths.add(new Month(i++, "October"));
        allMonths.add(new Month(i++, "November"));
        allMonths.add(new Month(i++, "December"));
    }

    /**
     * Returns null for any number outside 1 to 12, and for every number before init has run.
     */
    public static Month getFromNumber(int _no) {
        Month m = null;
        for (Month month : allMonths) {
            if (month.number == _no) {
                m = month;
                break;
            }
        }
        return m;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or a non-Month makes the cast or the field read throw, so the comparison
        // falls back to Object identity.
        boolean isEqual = false;
        try {
            isEqual = number == ((Month) obj).number;
        } catch (Exception ex) {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }
}
