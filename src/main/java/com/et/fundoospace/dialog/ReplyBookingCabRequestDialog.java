/*
 * Collects driver name, driver phone and car details to confirm one cab booking, then sends that
 * confirmation to the server. A tap on submit runs submitAcceptRequest, which marks a request as
 * in flight and validates the three fields. It then checks the phone number against the stored
 * country's code, and only after that calls WebServiceHandler.sendCabBookingRequestStatus with the
 * confirm constant. Every failure path hides the progress bar again so the next tap can retry. On
 * success the caller's listener is notified and the dialog closes.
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
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.BookingCabRequestPostedListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.i18n.phonenumbers.NumberParseException;

public class ReplyBookingCabRequestDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText driverNameEditText;
    private EditText driverPhoneEditText;
    private EditText carDetailsEditText;
    private EditText commentsEditText;
    private ProgressBar progressBar;
    private String bookingId;
    private boolean isAccepted;
    /**
     * Told after the server accepts the confirmation; called without a null check.
     */
    private BookingCabRequestPostedListener bookingCabRequestPostedListener;
    private Button submitRequestButton;
    private String number1;

    public ReplyBookingCabRequestDialog(Context context, String bookingId, boolean isAccepted, BookingCabRequestPostedListener bookingCabRequestPostedListener) {
        super(context);
        mContext = context;
        this.bookingId = bookingId;
        this.isAccepted = isAccepted;
        this.bookingCabRequestPostedListener = bookingCabRequestPostedListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButtonRequest:
                submitAcceptRequest();
                break;
        }
    }

    private void submitAcceptRequest() {
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        // The busy check comes first here: while the bar is not GONE, a tap only shows a wait
        // message and no field is validated.
        if (progressBar.getVisibility() == View.GONE) {
            // The bar is shown before validation, so each rejecting branch below must set it back
            // to GONE. Without that, the dialog would refuse every later tap as "in progress".
            progressBar.setVisibility(View.VISIBLE);
            if (isSubmitRequest()) {
                try {
                    // The phone is checked with the country code read from preferences. A parse
                    // failure is treated like an invalid number by the catch below.
                    if (Util.isNumberValid(driverPhoneEditText.getText().toString(), ETPreferenceManager.getCountry(mContext).getCountryCode())) {
                        number1 = Util.getValidNumber(driverPhoneEditText.getText().toString(), ETPreferenceManager.getCountry(mContext).getCountryCode());
                        // Sends the phone text as the user typed it, together with the name and
                        // car details. The comment argument is empty for a confirmation.
                        WebServiceHandler.sendCabBookingRequestStatus(mContext, userVO, bookingId, Constants.CAB_BOOKING_CONFIRM, driverNameEditText.getText().toString(), driverPhoneEditText.getText().toString(), carDetailsEditText.getText().toString(), "", new WebServiceListener() {
                            @Override
                            public void onResult(String response) {
                                // Hiding the bar before dismiss leaves the busy flag cleared.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(mContext, "Confirm status sent successfully", Toast.LENGTH_LONG).show();
                                bookingCabRequestPostedListener.onBookingRequestPosted();
                                dismiss();
                            }

                            @Override
                            public void onError(int responseCode, String errorMessage) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(mContext, "Error occurred while replying", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(mContext, "Phone number is not valid.", Toast.LENGTH_LONG).show();
                    }
                } catch (NumberParseException e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Phone number is not valid.", Toast.LENGTH_LONG).show();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, "Please provide mandatory details", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, "Please wait, operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Flags each blank field on its own so that all missing ones show errors on one tap;
     * whitespace-only input counts as blank. Example: name "A", phone blank and car "Sedan" put an
     * error only on the phone field, and the method returns false.
     */
    private boolean isSubmitRequest() {
        if ("".equals(driverNameEditText.getText().toString().trim())) {
            driverNameEditText.setError("Please enter name");
        } else {
            driverNameEditText.setError(null);
        }

        if ("".equals(driverPhoneEditText.getText().toString().trim())) {
            driverPhoneEditText.setError("Please enter driver mobile number");
        } else {
            driverPhoneEditText.setError(null);
        }

        if ("".equals(carDetailsEditText.getText().toString().trim())) {
            carDetailsEditText.setError("Please enter car details");
        } else {
            carDetailsEditText.setError(null);
        }

        return (driverNameEditText.getError() == null && driverPhoneEditText.getError() == null &&
                carDetailsEditText.getError() == null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reply_booking_request);
        initAllViews();
    }

    /**
     * Runs from onCreate after setContentView. The fields read in submitAcceptRequest stay null
     * until then.
     */
    private void initAllViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        driverNameEditText = (EditText) findViewById(R.id.driverName);
        driverPhoneEditText = (EditText) findViewById(R.id.driverPhone);
        carDetailsEditText = (EditText) findViewById(R.id.carDetails);
        commentsEditText = (EditText) findViewById(R.id.comments);
        submitRequestButton = (Button) findViewById(R.id.submitButtonRequest);
        submitRequestButton.setOnClickListener(this);
    }

}
