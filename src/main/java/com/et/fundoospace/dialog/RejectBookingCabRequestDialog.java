/*
 * Collects a reason for rejecting one cab booking and sends the rejection status to the server.
 * The submit button runs submitRejectionRequest, which first requires a non-blank comment. Then,
 * if no request is in flight, it calls WebServiceHandler.sendCabBookingRequestStatus with the
 * reject constant. On success the caller's listener is told and the dialog closes; on error it
 * stays open. The progress bar's visibility is the in-flight flag shared by the click handler and
 * the callbacks.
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
import com.et.fundoospace.util.WebServiceHandler;

public class RejectBookingCabRequestDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText commentsEditText;
    private ProgressBar progressBar;
    private String bookingId;
    /**
     * Notified after the server accepts the rejection so the caller can react. It is invoked
     * without a null check, so it must be non-null.
     */
    private final BookingCabRequestPostedListener bookingCabRequestPostedListener;
    private Button submitRequestButton;

    public RejectBookingCabRequestDialog(Context context, String bookingId, BookingCabRequestPostedListener bookingCabRequestPostedListener) {
        super(context);
        mContext = context;
        this.bookingId = bookingId;
        this.bookingCabRequestPostedListener = bookingCabRequestPostedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reject_booking_request);
        initAllViews();
    }

    private void initAllViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        commentsEditText = (EditText) findViewById(R.id.commentsEditText);
        submitRequestButton = (Button) findViewById(R.id.rejectButtonRequest);
        submitRequestButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rejectButtonRequest:
                submitRejectionRequest();
                break;
        }
    }

    private void submitRejectionRequest() {
        // Validation runs before the busy check, so a blank reason is flagged even while a request
        // is pending.
        if (!isSubmitRejectionRequest()) {
            return;
        }
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        // Only GONE lets a request start, and both callbacks restore GONE. A tap while the bar is
        // showing only produces the wait message.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            // The three empty strings fill the driver and car fields that only a confirmation
            // carries. The comment is sent as typed, without the trim used during validation.
            WebServiceHandler.sendCabBookingRequestStatus(mContext, userVO, bookingId, Constants.CAB_BOOKING_REJECT, "", "", "", commentsEditText.getText().toString(), new WebServiceListener() {
                @Override
                public void onResult(String response) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Confirm status sent successfully", Toast.LENGTH_LONG).show();
                    // The listener fires before dismiss, while the dialog is still showing.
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
            Toast.makeText(mContext, "Please wait, operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the trimmed comment is non-empty. For example, "   " counts as blank
     * and sets the error.
     */
    private boolean isSubmitRejectionRequest() {
        if ("".equals(commentsEditText.getText().toString().trim())) {
            commentsEditText.setError("Please enter reason for rejection");
        } else {
            commentsEditText.setError(null);
        }

        return (commentsEditText.getError() == null);
    }

}
