/*
 * Shows the user's position and nearby cabs on a Google map and, once a cab is booked, tracks that
 * trip by polling the server. onViewCreated loads the stored user and requests the map. onMapReady
 * centres on the last known location and starts a Handler loop that every 15 seconds fetches
 * either nearby drivers or, while isCabRequested is true, the current trip. onCabBook switches the
 * loop into trip mode, and showTripStatusToast switches it back when a trip ends, is rejected or
 * is cancelled. isCallInProgress keeps the loop from sending a new request while one is
 * outstanding, and marker tags tell onMarkerClick what was tapped.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.NearbyDriverVO;
import com.et.fundoospace.entity.TripVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.BackHandlerListener;
import com.et.fundoospace.listeners.CabBookListener;
import com.et.fundoospace.listeners.GoToPageListener;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.SharePromoListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MyMapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, CabBookListener {

    private GoogleMap mMap;
    /**
     * Zoom applied in showCurrentLocationOnMap after centring.
     */
    public static final float ZOOM_LEVEL = 14;

    private UserVO userVO;
    private FsLocation fsLocation;
    private Handler handlerNearbyDrivers;
    private Context mContext;
    /**
     * Set before each request and cleared in both callbacks; a tick that finds it true skips its
     * request but still reschedules.
     */
    private boolean isCallInProgress = false;
    /**
     * Selects what the poll fetches: false means nearby drivers, true means trip details. It is
     * set in onCabBook and cleared in clearMapAndGetNearbyCars.
     */
    private boolean isCabRequested;

    /**
     * Trip being tracked; its id is sent by getTripDetails, and each trip response replaces it.
     */
    private TripVO tripVO;

    protected BackHandlerListener backHandlerListener;
    protected SharePromoListener sharePromoListener;
    /**
     * Must be set through setGoToPageListener before the home menu item is used.
     */
    protected GoToPageListener goToPageListener;
    private Button sourceButton, destinationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // The host activity must implement BackHandlerListener, or creation fails with
        // ClassCastException.
        if (!(getActivity() instanceof BackHandlerListener)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            backHandlerListener = (BackHandlerListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment with the host each time it starts.
        backHandlerListener.setSelectedFragment(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_book_a_cab, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_home is handled, yet every item returns true.
        switch (item.getItemId()) {

            case R.id.menu_home:
                goToPageListener.onPageSelected(Page.HOME);
                break;
        }
        return true;
    }

    public void setGoToPageListener(GoToPageListener goToPageListener) {
        this.goToPageListener = goToPageListener;
    }

    public void setSharePromoListener(SharePromoListener sharePromoListener) {
        this.sharePromoListener = sharePromoListener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored user is read once here and sent with every request below.
        userVO = ETPreferenceManager.getUserVO(mContext);
        // onMapReady is called back once the map is available; nothing in this class touches mMap
        // before then.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        // Centring happens only when a last known location exists; polling starts either way.
        fsLocation = Util.getLastKnownLoaction(true, mContext);
        if (fsLocation != null) {
            showCurrentLocationOnMap(fsLocation);
        }
        startRepeatingCallsForNearbyDrivers();
    }

    private void startRepeatingCallsForNearbyDrivers() {

        // A new Handler is created on the calling thread, which is the UI thread when called from
        // onMapReady.
        handlerNearbyDrivers = new Handler();
        // The first run is 500 ms after start, then every 15000 ms. If a request is still in
        // flight at the 15.5 s tick, that tick does nothing and the next chance is at 30.5 s.
        handlerNearbyDrivers.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCallInProgress) {
                    if (!isCabRequested) {
                        getNearbyDrivers();
                    } else {
                        getTripDetails();
                    }
                }
                // Reposts unconditionally, so the loop only ends through
                // stopRepeatingCallsForNearbyDrivers.
                handlerNearbyDrivers.postDelayed(this, 15000); // Delay is set to 15 seconds
            }
        }, 500); // first run shortly after the map is ready
    }

    private void stopRepeatingCallsForNearbyDrivers() {
        if (handlerNearbyDrivers != null) {
            // A null token removes every pending callback and message on this handler, which ends
            // the loop.
            handlerNearbyDrivers.removeCallbacksAndMessages(null);
            handlerNearbyDrivers = null;
        }
    }

    private void getNearbyDrivers() {
        // Re-reads the location on each call so the user pin follows the device; when no location
        // is available, no request is sent and isCallInProgress is left unchanged.
        fsLocation = Util.getLastKnownLoaction(true, mContext);
        if (fsLocation != null) {
            isCallInProgress = true;
            WebServiceHandler.getNearbyDrivers(mContext, userVO, fsLocation.getLatitude(), fsLocation.getLongitude(), new WebServiceListener() {
                @Override
                public void onResult(String response) {
                    if (response != null) {
                        // Gson parses the JSON array into NearbyDriverVO objects; the fsLocation
                        // field read just before is the centre used for the user pin.
                        ArrayList<NearbyDriverVO> arrLstNearbyDrivers = new Gson().fromJson(response, new TypeToken<ArrayList<NearbyDriverVO>>() {
                        }.getType());
                        showNearbyDriversOnMap(fsLocation, arrLstNearbyDrivers);
                    }
                    isCallInProgress = false;
                }

                @Override
                public void onError(int responseCode, String errorMessage) {
                    isCallInProgress = false;
                }
            });
        }
    }

    private void getTripDetails() {
        isCallInProgress = true;
        // Sends 0 as the trip id while no trip is held.
        WebServiceHandler.getTripDetails(mContext, userVO, tripVO != null ? tripVO.getId() : 0, new WebServiceListener() {
            @Override
            public void onResult(String response) {
                if (response != null) {
                    tripVO = new Gson().fromJson(response, TripVO.class);
                    if (tripVO != null) {
                        // The toast step runs first. For the ending statuses 4, 5, 7 and 8, it
                        // resets to nearby-driver mode and starts that request, and the trip pins
                        // drawn next are replaced when that response arrives.
                        showTripStatusToast(tripVO);
                        showCurrentTripOnMap();
                    }
                }
                isCallInProgress = false;
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                isCallInProgress = false;
            }
        });
    }

    /**
     * Redraws the map for the tracked trip: a user pin only for status 3 (confirmed) or 6
     * (started), and a taxi pin for the driver in every case.
     */
    private void showCurrentTripOnMap() {

        if (mMap != null && tripVO != null) {
            mMap.clear();
            if (tripVO.getTripStatus() == 3 || tripVO.getTripStatus() == 6) {
                LatLng userLatLng = new LatLng(tripVO.getUserLat(), tripVO.getUserLon());
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_user_location);
                final Marker myMarker = mMap.addMarker(new MarkerOptions()
                        .position(userLatLng)
                        .title("You are Here")
                        .icon(icon));
                // The pin sits at the trip's user coordinates but is tagged with the device
                // FsLocation, like the user pin in showNearbyDriversOnMap.
                myMarker.setTag(fsLocation);
            }
            LatLng latLng = new LatLng(tripVO.getDriverLat(), tripVO.getDriverLon());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_taxi);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(icon).title(tripVO.getName());
            // The driver pin is titled with the trip's name and carries no tag.
            mMap.addMarker(markerOptions);
        }
    }

    private void showNearbyDriversOnMap(FsLocation fsLocation, ArrayList<NearbyDriverVO> arrLstNearbyDrivers) {

        if (mMap != null && fsLocation != null) {
            // Clears every marker first, so each response fully replaces the previous drawing.
            mMap.clear();

            // Marker for the user's location
            LatLng userLatLng = new LatLng(fsLocation.getLatitude(), fsLocation.getLongitude());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_user_location);
            final Marker myMarker = mMap.addMarker(new MarkerOptions()
                    .position(userLatLng)
                    .title("You are Here")
                    .icon(icon));
            // Tags decide what onMarkerClick does: FsLocation marks the user, and NearbyDriverVO
            // marks a cab.
            myMarker.setTag(fsLocation);

            // Markers for nearby cabs
            if (arrLstNearbyDrivers != null && arrLstNearbyDrivers.size() > 0) {
                for (NearbyDriverVO nearbyDriver : arrLstNearbyDrivers) {
                    addNearbyDriverOnMap(nearbyDriver);
                }
            }
        }
    }

    private void addNearbyDriverOnMap(NearbyDriverVO nearbyDriver) {

        LatLng latLng = new LatLng(nearbyDriver.getLatitude(), nearbyDriver.getLongitude());
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_taxi);
        // The title shows the driver's distance, formatted by Util.getFormattedAmount and followed
        // by " km".
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .title(Util.getFormattedAmount(nearbyDriver.getDistance()) + " km");
        Marker marker = mMap.addMarker(markerOptions);
        marker.setTag(nearbyDriver);
    }

    private void showCurrentLocationOnMap(FsLocation fsLocation) {

        if (mMap != null && fsLocation != null) {
            mMap.clear();
            LatLng userLatLng = new LatLng(fsLocation.getLatitude(), fsLocation.getLongitude());
            // Moves instantly to the location, then animates the zoom to ZOOM_LEVEL.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(userLatLng));
            CameraUpdateFactory.newLatLng(userLatLng);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(ZOOM_LEVEL);
            mMap.animateCamera(zoom);
        }
    }

    /**
     * Returning true consumes the tap, so the map skips its default action of opening the info
     * window and centring on the marker. In trip mode a tap repeats the trip status instead of
     * reading the tag.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (isCabRequested) {
            if (tripVO != null) {
                showTripStatusToast(tripVO);
            } else {
                Toast.makeText(mContext, "Cab request already sent", Toast.LENGTH_SHORT).show();
            }
        } else {
            Object object = marker.getTag();
            if (object instanceof NearbyDriverVO) {
                NearbyDriverVO nearbyDriver = (NearbyDriverVO) object;
            } else if (object instanceof FsLocation) {
                Toast.makeText(mContext, "Clicked on Yourself", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Maps status codes 1 to 8 to messages, and any other code shows nothing; statuses 4, 5, 7 and
     * 8 also end trip tracking.
     */
    private void showTripStatusToast(TripVO tripVO) {
        switch (tripVO.getTripStatus()) {
            case 1:
                Toast.makeText(mContext, "Awaiting Driver Response", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(mContext, "Trip in Progress", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(mContext, "Trip Confirmed by Driver", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(mContext, "Trip Request Rejected by Driver", Toast.LENGTH_SHORT).show();
                clearMapAndGetNearbyCars();
                break;
            case 5:
                Toast.makeText(mContext, "Trip Cancelled by Driver", Toast.LENGTH_SHORT).show();
                clearMapAndGetNearbyCars();
                break;
            case 6:
                Toast.makeText(mContext, "Start of Trip", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(mContext, "End of Trip", Toast.LENGTH_SHORT).show();
                clearMapAndGetNearbyCars();
                break;
            case 8:
                Toast.makeText(mContext, "Trip has been Completed", Toast.LENGTH_SHORT).show();
                clearMapAndGetNearbyCars();
                break;
        }
    }

    private void clearMapAndGetNearbyCars() {
        // Cleared even when there is no map, so the next poll fetches nearby drivers either way.
        isCabRequested = false;
        if (mMap != null) {
            mMap.clear();
            getNearbyDrivers();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the polling loop before the fragment is destroyed, so no further requests are
        // sent.
        stopRepeatingCallsForNearbyDrivers();
        super.onDestroy();
    }

    /**
     * Called by the booking flow with the new trip. Accepting it switches the poll to trip details
     * and draws the trip at once, rather than waiting for the next tick.
     */
    @Override
    public void onCabBook(NearbyDriverVO nearbyDriver, TripVO tripVO) {

        // only a freshly requested trip (awaiting driver response) is tracked
        if (mMap != null && tripVO.getTripStatus() == 1) {
            this.tripVO = tripVO;
            isCabRequested = true;
            showCurrentTripOnMap();
        }
    }

    /**
     * Request code matched in onActivityResult.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    private void searchSourceAddress() {
        // Opens the place autocomplete overlay; if Play Services are missing or need repair, the
        // exception is only printed and nothing opens.
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                    .build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results for request code 1 only: RESULT_OK yields the chosen place and
        // RESULT_ERROR yields the error status, while a cancelled search matches neither branch.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PlaceAutocomplete.getPlace(getActivity(), data);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(getActivity(), data);
            }
        }
    }
}
