/*
 * Collects the details of one table booking (name, mobile number, party size, comments and an
 * optional second number), fills name and number from saved preferences, and sends an
 * AppointmentJSON through WebServiceHandler.bookTable for the given merchant and time. The
 * progress bar's visibility works as an in-flight flag: submit refuses to run while it is not
 * GONE, and each path out of a submit sets it back to GONE. The server outcome is reported as a
 * toast and, in most branches, through OnTableBookedListener.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.et.fundoospace.listeners.OnTableBookedListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public class TableBookingDialog extends Dialog implements
        android.view.View.OnClickListener {

    private UserVO userVo;
    private ProfileVO profileVo;

    private EditText nameEditText;
    private EditText mobileNumberEditText;
    private EditText noOfPersons;
    private EditText commentsEditText;

    private Button submitRequest;
    private Button cancelRequest;
    private ProgressBar progressBar;
    private EditText referredByEditText;


    /**
     * The merchant id and booking time arrive in the constructor and are sent unchanged with the
     * request; selectedDateTime is sent as its decimal string.
     */
    private final MerchantJSON merchantInfo;
    private final long selectedDateTime;
    private final Context mContext;
    private EditText alternateMobileNumberEditText;
    private int noOfPeople;
    private final OnTableBookedListener mListener;

    public TableBookingDialog(Context context, MerchantJSON merchantInfo, long selectedDateTime, OnTableBookedListener mListener) {
        super(context);
        this.mContext = context;
        this.merchantInfo = merchantInfo;
        this.selectedDateTime = selectedDateTime;
        this.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_table_booking);
        // The stored user and profile are read once, before the views are filled, and userVo is
        // reused later for the booking request.
        userVo = ETPreferenceManager.getUserVO(mContext.getApplicationContext());
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());
        initAllViews();
        setupKnownData();

    }

    /**
     * Pre-fills the form when a profile is stored. The phone number shown drops the first two
     * characters of the stored number, and substring throws if that number is shorter than two
     * characters.
     */
    private void setupKnownData() {
        if (profileVo != null) {
            nameEditText.setText(profileVo.getName());
            mobileNumberEditText.setText(userVo.getPhoneNo().substring(2));
        }
    }

    private void initAllViews() {
        commentsEditText = (EditText) findViewById(R.id.commentsEditText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        nameEditText = (EditText) findViewById(R.id.editTableTextName);
        noOfPersons = (EditText) findViewById(R.id.noOfPersonsEditText);
        mobileNumberEditText = (EditText) findViewById(R.id.editTextMobileNo);
        alternateMobileNumberEditText = (EditText) findViewById(R.id.optionalEditTextMobileNo);

        submitRequest = (Button) findViewById(R.id.btnSubmitRequest);
        cancelRequest = (Button) findViewById(R.id.btnCancelRequest);

        submitRequest.setOnClickListener(this);
        cancelRequest.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnSubmitRequest:
                submitTableBookingRequest();
                break;
            case R.id.btnCancelRequest:
                cancelTableBookingRequest();
                break;
        }

    }

    /**
     * Every check runs before the result is decided, so all three fields show or clear their error
     * in one pass rather than stopping at the first failure.
     */
    private boolean isTableBookingDetailValid() {

        if (("").equals(nameEditText.getText().toString().trim())) {
            nameEditText.setError("Please enter name");
        } else {
            nameEditText.setError(null);
        }
        if (("").equals(mobileNumberEditText.getText().toString().trim())) {
            mobileNumberEditText.setError("Please enter mobile number");
        } else {
            mobileNumberEditText.setError(null);
        }

        // parsePersons returns 0 for text that is not a whole number, so "abc", "0" and "-3" all
        // count as invalid party sizes.
        if (("").equals(noOfPersons.getText().toString().trim()) || parsePersons(noOfPersons.getText().toString().trim()) <= 0) {
            noOfPersons.setError("Please enter valid no of persons");
        } else {
            noOfPersons.setError(null);
        }

        if (nameEditText.getError() != null ||
                mobileNumberEditText.getError() != null ||
                noOfPersons.getError() != null) {

            return false;
        }
        return true;
    }

    private void submitTableBookingRequest() {
        // A visible bar means a request is already running, so a second tap only shows a toast
        // instead of sending a duplicate booking.
        if (progressBar.getVisibility() != View.GONE) {
            showToastShort("Please wait, operation in progress.");
            return;
        }
        // The bar is shown before validation, so every branch below must hide it again or later
        // submits stay blocked.
        progressBar.setVisibility(View.VISIBLE);
        if (isTableBookingDetailValid()) {
            try {
                // The party size has already passed parsePersons, so this parse succeeds here.
                noOfPeople = Integer.parseInt(noOfPersons.getText().toString().trim());
                boolean isMobileValid = true;
                // The second number is optional: it is checked against the stored country code
                // only when something was typed, and an invalid one stops the submit.
                if (!("").equals(alternateMobileNumberEditText.getText().toString().trim()))
                    if (!Util.isNumberValid(alternateMobileNumberEditText.getText().toString(), ETPreferenceManager.getCountry(mContext).getCountryCode()))
                        isMobileValid = false;
                    else
                        Util.getValidNumber(alternateMobileNumberEditText.getText().toString(), ETPreferenceManager.getCountry(mContext).getCountryCode());
                if (!isMobileValid) {
                    progressBar.setVisibility(View.GONE);
                    showToastShort("Phone number is not valid.");
                    return;
                }
                AppointmentJSON appointmentJSON = new AppointmentJSON();

                appointmentJSON.setBookingName(nameEditText.getText().toString().trim());
                appointmentJSON.setComments(commentsEditText.getText().toString());
                appointmentJSON.setAppointmentDate("" + selectedDateTime);
                appointmentJSON.setMainMobileNumber(mobileNumberEditText.getText().toString());
                appointmentJSON.setMobileNumber(alternateMobileNumberEditText.getText().toString().trim());
                appointmentJSON.setNoOfPeople(noOfPeople);

                // The callbacks below run when the request finishes; they hide the bar, show the
                // outcome and call the listener.
                WebServiceHandler.bookTable(mContext, userVo, merchantInfo.getId(), appointmentJSON, new WebServiceListener() {
                    @Override
                    public void onResult(String response) {
                        progressBar.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        // A response that parses to null is taken as a successful booking; any
                        // non-null response is matched against the failure codes.
                        ResponseServer resp = gson.fromJson(
                                response, ResponseServer.class);
                        if (resp != null) {
                            if (resp.getResponseCode() == ResponseServer.SLOT_ALREADY_FULL) {
                                mListener.onTableBooked(false);
                                showToastShort("Selected Slot has become full. Please check another slot for booking table");
                            } else if (resp.getResponseCode() == ResponseServer.SLOT_ALREADY_PROCESSED) {
                                showToastShort("Selected Slot is already processed.");
                                mListener.onTableBooked(false);
                            } else if (resp.getResponseCode() == ResponseServer.INSUFFICIENT_TABLE) {
                                showToastShort("Unable to submit your booking request.\n" + "Insufficient Tables.");
                            } else {
                                showToastShort("Unable to submit your booking request.\n" + "Error in network .");
                                mListener.onTableBooked(false);
                            }
                        } else {
                            Toast.makeText(mContext, "Your table booking request has been submitted successfully", Toast.LENGTH_LONG).show();
                            mListener.onTableBooked(true);
                        }
                        // Every parsed response closes the dialog, whichever branch ran.
                        dismiss();
                    }

                    @Override
                    public void onError(int responseCode, String errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        // On errors, only the full and already-processed slot codes close the
                        // dialog; other codes leave it open so the user can submit again.
                        if (responseCode == ResponseServer.SLOT_ALREADY_FULL) {
                            showToastShort("Selected Slot has become full. Please check another slot for booking table");
                            dismiss();
                        } else if (responseCode == ResponseServer.SLOT_ALREADY_PROCESSED) {
                            showToastShort("Selected Slot is already processed.");
                            dismiss();
                        } else if (responseCode == ResponseServer.INSUFFICIENT_TABLE) {
                            showToastShort("Unable to submit your booking request.\n" + "Insufficient Tables.");
                        } else {
                            showToastShort("Unable to submit your booking request.\n" + "Error in network .");
                        }
                    }
                });
            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                showToastShort("Phone number is not valid.");
            }
        } else {
            progressBar.setVisibility(View.GONE);
            showToastShort("Please provide mandatory details");
            return;
        }


    }


    private void cancelTableBookingRequest() {
        this.dismiss();
    }

    /**
     * Turns any text Integer.parseInt rejects, such as "12a" or a value beyond int range, into 0,
     * which the validity check then treats as invalid.
     */
    private int parsePersons(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showToastShort(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

}
