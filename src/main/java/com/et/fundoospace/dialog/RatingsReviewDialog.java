/*
 * Shows a rating-and-review form for one merchant and posts it to the server. onCreate inflates
 * the layout and wires the views, and the rating bar listener keeps a text label in step with the
 * star value while holding it at one star or more. A tap on submit runs isValidReview, which flags
 * every blank or malformed field, and only when that passes does submitReviewToServer send the
 * review through WebServiceHandler. The progress bar doubles as an in-flight flag: a request
 * starts only while it is GONE and the callbacks hide it again, so a second tap during a request
 * only shows a wait message.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.ProfileVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;

/*
 * Class For Showing Rating Dialog
 */

public class RatingsReviewDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView txtReviewRating;
    private EditText editTextReview;
    private EditText editTextEmail;
    /**
     * Identifies the merchant being reviewed and is passed unchanged to
     * WebServiceHandler.writeReview.
     */
    private long merchantId;
    private ProgressBar progressBar;
    private RatingBar ratingBarReview;
    /**
     * Stored profile loaded when the views are built. Its name labels the header and its email
     * pre-fills the email field, and submit writes the edited email back into it before sending.
     */
    private ProfileVO profileVo;

    public RatingsReviewDialog(Context context, long merchantId) {
        super(context);
        mContext = context;
        this.merchantId = merchantId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ratings_review);
        // Must run after setContentView, because every findViewById in it searches that layout.
        inItAllUiViews();
    }

    private void inItAllUiViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RoundedImageView userPhoto = (RoundedImageView) findViewById(R.id.userPhoto);
        Util.setUserProfilePhoto(mContext, userPhoto);
        profileVo = ETPreferenceManager.getProfileVO(mContext.getApplicationContext());
        TextView textViewUserName = (TextView) findViewById(R.id.textViewUserName);
        textViewUserName.setText("Review By " + profileVo.getName());

        txtReviewRating = (TextView) findViewById(R.id.txtReviewRating);
        ratingBarReview = (RatingBar) findViewById(R.id.ratingBarReview);
        Drawable stars = ratingBarReview.getProgressDrawable();
        // Tints the stars' progress drawable with the dark primary colour from resources.
        DrawableCompat.setTint(stars, mContext.getResources().getColor(R.color.color_primary_dark));
        ratingBarReview.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating > 4) {
                    txtReviewRating.setText("Loved it");
                } else if (rating > 3) {
                    txtReviewRating.setText("Liked it");
                } else if (rating > 2) {
                    txtReviewRating.setText("It's OK");
                } else if (rating > 1) {
                    txtReviewRating.setText("Disliked it");
                } else if (rating > 0) {
                    txtReviewRating.setText("Hated it");
                } else {
                    txtReviewRating.setText("Hated it");
                }
                // A value below one star is pushed back up to 1. That setRating calls this
                // listener again with 1.0, which lands in the "Hated it" band, so the label stays
                // consistent.
                if (rating < 1.0f) {
                    ratingBar.setRating(1);
                }
            }
        });
        // Called after the listener is attached so the label is filled in for the initial
        // five-star value ("Loved it").
        ratingBarReview.setRating(5);

        editTextReview = (EditText) findViewById(R.id.editTextReview);

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextEmail.setText(profileVo.getEmail());
        Button buttonSubmitReview = (Button) findViewById(R.id.buttonSubmitReview);
        buttonSubmitReview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubmitReview:
                if (isValidReview()) {
                    submitReviewToServer();
                }
                break;
            default:
                break;
        }
    }

    private void submitReviewToServer() {
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        // The trimmed email is copied into the shared profile object before the busy check, so it
        // is updated even when the request is refused as in progress.
        profileVo.setEmail(editTextEmail.getText().toString().trim());
        // Visibility is the busy flag: only GONE lets a new request start, and both callbacks set
        // it back to GONE.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.writeReview(mContext, userVO, merchantId, editTextReview.getText().toString().trim(),
                    ratingBarReview.getRating(), profileVo, new WebServiceListener() {
                        @Override
                        public void onResult(String response) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(mContext, "Thanks for Review", Toast.LENGTH_LONG).show();
                            dismiss();
                        }

                        @Override
                        public void onError(int responseCode, String errorMessage) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(mContext, "Error occurred while writing review", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Toast.makeText(mContext, "Please wait, operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isValidReview() {
        if ("".equals(editTextEmail.getText().toString().trim())) {
            editTextEmail.setError("Email should not be blank.");
        } else if (!Util.isValidEmail(editTextEmail.getText().toString().trim())) {
            editTextEmail.setError("You need to enter a valid email id.");
        } else {
            editTextEmail.setError(null);
        }
        if ("".equals(editTextReview.getText().toString().trim())) {
            editTextReview.setError("Please write some lines of review.");
        } else {
            editTextReview.setError(null);
        }

        return (editTextEmail.getError() == null && editTextReview.getError() == null);
    }

}
