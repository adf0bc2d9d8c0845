/*
 * Shows the stored details of one booked appointment read-only and lets the user dial the main,
 * alternate or reference number. initAllViews looks up the views and then calls setUpKnownData to
 * fill them; empty strings display as "-". The appointment time is kept as a string holding a long
 * and is formatted into separate date and time texts.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.util.Util;

public class AppointmentInformationDialog extends Dialog implements View.OnClickListener {

	private TextView patientName;
	private TextView patientMobile;
	private TextView patientDate;
	private TextView patientTime;
	private TextView patientAge;
	private TextView patientGender;
	private TextView patientAlternateMobile;
	private ImageView patientMobileNumberIcon;
	private ImageView patientRefMobileNumberIcon;
	private ImageView patientAlternateMobileNumberIcon;
	private TextView patientReferenceNumber;
	private TextView patientReferredBy;

	private Context mContext;

	/**
	 * Source of every displayed value and of the numbers dialed from the icons.
	 */
	private final AppointmentJSON appointmentJson;

	public AppointmentInformationDialog(Context context, AppointmentJSON appointmentJSON) {
		super(context);
		mContext = context;
		appointmentJson = appointmentJSON;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_appointment_information);
		initAllViews();
	}

	private void initAllViews() {

		patientMobileNumberIcon = (ImageView) findViewById(R.id.patientInfoMobileNumberIcon);
		
		patientRefMobileNumberIcon = (ImageView) findViewById(R.id.patientRefernceInfoMobileNumberIcon);
		
		patientAlternateMobileNumberIcon = (ImageView) findViewById(R.id.patientInfoAlternateMobileNumberIcon);
		
		
		patientName = (TextView) findViewById(R.id.patientInfoName);
		patientMobile = (TextView) findViewById(R.id.patientInfoMobileNumber);
		patientAlternateMobile = (TextView) findViewById(R.id.patientInfoAlternateMobileNumber);
		patientAge = (TextView) findViewById(R.id.patientInfoAge);
		patientDate = (TextView) findViewById(R.id.patientInfoDate);
		patientTime = (TextView) findViewById(R.id.patientInfoTime);
		patientReferenceNumber = (TextView) findViewById(R.id.patientInfoReferenceNumber);
		patientReferredBy = (TextView) findViewById(R.id.patientInfoReferredBy);
		patientGender = (TextView) findViewById(R.id.patientInfoGender);

		setUpKnownData();

	}

	private void setUpKnownData() {

		// Only an empty string is replaced by "-". A null value passes through unchanged, which is
		// why the visibility checks below test for null as well as "-".
		String appointmentName = !"".equals(appointmentJson.getBookingName()) ? appointmentJson
				.getBookingName() : "-";

		String alternateNumber = !"".equals(appointmentJson.getMobileNumber()) ? appointmentJson
				.getMobileNumber() : "-";

		String mainnumber = !"".equals(appointmentJson.getMainMobileNumber()) ? appointmentJson
				.getMainMobileNumber() : "-";
		
		String referedBy = !"".equals(appointmentJson.getReferedBy()) ? appointmentJson.getReferedBy() : "-";
		
		String refNumber = !"".equals(appointmentJson.getReferenceNumber()) ? appointmentJson.getReferenceNumber() : "-";
		
		String gender = !"".equals(appointmentJson.getGender()) ? appointmentJson.getGender() : "-";
		
		patientName.setText(appointmentName);
		patientMobile.setText(mainnumber);
		patientAlternateMobile.setText(alternateNumber);
		// The appointment date string must hold a whole number, since Long.parseLong throws on
		// anything else and the exception would leave onCreate.
		patientAge.setText("" + appointmentJson.getAge());
		patientDate.setText(Util.getDateString(Long.parseLong(appointmentJson
				.getAppointmentDate())));
		patientTime.setText(Util.getShortReadableTime(Long.parseLong(appointmentJson
				.getAppointmentDate())));
		patientReferenceNumber.setText(refNumber);
		patientReferredBy.setText(referedBy);
		patientGender.setText(gender);
		
		// Listeners are attached to all three icons before the alternate and reference ones may be
		// hidden; a view set to GONE receives no taps.
		patientMobileNumberIcon.setOnClickListener(this);
		patientRefMobileNumberIcon.setOnClickListener(this);
		patientAlternateMobileNumberIcon.setOnClickListener(this);
		
		
		// Hides the row and its icon when the value is "-" or missing, so the placeholder can never be
		// dialed. The main number row is always shown.
		if(alternateNumber == null || alternateNumber.equals("-"))
		{
			patientAlternateMobileNumberIcon.setVisibility(View.GONE);
			patientAlternateMobile.setVisibility(View.GONE);
		}
		
		if(refNumber == null || refNumber.equals("-"))
		{
			patientRefMobileNumberIcon.setVisibility(View.GONE);
			patientReferenceNumber.setVisibility(View.GONE);
		}

	}

	/**
	 * Each icon dials the raw value from the appointment, not the "-" shown on screen; the
	 * reference icon dials the reference number.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.patientInfoAlternateMobileNumberIcon:
			callCustomer(appointmentJson.getMobileNumber());
			break;
			
		case R.id.patientInfoMobileNumberIcon:
			callCustomer(appointmentJson.getMainMobileNumber());
			break;

		case R.id.patientRefernceInfoMobileNumberIcon:
			callCustomer(appointmentJson.getReferenceNumber());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Passes the number straight to Util.dialPhoneNumber without any formatting here.
	 */
	private void callCustomer(String number)
	{
			Util.dialPhoneNumber(mContext, number);
	}

}
