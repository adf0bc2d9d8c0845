/*
 * Shows one nearby driver's photo, name, distance, vehicle number, phone and email, and lets the
 * user call the driver or request a booking. A booking calls WebServiceHandler.bookTaxi with the
 * saved user, the given location's coordinates, the driver id and both addresses. A non-null reply
 * is parsed into a TripVO with Gson, the dialog closes, and CabBookListener.onCabBook receives the
 * driver and the trip. The progress bar's visibility acts as the in-flight flag that refuses a
 * second request until the first one answers.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.NearbyDriverVO;
import com.et.fundoospace.entity.TripVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.CabBookListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public class NearbyDriverDetailsDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private NearbyDriverVO nearbyDriverVO;
    private FsLocation fsLocation;
    private CabBookListener cabBookListener;
    private String pickupAddress;
    private String dropAddress;
    private ProgressBar progressBar;

    /**
     * Nothing is read here. inItAllUiViews reads the driver VO from nearbyDriverVO, so that VO
     * must be non-null when the dialog is created.
     */
    public NearbyDriverDetailsDialog(Context context, NearbyDriverVO nearbyDriverVO,
                                     FsLocation fsLocation, CabBookListener cabBookListener, String pickupAddress, String dropAddress) {
        super(context);
        mContext = context;
        this.nearbyDriverVO = nearbyDriverVO;
        this.fsLocation = fsLocation;
        this.cabBookListener = cabBookListener;
        this.pickupAddress = pickupAddress;
        this.dropAddress = dropAddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nearby_driver_details);
        inItAllUiViews();
    }

    private void inItAllUiViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        RoundedImageView userPhoto = (RoundedImageView) findViewById(R.id.userPhoto);
        Util.loadWithPicassoWithUserIcon(mContext, nearbyDriverVO.getDriverVO().getPhotoLocationPath(), userPhoto);

        TextView textViewDriverName = (TextView) findViewById(R.id.textViewDriverName);
        textViewDriverName.setText("Driver : " + nearbyDriverVO.getDriverVO().getDriverName());

        TextView textViewDistance = (TextView) findViewById(R.id.textViewDistance);
        // The distance goes through Util.getFormattedAmount and has " km" appended.
        textViewDistance.setText("Distance : " + Util.getFormattedAmount(nearbyDriverVO.getDistance()) + " km");

        TextView textViewVehicleNumber = (TextView) findViewById(R.id.textViewVehicleNumber);
        textViewVehicleNumber.setText("Vehicle No : " + nearbyDriverVO.getDriverVO().getVehicleNumber());

        TextView textViewMobileNumber = (TextView) findViewById(R.id.textViewMobileNumber);
        textViewMobileNumber.setText("Contact No : " + (nearbyDriverVO.getDriverVO().getDriverMobileNumber()));
        // Tapping the number dials it through onClick.
        textViewMobileNumber.setOnClickListener(this);

        TextView textViewEmailId = (TextView) findViewById(R.id.textViewEmailId);
        textViewEmailId.setText("Email Id : " + nearbyDriverVO.getDriverVO().getDriverEmail());

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);

        Button buttonBookACab = (Button) findViewById(R.id.buttonBookACab);
        buttonBookACab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewMobileNumber:
                // A null number shows a toast instead of dialling.
                if (nearbyDriverVO.getDriverVO().getDriverMobileNumber() != null) {
                    Util.dialPhoneNumber(mContext, nearbyDriverVO.getDriverVO().getDriverMobileNumber());
                } else {
                    Toast.makeText(mContext, "Phone number not provided by driver", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.buttonCancel:
                dismiss();
                break;

            case R.id.buttonBookACab:
                // Without a network connection, a toast is shown and no request is sent.
                if (Util.isNetworkAvailable(mContext)) {
                    requestForCabBooking();
                } else {
                    Toast.makeText(mContext, "Please enable your internet connection.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void requestForCabBooking() {
        UserVO userVO = ETPreferenceManager.getUserVO(mContext);
        // GONE means no request is running. The layout must start the bar as GONE, or every tap
        // gets the wait toast.
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            WebServiceHandler.bookTaxi(mContext,
                    userVO,
                    fsLocation.getLatitude(),
                    fsLocation.getLongitude(),
                    nearbyDriverVO.getDriverVO().getId(),
                    pickupAddress,
                    dropAddress,
                    new WebServiceListener() {
                        @Override
                        public void onResult(String result) {
                            // The bar is hidden on every outcome so that a later tap can retry.
                            progressBar.setVisibility(View.GONE);
                            // A null reply counts as failure, and the dialog stays open for
                            // another attempt.
                            if (result != null) {
                                TripVO tripVO = new Gson().fromJson(result, TripVO.class);
                                Toast.makeText(mContext, "Request Sent to the Driver", Toast.LENGTH_LONG).show();
                                // The dialog closes before the listener is told about the booking.
                                dismiss();
                                cabBookListener.onCabBook(nearbyDriverVO, tripVO);
                            } else {
                                Toast.makeText(mContext, "Error Occurred for Cab Booking", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(int requestCode, String result) {
                            // Errors clear the in-flight state the same way a reply does.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(mContext, "Error Occurred for Cab Booking", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Toast.makeText(mContext, "Please wait, operation in progress.", Toast.LENGTH_LONG).show();
        }
    }

}
