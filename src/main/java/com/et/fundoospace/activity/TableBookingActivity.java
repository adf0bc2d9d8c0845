/*
 * Lets the user pick a date, a time slot and a free table for a merchant, then opens a booking
 * dialog and returns a result once the booking succeeds. The date picker stores the chosen day in
 * pYear, pMonth and pDay, and hides the table grid when the merchant's appointment or delivery
 * details list that weekday as closed. The slots dialog reports back through onTableSlotSelected,
 * which rebuilds the shared table list with already-booked tables marked, and a tap on a free
 * table in the grid records it. Submitting needs a slot and then a free table, because picking a
 * slot clears the table, and the slot must still be more than the merchant's lead time away.
 * Picking a new date clears both choices.
 */
package com.et.fundoospace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.TableListAdapter;
import com.et.fundoospace.dialog.TableBookingDialog;
import com.et.fundoospace.dialog.TableSlotsDialog;
import com.et.fundoospace.entity.AppointVO;
import com.et.fundoospace.entity.ChannelAppointmentDetailJSON;
import com.et.fundoospace.entity.ChannelDeliveryDetailJSON;
import com.et.fundoospace.entity.ChannelTableBookingJSON;
import com.et.fundoospace.entity.ImageTableSlots;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.TableSlots;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.OnTableBookedListener;
import com.et.fundoospace.listeners.OnTableSlotSelectedListener;
import com.et.fundoospace.listeners.RecyclerSlotItemClickListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TableBookingActivity extends BaseActivity implements View.OnClickListener, OnTableSlotSelectedListener, OnTableBookedListener {

    private Button slotsPickerButton;
    private ProgressBar progressBar;
    private TextView datePickerTextValue, closedTextView;
    private RecyclerView recyclerView;
    private ImageView datePickerImage;
    private TextView noteText;
    private Button submitTableBookingButtonRequest;
    private Calendar aptCalenderIns;
    private Calendar calendarStart;
    private Calendar calendarEnd;
    private Calendar selectedDate;
    /**
     * The chosen day, with pMonth zero-based as in Calendar; they start at today and change only
     * in the date picker callback, and both dialogs and the booking count read them.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    private int pAM;
    private int pHour;
    private int pMinute;
    private int day_of_week;
    private MerchantJSON merchantInfo;
    private long bookingDate;
    private long openTimeStamp;
    private ProfileVO profileVo;
    private UserVO userVo;
    private TableListAdapter slotsHorizontalAdapter;
    private ChannelTableBookingJSON tableBookingJson;
    /**
     * Backs the table grid. The adapter holds this same list, so it is cleared and refilled in
     * place, followed by notifyDataSetChanged, and never replaced.
     */
    private List<ImageTableSlots> imageTableSLotsList = new ArrayList<>();
	/**
	 * The slot picked in the slots dialog; null until one is picked, and null again after a new
	 * date is chosen.
	 */
	private TableSlots selectedSlot;
	/**
	 * The table picked in the grid; reset whenever a slot or a date is picked, so a table chosen
	 * for one slot is not submitted with another.
	 */
	private ImageTableSlots selectedImageSlot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_table_booking);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Must be present, since initViews reads its table-booking details right afterwards.
        merchantInfo = getIntent().getParcelableExtra("MERCHANT_INFO");
        userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());
        openTimeStamp = System.currentTimeMillis();
        // get the current date
        final Calendar c = Calendar.getInstance(Locale.getDefault());
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);

        // Runs after pYear, pMonth and pDay are set, because initViews prints them as the starting
        // date.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isPopupMenuSelected = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like Back.
            case android.R.id.home:
                onBackPressed();
                isPopupMenuSelected = true;
                break;
            default:
                isPopupMenuSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isPopupMenuSelected;
    }

    private void initViews() {
        datePickerTextValue = (TextView) findViewById(R.id.datePickerValueText);
        // Shows M/D/YYYY. Calendar months are zero-based, so a pMonth of 0 is printed as 1.
        datePickerTextValue.setText(new StringBuilder().append(pMonth + 1).append("/").append(pDay).append("/")
                .append(pYear).append(" "));
        datePickerImage = (ImageView) findViewById(R.id.datePickerImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.tableBookingSlotsList);
        // Needs recyclerView looked up first, because it attaches the adapter and the tap handler
        // to it.
        setHorizontalSingleSlotAdapter();
        closedTextView = (TextView) findViewById(R.id.closedTableBookingTextView);
        submitTableBookingButtonRequest = (Button) findViewById(R.id.btnSubmitTableBookingRequest);
        slotsPickerButton = (Button) findViewById(R.id.slotsPickerButton);
        noteText = (TextView) findViewById(R.id.noteText);
        submitTableBookingButtonRequest.setOnClickListener(this);
        datePickerImage.setOnClickListener(this);
        datePickerTextValue.setOnClickListener(this);
        slotsPickerButton.setOnClickListener(this);

        noteText.setText("No. of person's per Table is " + merchantInfo.getTableBookingJSON().getNumberOfCustomerPerTable() + ". " +
                "No. of tables alloted is dependent upon people to be served");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.datePickerValueText:
            case R.id.datePickerImageView:
                showDatePickerDialog();
                break;
            case R.id.slotsPickerButton:
                showSlotsPickerDialog();
                break;
            case R.id.btnSubmitTableBookingRequest:
                showTableBookingDetailsDialog();
                break;
        }
    }

    /**
     * Passes the chosen day to the slots dialog, which calls onTableSlotSelected on this activity
     * when a slot is picked.
     */
    private void showSlotsPickerDialog() {

        // Only year, month and day are set, so the time fields keep the current time of day.
        selectedDate = Calendar.getInstance();
        selectedDate.set(pYear, pMonth, pDay);
        TableSlotsDialog dialog= new TableSlotsDialog(TableBookingActivity.this,merchantInfo,selectedDate,this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout params are copied from the dialog's window, set to MATCH_PARENT on both sides,
        // and applied once the dialog is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT ;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT ;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Checks in order that a slot is picked, a table is picked, the table is not booked, and the
     * slot is far enough ahead. Each failure shows its own toast and stops there.
     */
    private void showTableBookingDetailsDialog(){
        if(selectedSlot != null) {
            if(selectedImageSlot != null){
                if(!selectedImageSlot.isBooked()){
                    Calendar validationDate = Calendar.getInstance(Locale.getDefault());
                    Calendar tempCal = Calendar.getInstance(Locale.getDefault());
                    tempCal.set(Calendar.YEAR, selectedSlot.getYear());
                    tempCal.set(Calendar.MONTH, selectedSlot.getMonth());
                    tempCal.set(Calendar.DAY_OF_MONTH, selectedSlot.getDay());
                    // HOUR is the 12-hour field (0 to 11); together with AM_PM (0 for AM, 1 for
                    // PM) it gives the slot's time.
                    tempCal.set(Calendar.HOUR, selectedSlot.getHh());
                    tempCal.set(Calendar.MINUTE, selectedSlot.getMm());
                    tempCal.set(Calendar.AM_PM, selectedSlot.getAm_pm());
                    // Moves the cutoff back by the lead time. A 7:30 PM slot with a 60-minute
                    // limit gives 6:30 PM, so at 6:45 PM the past-slot toast is shown instead of
                    // the dialog.
                    tempCal.add(Calendar.MINUTE, -merchantInfo.getTableBookingJSON().getBookTableBeforeMin());
                    // The same slot time without the lead time, with seconds and milliseconds
                    // cleared, so the dialog gets an exact minute.
                    Calendar bookingDate = Calendar.getInstance();
                    bookingDate.set(Calendar.YEAR, selectedSlot.getYear());
                    bookingDate.set(Calendar.MONTH, selectedSlot.getMonth());
                    bookingDate.set(Calendar.DAY_OF_MONTH, selectedSlot.getDay());
                    bookingDate.set(Calendar.HOUR, selectedSlot.getHh());
                    bookingDate.set(Calendar.MINUTE, selectedSlot.getMm());
                    bookingDate.set(Calendar.AM_PM, selectedSlot.getAm_pm());
                    bookingDate.set(Calendar.SECOND, 0);
                    bookingDate.set(Calendar.MILLISECOND, 0);

                    if (validationDate.before(tempCal)) {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        // The dialog reports its outcome through onTableBooked on this activity.
                        TableBookingDialog dialog = new TableBookingDialog(TableBookingActivity.this, merchantInfo, bookingDate.getTimeInMillis(),this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.show();
                        // Sizes the window to 6/7 of the screen width and 4/6 of its height; lp,
                        // which holds MATCH_PARENT for both, is set right after.
                        dialog.getWindow().setLayout((6 * width) / 7, (4 * height) / 6);
                        dialog.getWindow().setAttributes(lp);

                    } else {
                        showToastLong("Selected time slot is in past. Please select valid time slot, Select time slot atleast " +merchantInfo.getTableBookingJSON().getBookTableBeforeMin()+" mins before");
                    }
                }else{
                    showToastLong("Slots are full");
                }
                }else{
                    showToastLong("Please select one of the tables");
            }
        }else {
            showToastLong("Please Select a time slot");
        }
    }

    /**
     * Opens a date picker bounded from now to the merchant's advance-booking limit. On a pick it
     * stores the day, shows or hides the table grid by the closed-day rules, and clears earlier
     * selections.
     */
    private void showDatePickerDialog() {
        calendarStart = Calendar.getInstance(TimeZone.getDefault());
        // Set one minute back so that the start bound lies just before now and today passes the
        // check in the callback.
        calendarStart.add(Calendar.MINUTE, -1);
        calendarEnd = Calendar.getInstance(TimeZone.getDefault());
        // Used when the merchant has no table-booking details, or when the getter throws
        // NumberFormatException.
        int restrictionDays = 30;
        if (merchantInfo != null && merchantInfo.getTableBookingJSON() != null) {
            try {
                restrictionDays = merchantInfo.getTableBookingJSON().getAdvanceBookingDayLimit();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // For example, a limit of 7 set on the 10th gives the 17th, which Util.getEndOfDayCal then
        // adjusts to form the upper bound.
        calendarEnd.add(Calendar.DAY_OF_MONTH, restrictionDays);
        calendarEnd = Util.getEndOfDayCal(calendarEnd);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Keeps the current time of day, so a date equal to today is not before
                        // calendarStart. An earlier date gives a toast and falls back to today.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        if (calendarStart.after(newDate)) {
                            Toast.makeText(mContext, "You can not select previous date.", Toast.LENGTH_SHORT).show();
                            newDate = Calendar.getInstance();
                        }
                        pYear = newDate.get(Calendar.YEAR);
                        pMonth = newDate.get(Calendar.MONTH);
                        pDay = newDate.get(Calendar.DAY_OF_MONTH);
                        day_of_week = newDate.get(Calendar.DAY_OF_WEEK);
                        final Calendar calendar = Calendar.getInstance();
                        // Combines pHour and pMinute with the new day. The closed-day checks read
                        // only the weekday of this Calendar.
                        calendar.set(pYear, pMonth, pDay, pHour, pMinute, 0);
                        aptCalenderIns = calendar;
                        Calendar currDate = Calendar.getInstance(Locale.getDefault());
                        // Appointment closed days are checked first, then delivery closed days.
                        // Either one hides the grid, shows the closed text and disables the slot
                        // button.
                        if (TableBookingActivity.this.isAppointmentClosed(merchantInfo.getAppointmentDetailJSON(), aptCalenderIns)) {
                            recyclerView.setVisibility(View.GONE);
                            closedTextView.setVisibility(View.VISIBLE);
                            slotsPickerButton.setEnabled(false);
                        } else if (TableBookingActivity.this.isDeliveryClosed(merchantInfo.getDeliveryDetailJSON(), aptCalenderIns)) {
                            recyclerView.setVisibility(View.GONE);
                            closedTextView.setVisibility(View.VISIBLE);
                            slotsPickerButton.setEnabled(false);
                        } else {
                            // On an open day, this restores what an earlier closed day hid.
                            slotsPickerButton.setEnabled(true);
                            recyclerView.setVisibility(View.VISIBLE);
                            closedTextView.setVisibility(View.GONE);
                        }
                        // Also empties the table list and drops the slot and table chosen, so
                        // nothing from the previous date is shown or booked for the new one.
                        updateDisplay();
                    }
                }, pYear, pMonth, pDay);

        // These bounds stop the picker from offering days before now or past the limit; the
        // callback also checks the lower bound itself.
        dpd.setMinDate(calendarStart);
        dpd.setMaxDate(calendarEnd);
        dpd.setAccentColor(getResources().getColor(R.color.color_primary));
        dpd.setTitle("Appointment Date");
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }


    /**
     * Returns true only when the selected weekday appears in the comma-separated closed-days list.
     * Null details, or a null or empty list, mean open.
     */
    private boolean isDeliveryClosed(ChannelDeliveryDetailJSON deliveryDetailJSON, Calendar selectedCalendar) {

        if (deliveryDetailJSON != null) {
            boolean isClosedDay = false;
            // Calendar numbers weekdays from Sunday as 1 to Saturday as 7, so closed days "1,7"
            // close Sundays and Saturdays.
            int day_of_week = selectedCalendar.get(Calendar.DAY_OF_WEEK);
            if (deliveryDetailJSON.getClosedDays() != null && !"".equals(deliveryDetailJSON.getClosedDays())) {
                String[] daysArray = deliveryDetailJSON.getClosedDays().split(",");
                for (String day : daysArray) {
                    try {
                        if (day_of_week == Integer.parseInt(day)) {
                            isClosedDay = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                return isClosedDay;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Applies the same rule as isDeliveryClosed to the appointment details' closed days, including
     * the stop at the first entry that does not parse.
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
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                return isClosedDay;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Reprints the date and drops the chosen slot, the chosen table and the whole table list, so
     * the grid stays empty until a slot is picked for the new day.
     */
    private void updateDisplay() {
        if (this.datePickerTextValue != null)
            this.datePickerTextValue.setText(new StringBuilder().append(pMonth + 1).append("/").append(pDay).append("/")
                    .append(pYear).append(" "));
        slotsPickerButton.setText("Tap to select time slot");
        selectedSlot = null;
        selectedImageSlot = null;
        if(imageTableSLotsList != null && imageTableSLotsList.size() > 0){
            imageTableSLotsList.clear();
        }
        // Needed because the list was changed in place under the adapter.
        slotsHorizontalAdapter.notifyDataSetChanged();
    }


    @Override
    public void onTableSlotSelected(TableSlots tableSlot) {
        selectedSlot = tableSlot;
		selectedImageSlot = null;
        int hour = tableSlot.getHh();
        String hours = ""+tableSlot.getHh();
        // Hours run from 0 to 11, so 0 is shown as 12: hour 0, minute 5 and PM print as 12:05 PM.
        if(hour == 0){
            hours = "12";
        }

        int min = tableSlot.getMm();
        String mins =""+tableSlot.getMm();
        // Pads minutes to two digits: 0 becomes "00" and 7 becomes "07".
        if(min == 0){
            mins = "00";
        }else if(min < 10){
            mins = "0"+mins;
        }
        slotsPickerButton.setText(hours+":"+mins+" "+(tableSlot.getAm_pm() == 1 ? "PM" : "AM"));
        if(imageTableSLotsList.size() > 0){
            imageTableSLotsList.clear();
        }
        int i = 0;
        int bookedIndex = 0;
        Calendar cal;
        // count existing bookings that fall on the selected slot
        for (AppointVO appointVO : merchantInfo.getTableBookingJSON().getBookingDetails()) {

            // Each booking time is turned into a Calendar through Util.getCalendarObject with the
            // chosen day. It counts only when year, month, day, 12-hour hour, minute and AM/PM all
            // equal the slot's.
            cal = Util.getCalendarObject(pYear, pMonth, pDay, appointVO.getBookingTime());
            int hou = cal.get(Calendar.HOUR);
            int min2 = cal.get(Calendar.MINUTE);
            int amPm = cal.get(Calendar.AM_PM);
            int yr = cal.get(Calendar.YEAR);
            int mon = cal.get(Calendar.MONTH);
            int dy = cal.get(Calendar.DATE);
            if (selectedSlot.getYear() == yr && selectedSlot.getMonth() == mon && selectedSlot.getDay() == dy && selectedSlot.getHh() == hou && selectedSlot.getMm() == min2 && selectedSlot.getAm_pm() == amPm) {
                i++;
            }

        }
        // The first i tables are marked booked. With 3 matching bookings and 5 tables, tables 1 to
        // 3 are booked and 4 and 5 are free; with more bookings than tables, every table is
        // booked.
        bookedIndex = 0 + i;
            // Table numbers start at 1 and run up to the merchant's table count; a count of 0
            // leaves the grid empty.
            for(int j = 1 ; j <= merchantInfo.getTableBookingJSON().getNumberOfTables(); j++){
                boolean isBooked = false;
                if(bookedIndex >= 1){
                    isBooked = true;
                    imageTableSLotsList.add(new ImageTableSlots(j,isBooked,false));
                }else{
                    imageTableSLotsList.add(new ImageTableSlots(j,isBooked,false));
                }
                bookedIndex--;
            }
        slotsHorizontalAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up a two-column grid over imageTableSLotsList and a tap handler that lets only unbooked
     * tables be chosen.
     */
    private void setHorizontalSingleSlotAdapter() {
        slotsHorizontalAdapter = new TableListAdapter(this, imageTableSLotsList, R.layout.activity_single_table_slot);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager linearLayoutManagerHV = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(linearLayoutManagerHV);

        recyclerView.addOnItemTouchListener(new RecyclerSlotItemClickListener(getApplicationContext(), new RecyclerSlotItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception, such as a position outside the current list, is printed and the
                // tap is ignored.
                try {

                    if (imageTableSLotsList.get(position).isBooked() == false) {
                        // The adapter marks the item as chosen, and selectedImageSlot keeps the
                        // same object for the submit checks.
                        slotsHorizontalAdapter.setSelected(position);
                        selectedImageSlot = imageTableSLotsList.get(position);
                    } else {
                        Toast.makeText(TableBookingActivity.this, "Selected Slot is not available.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        recyclerView.setAdapter(slotsHorizontalAdapter);
    }

	@Override
	public void onTableBooked(boolean isBooked) {
		if (isBooked) {
			Intent intent = new Intent();
			intent.putExtra("tablebooked", true);
			setResult(6, intent);
			finish();
		}

	}
}
