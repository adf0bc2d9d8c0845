/*
 * Lets the user choose a date and a time slot for an appointment with the merchant passed in the
 * launching intent, then opens a details dialog and returns a result once that dialog reports a
 * submission. onCreate reads the merchant and then initViews sets the date to today, builds one of
 * two slot lists from the booking type and fills it. Picking a new date updates pYear, pMonth and
 * pDay before the slots are rebuilt, because the slot builders read those fields to place the
 * opening hours on that day. The single list combinedSlotsList backs whichever adapter was
 * created, and the click handlers set selectedSlot from it by position.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.AppointmentHorizontalSlotsAdapter;
import com.et.fundoospace.adapter.AppointmentSlotsAdapter;
import com.et.fundoospace.dialog.AppointmentDetailsDialog;
import com.et.fundoospace.entity.AppointmentSlots;
import com.et.fundoospace.entity.BookingDetail;
import com.et.fundoospace.entity.ChannelAppointmentDetailJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.OnAppointmentSubmittedListener;
import com.et.fundoospace.listeners.RecyclerSlotItemClickListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles the date and submit clicks itself, and passes itself to AppointmentDetailsDialog so that
 * dialog can call onAppointmentSubmitted.
 */
public class AppointmentBookingActivity extends BaseActivity implements View.OnClickListener, OnAppointmentSubmittedListener {

    /**
     * Read from the intent in onCreate before initViews, which reads it right away to choose the
     * adapter.
     */
    private MerchantJSON merchantInfo;
    // this is finally selected slot by user
    private AppointmentSlots selectedSlot;

    /**
     * Selected date fields: pMonth is zero-based as in Calendar.MONTH. The slot builders place the
     * opening hours on this date.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    private int pHour;
    private int pMinute;
    private int pAM;
    /**
     * The picked date, used only for the closed-day check after a date is chosen.
     */
    private Calendar aptCalenderIns;
    private TextView datePickerTextValue;
    private TextView closedTextView;
    private ImageView datePickerImage;
    /**
     * Only one of these two adapters is created, depending on the booking type; the other stays
     * null.
     */
    private AppointmentSlotsAdapter slotsAdapter;
    private AppointmentHorizontalSlotsAdapter slotsHorizontalAdapter;
    private RecyclerView recyclerView;
    private TextView txtGender;
    private Button submitAppointButtonRequest;
    /**
     * Set in initViews only when the merchant has appointment details; showSingleHorizontalSlots
     * reads its booking details from here.
     */
    private ChannelAppointmentDetailJSON appointDetailJson;

    private Long appointmentTime;
    private Long appointmentDate;
    private Calendar calendar;

    private Calendar calAptOpeningFrom, calAptOpeningTo, calAptPartialMorningFrom, calAptPartialMorningTo,
            calAptPartialEveningFrom, calAptPartialEveningTo;

    private int day_of_week;
    /**
     * Backs both adapters and is refilled in place rather than replaced, so the adapter built with
     * it sees the new slots after notifyDataSetChanged; click positions index into it.
     */
    final List<AppointmentSlots> combinedSlotsList = new ArrayList<>();
    private UserVO userVo;
    private ProfileVO profileVo;

    private long openTimeStamp;
    /**
     * Bounds for the date picker, recomputed each time it is shown; onDateSet also checks the
     * picked date against calendarStart.
     */
    private Calendar calendarStart, calendarEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_booking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Must come before initViews, which uses merchantInfo at once.
        merchantInfo = getIntent().getParcelableExtra("MERCHANT_INFO");
        //gets the user details from the preferences
        userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());
        //gets the time the screen was opened
        openTimeStamp = System.currentTimeMillis();
        initViews();

    }

    private void initViews() {

        // Today's date is the starting selection for both the label and the slots.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        pYear = calendar.get(Calendar.YEAR);
        pAM = calendar.get(Calendar.AM_PM);
        pMonth = calendar.get(Calendar.MONTH);
        pDay = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerTextValue = (TextView) findViewById(R.id.datePickerValueText);
        // One is added because Calendar months start at zero, so a MONTH of 2 shows as 3.
        datePickerTextValue.setText(new StringBuilder().append(pMonth + 1).append("/").append(pDay).append("/").append(pYear).append(" "));
        datePickerImage = (ImageView) findViewById(R.id.datePickerImageView);
        datePickerImage.setOnClickListener(this);
        datePickerTextValue.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.appointmentSlotsList);
        // Booking type 1 gets a three-column grid of single slots; any other value, or no
        // appointment details at all, gets the vertical hourly list. The adapter must exist before
        // populateTimeSlots, which notifies it.
        if (merchantInfo.getAppointmentDetailJSON() != null && merchantInfo.getAppointmentDetailJSON().getBookingType() == 1) {
            setHorizontalSingleSlotAdapter();
        } else {
            setGroupVerticalSlotAdapter();
        }

        closedTextView = (TextView) findViewById(R.id.closedText);

        submitAppointButtonRequest = (Button) findViewById(R.id.btnSubmitAppointmentRequest);
        submitAppointButtonRequest.setOnClickListener(this);
        if (merchantInfo.getAppointmentDetailJSON() != null) {
            appointDetailJson = merchantInfo.getAppointmentDetailJSON();
            // Uses the current time; on a closed day the slots are still built but the list is
            // hidden and the closed text shown.
            if (isAppointmentClosed(appointDetailJson, Calendar.getInstance(Locale.getDefault()))) {
                recyclerView.setVisibility(View.GONE);
                closedTextView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                closedTextView.setVisibility(View.GONE);
            }
            populateTimeSlots(Calendar.getInstance(Locale.getDefault()), appointDetailJson);
        }
    }

    private void setHorizontalSingleSlotAdapter() {
        // Grid of single start times; booked slots cannot be selected.
        slotsHorizontalAdapter = new AppointmentHorizontalSlotsAdapter(this, combinedSlotsList, R.layout.activity_single_slot);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addOnItemTouchListener(new RecyclerSlotItemClickListener(getApplicationContext(), new RecyclerSlotItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Only a slot with isSlotBooked 0 becomes the selection; tapping a booked slot
                    // clears any earlier selection so it cannot be submitted.
                    if (combinedSlotsList.get(position).isSlotBooked == 0) {
                        slotsHorizontalAdapter.setSelected(position);
                        selectedSlot = (combinedSlotsList.get(position));
                    } else {
                        selectedSlot = null;
                        Toast.makeText(AppointmentBookingActivity.this, "Selected Slot is not available.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }));
        recyclerView.setAdapter(slotsHorizontalAdapter);
    }

    private void setGroupVerticalSlotAdapter() {
        // Vertical list of hourly ranges; unlike the grid, every row can be selected, and
        // submission later rejects slots that are no longer visible.
        slotsAdapter = new AppointmentSlotsAdapter(this, combinedSlotsList, R.layout.activity_single_vertical_slot);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerSlotItemClickListener(getApplicationContext(), new RecyclerSlotItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    slotsAdapter.setSelected(position);
                    selectedSlot = (combinedSlotsList.get(position));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }));
        recyclerView.setAdapter(slotsAdapter);
    }

    /**
     * closedDays is a comma-separated list of Calendar DAY_OF_WEEK numbers, Sunday being 1. With
     * "1,7" and a Saturday (7), the first token fails to match and the loop continues, the second
     * matches and the loop breaks, giving true. A token that fails to parse, such as " 7" with a
     * space, ends the scan, so tokens after it are not checked. Null details or an empty list give
     * false.
     */
    private boolean isAppointmentClosed(ChannelAppointmentDetailJSON channelAptJSON, Calendar selectedCalendar) {
        if (channelAptJSON != null) {
            boolean isClosedDay = false;
            int day_of_week = selectedCalendar.get(Calendar.DAY_OF_WEEK);
            if (channelAptJSON.getClosedDays() != null && !"".equals(channelAptJSON.getClosedDays())) {
                String[] daysArray = channelAptJSON.getClosedDays().split(",");
                for (String day : daysArray) {
                    try {
                        if (day_of_week == Integer.parseInt(day)) {
                            isClosedDay = true;
                        } else {
                            continue;
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            return isClosedDay;
        }
        return false;
    }

    /**
     * Clearing the selection first keeps a slot from an earlier date from being submitted for the
     * new one. cal is the moment before which slots are hidden.
     */
    private void populateTimeSlots(Calendar cal, ChannelAppointmentDetailJSON appointDetailJson) {
        selectedSlot = null;
        if (appointDetailJson == null)
            return;
        // Type 1 builds single slots of the per-patient length, type 2 builds hourly ranges; any
        // other type leaves the list unchanged.
        switch (appointDetailJson.getBookingType()) {
            case 1:
                showSingleHorizontalSlots(cal);
                break;

            case 2:
                showGroupSlots(cal);
                break;
            default:
                break;
        }

    }

    /**
     * Morning and evening windows are each optional; a window is skipped unless both its from and
     * to times are present.
     */
    private void showGroupSlots(Calendar cal) {
        ArrayList<AppointmentSlots> morningSlotsList = null, eveningSlotsList = null;
        if (merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo() != null) {

            Calendar calAppointmentOpeningMorningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom());
            Calendar callAppointmentOpeningMorningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo());
            morningSlotsList = getPerHourTimeSlots(cal, calAppointmentOpeningMorningFrom, callAppointmentOpeningMorningTo, 1);
        }
        if (merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo() != null) {

            Calendar calAppointmentOpeningEveningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom());
            Calendar callAppointmentOpeningEveningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo());
            eveningSlotsList = getPerHourTimeSlots(cal, calAppointmentOpeningEveningFrom, callAppointmentOpeningEveningTo, 1);
        }

        // Morning slots go first, then evening, so list order follows the time of day.
        if (combinedSlotsList.size() > 0)
            combinedSlotsList.clear();
        if (morningSlotsList != null)
            combinedSlotsList.addAll(morningSlotsList);


        if (eveningSlotsList != null)
            combinedSlotsList.addAll(eveningSlotsList);


        // slotsAdapter exists here because booking type 2 is not 1, so initViews built the
        // vertical list.
        slotsAdapter.notifyDataSetChanged();
    }

    /**
     * First collects the existing bookings as slots, then builds the slots for each window and
     * marks those that match a booking.
     */
    private void showSingleHorizontalSlots(Calendar cal) {
        ArrayList<AppointmentSlots> morningSlotsList = null, eveningSlotsList = null;
        ArrayList<AppointmentSlots> bookedSlotsListToCompare = new ArrayList<>();

        // Null entries are skipped; each booking time is placed on the selected date.
        for (BookingDetail bookingDetail : appointDetailJson.getBookingDetails()) {
            if (bookingDetail != null) {

                Calendar booking_cal = Util.getCalendarObject(pYear, pMonth, pDay, bookingDetail.getBookingTime());
                // Calendar.HOUR is the 12-hour field, matching how the generated slots store their
                // hour, so the hour, minute and AM_PM compare directly.
                int bookingHr = booking_cal.get(Calendar.HOUR);
                int bookingMinutes = booking_cal.get(Calendar.MINUTE);
                int bookingAMPM = booking_cal.get(Calendar.AM_PM);

                AppointmentSlots slots = new AppointmentSlots(booking_cal.get(Calendar.YEAR), booking_cal.get(Calendar.MONTH),
                        booking_cal.get(Calendar.DATE), bookingHr, bookingMinutes, bookingAMPM);
                bookedSlotsListToCompare.add(slots);
            }
        }

        if (merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo() != null) {
            Calendar calAppointmentOpeningMorningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningFrom());
            Calendar callAppointmentOpeningMorningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourMorningTo());
            // Both windows step by getTimeForEachPatient minutes and share the same list of
            // bookings.
            morningSlotsList = getTimeSlots(cal, calAppointmentOpeningMorningFrom, callAppointmentOpeningMorningTo, appointDetailJson.getTimeForEachPatient(), bookedSlotsListToCompare);
        }
        if (merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom() != null && merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo() != null) {
            Calendar calAppointmentOpeningEveningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningFrom());
            Calendar callAppointmentOpeningEveningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getAppointmentDetailJSON().getAppointHourEveningTo());
            eveningSlotsList = getTimeSlots(cal, calAppointmentOpeningEveningFrom, callAppointmentOpeningEveningTo, appointDetailJson.getTimeForEachPatient(), bookedSlotsListToCompare);
        }

        if (combinedSlotsList.size() > 0)
            combinedSlotsList.clear();

        if (morningSlotsList != null)
            combinedSlotsList.addAll(morningSlotsList);

        if (eveningSlotsList != null)
            combinedSlotsList.addAll(eveningSlotsList);


        // slotsHorizontalAdapter exists here because booking type 1 made initViews build the grid.
        slotsHorizontalAdapter.notifyDataSetChanged();
    }

    /**
     * Each slot covers the range from the start to start plus slotDifference hours. From 9:00 to
     * 12:00 with step 1 this gives 9-10, 10-11 and 11-12, and stops when the start reaches 12:00.
     * The test is on the start only, so 9:00 to 10:30 gives 9-10 and 10-11, the last ending after
     * the window. The from calendar passed in is advanced in place.
     */
    private ArrayList<AppointmentSlots> getPerHourTimeSlots(Calendar cal, Calendar calAppointmentOpeningFrom, Calendar callAppointmentOpeningTo, int slotDifference) {
        ArrayList<AppointmentSlots> appointmentSlotsList = new ArrayList<>();
        while ((calAppointmentOpeningFrom.getTime().before(callAppointmentOpeningTo.getTime()))) {
            // The 12-hour hour, so noon is stored as 0 with AM_PM set to PM.
            int hours = calAppointmentOpeningFrom.get(Calendar.HOUR);
            AppointmentSlots slot = new AppointmentSlots();
            slot.setHh(hours);
            slot.setMm(calAppointmentOpeningFrom.get(Calendar.MINUTE));
            slot.setAm_pm(calAppointmentOpeningFrom.get(Calendar.AM_PM));
            //Hours for 2nd Slot
            calAppointmentOpeningFrom.add(Calendar.HOUR, slotDifference);
            hours = (calAppointmentOpeningFrom.get(Calendar.HOUR));
            slot.setHh1(hours);
            slot.setMm1(calAppointmentOpeningFrom.get(Calendar.MINUTE));
            slot.setAm_pm1(calAppointmentOpeningFrom.get(Calendar.AM_PM));
            // Year, month and day are read after the advance, so they come from the end of the
            // range.
            slot.setYear(calAppointmentOpeningFrom.get(Calendar.YEAR));
            slot.setMonth(calAppointmentOpeningFrom.get(Calendar.MONTH));
            slot.setDay(calAppointmentOpeningFrom.get(Calendar.DAY_OF_MONTH));
            // A range is visible, meaning still bookable, when its end is at or after cal.
            slot.setVisible(!cal.getTime().after(calAppointmentOpeningFrom.getTime()));
            slot.setSelected(false);
            appointmentSlotsList.add(slot);

        }
        return appointmentSlotsList;
    }

    /**
     * Builds start times every slotDifference minutes. From 9:00 to 10:00 with 20 gives 9:00, 9:20
     * and 9:40, then the step lands on 10:00 and adds it too, four slots. With 25 it gives 9:00,
     * 9:25 and 9:50; 10:15 neither equals nor precedes the end, so three slots. The step must be
     * positive for the start to pass the end.
     */
    private ArrayList<AppointmentSlots> getTimeSlots(Calendar cal, Calendar calAppointmentOpeningFrom, Calendar callAppointmentOpeningTo, int slotDifference, ArrayList<AppointmentSlots> bookingDetailsList) {

        ArrayList<AppointmentSlots> timeSlotsList = new ArrayList<>();
        // Steps run while they are before the end time.
        while (calAppointmentOpeningFrom.before(callAppointmentOpeningTo)) {
            int hours = calAppointmentOpeningFrom.get(Calendar.HOUR);
            // A slot is visible when its start is at or after cal, so on today the slots already
            // passed are hidden.
            timeSlotsList.add(new AppointmentSlots(hours,
                    calAppointmentOpeningFrom.get(Calendar.MINUTE),
                    calAppointmentOpeningFrom.get(Calendar.AM_PM),
                    calAppointmentOpeningFrom.get(Calendar.YEAR),
                    calAppointmentOpeningFrom.get(Calendar.MONTH),
                    calAppointmentOpeningFrom.get(Calendar.DATE), !cal.after(calAppointmentOpeningFrom), false, 0, 0, 0, false));
            calAppointmentOpeningFrom.add(Calendar.MINUTE, slotDifference);
            // A step that lands exactly on the end time adds it as the last slot.
            if (calAppointmentOpeningFrom.getTimeInMillis() == callAppointmentOpeningTo.getTimeInMillis()) {
                int hours1 = calAppointmentOpeningFrom.get(Calendar.HOUR);
                timeSlotsList.add(new AppointmentSlots(hours1,
                        calAppointmentOpeningFrom.get(Calendar.MINUTE),
                        calAppointmentOpeningFrom.get(Calendar.AM_PM),
                        calAppointmentOpeningFrom.get(Calendar.YEAR),
                        calAppointmentOpeningFrom.get(Calendar.MONTH),
                        calAppointmentOpeningFrom.get(Calendar.DATE), !cal.after(calAppointmentOpeningFrom), false, 0, 0, 0, false));
            }

        }

        // marks the slots that are already booked on the selected date
        for (AppointmentSlots slot : timeSlotsList) {
            // Each slot is compared with each booking; the booking must fall on the date of cal,
            // then match the 12-hour hour, the minute and AM_PM.
            for (AppointmentSlots bookedSlot : bookingDetailsList) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int date = cal.get(Calendar.DATE);

                if (year == bookedSlot.getYear() && month == bookedSlot.getMonth() && date == bookedSlot.getDay()) {
                    if (slot.getHh() == bookedSlot.getHh() && slot.getMm() == bookedSlot.getMm() &&
                            slot.getAm_pm() == bookedSlot.getAm_pm()) {
                        slot.isSlotBooked = 1;
                    }
                }
            }
        }


        return timeSlotsList;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldDisplayHomeUp;
        switch (item.getItemId()) {
            // The toolbar's home arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                shouldDisplayHomeUp = true;
                break;
            default:
                shouldDisplayHomeUp = super.onOptionsItemSelected(item);
        }
        return shouldDisplayHomeUp;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The date text and the calendar icon both open the picker.
            case R.id.datePickerValueText:
            case R.id.datePickerImageView: {
                showDatePickerDialog();
            }
            break;

            case R.id.btnSubmitAppointmentRequest: {
                submitAppointmentDetails();
            }
        }
    }

    /**
     * Submission only opens the details form; the booking itself is completed from the dialog.
     */
    private void submitAppointmentDetails() {
        showAppointmentDetailsFormDialog();
    }

    /**
     * Three checks in turn: a slot must be selected, it must have been visible when the list was
     * built, and its time must still be in the future, since time may have passed since then.
     */
    private void showAppointmentDetailsFormDialog() {
        if (selectedSlot != null) {
            if (selectedSlot.isVisible()) {
                Calendar cal = Calendar.getInstance();
                // Rebuilds the slot's time on the selected date; the 12-hour hour plus AM_PM gives
                // the day's hour, so hour 2 with PM becomes 14:00. Seconds and milliseconds are
                // zeroed so the timestamp falls exactly on the minute.
                cal.set(pYear, pMonth, pDay);
                cal.set(Calendar.HOUR, selectedSlot.getHh());
                cal.set(Calendar.MINUTE, selectedSlot.getMm());
                cal.set(Calendar.AM_PM, selectedSlot.getAm_pm());
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long appointmentDateTime = cal.getTimeInMillis();

                if (appointmentDateTime > Calendar.getInstance(Locale.getDefault()).getTimeInMillis()) {
                    AppointmentDetailsDialog dialog = new AppointmentDetailsDialog(this, merchantInfo, appointmentDateTime, this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Copies the dialog window's attributes and widens them to fill the screen;
                    // they are set on the window after show().
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.show();
                    dialog.getWindow().setAttributes(lp);
                } else {
                    Toast.makeText(this, "Selected slot has already been passed.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Selected slot has already been passed.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please select a slot", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The earliest date is now minus one minute, so today stays selectable; the latest is the end
     * of the day orderRestrictionDays ahead.
     */
    private void showDatePickerDialog() {

        calendarStart = Calendar.getInstance(TimeZone.getDefault());
        calendarStart.add(Calendar.MINUTE, -1);

        calendarEnd = Calendar.getInstance(TimeZone.getDefault());
        // Defaults to 30 days; a delivery setting replaces it only when it parses as a number, and
        // a null or non-numeric value keeps 30.
        int orderRestrictionDays = 30;
        if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {
            try {
                orderRestrictionDays = Integer.parseInt(merchantInfo.getDeliveryDetailJSON().getOrderRestrictionDays());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        calendarEnd.add(Calendar.DAY_OF_MONTH, orderRestrictionDays);
        calendarEnd = Util.getEndOfDayCal(calendarEnd);
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picked date keeps the current time of day, so picking today is later
                        // than calendarStart and passes; an earlier date shows the warning and
                        // falls back to today.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        if (calendarStart.after(newDate)) {
                            Toast.makeText(mContext, "You can not select previous date.", Toast.LENGTH_SHORT).show();
                            newDate = Calendar.getInstance();
                        }
                        // These fields must change before populateTimeSlots, which places the
                        // opening hours on this date.
                        pYear = newDate.get(Calendar.YEAR);
                        pMonth = newDate.get(Calendar.MONTH);
                        pDay = newDate.get(Calendar.DAY_OF_MONTH);
                        day_of_week = newDate.get(Calendar.DAY_OF_WEEK);
                        Calendar calendar2 = Calendar.getInstance();
                        // pHour and pMinute are 0 here, so calendar2 is the start of the picked
                        // day.
                        calendar2.set(pYear, pMonth, pDay,
                                pHour, pMinute, 0);
                        aptCalenderIns = calendar2;
                        selectedSlot = null;
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        if (isAppointmentClosed(merchantInfo.getAppointmentDetailJSON(), aptCalenderIns)) {
                            recyclerView.setVisibility(View.GONE);
                            closedTextView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            closedTextView.setVisibility(View.GONE);
                        }
                        //if current date is selected
                        if (cal.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && cal.get(Calendar.DATE) == calendar2.get(Calendar.DATE)) {
                            populateTimeSlots(cal, merchantInfo.getAppointmentDetailJSON());
                        } else
                            populateTimeSlots(calendar2, merchantInfo.getAppointmentDetailJSON());
                        updateDisplay();
                    }

                }, pYear, pMonth, pDay);
        dpd.setMinDate(calendarStart);
        dpd.setMaxDate(calendarEnd);
        dpd.setAccentColor(getResources().getColor(
                R.color.color_primary));
        dpd.setTitle("Appointment Date");
        dpd.show(getFragmentManager(), "DatePickerDialog");


    }

    /**
     * Updates the date
     */
    private void updateDisplay() {
        // Same month/day/year label as initViews, showing the month one-based.
        if (datePickerTextValue != null)
            datePickerTextValue.setText(new StringBuilder().append(pMonth + 1).append("/").append(pDay).append("/").append(pYear).append(" "));

    }

    /**
     * Called by AppointmentDetailsDialog, which got this activity as its listener; reports result
     * code 5 with "booked" set to true to the caller and closes the screen.
     */
    @Override
    public void onAppointmentSubmitted() {
        Intent intent = new Intent();
        intent.putExtra("booked", true);
        setResult(5, intent);
        finish();
    }

}
