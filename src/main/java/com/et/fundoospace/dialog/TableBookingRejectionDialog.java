/*
 * Shows a dialog that collects a rejection reason for one table booking and sends it to the
 * server. Tapping the reject button checks that the comment is not blank. It then shows both an
 * inline progress bar and a modal ProgressDialog and calls
 * WebServiceHandler.updateTableBookingStatus with the booking id and the comment. On success the
 * rejection listener is notified and the dialog closes. On error both progress indicators are
 * cleared and a message chosen from the response code is shown, so the user can submit again.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.TableBookingRequestRejectedListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;

public class TableBookingRejectionDialog extends Dialog implements View.OnClickListener {


    private Context mContext;
    private String tableBookingId;
    /**
     * Modal spinner shown while the request runs; both callbacks dismiss it only if it was
     * created.
     */
    private ProgressDialog pDialog;
    /**
     * Called only from the success callback, just before the dialog dismisses itself.
     */
    private final TableBookingRequestRejectedListener tableBookingRequestRejectedListener;
    /**
     * Its visibility also acts as the in-flight flag: GONE means no request is running, VISIBLE
     * means one has been sent.
     */
    private ProgressBar progressBar;
    private Button submitRequestButton;
    private EditText commentsEditText;

    /**
     * Views are not looked up here because they exist only after onCreate sets the content view.
     */
    public TableBookingRejectionDialog(Context context, String bookingId, TableBookingRequestRejectedListener tableBookingRequestRejectedListener) {
        super(context);
        mContext = context;
        tableBookingId = bookingId;
        this.tableBookingRequestRejectedListener = tableBookingRequestRejectedListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reject_table_booking_request);
        initAllViews();
    }

    private void initAllViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        commentsEditText = (EditText) findViewById(R.id.commentsEditText);
        submitRequestButton = (Button) findViewById(R.id.rejectButtonRequest);
        // Only the reject button is routed to onClick, which is why the switch has a single case.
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

        ETPreferenceManager.getUserVO(mContext);
        if (isSubmitRejectionRequest()) {
            // A visible bar means a request was already sent, so this tap starts no new call; it
            // hides the bar and shows a toast instead.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
                pDialog = ProgressDialog.show(mContext, "Updating Table Booking status", "Please Wait...", true);
                // The status and type values are passed through unchanged, and the comment text is
                // read from the field inside the call.
                makeACallToUpdateTableBookingStatus(3, "1", null);
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, "Please wait, operation in progress.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, "Please provide reason/comments", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to connect to server to update the table booking status
     */
    private void makeACallToUpdateTableBookingStatus(final int appointmentStatus, final String appointmentType, final Long newAppointmentDate) {
        WebServiceHandler.updateTableBookingStatus(mContext, ETPreferenceManager.getUserVO(mContext), tableBookingId, appointmentStatus, appointmentType, commentsEditText.getText().toString(),
                new WebServiceListener() {

                    @Override
                    public void onResult(String response) {

                        if (pDialog != null) {
                            pDialog.dismiss();
                        }

                        // The response body is not read, so any result that reaches onResult
                        // counts as a successful rejection.
                        tableBookingRequestRejectedListener.onTableBookingRequestRejected();
                        dismiss();
                    }

                    @Override
                    public void onError(int responseCode, String errorMessage) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        // Hiding the bar allows another submission, because submitRejectionRequest
                        // sends a request only while the bar is GONE.
                        progressBar.setVisibility(View.GONE);

                        // Three known codes get their own text; any other code falls through to
                        // the generic message.
                        if (responseCode == ResponseServer.SLOT_ALREADY_FULL) {
                            showToastLong("Selected Slot has become full. Please check another slot for table Booking");
                        } else if (responseCode == ResponseServer.SLOT_ALREADY_PROCESSED) {
                            showToastLong("Selected Slot is already processed.");
                        }else if (responseCode == ResponseServer.INSUFFICIENT_TABLE) {
                            showToastLong("Unable to submit your booking request.\nInsufficient Tables.");
                        }  else {
                            showToastLong("Error while updating table booking request");
                        }
                    }
                });
    }


    /**
     * Method to validate the input fields and display error to the viewer
     *
     * @return returns true if all field contains valid inputs else false
     */

    private boolean isSubmitRejectionRequest() {

        // Trimming makes whitespace-only input count as empty, so a comment of three spaces fails
        // and gets the field error.
        if ("".equals(commentsEditText.getText().toString().trim())) {
            commentsEditText.setError("Please enter reason for rejection");
        } else {
            commentsEditText.setError(null);
        }
        // The result is read back from the field's error state, so it is true exactly when the
        // branch above cleared the error.
        return commentsEditText.getError() == null;
    }

    private void showToastLong(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
