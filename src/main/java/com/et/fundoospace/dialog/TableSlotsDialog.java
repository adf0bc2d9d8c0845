/*
 * Lists table time slots for one chosen date and reports the slot the user taps. The constructor
 * captures the chosen year, month and day. onCreate builds the RecyclerView and, when the merchant
 * has table-booking settings, populateRestaurantTables generates slots for the morning, evening
 * and whole-day windows, spaced by the average time per customer. Each generated slot is available
 * only if the current time is not after its start. It is flagged booked when an existing booking
 * on the chosen date has the same hour, minute and AM/PM. Tapping a slot whose isVisible() is true
 * passes it to the listener and closes the dialog; any other slot shows a toast.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.TableBookingSlotsAdapter;
import com.et.fundoospace.entity.AppointVO;
import com.et.fundoospace.entity.ChannelTableBookingJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.TableSlots;
import com.et.fundoospace.listeners.OnTableSlotSelectedListener;
import com.et.fundoospace.listeners.RecyclerSlotItemClickListener;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TableSlotsDialog extends Dialog {

    private RecyclerView timeSlotsRecyclerView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps the same reference.
     */
    private final List<TableSlots> slotsList = new ArrayList<>();
    private TableBookingSlotsAdapter slotsAdapter;
    private TableSlots selectedSlot;

    private final Context mContext;
    private int pHour;
    private int pMinute;
    private int pAM;
    /**
     * Chosen date parts in Calendar's numbering, with the month zero-based; every window and
     * booking calendar is built on this date.
     */
    private int pYear;
    private int pMonth;
    private int pDay;

    private final Calendar selectedDate;
    private final OnTableSlotSelectedListener mListener;
    private final MerchantJSON merchantInfo;
    private ChannelTableBookingJSON tableBookingJson;

    public TableSlotsDialog(Context context, MerchantJSON merchantInfo, Calendar selectedDate, OnTableSlotSelectedListener selectedListener) {
        super(context);
        this.mContext = context;
        this.merchantInfo = merchantInfo;
        this.selectedDate = selectedDate;
        this.mListener = selectedListener;

        pYear = this.selectedDate.get(Calendar.YEAR);
        pMonth = this.selectedDate.get(Calendar.MONTH);
        pDay = this.selectedDate.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_slots_picker);
        initViews();
    }

    private void initViews() {
        timeSlotsRecyclerView = (RecyclerView) findViewById(R.id.tableBookingTimeSlotsList);
        slotsAdapter = new TableBookingSlotsAdapter(mContext, slotsList, R.layout.activity_single_slot);
        timeSlotsRecyclerView.setHasFixedSize(true);

        timeSlotsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Taps are caught by an item-touch listener, and the reported position indexes slotsList
        // directly.
        timeSlotsRecyclerView.addOnItemTouchListener(
                new RecyclerSlotItemClickListener(mContext, new RecyclerSlotItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // The row is highlighted before availability is checked, so an
                            // unavailable slot still appears selected.
                            slotsAdapter.setSelected(position);
                            selectedSlot = slotsList.get(position);

                            if (selectedSlot != null) {
                                if (selectedSlot.isVisible()) {
                                    mListener.onTableSlotSelected(selectedSlot);
                                    dismiss();
                                } else {
                                    showToastLong("Slot is not available.");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, such as a position outside slotsList, is printed
                            // and the tap is ignored.
                            e.printStackTrace();
                        }
                    }
                }));
        timeSlotsRecyclerView.setAdapter(slotsAdapter);

        if (merchantInfo.getTableBookingJSON() != null) {
            tableBookingJson = merchantInfo.getTableBookingJSON();

            // The current time is the cut-off, and slots that start before it are marked
            // unavailable.
            Calendar cal = Calendar.getInstance(Locale.getDefault());

            populateRestaurantTables(cal, tableBookingJson);
        }
    }

    private void populateRestaurantTables(Calendar cal, ChannelTableBookingJSON tableJson) {
        // Any previous choice is cleared because the slot list is rebuilt from scratch.
        selectedSlot = null;

        ArrayList<TableSlots> morningSlotsList = null;
        ArrayList<TableSlots> eveningSlotsList = null;
        ArrayList<TableSlots> wholeDaySlotsList = null;

        // Creating list of time slots already booked

        ArrayList<TableSlots> bookingSlotsList = new ArrayList<>();
        for (AppointVO booking : tableJson.getBookingDetails()) {
            if (booking != null) {
                // Booking times keep their own date, so they can be compared with the generated
                // slots by date and time.
                Calendar bookedCalendar = Util.getCalendarObject(pYear, pMonth, pDay, booking.getBookingTime());

                // Calendar.HOUR runs from 0 to 11, so 12:30 PM becomes hour 0, minute 30, PM, the
                // same form the generated slots use for matching.
                int bookedHour = bookedCalendar.get(Calendar.HOUR);
                int bookedMin = bookedCalendar.get(Calendar.MINUTE);
                int bookedAmPm = bookedCalendar.get(Calendar.AM_PM);

                // Date parts are passed first here, while the generated slots use another
                // constructor that starts with hour, minute and AM/PM.
                TableSlots tableSlot = new TableSlots(bookedCalendar.get(Calendar.YEAR),
                        bookedCalendar.get(Calendar.MONTH), bookedCalendar.get(Calendar.DAY_OF_MONTH), bookedHour, bookedMin, bookedAmPm);
                bookingSlotsList.add(tableSlot);
            }
        }

        //For morning time
        if (merchantInfo.getTableBookingJSON().getBookingHourMorningFrom() != null && merchantInfo.getTableBookingJSON().getBookingHourMorningTo() != null) {
            // A window is used only when both of its ends are set, and each end is parsed onto the
            // chosen date.
            Calendar calTableOpeningMorningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getTableBookingJSON().getBookingHourMorningFrom());
            Calendar callTableOpeningMorningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getTableBookingJSON().getBookingHourMorningTo());
            // getTimeSlots advances the start calendar it is given, so each window builds its own
            // fresh calendars.
            morningSlotsList = getTimeSlots(cal, calTableOpeningMorningFrom, callTableOpeningMorningTo, tableJson.getAvgTimePerCustomerMin(), bookingSlotsList);
        }

        //For Evening time
        if (merchantInfo.getTableBookingJSON().getBookingHourEveningFrom() != null && merchantInfo.getTableBookingJSON().getBookingHourEveningTo() != null) {
            Calendar calAppointmentOpeningEveningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getTableBookingJSON().getBookingHourEveningFrom());
            Calendar callAppointmentOpeningEveningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getTableBookingJSON().getBookingHourEveningTo());
            eveningSlotsList = getTimeSlots(cal, calAppointmentOpeningEveningFrom, callAppointmentOpeningEveningTo, tableJson.getAvgTimePerCustomerMin(), bookingSlotsList);
        }

        //For 24hour time
        if (merchantInfo.getTableBookingJSON().getBookingHourOpeningFrom() != null && merchantInfo.getTableBookingJSON().getBookingHourOpeningTo() != null) {
            Calendar calTableOpeningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getTableBookingJSON().getBookingHourOpeningFrom());
            Calendar callTableOpeningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getTableBookingJSON().getBookingHourOpeningTo());
            wholeDaySlotsList = getWholeDaySlots(cal, calTableOpeningFrom, callTableOpeningTo, tableJson.getAvgTimePerCustomerMin(), bookingSlotsList);
        }

        // Clearing before refilling keeps slots from an earlier population from piling up.
        if (slotsList.size() > 0) {
            slotsList.clear();
        }

        // Windows are appended in morning, evening, whole-day order with no sorting or merging, so
        // overlapping windows give repeated times.
        if (morningSlotsList != null) {
            slotsList.addAll(morningSlotsList);
        }

        if (eveningSlotsList != null) {
            slotsList.addAll(eveningSlotsList);
        }

        if (wholeDaySlotsList != null) {
            slotsList.addAll(wholeDaySlotsList);
        }

        // The adapter holds slotsList itself, so notifying it is enough to show the new rows.
        slotsAdapter.notifyDataSetChanged();
    }

    private ArrayList<TableSlots> getTimeSlots(Calendar cal, Calendar calTableBookingOpeningFrom, Calendar calTableBookingOpeningTo, int slotDifference, ArrayList<TableSlots> bookingDetailsList) {
        ArrayList<TableSlots> timeSlotsList = new ArrayList<TableSlots>();
        // The end is inclusive, and slotDifference must be positive or the loop never ends; for
        // example, 12:00 to 13:00 in steps of 30 gives 12:00, 12:30 and 13:00.
        while (calTableBookingOpeningFrom.getTimeInMillis() <= calTableBookingOpeningTo.getTimeInMillis()) {
            int hours = calTableBookingOpeningFrom.get(Calendar.HOUR);
            Calendar calendarCurrentDate = cal;

            // A slot that starts exactly now stays available. If the chosen date is before today
            // every slot is unavailable, and if it is after today every slot is available.
            boolean isAvailable = !calendarCurrentDate.after(calTableBookingOpeningFrom);

            TableSlots tableSlot = new TableSlots(hours, calTableBookingOpeningFrom.get(Calendar.MINUTE), calTableBookingOpeningFrom.get(Calendar.AM_PM),
                    calTableBookingOpeningFrom.get(Calendar.YEAR), calTableBookingOpeningFrom.get(Calendar.MONTH), calTableBookingOpeningFrom.get(Calendar.DAY_OF_MONTH), isAvailable, false, 0, 0, 0, false);
            timeSlotsList.add(tableSlot);
            // This changes the caller's start calendar, which ends up past the window's end.
            calTableBookingOpeningFrom.add(Calendar.MINUTE, slotDifference);
        }

        for (TableSlots t : bookingDetailsList) {
            // Prints each booked time to standard output; the result does not depend on it.
            System.out.println("## Time : " + t.getHh() + ":" + t.getMm() + " " + t.getAm_pm());
        }

        // Each slot is checked against every booking, so the cost is slots times bookings, and
        // repeated matches just set the same flag again.
        for (TableSlots slot : timeSlotsList) {

            for (TableSlots bookedSlot : bookingDetailsList) {

                // Bookings are compared against the chosen date.
                int year = pYear;
                int month = pMonth;
                int day = pDay;

                // The booking's own date must equal the chosen date before its 12-hour time is
                // compared.
                if (year == bookedSlot.getYear() && month == bookedSlot.getMonth() && day == bookedSlot.getDay()) {
                    if (slot.getHh() == bookedSlot.getHh() && slot.getMm() == bookedSlot.getMm() && slot.getAm_pm() == bookedSlot.getAm_pm()) {
                        // A value of 1 flags the slot as booked, and nothing here ever resets it
                        // to 0.
                        slot.isSlotBooked = 1;
                    }
                }
            }
        }

        return timeSlotsList;
    }

    /**
     * Generates slots and matches bookings with the same steps as getTimeSlots, without the debug
     * output, and also changes the start calendar it is given.
     */
    private ArrayList<TableSlots> getWholeDaySlots(Calendar cal, Calendar calTableBookingOpeningFrom, Calendar calTableBookingOpeningTo, int slotDifference, ArrayList<TableSlots> bookingDetailsList) {
        ArrayList<TableSlots> timeSlotsList = new ArrayList<TableSlots>();
        while (calTableBookingOpeningFrom.getTimeInMillis() <= calTableBookingOpeningTo.getTimeInMillis()) {
            int hours = calTableBookingOpeningFrom.get(Calendar.HOUR);
            Calendar calendarCurrentDate = cal;

            boolean isAvailable = !calendarCurrentDate.after(calTableBookingOpeningFrom);

            TableSlots tableSlot = new TableSlots(hours, calTableBookingOpeningFrom.get(Calendar.MINUTE), calTableBookingOpeningFrom.get(Calendar.AM_PM),
                    calTableBookingOpeningFrom.get(Calendar.YEAR), calTableBookingOpeningFrom.get(Calendar.MONTH), calTableBookingOpeningFrom.get(Calendar.DAY_OF_MONTH), isAvailable, false, 0, 0, 0, false);
            timeSlotsList.add(tableSlot);
            calTableBookingOpeningFrom.add(Calendar.MINUTE, slotDifference);
        }

        for (TableSlots slot : timeSlotsList) {

            for (TableSlots bookedSlot : bookingDetailsList) {

                // The date is compared with the chosen date, as in getTimeSlots.
                int year = pYear;
                int month = pMonth;
                int day = pDay;

                if (year == bookedSlot.getYear() && month == bookedSlot.getMonth() && day == bookedSlot.getDay()) {
                    if (slot.getHh() == bookedSlot.getHh() && slot.getMm() == bookedSlot.getMm() && slot.getAm_pm() == bookedSlot.getAm_pm()) {
                        slot.isSlotBooked = 1;
                    }
                }
            }
        }
        return timeSlotsList;
    }

    /**
     * Shows the message with the long toast duration, using the context captured at construction.
     */
    private void showToastLong(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
    }
}
