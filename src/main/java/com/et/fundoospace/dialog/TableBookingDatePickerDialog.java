/*
 * Runs a booking-range dialog in which the user picks a start and an end date-time, each through a
 * CustomDateTimePicker opened from an icon. Each picker's onSet callback stores the picked parts
 * in shared fields, builds fromCalendar or toCalendar from them, and calls updateDisplay to write
 * a formatted text into the matching field. The done button calls areValidDates. Only when both
 * calendars exist and the start is not after the end are they handed to the
 * OnTableBookingDatesPickerSet listener and the dialog dismissed.
 */
package com.et.fundoospace.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.listeners.OnTableBookingDatesPickerSet;
import com.et.fundoospace.util.CustomDateTimePicker;
import com.et.fundoospace.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TableBookingDatePickerDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Parts of the most recent pick, written by onSet and then read by updateDisplay for the same
     * pick, so the two stay in step only because onSet calls updateDisplay right after filling
     * them.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    private int pHour;
    private int pMinute;
    private int pAM;
    private int day_of_week;
    private String selectedAMPM;

    private ImageView fromDatePickerImageView;
    private Button doneButton;
    private ImageView toDatePickerImageView;
    private EditText fromTableBookingDateEditText;
    private EditText toTableBookingDateEditText;

    /**
     * Both stay null until the user completes a pick of that type; areValidDates treats null as
     * "not chosen yet".
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private Calendar calendarStart, calendarEnd;
    private OnTableBookingDatesPickerSet mOnTableBookingDatesPickerSetListener;

    /**
     * Passed to showDatePickerDialog and updateDisplay to say which field, and which calendar, a
     * pick belongs to.
     */
    private static final int BOOKING_FROM = 1;
    private static final int BOOKING_TO = 2;

    private final Context mContext;
    private Activity mActivity;


    /**
     * The activity is what the picker is built with, while mContext is used for toasts; the
     * listener receives the final pair of calendars from onClick.
     */
    public TableBookingDatePickerDialog(Context context, Activity mActivity,
                                        OnTableBookingDatesPickerSet mOnTableBookingDatesPickerSetListener) {
        super(context);
        mContext = context;
        this.mActivity = mActivity;
        this.mOnTableBookingDatesPickerSetListener = mOnTableBookingDatesPickerSetListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initAllViews, because findViewById searches this content
        // view.
        setContentView(R.layout.dialog_table_booking_date_picker);
        initAllViews();

    }


    private void initAllViews() {
        fromDatePickerImageView = (ImageView) findViewById(R.id.fromTableBookingDateIcon);
        toDatePickerImageView = (ImageView) findViewById(R.id.toTableBookingDateIcon);
        fromTableBookingDateEditText = (EditText) findViewById(R.id.fromTableBookingDate);
        toTableBookingDateEditText = (EditText) findViewById(R.id.toTableBookingDate);
        doneButton = (Button) findViewById(R.id.doneButton);


        fromDatePickerImageView.setOnClickListener(this);
        toDatePickerImageView.setOnClickListener(this);
        doneButton.setOnClickListener(this);

    }


    /**
     * Builds a fresh picker on every tap, so the limit below is recomputed from the current time
     * each time the picker opens.
     */
    private void showDatePickerDialog(final int type) {
        calendarStart = Calendar.getInstance(TimeZone.getDefault());
        calendarStart.add(Calendar.MINUTE, -1);
        // calendarEnd is the upper limit for a pick: now plus 30 days, passed through
        // Util.getEndOfDayCal.
        calendarEnd = Calendar.getInstance(TimeZone.getDefault());
        int restrictionDays = 30;
        calendarEnd.add(Calendar.DATE, restrictionDays);
        calendarEnd = Util.getEndOfDayCal(calendarEnd);
        CustomDateTimePicker c = new CustomDateTimePicker(mActivity,
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    public void onCancel() {
                    }

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {

                        // Only year, month and day come from the callback here; the rest of
                        // newDate keeps the current time of day.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthNumber, date);
                        newDate.set(Calendar.AM_PM, (AM_PM == "AM") ? Calendar.AM : Calendar.PM);

                        // A pick past calendarEnd is not rejected; newDate becomes the current
                        // moment, so the date parts below become today while hour and minute still
                        // come from the picker.
                        if (newDate.after(calendarEnd)) {
                            Toast.makeText(mContext, "You can not select restricted date.", Toast.LENGTH_SHORT).show();
                            newDate = Calendar.getInstance();

                        }
                        // pHour holds the 12-hour value from the callback. The check below
                        // turns 12 into 0, because Calendar.HOUR counts 0 to 11.
                        pHour = hour12;
                        pMinute = min;
                        // Year, month and day are read back from newDate rather than from the
                        // callback, so the replacement for a restricted pick takes effect.
                        pYear = newDate.get(Calendar.YEAR);
                        pMonth = newDate.get(Calendar.MONTH);
                        pDay = newDate.get(Calendar.DAY_OF_MONTH);
                        day_of_week = newDate.get(Calendar.DAY_OF_WEEK);

                        // For 0:00 AM - 11:59 PM
                        pAM = (AM_PM == "AM") ? 0 : 1; //Calendar.AM == 0, Calendar.PM == 1
                        if (pHour == 12)
                            pHour = 0;

                        selectedAMPM = pAM == 1 ? "PM" : "AM";


                        // Calendar.HOUR together with Calendar.AM_PM gives the 24-hour time, e.g.
                        // pHour 3 with pAM 1 is 15:00. Seconds and milliseconds are zeroed so that
                        // two equal picks compare as equal in areValidDates.
                        if (type == BOOKING_FROM) {
                            fromCalendar = Calendar.getInstance();
                            fromCalendar.set(Calendar.YEAR, pYear);
                            fromCalendar.set(Calendar.MONTH, pMonth);
                            fromCalendar.set(Calendar.DAY_OF_MONTH, pDay);
                            fromCalendar.set(Calendar.HOUR, pHour);
                            fromCalendar.set(Calendar.MINUTE, pMinute);
                            fromCalendar.set(Calendar.SECOND, 0);
                            fromCalendar.set(Calendar.MILLISECOND, 0);
                            fromCalendar.set(Calendar.AM_PM, pAM);


                        } else {
                            toCalendar = Calendar.getInstance();
                            toCalendar.set(Calendar.YEAR, pYear);
                            toCalendar.set(Calendar.MONTH, pMonth);
                            toCalendar.set(Calendar.DAY_OF_MONTH, pDay);
                            toCalendar.set(Calendar.HOUR, pHour);
                            toCalendar.set(Calendar.MINUTE, pMinute);
                            toCalendar.set(Calendar.SECOND, 0);
                            toCalendar.set(Calendar.MILLISECOND, 0);
                            toCalendar.set(Calendar.AM_PM, pAM);
                        }

                        // Runs after the matching calendar is set, so the text shown and the
                        // stored calendar come from the same fields.
                        updateDisplay(type);
                    }

                });
        c.set24HourFormat(true);
        c.showDialog();

    }


    /**
     * Formats the shared pick fields as month/day/year hh:mm AM/PM. The month is stored 0-based,
     * so pMonth 0 prints as 1.
     */
    private void updateDisplay(int type) {
        if (type == BOOKING_FROM) {
            StringBuilder sb = new StringBuilder();
            if (fromTableBookingDateEditText != null) {
                sb.append(pMonth + 1)
                        .append("/").append(pDay).append("/")
                        .append(pYear).append(" ");
                // Turns the hour into a 12-hour clock face, e.g. pHour 0 becomes 12, and a single
                // digit is padded, e.g. 7 becomes "07". Minutes are padded the same way, e.g. 5
                // becomes "05", so pHour 0, pMinute 5, selectedAMPM "PM" prints "12:05 PM".
                int setHour = pHour;
                if (setHour >= 12) setHour -= 12;
                if (setHour == 0) setHour = 12;
                fromTableBookingDateEditText.setText(sb
                        .append((("" + setHour).length() > 1) ? setHour
                                : "0" + setHour).append(":")
                        .append((("" + pMinute).length() > 1) ? pMinute
                                : "0" + pMinute).append(" ")
                        .append(selectedAMPM));
            }

        } else {
            StringBuilder sb = new StringBuilder();
            if (toTableBookingDateEditText != null) {
                sb.append(pMonth + 1)
                        .append("/").append(pDay).append("/")
                        .append(pYear).append(" ");
                int setHour = pHour;
                if (setHour >= 12) setHour -= 12;
                if (setHour == 0) setHour = 12;
                toTableBookingDateEditText.setText(sb
                        .append((("" + setHour).length() > 1) ? setHour
                                : "0" + setHour).append(":")
                        .append((("" + pMinute).length() > 1) ? pMinute
                                : "0" + pMinute).append(" ")
                        .append(selectedAMPM));
            }
        }
    }


    @Override
    public void onClick(View v) {

        // Both icons open the same picker and differ only in the type constant; the done button is
        // the only path that reaches the listener.
        switch (v.getId()) {
            case R.id.fromTableBookingDateIcon:
                showDatePickerDialog(BOOKING_FROM);
                break;
            case R.id.toTableBookingDateIcon:
                showDatePickerDialog(BOOKING_TO);
                break;
            case R.id.doneButton:

                // On failure the dialog stays open, and any field error set by areValidDates stays
                // visible next to its field.
                if (areValidDates()) {
                    mOnTableBookingDatesPickerSetListener.onDateTimePickerSet(fromCalendar, toCalendar);
                    this.dismiss();
                } else {
                    Toast.makeText(mContext, "Please check the dates mentioned", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Sets or clears the error on each field on every call, so an error from an earlier press
     * disappears once that calendar exists.
     */
    private boolean areValidDates() {

        if(fromCalendar==null) {
            fromTableBookingDateEditText.setError("Please valid date/time");
        }else{
            fromTableBookingDateEditText.setError(null);
        }
        if(toCalendar==null) {
            toTableBookingDateEditText.setError("Please valid date/time");
        }else{
            toTableBookingDateEditText.setError(null);
        }

        // Any field error means a calendar is null, so this returns before the after() comparison
        // and never calls it on null. A start equal to the end passes.
        if (fromTableBookingDateEditText.getError() != null ||toTableBookingDateEditText.getError() != null) return false;
        else if (fromCalendar.after(toCalendar)) return false;
        return true;
    }


}
