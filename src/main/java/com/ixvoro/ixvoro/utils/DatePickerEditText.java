/*
 * An EditText that takes no keyboard focus and instead opens a date or time picker dialog when
 * clicked, keeping the choice in selectedDate and showing it formatted. The pickerType attribute
 * picks the mode. showPicker opens the dialog seeded from initialDate and, for dates, bounded by
 * minimumDate and maximumDate; the dialog then calls onDateSet or onTimeSet, which merge the
 * picked fields into selectedDate, redraw the text through updateText and notify the optional
 * listener. setDate sets both the shown value and where the dialogs next open.
 */
package com.ixvoro.ixvoro.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ixvoro.ixvoro.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerEditText extends AppCompatEditText implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Two-digit day and month and four-digit year separated by slashes, using the default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * 12-hour clock with an AM/PM marker.
     */
    private DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Only parseAttribute changes this, so a view built from code alone stays in date mode.
     */
    private Type type = Type.DATE_PICKER;
    /**
     * Null until a value is picked or set; updateText then shows empty text.
     */
    private Date selectedDate;
    /**
     * Where the dialogs open; starts at construction time and moves only through setDate or
     * setInitialDate, not through picks made in a dialog.
     */
    private Calendar initialDate = Calendar.getInstance();
    /**
     * Read only by the time branch of showPicker; the date dialog ignores it.
     */
    private boolean forceUseDigitalDialog = false;
    /**
     * Epoch milliseconds; 0 means no lower bound because showPicker applies only values above 0.
     */
    private long minimumDate = 0;
    private long maximumDate = 0;
    private OnDateTimeSelectionListener mListener;
    /**
     * Null or invalid per Helper.isValid means the dialogs keep their own title.
     */
    private String mTitle=null;


    public DatePickerEditText(Context context) {
        super(context);
        setup();
    }

    public DatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
        parseAttribute(attrs);
    }

    public DatePickerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
        parseAttribute(attrs);
    }

    private void parseAttribute(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DatePickerEditText, 0, 0);
        try {
            String str_type = ta.getString(R.styleable.DatePickerEditText_pickerType);
            // Any other value, including a missing attribute, gives a date picker.
            if ("time".equals(str_type)) {
                type = Type.TIME_PICKER;
            } else {
                type = Type.DATE_PICKER;
            }
        } finally {
            ta.recycle();
        }
    }

    public void setup() {
        // Without focus, tapping never opens the keyboard; the click listener opens the picker
        // instead.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void disablePastDates(){
        // Uses the current moment, including time of day, as the earliest selectable day.
        minimumDate = System.currentTimeMillis();
    }

    public long getMinimumDate() {
        return minimumDate;
    }

    public void setMinimumDate(Date date) {
        // date must be non-null.
        this.minimumDate = date.getTime();
    }

    public void enablePastDates(){
        // 0 turns the bound off because showPicker skips values not above 0.
        minimumDate=0;
    }
    
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        // Redraws the current value in the new format; a null format makes updateText fall back to
        // Date.toString.
        updateText();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public DateFormat getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(DateFormat timeFormat) {
        this.timeFormat = timeFormat;
        updateText();
    }

    public void showPicker() {
        if (type == Type.TIME_PICKER) {
            // HOUR_OF_DAY gives 0–23, the range TimePickerDialog takes; the false argument below
            // requests 12-hour mode.
            int hourOfDay = initialDate.get(Calendar.HOUR_OF_DAY);
            int minutes = initialDate.get(Calendar.MINUTE);
            TimePickerDialog dialog;
            if (forceUseDigitalDialog) {
                // The Holo light dialog theme replaces the default picker style; the window
                // background is set before show so it applies on first display.
                dialog = new TimePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog, this, hourOfDay, minutes, false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                dialog = new TimePickerDialog(getContext(), this, hourOfDay, minutes, false);
            }
            if(Helper.isValid(mTitle))
                dialog.setTitle(mTitle);
            dialog.show();
        } else {
            int year = initialDate.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, the same range DatePickerDialog uses, so no conversion is
            // needed.
            int month = initialDate.get(Calendar.MONTH);
            int day = initialDate.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getContext(), this, year, month, day);
            if (minimumDate > 0)
                dialog.getDatePicker().setMinDate(minimumDate);
            if (maximumDate > 0)
                dialog.getDatePicker().setMaxDate(maximumDate);
            if(Helper.isValid(mTitle))
                dialog.setTitle(mTitle);
            dialog.show();
        }
    }

    public long getMaximumDate() {
        return maximumDate;
    }

    public void setMaximumDate(Date date) {
        this.maximumDate = date.getTime();
    }
    
    @Override
    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
        // Starts from the picked day at midnight; if a value exists it is replaced by that value
        // so its time of day survives, then the picked year, month and day are written over it. A
        // stored 3:30 PM value thus stays 3:30 PM on the new day. All three fields are set before
        // getTime, so the calendar resolves them together.
        Calendar calendar = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        selectedDate = calendar.getTime();
        updateText();

        // Notify selection listener if listener exists
        if(mListener != null)
            mListener.onDateTimeSelected(selectedDate);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Starts from now when nothing is selected, so a time picked first carries today's date;
        // otherwise only hour and minute of the stored value change. Seconds and milliseconds are
        // not reset, so they come from now or the stored value.
        Calendar calendar = GregorianCalendar.getInstance();
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        selectedDate = calendar.getTime();
        updateText();

        // Notify selection listener if listener exists
        if(mListener != null)
            mListener.onDateTimeSelected(selectedDate);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // The watcher clears the error on the next text change, then removes itself so it fires
        // only once; clearing the error adds none.
        if (error == null)
            return;
        // Each non-null call adds one watcher. Because updateText goes through setText, picking a
        // value in the dialog also clears the error.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Removal comes first so the nested setError(null) runs with this watcher already
                // detached.
                removeTextChangedListener(this);
                setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void updateText() {
        // Format setters can call this before any value exists; that gives empty text.
        if (selectedDate == null) {
            setText("");
        } else {
            // The mode decides the format, so a date-mode view shows only the date even when a
            // time part is stored.
            if(type == Type.TIME_PICKER) {
                if (timeFormat != null) {
                    setText(timeFormat.format(selectedDate));
                } else {
                    setText(selectedDate.toString());
                }
            } else {
                if (dateFormat != null) {
                    setText(dateFormat.format(selectedDate));
                } else {
                    setText(selectedDate.toString());
                }
            }
        }
    }


    public Date getDate() {
        return selectedDate;
    }


    public void setDate(Date date) {
       // Null is ignored, so this cannot clear the current value.
       if(date!=null) {
           selectedDate = date;
           setInitialDate(date);
           updateText();
       }
    }

    private void setDate(Date date, boolean shouldSetInitialDate) {
        if(date!=null) {
            selectedDate = date;
            if(shouldSetInitialDate)
                setInitialDate(date);
            updateText();
        }
    }


    /**
     * Moves only where the dialogs open; selectedDate and the text are unchanged.
     */
    public void setInitialDate(Date date) {
        if(date!=null)
            initialDate.setTime(date);
    }


    public boolean isForceUseDigitalDialog() {
        return forceUseDigitalDialog;
    }

    public void setForceUseDigitalDialog(boolean forceUseDigitalDialog) {
        this.forceUseDigitalDialog = forceUseDigitalDialog;
    }

    /**
     *  On value change listener, this will call whenever date changes.
     */
    public interface OnDateTimeSelectionListener {
        void onDateTimeSelected(final Date value);
    }
    public OnDateTimeSelectionListener getOnDateTimeSelectionListener() {
        return mListener;
    }

    /**
     *  Sets the listener called whenever the date or time changes
     */
    public void setOnDateTimeSelectionListener(OnDateTimeSelectionListener listener) {
        // Holds one listener; a new one replaces the old and null stops notifications. It is
        // called after the text is updated.
        mListener = listener;
    }




    public enum Type {
        DATE_PICKER,
        TIME_PICKER
    }
}
