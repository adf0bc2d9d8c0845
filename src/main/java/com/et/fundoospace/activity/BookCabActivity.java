/*
 * Lets the user request a cab from the merchant passed in the launching intent, with pickup and
 * drop addresses, a from and to date-time, a vehicle type, a person count and a day count. The two
 * address icons open the Places autocomplete overlay, and isSourceAddress tells onActivityResult
 * which field gets the result. The two date icons open a date-time picker whose onSet clamps the
 * choice to a window from now up to the merchant's restriction days, stores it in fromCalendar or
 * toCalendar and formats it through the shared p* fields. The request button validates the form
 * and sends the displayed texts through WebServiceHandler.requestCab.
 */
package com.et.fundoospace.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.CustomDateTimePicker;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BookCabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to showDatePickerDialog and on to updateDisplay_2 to pick which calendar and text
     * field get the chosen value; any other value is treated as the "to" side.
     */
    private static final int BOOKING_FROM = 1;
    private static final int BOOKING_TO = 2;
    private UserVO userVo;
    private EditText pickUpAddressEditText, dropAddressEditText, fromBookingDateEditText, toBookingDateEditText, vehicleTypeEditText, noOfPersonsEditText;
    private ImageView fromBookingDateIcon, toBookingDateIcon;
    private Calendar calendar, fromCalendar, toCalendar;
    private int day_of_week;
    /**
     * Scratch values written by the picker's onSet and read right after by updateDisplay_2; pHour
     * is 0–23 and pAM is 1 for PM, matching Calendar.AM_PM.
     */
    private int pHour, pMinute, pDay, pMonth, pYear, pAM;
    private String selectedAMPM;
    private Long bookingDate;
    private Calendar aptCalenderIns;
    /**
     * Kept as fields because the picker callback reads them after showDatePickerDialog returns;
     * both are rebuilt each time a picker opens.
     */
    private Calendar calendarStart;
    /**
     * Shared by both address searches, so the result alone can't tell pickup from drop;
     * isSourceAddress, set in onClick before the launch, decides that.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private boolean isSourceAddress = false;
    private Calendar calendarEnd;
    private MerchantJSON merchantInfo;
    /**
     * These strings hold the last autocomplete result. The edit text contents, which may also be
     * typed, are what get sent.
     */
    private String pickUpAddress, dropAddress = null;
    private int noOfDays, noOfPersons;
    private EditText noOfDaysEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_cab);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        }
        // Needed later for its id in the request and for the restriction days in the date picker.
        merchantInfo = getIntent().getParcelableExtra("MERCHANT_INFO");
        userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        initViews();
    }

    private void initViews() {
        ImageView pickUpAddressIcon, dropAddressIcon;
        pickUpAddressIcon = (ImageView) findViewById(R.id.pickAddressIcon);
        dropAddressIcon = (ImageView) findViewById(R.id.dropAddressIcon);
        pickUpAddressEditText = (EditText) findViewById(R.id.pickAddressEditText);
        dropAddressEditText = (EditText) findViewById(R.id.dropAddressEditText);
        fromBookingDateEditText = (EditText) findViewById(R.id.fromBookingDate);
        fromBookingDateIcon = (ImageView) findViewById(R.id.fromBookingDateIcon);
        toBookingDateEditText = (EditText) findViewById(R.id.toBookingDate);
        toBookingDateIcon = (ImageView) findViewById(R.id.toBookingDateIcon);
        vehicleTypeEditText = (EditText) findViewById(R.id.editVehicleName);
        noOfPersonsEditText = (EditText) findViewById(R.id.personCount);
        noOfDaysEditText = (EditText) findViewById(R.id.noOfDays);
        Button requestCabbutton = (Button) findViewById(R.id.requestCabButton);


        // Disabled so the date texts can only be filled by the picker, keeping them in step with
        // fromCalendar and toCalendar.
        fromBookingDateEditText.setEnabled(false);
        toBookingDateEditText.setEnabled(false);

        requestCabbutton.setOnClickListener(this);
        pickUpAddressIcon.setOnClickListener(this);
        dropAddressIcon.setOnClickListener(this);
        fromBookingDateIcon.setOnClickListener(this);
        toBookingDateIcon.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fromBookingDateIcon:
                showDatePickerDialog(BOOKING_FROM);
                break;

            case R.id.toBookingDateIcon:
                showDatePickerDialog(BOOKING_TO);
                break;

            case R.id.pickAddressIcon:
                isSourceAddress = true;
                searchSourcePickAddress();
                break;

            case R.id.dropAddressIcon:
                isSourceAddress = false;
                searchDestinationAddress();
                break;

            case R.id.requestCabButton:
                submitCabRequest();
                break;
        }

    }

    /**
     * Gets true only when vehicle type and person count are filled, both dates were picked, both
     * addresses are present and the from time is not after the to time. The two setError calls
     * always run first, so both missing fields get flagged in one pass. The remaining checks stop
     * at the first failure and show one toast.
     */
    private boolean isValidBooking() {
        boolean isValid = false;
        if ("".equals(vehicleTypeEditText.getText().toString().trim())) {
            vehicleTypeEditText.setError("Please enter vehicle type");
        } else {
            vehicleTypeEditText.setError(null);
        }

        if ("".equals(noOfPersonsEditText.getText().toString().trim())) {
            noOfPersonsEditText.setError("Please enter no of persons");
        } else {
            noOfPersonsEditText.setError(null);
        }

        // The text and the calendar are both checked because the calendar is what gets compared
        // below.
        if ("".equals(fromBookingDateEditText.getText().toString().trim()) || fromCalendar == null) {
            showToastShort("Please select date");
        } else if ("".equals(toBookingDateEditText.getText().toString().trim()) || toCalendar == null) {
            showToastShort("Please select date");
        } else if ("".equals(pickUpAddressEditText.getText().toString().trim())) {
            showToastShort("Please select pickUpAddress");
        } else if ("".equals(dropAddressEditText.getText().toString().trim())) {
            // The vehicle-type and person-count errors set just above block the booking here even
            // when dates and addresses are filled, without a toast; the field errors are the only
            // feedback.
            showToastShort("Please select destination address");
        } else if (vehicleTypeEditText.getError() == null && noOfPersonsEditText.getError() == null &&
                fromBookingDateEditText.getError() == null && toBookingDateEditText.getError() == null &&
                pickUpAddressEditText.getError() == null && dropAddressEditText.getError() == null) {
            // Both calendars were checked above, so they exist here.
            if (fromCalendar.after(toCalendar)) {
                // Equal from and to times pass; only a strictly later from time is refused.
                showToastShort("Please select valid date and time.");
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * The counts are parsed only after validation passes. If a text is not a whole number, for
     * example an empty day count, the matching field keeps its earlier value, which is 0 on the
     * first submit. The dates go out as the display strings built by updateDisplay_2, not as the
     * calendars.
     */
    private void submitCabRequest() {
        if (isValidBooking()) {
            try {
                noOfDays=Integer.parseInt(noOfDaysEditText.getText().toString());
            }catch (Exception ex){
            }

            try {
                noOfPersons=Integer.parseInt(noOfPersonsEditText.getText().toString());
            }catch (Exception ex){
            }

            // The address texts are sent as shown, so a typed address is used even when no
            // autocomplete result was picked.
            WebServiceHandler.requestCab(this, userVo, merchantInfo.getId(), noOfDays,
                    pickUpAddressEditText.getText().toString(), dropAddressEditText.getText().toString(), noOfPersons,
                    fromBookingDateEditText.getText().toString(),
                    toBookingDateEditText.getText().toString(),
                    vehicleTypeEditText.getText().toString(), new WebServiceListener() {
                        @Override
                        public void onResult(String response) {
                            dismissProgress();
                            showToastLong("Your booking request has been submitted successfully");
                            // Closes the screen only on success; on error the form stays filled so
                            // the user can retry.
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Toast.makeText(getApplicationContext(), "Unable to submit your appointment request" +
                                    ".\nPlease try again later.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }


    private void searchDestinationAddress() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isHandled;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(menuItem);
        }
        return isHandled;
    }


    private void searchSourcePickAddress() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);

                // Relies on the flag set in onClick just before the overlay was launched.
                if (isSourceAddress) {
                    pickUpAddressEditText.setText(place.getAddress().toString());
                    pickUpAddress = place.getAddress().toString();
                } else {
                    dropAddressEditText.setText(place.getAddress().toString());
                    dropAddress = place.getAddress().toString();
                }

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }


    /**
     * The allowed window runs from one minute before now to the end of the day restrictionDays
     * days ahead. The one-minute slack keeps a pick of the current minute from counting as past.
     * For example, with a restriction of 7, a picker opened on the 10th accepts dates up to the
     * end of the 17th.
     */
    private void showDatePickerDialog(int type) {
        calendarStart = Calendar.getInstance(TimeZone.getDefault());
        calendarStart.add(Calendar.MINUTE, -1);

        calendarEnd = Calendar.getInstance(TimeZone.getDefault());
        int restrictionDays = 30;

        if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {
            try {
                // A value that is not a number keeps the default of 30 days.
                restrictionDays = Integer.parseInt(merchantInfo.getDeliveryDetailJSON().getOrderRestrictionDays());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        calendarEnd.add(Calendar.DATE, restrictionDays);
        calendarEnd = Util.getEndOfDayCal(calendarEnd);

        final CustomDateTimePicker custom = new CustomDateTimePicker(this,
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName, String monthShortName,
                                      int monthNumber, int date, String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec, String AM_PM) {
                        // Calendar.getInstance keeps the current time of day, so this compares the
                        // picked day at the present clock time, not at midnight.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthNumber, date);
                        // A day before the window, or after it in the next check, is replaced by
                        // today while the picked time is still checked separately below.
                        if (calendarStart.after(newDate)) {
                            Toast.makeText(mContext, "You can not select previous date.", Toast.LENGTH_SHORT).show();
                            newDate = Calendar.getInstance();
                        }

                        if (newDate.after(calendarEnd)) {
                            Toast.makeText(mContext, "You can not select restricted date.", Toast.LENGTH_SHORT).show();
                            newDate = Calendar.getInstance();
                        }

                        // Compares the full selected date-time. A past time is replaced by the
                        // current time.
                        if (calendarStart.getTime().after(calendarSelected.getTime())) {
                            Toast.makeText(mContext, "You can not select previous time.", Toast.LENGTH_SHORT).show();
                            newDate = Calendar.getInstance();
                            pHour = newDate.get(Calendar.HOUR_OF_DAY);
                            pMinute = newDate.get(Calendar.MINUTE);
                            pAM = newDate.get(Calendar.AM_PM);
                            // Calendar.PM is 1, so pAM maps straight to the label.
                            selectedAMPM = pAM == 1 ? "PM" : "AM";
                        } else {
                            selectedAMPM = AM_PM;
                            pHour = hour24;
                            pMinute = min;
                            // Derived from the 24-hour value so pAM agrees with pHour even though
                            // the label comes from the picker.
                            pAM = pHour >= 12 ? 1 : 0;
                        }

                        pYear = newDate.get(Calendar.YEAR);
                        pMonth = newDate.get(Calendar.MONTH);
                        pDay = newDate.get(Calendar.DAY_OF_MONTH);

                        day_of_week = newDate.get(Calendar.DAY_OF_WEEK);

                        if (type == BOOKING_FROM) {
                            fromCalendar = Calendar.getInstance();
                            // Seconds are zeroed so two picks in the same minute compare as equal.
                            fromCalendar.set(pYear, pMonth, pDay, pHour, pMinute, 0);
                        } else {
                            toCalendar = Calendar.getInstance();
                            toCalendar.set(pYear, pMonth, pDay, pHour, pMinute, 0);
                        }
                        // Must run after the p* fields and selectedAMPM are set, since it formats
                        // only from them.
                        updateDisplay_2(type);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // Opens the picker at calendarStart's time, one minute before now, in 12-hour form; the
        // last argument is true for AM.
        int AM_orPM = (calendarStart).get(Calendar.AM_PM);
        custom.setTimeIn12HourFormat(
                calendarStart.get(Calendar.HOUR), calendarStart.get(
                        Calendar.MINUTE), AM_orPM == 1 ? false : true);
        /** To set 24H or 12H format */
        custom.set24HourFormat(false);

        custom.showDialog();

    }


    /**
     * Formats the shared p* values as month/day/year then a zero-padded 12-hour time and the AM/PM
     * label. Month and day are not padded. For example, month index 2, day 9, pHour 0 and pMinute
     * 5 give "3/9/" plus the year and "12:05" plus the label.
     */
    private void updateDisplay_2(int msgId) {
        if (msgId == BOOKING_FROM) {
            StringBuilder sb = new StringBuilder();
            if (fromBookingDateEditText != null) {
                sb.append(pMonth + 1).append("/").append(pDay).append("/").append(pYear).append(" ");

                int setHour = pHour;

                // Hours 12–23 become 0–11, and 0 then becomes 12, so 13 shows as 01 and both
                // midnight and noon show as 12.
                if (setHour >= 12) {
                    setHour = setHour - 12;
                }

                if (setHour == 0) {
                    setHour = 12;
                }

                sb.append(("" + setHour).length() > 1 ? setHour : "0" + setHour).append(":").append(("" + pMinute).length() > 1 ? pMinute : "0" +
                        pMinute).append(" ").append(selectedAMPM);
                fromBookingDateEditText.setText(sb);
            }
        } else {

            StringBuilder sb = new StringBuilder();
            if (toBookingDateEditText != null) {
                sb.append(pMonth + 1).append("/").append(pDay).append("/").append(pYear).append(" ");
                int setHour = pHour;
                if (setHour >= 12) {
                    setHour = setHour - 12;
                }

                if (setHour == 0) {
                    setHour = 12;
                }

                sb.append(("" + setHour).length() > 1 ? setHour : "0" + setHour).append(":").append(("" + pMinute).length() > 1 ? pMinute : "0" +
                        pMinute).append(" ").append(selectedAMPM);
                toBookingDateEditText.setText(sb);
            }
        }
    }
}
