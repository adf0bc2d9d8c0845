/*
 * Lets the user pick an appointment start and end date-time, then hands both back through
 * OnAppointmentDatesPickerSet. Tapping either icon opens a CustomDateTimePicker. Its onSet
 * callback writes the chosen parts into the shared p* fields, builds fromCalendar or toCalendar
 * from them, and then calls updateDisplay, which reads those same fields to fill the matching
 * EditText. The Done button runs areValidDates. It calls the listener and dismisses only when both
 * calendars are set and the start is not after the end.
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
import com.et.fundoospace.listeners.OnAppointmentDatesPickerSet;
import com.et.fundoospace.util.CustomDateTimePicker;
import com.et.fundoospace.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppointmentDateTimePickerDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private EditText fromAppointmentDateText, toAppointmentDateText;
	private ImageView fromDatePickerImageView, toDatePickerImageView;
	private Button doneButton;
	private Calendar calendarStart, calendarEnd;

	/**
	 * Type codes passed to showDatePickerDialog and updateDisplay; any value other than
	 * BOOKING_FROM is treated as the end side in both methods.
	 */
	private final static int BOOKING_FROM = 1;

	private final static int BOOKING_TO = 2;

	/**
	 * Both stay null until the user confirms a pick for that side, and areValidDates relies on
	 * that null to flag an unset field.
	 */
	private Calendar fromCalendar, toCalendar;
	private Activity mActivity;

	private OnAppointmentDatesPickerSet mOnAppointmentDatesPickerSet;

	public AppointmentDateTimePickerDialog(Context context, Activity activity,
			OnAppointmentDatesPickerSet mOnAppointmentDatesPickerSet) {
		super(context);
		mContext = context;
		mActivity = activity;
		this.mOnAppointmentDatesPickerSet = mOnAppointmentDatesPickerSet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_appointment_date_time_picker);
		initAllViews();
	}

	private void initAllViews() {

		fromDatePickerImageView = (ImageView) findViewById(R.id.fromAppointmentDateIcon);
		toDatePickerImageView = (ImageView) findViewById(R.id.toAppointmentDateIcon);

		fromAppointmentDateText = (EditText) findViewById(R.id.fromAppointmentDate);
		toAppointmentDateText = (EditText) findViewById(R.id.toAppointmentDate);

		doneButton = (Button) findViewById(R.id.doneButton);

		fromDatePickerImageView.setOnClickListener(this);
		toDatePickerImageView.setOnClickListener(this);
		doneButton.setOnClickListener(this);

	}

	private void showDatePickerDialog(final int type) {

		calendarStart = Calendar.getInstance(TimeZone.getDefault());
		calendarStart.add(Calendar.MINUTE, -1);
		// The upper limit is today plus restrictionDays (30) days, passed through
		// Util.getEndOfDayCal; onSet compares each pick against it.
		calendarEnd = Calendar.getInstance(TimeZone.getDefault());
		int restrictionDays = 30;
		calendarEnd.add(Calendar.DATE, restrictionDays);
		calendarEnd = Util.getEndOfDayCal(calendarEnd);

		CustomDateTimePicker c = new CustomDateTimePicker(mActivity, new CustomDateTimePicker.ICustomDateTimeListener() {

					@Override
					public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
							String monthFullName, String monthShortName, int monthNumber, int date,
							String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min,
							int sec, String AM_PM) {

								// Only the picked year, month, day and AM/PM are set on a copy of
								// the current time, so the limit check compares that date against
								// calendarEnd. A date past the limit is replaced by the current
								// date, while the picked hour and minute are still kept below. For
								// example, a pick 40 days ahead at 10:15 becomes today at 10:15.
								Calendar newDate = Calendar.getInstance();
								newDate.set(year, monthNumber,
										date);
								newDate.set(Calendar.AM_PM, (AM_PM == "AM")? 0:1);
								if (newDate.after(calendarEnd)) {
									Toast.makeText(mContext, "You can not select restricted date.", Toast.LENGTH_SHORT).show();
									newDate = Calendar.getInstance();
								}
						
						// These shared fields carry the pick to updateDisplay, so they must all be
						// written before it is called at the end of this callback.
						pHour = hour12;
						pMinute = min;

						pYear = newDate.get(Calendar.YEAR);
						pMonth = newDate.get(Calendar.MONTH);
						pDay = newDate.get(Calendar.DAY_OF_MONTH);

						day_of_week = newDate.get(Calendar.DAY_OF_WEEK);

						pAM = (AM_PM == "AM") ? 0 : 1;
						selectedAMPM = (pAM == 1) ? "PM" : "AM";

						// Calendar.HOUR runs 0-11, so 12 AM and 12 PM are stored as hour 0 together with AM_PM.
						if (pHour == 12) {
							pHour = 0;
						}

						// The Calendar is rebuilt with seconds and milliseconds zeroed, so two
						// picks of the same minute compare equal in areValidDates.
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
						updateDisplay(type);

					}

					@Override
					public void onCancel() {
					}
				});

		c.set24HourFormat(true);

		c.showDialog();
	}

	private String selectedAMPM;
	private int pYear, pMonth, pDay, pHour, pMinute, pAM, day_of_week;

	/**
	 * Formats the shared p* fields as M/D/YYYY hh:mm AM|PM into the field chosen by type. The
	 * month is stored zero-based, so pMonth 0 prints as 1. Example: pHour 0 (from a picked 12),
	 * pMinute 5 and PM give "12:05 PM", while pHour 9 gives "09".
	 */
	private void updateDisplay(int type) {
		StringBuilder sb;
		if (type == BOOKING_FROM) {
			sb = new StringBuilder();
			if (fromAppointmentDateText != null) {

				sb.append(pMonth + 1).append("/").append(pDay).append("/")
						.append(pYear).append(" ");

				// Maps the stored hour back to a 1-12 display: values of 12 or more are first
				// reduced by 12, and 0 then becomes 12.
				int setHour = pHour;
				if (pHour >= 12)
					setHour = pHour - 12;
				if (setHour == 0)
					setHour = 12;

				fromAppointmentDateText
						.setText(sb
								.append((("" + setHour).length() > 1) ? setHour
										: ("0" + setHour))
								.append(":")
								.append((("" + pMinute).length() > 1) ? pMinute
										: ("0" + pMinute)).append(" ")
								.append(selectedAMPM));
			}
		} else {
			sb = new StringBuilder();
			if (toAppointmentDateText != null) {

				sb.append(pMonth + 1).append("/").append(pDay).append("/")
						.append(pYear).append(" ");

				int setHour = pHour;
				if (pHour >= 12)
					setHour = pHour - 12;
				if (setHour == 0)
					setHour = 12;

				toAppointmentDateText.setText(sb
						.append((("" + setHour).length() > 1) ? setHour
								: ("0" + setHour)).append(":")
						.append((("" + pMinute).length() > 1) ? pMinute
								: ("0" + pMinute)).append(" ")
						.append(selectedAMPM));
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromAppointmentDateIcon:
			showDatePickerDialog(BOOKING_FROM);
			break;

		case R.id.toAppointmentDateIcon:
			showDatePickerDialog(BOOKING_TO);
			break;
		// Both calendars reach the listener only after validation; on failure the dialog stays
		// open with the field errors set by areValidDates.
		case R.id.doneButton:
			if (areValidDates()) {
				mOnAppointmentDatesPickerSet.onDateTimePickerSet(fromCalendar,
						toCalendar);
				dismiss();
			} else {
				Toast.makeText(mContext, "Please check the dates mentioned",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets or clears the error on each field before deciding, so a stale error from an earlier tap
	 * never blocks a later valid pair. The decision reads those errors back, which is why both
	 * setError calls must run first. Equal start and end times pass, since only a start strictly
	 * after the end fails.
	 */
	private boolean areValidDates() {

		if (fromCalendar == null) {
			fromAppointmentDateText.setError("Please valid date/time");
		} else {
			fromAppointmentDateText.setError(null);
		}

		if (toCalendar == null) {
			toAppointmentDateText.setError("Please valid date/time");
		} else {
			toAppointmentDateText.setError(null);
		}

		if ((fromAppointmentDateText.getError() == null)
				&& (toAppointmentDateText.getError() == null)) {
			if (fromCalendar.after(toCalendar)) {
				return false;
			}
			return true;
		}
		return false;
	}

}
