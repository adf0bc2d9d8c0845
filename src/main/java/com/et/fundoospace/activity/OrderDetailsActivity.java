/*
 * Collects the delivery date, time or time slot, the delivery and payment method, an optional
 * gateway and an address for the current cart, checks them against the merchant's delivery rules,
 * and opens the order summary. onCreate reads the launching extras and, for a nonzero channel id,
 * requests merchant details. The reply fills the option spinners, sets the date and time to now
 * and builds the slot buttons. The pickers and slot buttons all write the shared pYear..pMinute
 * fields, deliveryTime and deliveryCalenderIns. Confirming goes through
 * getDeliveryTimeRestrictions, checkField and a server availability call before goToOrderSummary;
 * result code 3 carries a close flag back down the activity chain.
 */
package com.et.fundoospace.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.AddressesHlvAdapter;
import com.et.fundoospace.components.HorizontalListView;
import com.et.fundoospace.databases._AddressDB;
import com.et.fundoospace.dialog.AddEditAddressDialog;
import com.et.fundoospace.entity.ChannelDeliveryDetailJSON;
import com.et.fundoospace.entity.DeliveryCharges;
import com.et.fundoospace.entity.FsAddress;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.GatewayOptions;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.entity.RewardDetails;
import com.et.fundoospace.http.vo.DeliveryDetails;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.http.vo.WidShopCartItem;
import com.et.fundoospace.http.vo.WidShopCartResponse;
import com.et.fundoospace.listeners.FsAddressListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, FsAddressListener {

    private Button cancelOrder, confirmOrder;
    /**
     * Parts of the chosen delivery moment: pMonth is zero-based as in Calendar, pHour runs 0-23,
     * and pAM is 0 before noon and 1 from noon on.
     */
    private int pYear, pMonth, pDay, pHour, pMinute, pAM, day_of_week;
    /**
     * Bounds of the selectable date range. They stay null until the date picker has been opened
     * once, and getDeliveryTimeRestrictions skips its range check while either is null.
     */
    private Calendar calendarStart, calendarEnd;
    private FsLocation location;

    private TextView rRestroName, rRestroAddress;
    private EditText dDisplayDate, dDisplayTime, commentsEdit;
    private ImageView dPickDate, dPickTime;
    private ArrayList<String> selfCat, delCat;
    private ArrayAdapter<String> payAdapter, delAdapter;

    private ArrayList<FsAddress> arrLstAddresses;

    private long advId, channelId, promoId;
    private String adv_Name, adv_desc, paymentOptions, deliveryOptions;
    private String Delivery;
    /**
     * Chosen delivery moment in epoch milliseconds; every date, time or slot change updates it
     * along with deliveryCalenderIns.
     */
    protected long deliveryTime;
    /**
     * Set only from the date picker or the reset to now, so a later time or slot change updates
     * deliveryTime but not this value.
     */
    private long deliveryDate;
    /**
     * True once a later activity has returned result code 3 asking for the whole chain to close;
     * it is forwarded by finishAllPrevious.
     */
    private boolean close = false;
    private float grandTotal;


    // delivery details model
    public static int pType, dType;
    /**
     * Built fresh on each confirm attempt and held statically so it can be reached without an
     * instance of this activity.
     */
    public static DeliveryDetails details;
    public static WidShopCartResponse widShopCartResponse;
    /**
     * Calendar matching deliveryTime; the closed-day, opening-hours and processing-time checks all
     * read it.
     */
    private Calendar deliveryCalenderIns;
    /**
     * Moment the screen was created; any delivery time before it is refused with code 4.
     */
    private long openTimeStamp;
    private ArrayList<String> homeCat;

    private UserVO userVO;

    private AddressesHlvAdapter addressHlvAdapter;
    /**
     * First address marked selected at the last confirm attempt, or null if none was marked.
     */
    public static FsAddress selectedAddress;
    private _AddressDB addressDb;

    private RadioGroup rdoGrpTimeSlots;
    /**
     * Parsed merchant reply, or null after a failed load. Every confirm, picker and slot path
     * checks it and its delivery detail for null first.
     */
    public static MerchantJSON merchantInfo;

    private TableRow tableRowGateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        addressDb = new _AddressDB(mContext);
        userVO = ETPreferenceManager.getUserVO(mContext);

        // Missing extras fall back to 0, and a zero channel id means merchant details are never
        // requested.
        advId = getIntent().getLongExtra("adv_id", 0);
        promoId = getIntent().getLongExtra("promo_id", 0);
        grandTotal = getIntent().getFloatExtra("grandTotal", 0.0f);
        channelId = getIntent().getLongExtra("adv_channel_id", 0);
        location = ETPreferenceManager.getSavedLocation(mContext);

        adv_Name = getIntent().getStringExtra("adv_Name");
        adv_desc = getIntent().getStringExtra("adv_desc");
        paymentOptions = getIntent().getStringExtra("adv_paymentOptions");
        deliveryOptions = getIntent().getStringExtra("adv_deliveryOptions");

        inItAllUiViews();
        if(channelId != 0) {
            fetchMerchantDetailsFromServer();
        }
        // Taken after the views are built; getDeliveryTimeRestrictions compares the chosen time
        // with this value.
        openTimeStamp = System.currentTimeMillis();
    }

    private void inItAllUiViews() {
        rRestroName = (TextView) findViewById(R.id.restroNameText);
        rRestroAddress = (TextView) findViewById(R.id.restroAddreText);

        dDisplayDate = (EditText) findViewById(R.id.displayDate);
        dPickDate = (ImageView) findViewById(R.id.pickDate);
        dDisplayTime = (EditText) findViewById(R.id.displayTime);
        dPickTime = (ImageView) findViewById(R.id.pickTime);

        tableRowGateway = (TableRow) findViewById(R.id.tableRowGateway);

        confirmOrder = (Button) findViewById(R.id.confirmOrderButton);
        cancelOrder = (Button) findViewById(R.id.cancleOrderButton);

        // With no key listener the date and time fields can't be typed into, so they change only
        // through the pickers and slot buttons.
        dDisplayDate.setKeyListener(null);
        dDisplayTime.setKeyListener(null);

        dPickDate.setOnClickListener(this);
        dPickTime.setOnClickListener(this);

        rdoGrpTimeSlots = (RadioGroup) findViewById(R.id.rdoGrpTimeSlots);
        // Each slot button carries id 1, 2 or 3 (morning, noon, evening), set in
        // checkForCloseDaysAndValidTimeSlots, and choosing one moves the delivery time to the end
        // of that slot.
        rdoGrpTimeSlots.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // With no button checked the id is -1 and no case matches. The empty string then
                // splits into a single element and the update below is skipped.
                String selectedTime = "";
                switch (rdoGrpTimeSlots.getCheckedRadioButtonId()) {
                    case 1:
                        selectedTime = merchantInfo.getDeliveryDetailJSON().getDeliveryHourMorningTo();
                        break;

                    case 2:
                        selectedTime = merchantInfo.getDeliveryDetailJSON().getDeliveryHourNoonTo();
                        break;

                    case 3:
                        selectedTime = merchantInfo.getDeliveryDetailJSON().getDeliveryHourEveningTo();
                        break;
                }

                String[] arrTemp = selectedTime.split(":");
                // The slot end time needs at least three colon-separated parts; part 1 is read as
                // the minutes.
                if (arrTemp.length > 2) {
                    try {
                        int hour = Util.getSlotHourOfDay(arrTemp);
                        // The hour is kept in 0-23 for display, but calendar.set below gets the
                        // raw hour. Because Calendar is lenient by default, an hour of 24 rolls
                        // over to midnight of the next day.
                        pHour = hour % 24;
                        pMinute = Integer.parseInt(arrTemp[1].trim());

                        pAM = pHour < 12 ? 0 : 1;

                        Calendar calendar = Calendar.getInstance();
                        // Uses the date already chosen, so the date must be set before a slot is
                        // picked; the reset to now in the merchant callback ensures this.
                        calendar.set(pYear, pMonth, pDay, hour, pMinute, 0);
                        deliveryTime = calendar.getTimeInMillis();

                        deliveryCalenderIns = calendar;

                        updateDisplay();
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });

        cancelOrder.setOnClickListener(this);
        confirmOrder.setOnClickListener(this);

        rRestroAddress.setText(adv_desc != null ? adv_desc : "NA");
        rRestroName.setText(adv_Name != null ? adv_Name : "NA");

        commentsEdit = (EditText) findViewById(R.id.displayComments);


        // Selected Address
        ImageView imgAddAddress = (ImageView) findViewById(R.id.imgAddAddress);
        imgAddAddress.setOnClickListener(this);

        // Addresses come from the local database once, at screen creation; new ones reach the
        // adapter through onAddressAdded.
        arrLstAddresses = addressDb.getAllAddresses();
        HorizontalListView hlvAddresses = (HorizontalListView) findViewById(R.id.hlvAddresses);
        addressHlvAdapter = new AddressesHlvAdapter(mContext, arrLstAddresses);
        hlvAddresses.setAdapter(addressHlvAdapter);
        hlvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter records the tapped position; checkField later reads the isSelected
                // flag of each address.
                addressHlvAdapter.onItemClickedPos(position);
            }
        });
    }

    /**
     * Resets every date and time field to the current moment. It runs when merchant details arrive
     * and when a picked moment falls in the past.
     */
    private void setCurrentTimeByDefault() {
        Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR);
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);
        day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        pHour = cal.get(Calendar.HOUR_OF_DAY);
        pMinute = cal.get(Calendar.MINUTE);
        pAM = cal.get(Calendar.AM_PM);

        // Both timestamps share one Calendar reading, so the date and the time agree exactly.
        deliveryDate = cal.getTimeInMillis();
        deliveryTime = cal.getTimeInMillis();

        deliveryCalenderIns = cal;

        updateDisplay();
    }

    /**
     * Writes the shared fields out as M/D/YYYY and a zero-padded 12-hour time. For example pMonth
     * 0, pDay 5, pHour 13 and pMinute 7 give "1/5/2024 " and "01:07 PM", and pHour 0 gives "12:..
     * AM".
     */
    private void updateDisplay() {
        dDisplayDate.setText(new StringBuilder().append(pMonth + 1).append("/").append(pDay).append("/").append(pYear)
                .append(" "));
        
        int setHour = pHour;
        
        String AM_PM;
        if (setHour < 12) {
            AM_PM = "AM";
        } else {
            AM_PM = "PM";
            setHour = setHour - 12;
        }

        // Hour 0 (midnight) and hour 12 (noon) both display as 12.
        if (setHour == 0) {
            setHour = 12;
        }

        // Pads single-digit values by checking their string length, so 9 becomes "09" while 10
        // stays as is.
        dDisplayTime.setText(new StringBuilder().append(("" + setHour).length() > 1 ? setHour : "0" + setHour)
                .append(":").append(("" + pMinute).length() > 1 ? pMinute : "0" + pMinute).append(" ").append(AM_PM));
    }

    @Override
    public void onClick(View v) {

        // Date, time and confirm all need the merchant's delivery detail, since both the date
        // limits and the order rules come from it.
        switch (v.getId()) {
            case R.id.pickDate:
                if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {
                    showDatePickerDialog();
                } else {
                    showToastShort("Delivery details not provided by merchant");
                }
                break;

            case R.id.pickTime:
                if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {
                    showTimePickerDialog();
                } else {
                    showToastShort("Delivery details not provided by merchant");
                }
                break;

            case R.id.imgAddAddress:
                AddEditAddressDialog addEditAddressDialog = new AddEditAddressDialog(this);
                addEditAddressDialog.show();

                break;

            // Cancel only leaves this screen; it sets no result.
            case R.id.cancleOrderButton:
                onBackPressed();
                break;

            case R.id.confirmOrderButton:
                if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {
                    confirmOrderButtonPressed();
                } else {
                    showToastShort("Delivery details not provided by merchant");
                }
                break;
        }
    }

    /**
     * Opens a date picker from today up to the merchant's order-restriction days ahead, 30 if that
     * value is null or not a number. It then re-applies the current time of day to the chosen date
     * and rebuilds the slots.
     */
    private void showDatePickerDialog() {
        calendarStart = Calendar.getInstance(TimeZone.getDefault());
        // Start is one minute before now, so today still counts as selectable. The chosen date
        // below is built from the current time of day and so falls after this start.
        calendarStart.add(Calendar.MINUTE, -1);

        calendarEnd = Calendar.getInstance(TimeZone.getDefault());
        int restrictionDays = 30;
        if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for malformed
                // text, so both cases keep the default of 30.
                restrictionDays = Integer.parseInt(merchantInfo.getDeliveryDetailJSON().getOrderRestrictionDays());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        calendarEnd.add(Calendar.DATE, restrictionDays);
        // The end bound is passed through Util.getEndOfDayCal, and the range test in
        // getDeliveryTimeRestrictions also uses this result.
        calendarEnd = Util.getEndOfDayCal(calendarEnd);

        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                // A date outside the range is replaced with today, after a toast explains why.
                if (calendarStart.after(newDate)) {
                    Toast.makeText(mContext, "You can not select previous date.", Toast.LENGTH_SHORT).show();
                    newDate = Calendar.getInstance();
                }

                if (newDate.after(calendarEnd)) {
                    Toast.makeText(mContext, "You can not select restricted date.", Toast.LENGTH_SHORT).show();
                    newDate = Calendar.getInstance();
                }

                pYear = newDate.get(Calendar.YEAR);
                pMonth = newDate.get(Calendar.MONTH);
                pDay = newDate.get(Calendar.DAY_OF_MONTH);
                day_of_week = newDate.get(Calendar.DAY_OF_WEEK);

                Calendar calendar = Calendar.getInstance();
                // Keeps the hour and minute already chosen, so changing the date moves the
                // delivery moment but keeps its time of day.
                calendar.set(pYear, pMonth, pDay, pHour, pMinute, 0);
                deliveryDate = calendar.getTimeInMillis();
                deliveryTime = calendar.getTimeInMillis();
                deliveryCalenderIns = calendar;

                // Picking today with an hour already passed gives a past moment; in that case the
                // whole selection resets to now.
                if (deliveryDate < System.currentTimeMillis()) {
                    Toast.makeText(mContext, "Please enter the time ahead of current.", Toast.LENGTH_SHORT).show();
                    setCurrentTimeByDefault();
                } else {
                    updateDisplay();
                }

                // Slot validity depends on the date, and closed days depend on the weekday, so
                // both are checked again after every date change.
                checkForCloseDaysAndValidTimeSlots();
            }
        }, pYear, pMonth, pDay);


        dpd.setMinDate(calendarStart);
        dpd.setMaxDate(calendarEnd);
        dpd.setAccentColor(getResources().getColor(R.color.color_primary));

        dpd.setTitle("Delivery Date");

        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * Opens a 12-hour time picker at the current hour and minute. The chosen time is applied to
     * the current date, and the date fields are left unchanged.
     */
    private void showTimePickerDialog() {
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                pHour = hourOfDay;
                pMinute = minute;
                pAM = pHour >= 12 ? 1 : 0;

                Calendar calendar = Calendar.getInstance();
                calendar.set(pYear, pMonth, pDay, pHour, pMinute, 0);
                deliveryTime = calendar.getTimeInMillis();
                deliveryCalenderIns = calendar;

                updateDisplay();
            }
        }, pHour, pMinute, false);
        tpd.setAccentColor(getResources().getColor(R.color.color_primary));
        tpd.setTitle("Delivery Time");

        tpd.show(getFragmentManager(), "TimePickerDialog");
    }

    /**
     * Passes the close request on to the previous activity with the same result code 3, then
     * leaves. Each screen in the chain that handles code 3 this way closes in turn.
     */
    private void finishAllPrevious() {
        Intent intent = new Intent();
        intent.putExtra("close", close);
        setResult(3, intent);
        onBackPressed();
    }

    /**
     * Builds a new DeliveryDetails from the chosen moment and option codes, then acts on the
     * restriction code. Only code 1 goes on to the network check, address check and server
     * availability call; every other code shows its own alert.
     */
    private void confirmOrderButtonPressed() {

        details = new DeliveryDetails();
        details.setDeliveryDate(deliveryDate);
        details.setDeliveryTime(deliveryTime);
        details.setPaymentOption(pType);
        details.setDeliveryOption(dType);

        if (merchantInfo != null) {
            // Delivery charges are filled in only for home delivery; a missing merchant charge
            // becomes "0.00".
            if (dType == 1) {
                details.setDeliveryCharges(
                        merchantInfo.getDeliveryCharges() == null ? "0.00" : merchantInfo.getDeliveryCharges()
                );
            }

            if(merchantInfo.getDeliveryDetailJSON() != null) {
                int restriction = getDeliveryTimeRestrictions(merchantInfo);
                // Codes from getDeliveryTimeRestrictions: 1 allowed, 3 closed day, 4 before the
                // screen opened, 5 too little processing time, 6 outside the date range, 7 no slot
                // left; 2 and any other value get the general refusal.
                if(restriction == 1) {
                    if (!Util.isNetworkAvailable(mContext)) {
                        showAlert(getString(R.string.toast_enable_internet_connection));
                        return;
                    }

                    if (checkField()) {
                        checkAddressWithDeliveryAvailable(merchantInfo);
                    }
                } else if(restriction == 3) {
                    showAlert("Sorry! Delivery service will be closed on selected date.");
                } else if(restriction == 4) {
                    showAlert("Sorry! Delivery time should not be previous.");
                } else if(restriction == 5) {
                    showAlert("Sorry! It's insufficient time to process your order.");
                } else if(restriction == 6) {
                    showAlert("Sorry! Delivery time is not in valid order date range.");
                } else if(restriction == 7) {
                    showAlert("Sorry! No time slot available to process your order on selected date.");
                } else {
                    showAlert("Sorry! Delivery is not available on selected date & time at your location.");
                }
            } else {
                showToastShort("Data not loaded yet.");
            }

        } else {
            showToastShort("Data not loaded yet.");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked, not the request code. Any child that returns 3 with close
        // set to true makes this screen close too.
        if (resultCode == 3) {
            if (data != null) {
                close = data.getBooleanExtra("close", false);

                if (close) {
                    finishAllPrevious();
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    /**
     * Copies the first address marked selected into the customer fields of details and stores that
     * choice in the database. Returns false with a toast if no address is marked.
     */
    private boolean checkField() {
        // Cleared first so a selection left over from an earlier attempt is never reused.
        selectedAddress = null;
        for (FsAddress fsAddress: arrLstAddresses) {
            if (fsAddress.isSelected()) {
                selectedAddress = fsAddress;
                addressDb.setSelected(fsAddress);
                break;
            }
        }

        boolean validField;

        if(selectedAddress != null) {
            // The address string has the form "<address>, <landmark>, <city>, <state>, PIN :
            // <pincode>", and an empty landmark is left out together with its comma.
            StringBuilder builder = new StringBuilder();
            builder.append(selectedAddress.getAddress()).append(", ");
            if(!"".equals(selectedAddress.getLandmark()))
                builder.append(selectedAddress.getLandmark()).append(", ");
            builder.append(selectedAddress.getCity()).append(", ");
            builder.append(selectedAddress.getState()).append(", ");
            builder.append("PIN : ").append(selectedAddress.getPincode());
            String address = builder.toString();

            details.setCustomerName(selectedAddress.getName());
            details.setCustomerMobileNumber(selectedAddress.getMobile());
            details.setCustomerEmail(selectedAddress.getEmailId());
            details.setCustomerAddress(address);

            validField = true;
        } else {
            validField = false;
            showToastLong("Please select Delivery Address.");
        }

        return validField;
    }

    /**
     * Checks the chosen moment against the merchant rules in a fixed order, and the first rule
     * that applies decides the result. The order is: before screen opening (4), closed weekday
     * (3), outside the picker range (6), full-day processing time, the full-time opening window,
     * then partial-time slots (1 if any are shown, 7 if none). Anything left gives 2.
     */
    private int getDeliveryTimeRestrictions(MerchantJSON merchantInfo) {

        if (merchantInfo != null && merchantInfo.getDeliveryDetailJSON() != null) {

            if (deliveryTime < openTimeStamp) {
                return 4;
            }

            boolean isColseDay = false;
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a closed-days
            // string of "1,7" closes both weekend days.
            final int day_of_week = deliveryCalenderIns.get(Calendar.DAY_OF_WEEK);
            if (merchantInfo.getDeliveryDetailJSON().getClosedDays() != null && !"".equals(merchantInfo.getDeliveryDetailJSON().getClosedDays())) {
                String[] closedDaysArr = merchantInfo.getDeliveryDetailJSON().getClosedDays().split(",");
                for (String closedDay : closedDaysArr) {
                    try {
                        // Entries are parsed without trimming, so the first one that fails to
                        // parse ends the scan, and entries after it are never compared.
                        if (day_of_week == Integer.parseInt(closedDay)) {
                            isColseDay = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                if (isColseDay)
                    return 3;
            }

            if(calendarStart != null && calendarEnd != null &&
                    (deliveryTime < calendarStart.getTimeInMillis() || deliveryTime > calendarEnd.getTimeInMillis())) {
                return 6;
            }

            // A full-day merchant accepts any time of day; only the processing lead time is
            // checked.
            if (merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullDay() != null && merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullDay()) {
                return checkOrderProcessTime(merchantInfo.getDeliveryDetailJSON().getDhFullDayOrderTime());
            }

            if (merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullTime() != null && merchantInfo.getDeliveryDetailJSON().getDeliveryHourFullTime()) {

                // Opening bounds are built on the chosen date from colon-separated times by
                // Util.getCalenderFromColonTime. A moment outside them, or a missing bound, falls
                // through to the partial-time check.
                if (merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningFrom() != null &&
                        merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningTo() != null) {

                    Calendar calDeliveryOpeningFrom = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningFrom());
                    Calendar calDeliveryOpeningTo = Util.getCalenderFromColonTime(pYear, pMonth, pDay, merchantInfo.getDeliveryDetailJSON().getDeliveryHourOpeningTo());

                    if (deliveryCalenderIns.getTimeInMillis() >= calDeliveryOpeningFrom.getTimeInMillis() &&
                            deliveryCalenderIns.getTimeInMillis() <= calDeliveryOpeningTo.getTimeInMillis()) {

                        return checkOrderProcessTime(merchantInfo.getDeliveryDetailJSON().getDhFullTimeOrderTime());
                    }
                }
            }

            if (merchantInfo.getDeliveryDetailJSON().getDeliveryHourPartialTime() != null && merchantInfo.getDeliveryDetailJSON().getDeliveryHourPartialTime()) {
                // The slot buttons shown are ones already filtered by lead time in
                // checkForCloseDaysAndValidTimeSlots, so any button being present counts as a
                // deliverable slot.
                final int childCount = rdoGrpTimeSlots.getChildCount();
                return childCount > 0 ? 1 : 7;
            }
        }

        return 2;
    }

    /**
     * Reads the merchant lead time in whole hours and returns 5 if the delivery moment comes
     * before now plus that lead. For example, with "2" and now at 10:00, a delivery at 11:30 gives
     * 5 and one at 12:00 gives 1. A null or non-numeric lead returns 2.
     */
    private int checkOrderProcessTime(String strOrderTime) {
        if(strOrderTime != null) {
            try {
                int orderTime = Integer.parseInt(strOrderTime);
                Calendar currentInstance = Calendar.getInstance();
                currentInstance.add(Calendar.HOUR_OF_DAY, orderTime);

                return deliveryCalenderIns.getTimeInMillis() < currentInstance.getTimeInMillis() ? 5 : 1;
            } catch (Exception e) {e.printStackTrace();}
        }
        return 2;
    }

    /**
     * Shows a progress dialog that the listener below dismisses. It sends the saved coordinates
     * when a location is stored, and uses the location-free request otherwise.
     */
    private void fetchMerchantDetailsFromServer() {
        showProgress("Please wait...", false);
        if(location != null) {
            WebServiceHandler.getMerchantDetails(mContext, userVO, channelId, location.getLatitude(), location.getLongitude(), merchantInfoListener);
        } else {
            WebServiceHandler.getMerchantDetailsForUnknownLocation(mContext, userVO, channelId, merchantInfoListener);
        }
    }

    WebServiceListener merchantInfoListener = new WebServiceListener() {
        @Override
        public void onResult(String response) {
            try {
                dismissProgress();
                // The order of steps matters. The spinners are filled first, the date fields must
                // hold today before the slot check uses them, and the slots are built last.
                merchantInfo = new Gson().fromJson(response, MerchantJSON.class);

                setDeliveryOptions();
                setPaymentOptions();
                setCurrentTimeByDefault();
                checkForCloseDaysAndValidTimeSlots();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while parsing or filling the screen leaves merchantInfo null, so the
                // picker and confirm paths show their not-provided or not-loaded messages.
                merchantInfo = null;
                showToastShort("Unable to load merchant details, please try again.");
            }
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            dismissProgress();
            merchantInfo = null;
            showToastShort("Unable to load merchant details, please try again.");
        }
    };

    /**
     * Hides both time rows when the chosen date falls on a closed day. For a partial-time merchant
     * it shows the slot row instead of the free time row and rebuilds the morning, noon and
     * evening buttons, each only when both of its bounds are present and its end time passes
     * isValidTimeForOrder. Otherwise it shows the free time row.
     */
    private void checkForCloseDaysAndValidTimeSlots() {
        if(merchantInfo != null) {
            if(getDeliveryTimeRestrictions(merchantInfo) == 3) {
                ((TableRow) findViewById(R.id.tableRowTime)).setVisibility(View.GONE);
                ((TableRow) findViewById(R.id.tableRowTimeSlots)).setVisibility(View.GONE);

                showAlert("Sorry! Delivery service will be closed on selected date.");
            } else {
                ChannelDeliveryDetailJSON deliveryDetailJSON = merchantInfo.getDeliveryDetailJSON();

                // Set time slots
                if(deliveryDetailJSON.getDeliveryHourPartialTime() != null && deliveryDetailJSON.getDeliveryHourPartialTime()) {

                    ((TableRow) findViewById(R.id.tableRowTimeSlots)).setVisibility(View.VISIBLE);
                    ((TableRow) findViewById(R.id.tableRowTime)).setVisibility(View.GONE);

                    if (rdoGrpTimeSlots != null) {
                        // Old buttons are removed so a date change never leaves slots that belong
                        // to the previous date.
                        rdoGrpTimeSlots.removeAllViews();

                        RadioButton rdoBtnSlot;

                        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (deliveryDetailJSON.getDeliveryHourMorningFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourMorningFrom())&&
                                deliveryDetailJSON.getDeliveryHourMorningTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourMorningTo())) {
                            // Check Order/Delivery time Valid
                            if(isValidTimeForOrder(deliveryDetailJSON.getDeliveryHourMorningTo(), deliveryDetailJSON.getDhPartialMorningOrderTime())) {
                                rdoBtnSlot = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
                                rdoBtnSlot.setText(deliveryDetailJSON.getDeliveryHourMorningFrom() + "  to  " + deliveryDetailJSON.getDeliveryHourMorningTo());
                                // These ids 1, 2 and 3 are the values the slot listener in
                                // inItAllUiViews switches on; changing one means changing both.
                                rdoBtnSlot.setId(1);
                                rdoGrpTimeSlots.addView(rdoBtnSlot);
                            }
                        }

                        if (deliveryDetailJSON.getDeliveryHourNoonFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourNoonFrom()) &&
                                deliveryDetailJSON.getDeliveryHourNoonTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourNoonTo())) {
                            // Check Order/Delivery time Valid
                            if(isValidTimeForOrder(deliveryDetailJSON.getDeliveryHourNoonTo(), deliveryDetailJSON.getDhPartialNoonOrderTime())) {
                                rdoBtnSlot = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
                                rdoBtnSlot.setText(deliveryDetailJSON.getDeliveryHourNoonFrom() + "  to  " + deliveryDetailJSON.getDeliveryHourNoonTo());
                                rdoBtnSlot.setId(2);
                                rdoGrpTimeSlots.addView(rdoBtnSlot);
                            }
                        }

                        if (deliveryDetailJSON.getDeliveryHourEveningFrom() != null && !"".equals(deliveryDetailJSON.getDeliveryHourEveningFrom()) &&
                                deliveryDetailJSON.getDeliveryHourEveningTo() != null && !"".equals(deliveryDetailJSON.getDeliveryHourEveningTo())) {
                            // Check Order/Delivery time Valid
                            if(isValidTimeForOrder(deliveryDetailJSON.getDeliveryHourEveningTo(), deliveryDetailJSON.getDhPartialEveningOrderTime())) {
                                rdoBtnSlot = (RadioButton) inflater.inflate(R.layout.rdo_btn_unit, null);
                                rdoBtnSlot.setText(deliveryDetailJSON.getDeliveryHourEveningFrom() + "  to  " + deliveryDetailJSON.getDeliveryHourEveningTo());
                                rdoBtnSlot.setId(3);
                                rdoGrpTimeSlots.addView(rdoBtnSlot);
                            }
                        }
                    }

                    // Checking the first remaining button fires the slot listener, which moves the
                    // delivery time to the end of that slot.
                    if(rdoGrpTimeSlots.getChildCount() > 0) {
                        ((RadioButton)rdoGrpTimeSlots.getChildAt(0)).setChecked(true);
                    }
                } else {
                    ((TableRow) findViewById(R.id.tableRowTimeSlots)).setVisibility(View.GONE);
                    ((TableRow) findViewById(R.id.tableRowTime)).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A slot is valid only if its end time on the chosen date comes after now plus the lead hours.
     * For example, an end at 13:00 with lead "2" and now at 10:30 compares 13:00 with 12:30 and is
     * valid. A null lead, fewer than three time parts or a parse failure make it invalid.
     */
    private boolean isValidTimeForOrder(String selectedTime, String strOrderTime) {
        boolean isValidTime = false;

        String[] arrTemp = selectedTime.split(":");
        if (arrTemp.length > 2) {
            try {
                int hr = Util.getSlotHourOfDay(arrTemp);
                int min = Integer.parseInt(arrTemp[1].trim());

                Calendar calendar = Calendar.getInstance();
                calendar.set(pYear, pMonth, pDay, hr, min, 0);

                if(strOrderTime != null) {
                    int orderTime = Integer.parseInt(strOrderTime);
                    Calendar currentInstance = Calendar.getInstance();
                    currentInstance.add(Calendar.HOUR_OF_DAY, orderTime);

                    isValidTime = calendar.getTimeInMillis() > currentInstance.getTimeInMillis();
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        return isValidTime;
    }

    /**
     * Turns the semicolon-separated delivery codes from the launching extras into spinner labels.
     * For example, "1;2" gives Home Delivery and Self Pickup; unknown codes add nothing.
     */
    private void setDeliveryOptions() {
        delCat = new ArrayList<>();

        if(deliveryOptions != null && !deliveryOptions.equalsIgnoreCase("")) {
            String[] deliveryArray = deliveryOptions.split(";");

            for (String opt : deliveryArray) {
                addDeliveryOptionsInList(opt);
            }
        }

        // The spinner reports its initial selection through delSelectListner, which sets dType
        // from the first label.
        delAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, delCat);
        delAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner1 = (Spinner) findViewById(R.id.delivary_cat);

        spinner1.setOnItemSelectedListener(delSelectListner);
        spinner1.setAdapter(delAdapter);
    }

    /**
     * Maps the chosen label back to the payment code, the reverse of setPaymentOptionsToSpinner.
     * The gateway row is hidden on every choice and shown again only for Credit Card when the
     * merchant lists gateways.
     */
    AdapterView.OnItemSelectedListener paySelectListner = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View paramView, int position, long paramLong) {
            tableRowGateway.setVisibility(View.GONE);

            String item = parent.getItemAtPosition(position).toString();
            if (item.equals("Credit Card")) {
                pType = 1;

                if(merchantInfo != null && merchantInfo.getGatewayOptions() != null) {
                    // arrGateways is the list behind gateWayAdapter, so replacing its contents and
                    // notifying the adapter refreshes the gateway spinner in place.
                    arrGateways.clear();
                    arrGateways.addAll(merchantInfo.getGatewayOptions());
                    gateWayAdapter.notifyDataSetChanged();
                    tableRowGateway.setVisibility(View.VISIBLE);
                }

            } else if (item.equals("Cash On Delivery")) {
                pType = 2;
            } else if (item.equals("Prepaid")) {
                pType = 3;
            } else if (item.equals("Transfer of Funds")) {
                pType = 4;
            }
        }

        public void onNothingSelected(AdapterView<?> paramAdapterView) {}
    };

    private void setPaymentOptions() {
        Spinner spinner = (Spinner) findViewById(R.id.payment_cat);
        Spinner spinnerGateway = (Spinner) findViewById(R.id.spinnerGateway);
        selfCat = new ArrayList<>();

        if(paymentOptions != null && !paymentOptions.equalsIgnoreCase("")) {
            String[] deliveryArray = paymentOptions.split(";");

            for (String opt : deliveryArray) {
                setPaymentOptionsToSpinner(opt);
            }
        }

        payAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, selfCat);
        // Both adapters are created before either spinner gets its adapter, so gateWayAdapter
        // exists by the time paySelectListner first runs and uses it.
        gateWayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrGateways);

        payAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gateWayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setOnItemSelectedListener(paySelectListner);
        spinnerGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The gateway spinner displays each GatewayOptions through its toString, and the
                // chosen object is stored statically.
                selectedGateway = (GatewayOptions) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner.setAdapter(payAdapter);
        spinnerGateway.setAdapter(gateWayAdapter);
    }

    AdapterView.OnItemSelectedListener delSelectListner = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View paramView, int position, long paramLong) {
            String item = parent.getItemAtPosition(position).toString();
            // Any label other than Home Delivery, which means Self Pickup, maps to code 2.
            if (item.equals("Home Delivery")) {
                dType = 1;
            } else {
                dType = 2;
            }
        }

        public void onNothingSelected(AdapterView<?> paramAdapterView) {}
    };

    public static GatewayOptions selectedGateway = null;
    private ArrayList<GatewayOptions> arrGateways = new ArrayList<>();
    private ArrayAdapter<GatewayOptions> gateWayAdapter;

    /**
     * Asks the server whether delivery is possible to the formatted customer address. When stock
     * management is on, it also sends the cart items, promo id and temporary order id; otherwise
     * it sends null and -1. A reply goes on to the order summary, and an error shows the general
     * refusal.
     */
    private void checkAddressWithDeliveryAvailable(MerchantJSON merchantInfo) {
        showProgress("Checking Delivery Availability\nPlease Wait...", false);
        String address = details.getCustomerAddress();
        WebServiceHandler.getDeliveryAvailability(mContext, userVO, merchantInfo.getId(), address, dType, Util.isStockMgmt? Util.finalOrder : null, Util.isStockMgmt? promoId:-1L, Util.isStockMgmt? Util.tempOrderId:-1L ,new WebServiceListener() {
            @Override
            public void onResult(final String response) {
                // The handling is posted to the UI thread because it starts an activity and
                // changes dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            goToOrderSummary(response);
                        } else {
                            showToastShort("Data not loaded yet, please try again.");
                        }
                        dismissProgress();
                    }
                });

            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                dismissProgress();
                showAlert("Sorry! Delivery is not available on selected date & time at your location.");
            }
        });
    }

    /**
     * Non-numeric entries are logged and skipped, so one bad code doesn't stop the rest of the
     * list.
     */
    private void addDeliveryOptionsInList(String opt) {
        try {
            int deliveryType = Integer.parseInt(opt);

            switch (deliveryType) {
                case 1:
                    delCat.add("Home Delivery");
                    break;

                case 2:
                    delCat.add("Self Pickup");
                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 1 to 4 map to the labels that paySelectListner turns back into pType. Other numbers
     * add nothing, and non-numeric entries are logged and skipped.
     */
    private void setPaymentOptionsToSpinner(String opt) {
        try {
            int paymentOpt = Integer.parseInt(opt);

            switch (paymentOpt) {
                case 1:
                    selfCat.add("Credit Card");
                    break;

                case 2:
                    selfCat.add("Cash On Delivery");
                    break;

                case 3:
                    selfCat.add("Prepaid");
                    break;

                case 4:
                    selfCat.add("Transfer of Funds");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddressAdded(FsAddress fsAddress) {
        // Adds the newly saved address from the dialog to the horizontal list.
        addressHlvAdapter.onAddressAdded(fsAddress);
    }

    @Override
    public void onAddressUpdated() {

    }

    @Override
    public void onAddressDeleted(FsAddress fsAddress) {

    }

    /**
     * Packs the delivery details, ids, trimmed comments and cart items into the static
     * widShopCartResponse, with empty charge and reward objects. If the cart still has items, it
     * opens the order summary; otherwise it alerts that the order is empty.
     */
    private void goToOrderSummary(String deliveryResponse) {
        widShopCartResponse = new WidShopCartResponse();
        widShopCartResponse.setDeliveryDetails(details);
        widShopCartResponse.setAdvtId(advId);
        widShopCartResponse.setPromoId(promoId);
        widShopCartResponse.setComments(commentsEdit.getText().toString().trim());
        widShopCartResponse.setItems(Util.finalOrder);

        widShopCartResponse.setDeliveryCharges(new DeliveryCharges());
        widShopCartResponse.setRewardDetails(new RewardDetails());

        if (Util.finalOrder.size() > 0) {
            Intent intent = new Intent(this, OrderSummaryActivity.class);
            // Forwards the extras this screen was launched with, so the summary gets the same ids,
            // options, type (default 2), minimum amount and tax data.
            intent.putExtra("adv_id", getIntent().getLongExtra("adv_id", 0));
            intent.putExtra("promo_id", getIntent().getLongExtra("promo_id", 0));
            intent.putExtra("adv_Name", getIntent().getStringExtra("adv_Name"));
            intent.putExtra("adv_desc", getIntent().getStringExtra("adv_desc"));
            intent.putExtra("adv_channel_id", getIntent().getLongExtra("adv_channel_id", 0));
            intent.putExtra("adv_paymentOptions", getIntent().getStringExtra("adv_paymentOptions"));
            intent.putExtra("adv_deliveryOptions", getIntent().getStringExtra("adv_deliveryOptions"));
            intent.putExtra("type", getIntent().getIntExtra("type", 2));
            intent.putExtra("adv_min_amount", getIntent().getFloatExtra("adv_min_amount", 0));
            intent.putExtra("tax_data", getIntent().getStringExtra("tax_data"));
            intent.putExtra("delivery_response", deliveryResponse);

            Gson gson = new Gson();
            // A TypeToken keeps the generic element type, so Gson serialises the list as
            // WidShopCartItem entries rather than as a raw list.
            Type cartItemListType = new TypeToken<ArrayList<WidShopCartItem>>() {
            }.getType();
            String orderString = gson.toJson(Util.finalOrder, cartItemListType);

            intent.putExtra("finalOrder", orderString);
            intent.putExtra("grandTotal", grandTotal);
            // Request code 3 starts the summary; a matching result code 3 with close set lets
            // onActivityResult close this screen in turn.
            startActivityForResult(intent, 3);
            overridePendingTransition(0, R.anim.splash_fade_out);
        } else {
            showAlert("You have removed all items from your order. Please go back to add items again.");
        }
    }
}
