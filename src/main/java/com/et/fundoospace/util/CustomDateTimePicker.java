/*
 * Two-step dialog: showDialog opens it on the date picker. The first press of the set button hides
 * the date picker, shows the time picker and relabels the button. The second press reads both
 * pickers into one Calendar and reports it. The time picker's visibility is the only step state,
 * and cancel dismisses the dialog and notifies the listener at either step.
 */
package com.et.fundoospace.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.et.fundoospace.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog that asks for a date, then a time, and hands both to its listener.
 */
public class CustomDateTimePicker implements View.OnClickListener {

	/**
	 * onSet gets fields all read from one Calendar: monthNumber is 0-based as in Calendar.MONTH,
	 * sec is always 0, and AM_PM follows hour24.
	 */
	public interface ICustomDateTimeListener {
		void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
				String monthFullName, String monthShortName, int monthNumber, int date,
				String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min,
				int sec, String AM_PM);

		void onCancel();
	}

	private Dialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button btnSet;
	private ICustomDateTimeListener iCustomDateTimeListener;

	public CustomDateTimePicker(Activity activity, ICustomDateTimeListener customDateTimeListener) {
		iCustomDateTimeListener = customDateTimeListener;
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_custom_date_time);
		datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
		btnSet = (Button) dialog.findViewById(R.id.btnSet);
		btnSet.setOnClickListener(this);
		dialog.findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	public void set24HourFormat(boolean is24HourFormat) {
		timePicker.setIs24HourView(is24HourFormat);
	}

	public void setTimeIn12HourFormat(int hourIn12Format, int minute, boolean isAM) {
		// For example, 12 AM gives 0, 12 PM gives 12 and 7 PM gives 19.
		int hour24 = hourIn12Format % 12 + (isAM ? 0 : 12);
		timePicker.setCurrentHour(hour24);
		timePicker.setCurrentMinute(minute);
	}

	public void showDialog() {
		// Resets to the date step on each show, so a dialog reopened after a cancel at the time
		// step starts over.
		datePicker.setVisibility(View.VISIBLE);
		timePicker.setVisibility(View.GONE);
		btnSet.setText(R.string.next);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			dialog.dismiss();
			iCustomDateTimeListener.onCancel();
		} else if (timePicker.getVisibility() != View.VISIBLE) {
			datePicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.VISIBLE);
			btnSet.setText(R.string.set);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
			int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
			// Calendar.HOUR is 0 at noon and midnight; both are shown as 12.
			int hour12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
			dialog.dismiss();
			iCustomDateTimeListener.onSet(dialog, calendar, calendar.getTime(),
					calendar.get(Calendar.YEAR), format("MMMM", calendar), format("MMM", calendar),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					format("EEEE", calendar), format("EEE", calendar), hour24, hour12,
					calendar.get(Calendar.MINUTE), 0, hour24 < 12 ? "AM" : "PM");
		}
	}

	private static String format(String pattern, Calendar calendar) {
		// Month and weekday names follow the default locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}
}
