/*
 * Lets the user pick a new date and time slot for an existing merchant appointment and sends the
 * change to the server. The merchant data and appointment id come from the launching intent.
 * onCreate seeds pYear, pMonth and pDay with today, builds one of two RecyclerView layouts based
 * on the booking type, and fills the shared combinedSlotsList. Picking a date in the dialog
 * rewrites those date fields, repeats the closed-day check and regenerates the slots into the same
 * list. Tapping a slot sets selectedSlot, and the submit button reads it together with the date
 * fields to build the new appointment time.
 */
package com.et.fundoospace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.AppointmentHorizontalSlotsAdapter;
import com.et.fundoospace.adapter.AppointmentSlotsAdapter;
import com.et.fundoospace.entity.AppointmentSlots;
import com.et.fundoospace.entity.BookingDetail;
import com.et.fundoospace.entity.ChannelAppointmentDetailJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.RecyclerSlotItemClickListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RescheduleAppointmentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to WebServiceHandler.updateAppointment as the appointment type argument.
     */
    public static final String APPOINTMENT_TYPE_MERCHANT = "1";
    /**
     * pDay, pMonth and pYear hold the chosen date; pMonth is zero-based as Calendar returns it, so
     * the display adds 1. Slot generation, the picker's initial date and submit all read these
     * fields.
     */
    private int pDay;
    private int pMonth;
    private int pYear;
    private int pAM;
    private int pHour;
    private int pMinute;
    private TextView datePickerTextValue;
    private ImageView datePickerImage;
    /**
     * The chosen date at midnight, set by the date listener and used for its closed-day check.
     */
    private Calendar aptCalenderIns;
    private int day_of_week;
    private Button submitAppointButtonRequest;
    /**
     * Null until a slot is tapped, and reset to null whenever the slots are regenerated, so a slot
     * from an earlier date cannot be submitted.
     */
    private AppointmentSlots selectedSlot;
    private UserVO userVo;
    private MerchantJSON merchantInfo;
    private TextView closedTextView;
    private ProfileVO profileVo;
    private RecyclerView recyclerView;
    private AppointmentSlotsAdapter slotsAdapter;
    private AppointmentHorizontalSlotsAdapter slotsHorizontalAdapter;
    /**
     * Shared by whichever adapter initViews builds; it holds morning slots followed by evening
     * slots. It is cleared and refilled in place rather than reassigned.
     */
    final List<AppointmentSlots> combinedSlotsList = new ArrayList<>();
    private ChannelAppointmentDetailJSON appointDetailJson;
    private long openTimeStamp;
    /**
     * calendarStart and calendarEnd bound the date picker; the listener also checks calendarStart.
     */
    private Calendar calendarStart;
    private Calendar calendarEnd;
    /**
     * Sent to the server so it knows which appointment to move.
     */
    private String appointmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule_appointment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // enable the home toggle button
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        }
        // initViews dereferences merchantInfo without a null check, so the intent must carry
        // MERCHANT_INFO.
        merchantInfo = getIntent().getParcelableExtra("MERCHANT_INFO");
        appointmentId=getIntent().getStringExtra("APPOINTMENT_ID");

        userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());

        openTimeStamp = System.currentTimeMillis();
        // Must run after merchantInfo is read from the intent, since it builds the slot list from
        // it.
        initViews();

    }

    private void initViews() {
        // Starts on today's date; the adapter is created before populateTimeSlots runs because the
        // show methods call notifyDataSetChanged on the adapter field.
        final Calendar c = Calendar.getInstance(Locale.getDefault());
        pYear = c.get(Calendar.YEAR);
        pAM = c.get(Calendar.AM_PM);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DATE);
        datePickerTextValue = (TextView) findViewById(R.id.datePickerValueText);

        // Shows month/day/year with the month made 1-based: pMonth 0 and pDay 9 in year Y shows
        // "1/9/Y ".
        datePickerTextValue.setText(((pMonth + 1)) + "/" + pDay + "/" + pYear + " ");

        datePickerImage = (ImageView) findViewById(R.id.datePickerImageView);
        datePickerImage.setOnClickListener(this);
        datePickerTextValue.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.appointmentSlotsList);
        // Booking type 1 gets a three-column grid of single slots; any other type, including a
        // missing detail object, gets a vertical list.
        if (merchantInfo.getAppointmentDetailJSON() != null && merchantInfo.getAppointmentDetailJSON().getBookingType() == 1){
            setHorizontalSingleSlotAdapter();
        }else {
            setGroupVerticalSlotAdapter();
        }
        closedTextView = (TextView) findViewById(R.id.closedText);
        submitAppointButtonRequest = (Button) findViewById(R.id.btnSubmitAppointmentRequest);
        submitAppointButtonRequest.setOnClickListener(this);

        if (merchantInfo.getAppointmentDetailJSON() != null) {

            appointDetailJson = merchantInfo.getAppointmentDetailJSON();
            // On a closed day the list is hidden, but the slots are still generated below.
            if (isAppointmentClosed(appointDetailJson, Calendar.getInstance(Locale.getDefault()))) {
                recyclerView.setVisibility(View.GONE);
                closedTextView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                closedTextView.setVisibility(View.GONE);
            }


            // Passing the current time lets slot generation hide slots that have already passed
            // today.
            populateTimeSlots(Calendar.getInstance(Locale.getDefault()), merchantInfo.getAppointmentDetailJSON());
        }
    }

    private void setHorizontalSingleSlotAdapter() {
        // Grid of single slots in which booked slots cannot be chosen.
        slotsHorizontalAdapter = new AppointmentHorizontalSlotsAdapter(this, combinedSlotsList, R.layout.activity_single_slot);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addOnItemTouchListener(new RecyclerSlotItemClickListener(getApplicationContext(), new RecyclerSlotItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // isSlotBooked is set to 1 by getTimeSlots when a booking matches; tapping
                    // such a slot clears any earlier selection instead of keeping it.
                    if (combinedSlotsList.get(position).isSlotBooked == 0) {
                        slotsHorizontalAdapter.setSelected(position);
                        selectedSlot = combinedSlotsList.get(position);
                    } else {
                        selectedSlot = null;
                        Toast.makeText(RescheduleAppointmentActivity.this, "Selected Slot is not available.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
        recyclerView.setAdapter(slotsHorizontalAdapter);
    }

    private void setGroupVerticalSlotAdapter() {
        // Vertical list of hourly group slots; any row can be chosen, since getPerHourTimeSlots
        // never marks slots as booked.
        slotsAdapter = new AppointmentSlotsAdapter(this, combinedSlotsList, R.layout.activity_single_vertical_slot);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerSlotItemClickListener(getApplicationContext(), new RecyclerSlotItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    slotsAdapter.setSelected(position);
                    selectedSlot = combinedSlotsList.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
        recyclerView.setAdapter(slotsAdapter);
    }


    private boolean isAppointmentClosed(final ChannelAppointmentDetailJSON channelAptJSON, Calendar cal) {
        if (channelAptJSON != null) {

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so closedDays is read as
            // comma-separated numbers in that range. For example, "1,7" closes Sundays and
            // Saturdays.
            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
            boolean isClosedDay = false;
            // A null detail object, a null closedDays or an empty string all count as open.
            if (channelAptJSON.getClosedDays() != null) {
                if (!"".equals(channelAptJSON.getClosedDays())) {

                    String[] daysArray = channelAptJSON.getClosedDays().split(",");
                    for (String singleDay : daysArray) {
                        int singleInt = 0;
                        try {
                            // parseInt does not trim, so in "2, 3" the entry " 3" fails.
                            singleInt = Integer.parseInt(singleDay);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The break ends the scan at the first unparseable entry, so later
                            // days in the list are not checked.
                            break;
                        }
                        if (day_of_week == singleInt) {
                            isClosedDay = true;
                            break;
                        }

                    }

                    if (isClosedDay) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void populateTimeSlots(Calendar cal, ChannelAppointmentDetailJSON appointDetailJson) {
        // Cleared before the null check, so even without appointment details no old selection
        // survives a date change.
        selectedSlot = null;
        if (appointDetailJson == null)
            return;
        // Booking type 1 builds single slots and type 2 builds hourly group slots. Any other value
        // leaves combinedSlotsList unchanged.
        switch (appointDetailJson.getBookingType()) {
            case 1:
                showSingleHorizontalSlots(cal);
                break;
            case 2:
                showGroupSlots(cal);
                break;
        }
    }

    private void showGroupSlots(Calendar cal) {

        // Both the morning and evening windows are optional. Each one is built on the chosen date
        // from its colon time string and split into one-hour slots.
        Calendar calAppointmentOpeningMorningFrom, callAppointmentOpeningMorningTo;
        Calendar calAppointmentOpeningEveningFrom, callAppointmentOpeningEveningTo;

        ArrayList<AppointmentSlots> morningSlotsList = null;
        ArrayList<AppointmentSlots> eveningSlotsList = null;

        if (merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo() != null) {
            calAppointmentOpeningMorningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom());
            callAppointmentOpeningMorningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo());

            morningSlotsList = getPerHourTimeSlots(cal, calAppointmentOpeningMorningFrom, callAppointmentOpeningMorningTo, 1);
        }

        if (merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo() != null) {
            calAppointmentOpeningEveningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom());
            callAppointmentOpeningEveningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo());

            eveningSlotsList = getPerHourTimeSlots(cal, calAppointmentOpeningEveningFrom, callAppointmentOpeningEveningTo, 1);
        }


        // Cleared only after both windows are computed, then refilled with morning slots followed
        // by evening slots.
        if (combinedSlotsList.size() > 0) {
            combinedSlotsList.clear();
        }
        if (morningSlotsList != null) {
            combinedSlotsList.addAll(morningSlotsList);
        }
        if (eveningSlotsList != null) {
            combinedSlotsList.addAll(eveningSlotsList);
        }

        // Requires the vertical adapter, which initViews creates whenever the booking type is not
        // 1.
        slotsAdapter.notifyDataSetChanged();
    }

    //for single
    private void showSingleHorizontalSlots(Calendar cal) {

        // Builds fixed-length slots for the chosen date and marks those that match an existing
        // booking.
        Calendar calAppointmentOpeningMorningFrom, callAppointmentOpeningMorningTo;
        Calendar calAppointmentOpeningEveningFrom, callAppointmentOpeningEveningTo;
        ArrayList<AppointmentSlots> morningSlotsList = null;
        ArrayList<AppointmentSlots> eveningSlotsList = null;

        ArrayList<AppointmentSlots> bookingSlotsList = new ArrayList<>();
        // Each booking keeps its own date and time so it can be compared with the generated slots.
        // Null entries are skipped.
        for (BookingDetail booking : appointDetailJson.getBookingDetails()) {
            if (booking != null) {
                // The booking time is placed on the chosen date. HOUR is the 12-hour field, so the
                // AM_PM value is kept as well to tell morning from evening.
                Calendar bookedCalendar = Util.getCalendarObject(pYear, pMonth, pDay, booking.getBookingTime());
                int bookedHour = bookedCalendar.get(Calendar.HOUR);
                int bookedMin = bookedCalendar.get(Calendar.MINUTE);
                int bookedAmPm = bookedCalendar.get(Calendar.AM_PM);
                bookingSlotsList.add(new AppointmentSlots(bookedCalendar.get(Calendar.YEAR),
                        bookedCalendar.get(Calendar.MONTH),
                        bookedCalendar.get(Calendar.DAY_OF_MONTH), bookedHour, bookedMin, bookedAmPm));
            }
        }


        if (merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo() != null) {
            calAppointmentOpeningMorningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom());
            callAppointmentOpeningMorningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo());

            // The step is getTimeForEachPatient, which getTimeSlots adds as minutes.
            morningSlotsList = getTimeSlots(cal, calAppointmentOpeningMorningFrom, callAppointmentOpeningMorningTo, appointDetailJson.getTimeForEachPatient(), bookingSlotsList);
        }

        if (merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo() != null) {
            calAppointmentOpeningEveningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom());
            callAppointmentOpeningEveningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo());

            eveningSlotsList = getTimeSlots(cal, calAppointmentOpeningEveningFrom, callAppointmentOpeningEveningTo, appointDetailJson.getTimeForEachPatient(), bookingSlotsList);
        }
        if (combinedSlotsList.size() > 0) {
            combinedSlotsList.clear();
        }
        if (morningSlotsList != null) {
            combinedSlotsList.addAll(morningSlotsList);
        }
        if (eveningSlotsList != null) {
            combinedSlotsList.addAll(eveningSlotsList);
        }

        // Requires the grid adapter, which initViews creates when the booking type is 1.
        slotsHorizontalAdapter.notifyDataSetChanged();
    }


    /**
     * Each slot runs from the current start to one step later, with the start read before the add
     * and the end read after it. The loop moves the caller's from calendar forward and tests only
     * the start, so 9:00 to 11:30 gives 9–10, 10–11 and 11–12, with the last slot running past the
     * end.
     */
    private ArrayList<AppointmentSlots> getPerHourTimeSlots(Calendar cal, Calendar calAppointmentOpeningFrom, Calendar callAppointmentOpeningTo, int slotDifference) {
        ArrayList<AppointmentSlots> timeSlotsList = new ArrayList<>();

        while (calAppointmentOpeningFrom.getTime().before(callAppointmentOpeningTo.getTime())) {
            // HOUR is the 12-hour field, so 12 o'clock reads as 0 and am_pm tells noon from
            // midnight.
            int hours = calAppointmentOpeningFrom.get(Calendar.HOUR);
            AppointmentSlots slot = new AppointmentSlots();

            slot.setHh(hours);
            slot.setMm(calAppointmentOpeningFrom.get(Calendar.MINUTE));
            slot.setAm_pm(calAppointmentOpeningFrom.get(Calendar.AM_PM));

            calAppointmentOpeningFrom.add(Calendar.HOUR, slotDifference);
            hours = calAppointmentOpeningFrom.get(Calendar.HOUR);

            slot.setHh1(hours);
            slot.setMm1(calAppointmentOpeningFrom.get(Calendar.MINUTE));
            slot.setAm_pm1(calAppointmentOpeningFrom.get(Calendar.AM_PM));
            // The year, month and day are taken from the slot's end, after the add.
            slot.setYear(calAppointmentOpeningFrom.get(Calendar.YEAR));
            slot.setMonth(calAppointmentOpeningFrom.get(Calendar.MONTH));
            slot.setDay(calAppointmentOpeningFrom.get(Calendar.DAY_OF_MONTH));

            // The slot stays visible until its end time has passed. With a current time of 10:30,
            // the 10–11 slot stays visible and the 9–10 slot is hidden.
            slot.setVisible(cal.getTime().after(calAppointmentOpeningFrom.getTime()) ? false : true);
            slot.setSelected(false);

            timeSlotsList.add(slot);

        }
        return timeSlotsList;
    }

    /**
     * Splits the window into starts every slotDifference minutes, then flags starts that equal a
     * booking. The seventh constructor argument is false once cal is past the slot's start time.
     */
    private ArrayList<AppointmentSlots> getTimeSlots(Calendar cal, Calendar calAppointmentOpeningFrom, Calendar callAppointmentOpeningTo, int slotDifference, ArrayList<AppointmentSlots> bookingDetailsList) {
        ArrayList<AppointmentSlots> timeSlotsList = new ArrayList<>();

        // Steps run while they are before the end time. With 9:00 to 11:00 and 15-minute steps the
        // slots run 9:00, 9:15 … 10:45, and the step that reaches the end adds 11:00 as a last slot.
        while (calAppointmentOpeningFrom.before(callAppointmentOpeningTo)) {
            int hours = calAppointmentOpeningFrom.get(Calendar.HOUR);
            timeSlotsList.add(new AppointmentSlots(hours, calAppointmentOpeningFrom.get(Calendar.MINUTE), calAppointmentOpeningFrom.get(Calendar.AM_PM),
                    calAppointmentOpeningFrom.get(Calendar.YEAR), calAppointmentOpeningFrom.get(Calendar.MONTH), calAppointmentOpeningFrom.get(Calendar.DAY_OF_MONTH),
                    cal.after(calAppointmentOpeningFrom) ? false : true, false, 0,
                    0, 0, false));

            // slotDifference must be positive, because with 0 the start never moves and the loop
            // does not end. If the steps overshoot the end, no end slot is added. For example,
            // 9:00 to 11:00 in 25-minute steps gives 9:00, 9:25, 9:50, 10:15 and 10:40, then
            // reaches 11:05 and stops.
            calAppointmentOpeningFrom.add(Calendar.MINUTE, slotDifference);

            // Adds the slot that lands exactly on the end time, so the end time itself is offered
            // as a bookable start.
            if (calAppointmentOpeningFrom.getTimeInMillis() == callAppointmentOpeningTo.getTimeInMillis()) {
                hours = calAppointmentOpeningFrom.get(Calendar.HOUR);

                timeSlotsList.add(new AppointmentSlots(hours, calAppointmentOpeningFrom.get(Calendar.MINUTE), calAppointmentOpeningFrom.get(Calendar.AM_PM),
                        calAppointmentOpeningFrom.get(Calendar.YEAR), calAppointmentOpeningFrom.get(Calendar.MONTH), calAppointmentOpeningFrom.get(Calendar.DAY_OF_MONTH),
                        cal.after(calAppointmentOpeningFrom) ? false : true, false, 0,
                        0, 0, false));

            }
        }


        // Each slot is checked against every booking. A slot is booked when cal's date and the
        // slot's 12-hour time and AM/PM equal a booking's, so a booking at 2:30 PM marks the slot
        // with hh 2, mm 30 and PM.
        for (AppointmentSlots slot : timeSlotsList) {

            for (AppointmentSlots bookedSlot : bookingDetailsList) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                if ((year == bookedSlot.getYear()) &&
                        (month == bookedSlot.getMonth()) && (day == bookedSlot.getDay()) && slot.getHh() == bookedSlot.getHh() && slot.getMm() == bookedSlot.getMm() && slot.getAm_pm() == bookedSlot.getAm_pm()) {
                    slot.isSlotBooked = 1;
                }
            }
        }
        return timeSlotsList;
    }

    private void displayCalendarObject(Calendar calendar) {
        // Prints the calendar's fields to standard output, with the month 1-based and the hour on
        // the 24-hour clock.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);

        System.out.println("#################### year : " + year + " month : " + month + " day : " + day + " hour : " + hour + " min : " + minute
                + " sec : " + second + " milli :" + millis);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The Up button behaves like Back, and any other item goes to the superclass.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The date text and the calendar icon both open the picker.
            case R.id.datePickerValueText:
            case R.id.datePickerImageView:
                showDatePickerDialog();
                break;

            case R.id.btnSubmitAppointmentRequest:
                submitAppointmentDetails();
                break;
        }
    }
    private void submitAppointmentDetails() {

        // Submitting goes straight to the slot checks and the server update.
        showAppointmentDetailsFormDialog();
    }
    private void showAppointmentDetailsFormDialog()
    {

        // With no slot chosen, a toast asks for one and nothing is sent.
        if (selectedSlot == null) {
            Toast.makeText(this, "Please select a slot", Toast.LENGTH_LONG).show();

        } else {
            if (selectedSlot.isVisible()) {
                // Builds the appointment time from the chosen date and the slot start. HOUR with
                // AM_PM turns hh 2 and PM into 14:00, and zeroing seconds and milliseconds lands
                // the timestamp exactly on the minute.
                Calendar   calendar = Calendar.getInstance();
                calendar.set( pYear,pMonth,
                        pDay);
                calendar.set(Calendar.HOUR, selectedSlot.getHh());
                calendar.set(Calendar.MINUTE,selectedSlot.getMm());
                calendar.set(Calendar.AM_PM, selectedSlot.getAm_pm());
                calendar.set(Calendar.SECOND, 0 );
                calendar.set(Calendar.MILLISECOND, 0 );
                long appointmentDateTime = calendar.getTimeInMillis();

                // The slot was visible when it was generated, but the clock may have moved past it
                // while the screen stayed open, so the time is checked again.
                if (appointmentDateTime > Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) {

                    WebServiceHandler.updateAppointment(this, ETPreferenceManager.getUserVO(this), appointmentId,
                            6,
                            APPOINTMENT_TYPE_MERCHANT, appointmentDateTime, new WebServiceListener() {
                        @Override
                        public void onResult(String responseBody) {
                            // Returns RESULT_OK to the caller and closes the screen; on error the
                            // screen stays open so another slot can be picked.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            showToastLong("Appointment has been Rescheduled.");
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // A full or already processed slot gets its own message, and any other
                            // error code gets a general retry message.
                            if (errorCode == ResponseServer.SLOT_ALREADY_FULL) {
                                showToastLong("Selected Slot has become full. Please check another slot for appointment");
                            } else if (errorCode == ResponseServer.SLOT_ALREADY_PROCESSED) {
                                showToastLong("Selected Slot is already processed.");
                            } else {
                                showToastLong("Error occurred while Re-Scheduling appointment.\nPlease try again later.");
                            }
                        }
                    });

                } else {
                    Toast.makeText(this, "Selected slot has already been passed.", Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(this, "Selected slot has already been passed.", Toast.LENGTH_LONG).show();
            }
        }
    }



    //date picker code
    private void showDatePickerDialog() {

        // The minimum date is one minute before now. newDate in the listener keeps the current
        // time of day, so choosing today still comes out after calendarStart.
        calendarStart = Calendar.getInstance(TimeZone.getDefault());
        calendarStart.add(Calendar.MINUTE, -1);

        calendarEnd = Calendar.getInstance(TimeZone.getDefault());
        // Defaults to 30 days; a null or non-numeric getOrderRestrictionDays makes parseInt throw
        // NumberFormatException, which keeps the default.
        int restrictionDays = 30;
        if (merchantInfo != null) {
            if (merchantInfo.getDeliveryDetailJSON() != null) {
                try {
                    restrictionDays = Integer.parseInt(merchantInfo.getDeliveryDetailJSON().getOrderRestrictionDays());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }

        // The last selectable date is restrictionDays after today; with 30 that is thirty days
        // ahead. The result is then passed through Util.getEndOfDayCal.
        calendarEnd.add(Calendar.DATE, restrictionDays);
        calendarEnd=Util.getEndOfDayCal(calendarEnd);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only the date is set, so newDate keeps the current time of day.
                        newDate.set(year, monthOfYear, dayOfMonth);

                        //disable selection of previous date
                        if (calendarStart.after(newDate)) {
                            Toast.makeText(mContext, "You can not select previous date.", Toast.LENGTH_SHORT).show();
                            // A date before the allowed start falls back to today.
                            newDate = Calendar.getInstance();
                        }


                        // These fields drive slot generation, the display and the submitted time.
                        pYear = newDate.get(Calendar.YEAR);
                        pMonth = newDate.get(Calendar.MONTH);
                        pDay = newDate.get(Calendar.DATE);

                        day_of_week = newDate.get(Calendar.DAY_OF_WEEK);

                        final Calendar c = Calendar.getInstance();
                        // pHour and pMinute are never assigned and stay 0, so c is midnight of the
                        // chosen date.
                        c.set(pYear, pMonth, pDay, pHour, pMinute, 0);

                        aptCalenderIns = c;
                        selectedSlot = null;

                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        // The closed-day check uses the chosen date, not today.
                        if (isAppointmentClosed(merchantInfo.getAppointmentDetailJSON(), aptCalenderIns)) {

                            recyclerView.setVisibility(View.GONE);
                            closedTextView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            closedTextView.setVisibility(View.GONE);
                        }


                        // For today, the current time is passed so past slots are hidden. For a
                        // later date, midnight is passed, so none of that day's slots count as
                        // passed.
                        if (cal.get(Calendar.YEAR) == c.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                                && cal.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DATE)) {
                            populateTimeSlots(cal, merchantInfo.getAppointmentDetailJSON());
                        } else {
                            populateTimeSlots(c, merchantInfo.getAppointmentDetailJSON());
                        }


                        // Refreshes the date text only after the date fields have changed.
                        updateDisplay();
                    }
                },
                pYear,
                pMonth,
                pDay
        );

        // The picker enforces the same bounds that the listener checks.
        dpd.setMinDate(calendarStart);
        dpd.setMaxDate(calendarEnd);
        dpd.setAccentColor(getResources().getColor(R.color.color_primary));
        dpd.setTitle("Appointment Date");
        dpd.show(getFragmentManager(), "DatePickerDialog");


    }


    // updates the date in the TextView
    private void updateDisplay() {
        // Uses the same month/day/year format as initViews, with the month made 1-based.
        if (datePickerTextValue != null) {
            datePickerTextValue.setText(((pMonth + 1)) + "/" + pDay + "/" + pYear + " ");
        }
    }

}
