/*
 * Collects the details for one appointment request, prefilled from the stored user and profile,
 * and submits them for the given merchant and appointment time. onClick routes the gender button
 * to a chooser and the submit button to submitAppointmentDetails. That method runs
 * isAppointmentDetailValid, checks the optional alternate number, builds an AppointmentJSON and
 * calls WebServiceHandler.bookAppointment. The progress bar's visibility doubles as the in-flight
 * flag: it is shown before a request and hidden on every outcome, and a second submit while it is
 * visible is refused. The submitted listener is told only after a successful response, and then
 * the dialog closes.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.entity.MerchantJSON;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.OnAppointmentSubmittedListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;

public class AppointmentDetailsDialog extends Dialog implements View.OnClickListener {

	private EditText addressEditText;
	private EditText nameEditText;
	private EditText mobileNumberEditText;
	private EditText alternateMobileNumberEditText;
	private EditText ageEditText;
	private EditText referredByEditText;
	private EditText referenceNoEditText;
	private Button txtGender;

	private Button submitRequest;

	private EditText patientComments;
	/**
	 * Parsed age, set by isAppointmentDetailValid and read when building the request, so it only
	 * holds a value after validation passes.
	 */
	private int age;

	private ProgressBar progressBar;
	private Context mContext;
	private MerchantJSON merchantInfo;
	private UserVO userVo;
	private ProfileVO profileVo;
	/**
	 * Appointment time as a long, sent unchanged as its decimal string.
	 */
	private final long appointmentDate;

	private OnAppointmentSubmittedListener onAppointmentSubmittedListener;

	public AppointmentDetailsDialog(Context context, MerchantJSON merchantInfo,
			long appointmentDate,
			OnAppointmentSubmittedListener onAppointmentSubmittedListener) {
		super(context);
		mContext = context;
		this.merchantInfo = merchantInfo;
		this.appointmentDate = appointmentDate;
		this.onAppointmentSubmittedListener = onAppointmentSubmittedListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_appointment_details);

		// Both are loaded before setupKnownData, which reads them to prefill the form.
		userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
		profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());

		initAllViews();

		setupKnownData();

	}

	private void initAllViews() {

		addressEditText = (EditText) findViewById(R.id.addressEditText);
 
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		nameEditText = (EditText) findViewById(R.id.editTextName);
		ageEditText = (EditText) findViewById(R.id.editTextAge);
		mobileNumberEditText = (EditText) findViewById(R.id.editTextMobileNo);

		alternateMobileNumberEditText = (EditText) findViewById(R.id.alternateMobileNumberEditText);
		referredByEditText = (EditText) findViewById(R.id.editTextReferredBy);
		referenceNoEditText = (EditText) findViewById(R.id.editTextRefNo);

		submitRequest = (Button) findViewById(R.id.btnSubmitRequest);

		patientComments = (EditText) findViewById(R.id.patientComments);

		txtGender = (Button) findViewById(R.id.txtGender);
		txtGender.setOnClickListener(this);
		submitRequest.setOnClickListener(this);

	}

	/**
	 * Fills name, gender and main mobile number only when a profile is stored. The phone number
	 * comes from the user record with its first two characters dropped, so it must be at least two
	 * characters long.
	 */
	private void setupKnownData() {
		if (profileVo != null) {
			nameEditText.setText(profileVo.getName());
			txtGender.setText(profileVo.getGender());
			mobileNumberEditText.setText(userVo.getPhoneNo().substring(2));
		}
	}

	/**
	 * Each check runs even after an earlier one fails, so every empty field shows its error
	 * together. The final test reads those errors back, so setError must run first. Gender counts
	 * as unset when it is empty or still shows "Gender" or "GENDER"; no error is shown for it,
	 * only the caller's toast.
	 */
	private boolean isAppointmentDetailValid() {

		if ("".equals(nameEditText.getText().toString().trim())) {
			nameEditText.setError("Please enter name");
		} else {
			nameEditText.setError(null);
		}

		if ("".equals(mobileNumberEditText.getText().toString().trim())) {
			mobileNumberEditText.setError("Please enter mobile number");
		} else {
			mobileNumberEditText.setError(null);
		}

		if ("".equals(ageEditText.getText().toString().trim())) {
			ageEditText.setError("Please enter age");
		} else {
			ageEditText.setError(null);
		}

		boolean isGender = true;
		if (!"".equals(txtGender.getText().toString().trim())
				&& !"Gender".equals(txtGender.getText().toString().trim())
				&& !"GENDER".equals(txtGender.getText().toString().trim())) {
			isGender = true;
			txtGender.setError(null);
		} else {
			isGender = false;
		}

		if (nameEditText.getError() == null
				&& mobileNumberEditText.getError() == null
				&& ageEditText.getError() == null && isGender) {

			// Age is parsed only once the required fields are filled; non-numeric text such as
			// "abc" sets an error and fails here.
			try {
				age = Integer.parseInt(ageEditText.getText().toString());
			} catch (Exception ex) {
				ageEditText.setError("Please valid age");
				return false;
			}

			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtGender:
			showSelectGenderDialog();
			break;

		case R.id.btnSubmitRequest:
			submitAppointmentDetails();

			break;
		}
	}

	/**
	 * Choosing an item puts its label on the gender button, which then passes the gender check in
	 * isAppointmentDetailValid.
	 */
	private void showSelectGenderDialog() {
		final CharSequence[] items = { "Male", "Female" };

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Select Gender*");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				txtGender.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void submitAppointmentDetails() {
		// GONE means no request is in flight. Every failing branch below hides the bar again so
		// the user can resubmit.
		if (progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);

			boolean isMobileValid = true;

			if (isAppointmentDetailValid()) {
				// Any exception thrown inside this block, including from the number checks, is
				// reported as an invalid phone number.
				try {

					// An empty alternate number is allowed; a non-empty one must pass
					// Util.isNumberValid for the stored country's code.
					if (!"".equals(alternateMobileNumberEditText.getText()
							.toString().trim())) {
						if (!Util.isNumberValid(alternateMobileNumberEditText.getText().toString(),ETPreferenceManager.getCountry(mContext).getCountryCode())) {
							isMobileValid = false;
						} else {
							Util.getValidNumber(alternateMobileNumberEditText.getText().toString(),ETPreferenceManager.getCountry(mContext).getCountryCode());
						}
					} else {
						isMobileValid = true;
					}

					if (isMobileValid) {

						AppointmentJSON appointmentJSON = new AppointmentJSON();

						appointmentJSON.setBookingName(nameEditText.getText()
								.toString().trim());

						appointmentJSON.setAddress(addressEditText.getText().toString());

						appointmentJSON.setComments(patientComments.getText().toString());

						appointmentJSON.setAppointmentDate("" + appointmentDate);

						appointmentJSON.setMainMobileNumber(mobileNumberEditText.getText().toString().trim());

						// The alternate number is sent trimmed as typed, even when it is empty.
						appointmentJSON.setMobileNumber(alternateMobileNumberEditText.getText().toString().trim());

						appointmentJSON.setAge("" + age);

						appointmentJSON.setGender("Gender".equals(txtGender.getText().toString().trim()) ? "" : txtGender.getText().toString().trim());

						appointmentJSON.setReferenceNumber(referenceNoEditText.getText().toString().trim());

						appointmentJSON.setReferedBy(referredByEditText.getText().toString().trim());

						// Both callbacks hide the progress bar first, so the in-flight guard is
						// released on every reply.
						WebServiceHandler.bookAppointment(mContext, userVo, merchantInfo.getId(), appointmentJSON, new WebServiceListener() {

							@Override
							public void onResult(String response) {
								progressBar.setVisibility(View.GONE);
								onAppointmentSubmittedListener.onAppointmentSubmitted();
								Toast.makeText(mContext, "Your appointment request has been submitted successfully", Toast.LENGTH_LONG).show();
								dismiss();

							}

							@Override
							public void onError(int responseCode, String errorMessage) {
								progressBar.setVisibility(View.GONE);
								// Slot-full and slot-processed errors close the dialog. Any other
								// error leaves it open with the form intact so the user can submit
								// again.
								if (responseCode == ResponseServer.SLOT_ALREADY_FULL) {
									showToastLong("Selected Slot has become full. Please check another slot for appointment");
									dismiss();
								} else if (responseCode == ResponseServer.SLOT_ALREADY_PROCESSED) {
									showToastLong("Selected Slot is already processed.");
									dismiss();
								} else {
									showToastLong("Unable to submit your appointment request.\nPlease try again later.");
								}

							}
						});

					} else {
						progressBar.setVisibility(View.GONE);
						showToastLong("Phone number is not valid.");
					}
				} catch (Exception ex) {
					progressBar.setVisibility(View.GONE);
					showToastLong("Phone number is not valid.");
				}
			} else {
				progressBar.setVisibility(View.GONE);
				showToastLong("Please provide mandatory details");
			}
		} else {
			showToastLong("Please wait, operation in progress.");
		}
	}

	private void showToastLong(String s) {
		Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
	}

}
