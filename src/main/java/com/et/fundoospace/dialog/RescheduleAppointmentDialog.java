/*
 * Posts an accept or reject decision, with a reply, on the review identified by reviewId. It uses
 * the same reply layout and the same WebServiceHandler.replyReview request as the review-reply
 * flow. isAccepted, set in the constructor, picks the header text ("Accepted By" or "Rejected By"
 * plus the profile name) and makes the reply mandatory only on rejection. The reply button
 * triggers isValidReply and then submitReplyToServer. The progress bar's visibility guards against
 * overlapping requests, and success notifies the listener and closes the dialog.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.ReviewPostedListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;

public class RescheduleAppointmentDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText editTextReply;
    private ProgressBar progressBar;
    /**
     * Sent as the review identifier in the replyReview call; it is not checked here.
     */
    private String reviewId;
    /**
     * Fixed for the dialog's lifetime: it selects the header text, decides whether the reply may
     * be empty and is passed to the server.
     */
    private boolean isAccepted;
    private ReviewPostedListener reviewPostedListener;
    private ProfileVO profileVo;

    public RescheduleAppointmentDialog(Context context, String reviewId, boolean isAccepted, ReviewPostedListener reviewPostedListener) {
        super(context);
        mContext = context;
        this.reviewId = reviewId;
        this.isAccepted = isAccepted;
        this.reviewPostedListener = reviewPostedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the shared reply layout, so the view ids looked up below are the review-reply
        // ones.
        setContentView(R.layout.dialog_reply_review);
        inItAllUiViews();
    }

    private void inItAllUiViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RoundedImageView userPhoto = (RoundedImageView) findViewById(R.id.userPhoto);
        Util.setUserProfilePhoto(mContext, userPhoto);
        // The profile must be loaded before the header is built, because the header reads its
        // name; it is also sent with the reply.
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());
        TextView textViewUserName = (TextView) findViewById(R.id.textViewUserName);
        if (isAccepted) {
            textViewUserName.setText("Accepted By " + profileVo.getName());
        } else {
            textViewUserName.setText("Rejected By " + profileVo.getName());
        }

        editTextReply = (EditText) findViewById(R.id.editTextReply);

        Button buttonReplyReview = (Button) findViewById(R.id.buttonReplyReview);
        buttonReplyReview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonReplyReview:
                if (isValidReply()) {
                    submitReplyToServer();
                }
                break;
        }
    }

    private void submitReplyToServer() {
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        // A request starts only while the bar is GONE. Each callback hides it again, which
        // re-enables submitting.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.replyReview(mContext, userVO, reviewId, editTextReply.getText().toString().trim(), profileVo, isAccepted, new WebServiceListener() {
                @Override
                public void onResult(String response) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Thanks for Reply", Toast.LENGTH_LONG).show();
                    reviewPostedListener.onReviewPosted();
                    dismiss();
                }

                @Override
                public void onError(int responseCode, String errorMessage) {
                    // On failure the bar is hidden and the dialog stays open with its text, so the
                    // user can tap again.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Error occurred while replying", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(mContext, "Please wait, operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true at once for an accept, even with an empty reply. For a reject, the trimmed text
     * must be non-empty: "  " sets the error and returns false.
     */
    private boolean isValidReply() {
        boolean isValid = true;
        if (!isAccepted) {
            if ("".equals(editTextReply.getText().toString().trim())) {
                editTextReply.setError("Please write some lines on rejection.");
            } else {
                editTextReply.setError(null);
            }
            isValid = (editTextReply.getError() == null);
        }
        return isValid;
    }

}
