/*
 * Shows the details of one existing booking, taken from a DisplayAppointmentJSON, in a read-only
 * dialog. The values are filled into text views while the views are set up, and icons next to the
 * two phone numbers dial them through Util.dialPhoneNumber. The close button dismisses the dialog.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.DisplayAppointmentJSON;
import com.et.fundoospace.util.Util;

public class TableBookingInformationDialog extends Dialog implements
        android.view.View.OnClickListener {

    private TextView tableCustomerMobile;
    private TextView tableCustomerAlternateMobileNumber;
    private TextView tableCustomerName;
    private ImageView tableBookingMobileNumberIcon;
    private ImageView tableBookingAlternateMobileNumberIcon;

    private TextView tableBookingTime;
    private TextView tableNoOfPeople;
    private TextView tableComments;
    private Button btnCloseRequest;
    private Context mContext;

    /**
     * The single booking shown. It is read both when the views are filled and on each icon tap, so
     * the numbers dialed are the raw stored values rather than the displayed text.
     */
    private final DisplayAppointmentJSON appointmentJson;

    public TableBookingInformationDialog(Context context, DisplayAppointmentJSON appointmentJSON) {
        super(context);
        this.mContext = context;
        this.appointmentJson = appointmentJSON;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_booking_information);
        initAllViews();
    }

    private void initAllViews() {
        tableBookingMobileNumberIcon = (ImageView) findViewById(R.id.tableInfoMobileNumberIcon);
        tableBookingAlternateMobileNumberIcon = (ImageView) findViewById(R.id.tableInfoAlternateMobileNumberIcon);
        tableCustomerAlternateMobileNumber = (TextView) findViewById(R.id.tableInfoAlternateMobileNumber);

        tableCustomerName = (TextView) findViewById(R.id.tableInfoName);
        tableCustomerMobile = (TextView) findViewById(R.id.tableInfoMobileNumber);
        tableBookingTime = (TextView) findViewById(R.id.tableInfoTime);
        tableNoOfPeople = (TextView) findViewById(R.id.tableNoOfPeople);
        tableComments = (TextView) findViewById(R.id.commentsTextView);
        btnCloseRequest = (Button) findViewById(R.id.btnCloseRequest);
        btnCloseRequest.setOnClickListener(this);

        setUpKnownData();
    }

    /**
     * The name and the second number fall back to "-" when they are empty strings; the main number
     * is shown as stored, with no fallback.
     */
    private void setUpKnownData() {

        String name = "-",mobile = "-",alternateMobile = "-";

        if(!"".equals(appointmentJson.getBookingName()))
        name = appointmentJson.getBookingName();
        if(!"".equals(appointmentJson.getMobileNumber()))
        alternateMobile = appointmentJson.getMobileNumber();
        mobile = appointmentJson.getMainMobileNumber();

        tableCustomerName.setText(name);
        tableCustomerMobile.setText(mobile);
        tableCustomerAlternateMobileNumber.setText(alternateMobile);
        // The appointment date is stored as text and parsed as a long before formatting, so text
        // that is not a number makes Long.parseLong throw while the dialog is being built.
        tableBookingTime.setText(Util.getShortReadableTime(Long.parseLong(appointmentJson.getAppointmentDate())));
        tableComments.setText(appointmentJson.getComments());
        // Concatenating with "" turns the party size into text for setText.
        tableNoOfPeople.setText(""+appointmentJson.noOfPeoples);

        tableBookingMobileNumberIcon.setOnClickListener(this);
        tableBookingMobileNumberIcon.setOnClickListener(this);
        tableBookingAlternateMobileNumberIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Each call icon dials only when its stored number is non-null and non-empty, so the "-"
        // placeholder shown for a missing number is never dialed.
        switch (v.getId()) {
           case R.id.tableInfoMobileNumberIcon:
                if(appointmentJson.getMainMobileNumber() != null && !appointmentJson.getMainMobileNumber().equals(""))
                    callCustomer(appointmentJson.getMainMobileNumber());
               break;
            case R.id.tableInfoAlternateMobileNumberIcon:
                if(appointmentJson.getMobileNumber() != null && !appointmentJson.getMobileNumber().equals(""))
                    callCustomer(appointmentJson.getMobileNumber());
                break;
            case R.id.btnCloseRequest :
                dismiss();
                break;
        }

    }

    private void callCustomer(String phoneNumber) {
        Util.dialPhoneNumber(mContext, phoneNumber);
    }

}
