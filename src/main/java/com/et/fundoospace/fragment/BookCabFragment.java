/*
 * Lets a user pick pickup and drop addresses, see nearby drivers on a Google map, book one through
 * a driver dialog, and then track the booked trip. Once the map is ready, a Handler loop polls a
 * web service: it fetches nearby drivers until a cab is requested, and trip details after that.
 * The isCallInProgress flag makes a poll tick skip while a request is still open. The trip and the
 * cab-requested flag are shared with ETPreferenceManager: onCabBook saves them, onResume restores
 * them, and an ending trip status clears them and returns the screen to driver search. Marker
 * clicks read each marker's tag to choose between opening the driver dialog and showing a status
 * toast.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.dialog.NearbyDriverDetailsDialog;
import com.et.fundoospace.entity.FsLocation;
import com.et.fundoospace.entity.NearbyDriverVO;
import com.et.fundoospace.entity.TripVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.CabBookListener;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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

/**
 * Listens for its two buttons, the async map callback, marker clicks and the booking dialog's
 * callback, so all of them act on this one instance's fields.
 */
public class BookCabFragment extends FSAbstractFragment implements View.OnClickListener, OnMapReadyCallback,GoogleMap.OnMarkerClickListener, CabBookListener {
	/**
	 * Camera zoom that showCurrentLocationOnMap animates to after centring on the user.
	 */
	public static final float ZOOM_LEVEL = 14;

	private Button fromButton;
	private Button toButton;
	private MapView mapView;
    private LinearLayout linLayLocationButtons;
    private GoogleMap mMap;

    /**
     * One request code serves both address searches; onActivityResult tells them apart by
     * isSourceAddress, not by this code.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    private String FROM_ADDRESS = "from_address";
    private String TO_ADDRESS = "to_address";

    private int FROM = 1;
    private int TO = 2;
    /**
     * Set before the autocomplete screen opens and read when its result comes back: true stores
     * the pick as pickup, false as drop.
     */
    private boolean isSourceAddress = false;

    /**
     * True from a successful onCabBook until a trip status ends the trip. While set, it blocks
     * address changes, switches polling to trip details and changes what marker clicks do.
     */
    private boolean isCabRequested;
    private UserVO userVO;
    private TripVO tripVO;
    /**
     * Set before each nearby-driver or trip-details request and cleared in both its result and
     * error callbacks, so a poll tick never starts a second request while one is open.
     */
    private boolean isCallInProgress = false;

    /**
     * Last known location, refreshed when the map is ready and on each nearby-driver poll; it is
     * passed to the driver dialog and tags the user's own marker.
     */
    private FsLocation fsLocation;
    private String pickUpAddress;
    /**
     * Stays null until a destination is picked, and onMarkerClick will not open the driver dialog
     * while it is null.
     */
    private String dropAddress = null;
    /**
     * Non-null only while the polling loop is scheduled; stopRepeatingCallsForNearbyDrivers sets
     * it back to null.
     */
    private Handler handlerNearbyDrivers;

    private boolean isBookingRequestSent = false;

    /**
     * Both callbacks return false, which leaves query handling to the SearchView's default
     * behaviour.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Puts text under the TEXT_FRAGMENT key in the arguments bundle, which the framework keeps
     * when it re-creates the fragment.
     */
    public static BookCabFragment newInstance(String text) {
		BookCabFragment mFragment = new BookCabFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("TEXT_FRAGMENT", text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	public BookCabFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_book_cab, container, false);
        initButtons(rootView);
		return rootView;
	}

	/**
	 * Both buttons route to onClick, which dispatches on the view id.
	 */
	private void initButtons(View rootView) {
		fromButton = (Button) rootView.findViewById(R.id.fromButton);
		toButton = (Button) rootView.findViewById(R.id.toButton);
		fromButton.setOnClickListener(this);
		toButton.setOnClickListener(this);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before onActivityCreated asks for the map, so it is in place when the first poll
        // sends it with each web request.
        userVO = ETPreferenceManager.getUserVO(mContext);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The map is a child fragment declared in the layout, so it is looked up through the child
        // fragment manager. getMapAsync later calls onMapReady on this fragment.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the categories menu but hides its search item, so only the other items are usable
        // here.
        inflater.inflate(R.menu.menu_categories, menu);
        menu.findItem(R.id.menu_search).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck = true;
                break;
            case R.id.menu_home:
                goToPageListener.onPageSelected(Page.HOME);
                break;
            default:
                // Not implemented here
                return true;
        }
        return true;
    }

    /**
     * Opens the Places autocomplete overlay, and the chosen place comes back through
     * onActivityResult. If Play services is missing or needs repair, the exception is only logged
     * and nothing opens.
     */
    private void searchSourceAddress() {
        try {
            // 2 = overlay mode
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as searchSourceAddress, but clears isSourceAddress itself so the
     * result is stored as the drop address.
     */
    private void searchDestinationAddress() {
        isSourceAddress = false;
        try {
            // 2 = overlay mode
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only autocomplete results are handled. The chosen address both relabels the matching
        // button and is kept as text for the driver dialog.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                if (isSourceAddress) {
                    fromButton.setText("Your Location: " + place.getAddress());
                    pickUpAddress = place.getAddress().toString();
                } else {
                    toButton.setText("To: " + place.getAddress());
                    dropAddress = place.getAddress().toString();
                }

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On an error result the stored addresses and button labels keep their previous
                // values.
                PlaceAutocomplete.getStatus(getActivity(), data);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Persists the current trip so a new instance can restore it in onResume. tripVO may be
        // null here. The polling stops with the fragment; a new instance starts it in onMapReady.
        ETPreferenceManager.saveOnGoingTrip(mContext, tripVO);
        stopRepeatingCallsForNearbyDrivers();
        super.onDestroy();
    }

    @Override
	public boolean onBackPressed() {
		// Not Implemented here
		return false;
	}

	/**
	 * While a cab request is pending, both address buttons only show a toast, so pickup and drop
	 * cannot change under an open booking.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromButton:
			if (!isCabRequested) {
                isSourceAddress = true;
				searchSourceAddress();
			} else {
                Toast.makeText(mContext, "Booking request has already been sent. Please wait for the response", Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.toButton:
			if (!isCabRequested) {
                isSourceAddress = false;
                searchDestinationAddress();
			} else {
                Toast.makeText(mContext, "Booking request has already been sent. Please wait for the response", Toast.LENGTH_SHORT).show();
            }
			break;
		default:
			break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();

        // Restores a trip saved by onCabBook, by a status update or by onDestroy. When nothing is
        // stored, the current tripVO is kept rather than cleared.
        if (ETPreferenceManager.getOnGoingTrip(mContext) != null) {
            tripVO = ETPreferenceManager.getOnGoingTrip(mContext);
        }

        // This flag decides whether the next poll tick fetches nearby drivers or trip details.
        isCabRequested = ETPreferenceManager.getIsCabRequestedFlag(mContext);
    }

    /**
     * Called when the map requested in onActivityCreated is ready. It centres on the user, fills
     * the pickup label by reverse geocoding, then starts polling. Without a last known location,
     * pickUpAddress stays unset until the user picks one.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        fsLocation = Util.getLastKnownLoaction(true, mContext);
        if (fsLocation != null) {
            showCurrentLocationOnMap(fsLocation);
            pickUpAddress = Util.getCurrentLocationAddress(mContext, fsLocation.getLatitude(), fsLocation.getLongitude());
            fromButton.setText("Your Location: " + pickUpAddress);
        }
        startRepeatingCallsForNearbyDrivers();
    }

    /**
     * Clears the map, adds a default marker at the user, jumps the camera there and then animates
     * the zoom to ZOOM_LEVEL.
     */
    private void showCurrentLocationOnMap(FsLocation fsLocation) {
        if (mMap != null && fsLocation != null) {
            mMap.clear();
            LatLng userLatLng = new LatLng(fsLocation.getLatitude(), fsLocation.getLongitude());
            mMap.addMarker(new MarkerOptions().position(userLatLng).title("You Location"));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(userLatLng));
            CameraUpdate center = CameraUpdateFactory.newLatLng(userLatLng);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(ZOOM_LEVEL);
            mMap.animateCamera(zoom);
        }
    }

    /**
     * The first run comes after 500 ms, then the runnable reposts itself every 15000 ms until
     * stopRepeatingCallsForNearbyDrivers removes it. A tick that finds a request still open skips
     * the call but still reschedules, so the loop keeps going.
     */
    private void startRepeatingCallsForNearbyDrivers() {
        handlerNearbyDrivers = new Handler();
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
                handlerNearbyDrivers.postDelayed(this, 15000L);
            }
        }, 500L);
    }

    private void stopRepeatingCallsForNearbyDrivers() {
        if (handlerNearbyDrivers != null) {
            // Passing null removes every pending runnable and message on this handler, which ends
            // the self-reposting loop.
            handlerNearbyDrivers.removeCallbacksAndMessages(null);
            handlerNearbyDrivers = null;
        }
    }

    private void getNearbyDrivers() {
        // Reads the last known location again on each call. If none is available, no request is
        // sent and isCallInProgress stays false.
        fsLocation = Util.getLastKnownLoaction(true, mContext);
        if (fsLocation != null) {
            isCallInProgress = true;
            WebServiceHandler.getNearbyDrivers(mContext, userVO, fsLocation.getLatitude(), fsLocation.getLongitude(), new WebServiceListener() {
                @Override
                public void onResult(String response) {
                    if (response != null) {
                        // Parses the response as a JSON array of drivers; the TypeToken keeps the
                        // generic element type that a plain class literal would lose.
                        ArrayList<NearbyDriverVO> arrLstNearbyDrivers = new Gson().fromJson(response, new TypeToken<ArrayList<NearbyDriverVO>>() {}.getType());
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

    /**
     * Redraws from scratch, since clearing removes the previous poll's markers. The user pin is
     * tagged with the location and each driver pin with its NearbyDriverVO, so onMarkerClick can
     * tell them apart. A null or empty list leaves only the user pin.
     */
    private void showNearbyDriversOnMap(FsLocation fsLocation, ArrayList<NearbyDriverVO> arrLstNearbyDrivers) {
        if (mMap != null && fsLocation != null) {
            mMap.clear();
            LatLng userLatLng = new LatLng(fsLocation.getLatitude(), fsLocation.getLongitude());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_user_location);
            Marker myMarker = mMap.addMarker(new MarkerOptions().position(userLatLng).title("You are Here").icon(icon));
            myMarker.setTag(fsLocation);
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
        // The marker title is the driver's distance as formatted by Util, followed by a km suffix.
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(icon).title(Util.getFormattedAmount(nearbyDriver.getDistance()) + " km");
        Marker marker = mMap.addMarker(markerOptions);
        marker.setTag(nearbyDriver);
    }

    private void showNearbyDriverDetailsDialog(NearbyDriverVO nearbyDriverVO) {
        // The dialog gets this fragment as its CabBookListener, so a booking made there comes back
        // through onCabBook, along with the current pickup and drop text.
        NearbyDriverDetailsDialog dialog = new NearbyDriverDetailsDialog(mContext, nearbyDriverVO, fsLocation, this, pickUpAddress, dropAddress);
        // Window features must be requested before the dialog shows its content. The transparent
        // background then lets only the dialog layout's own background show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    private void getTripDetails() {
        isCallInProgress = true;
        // Sends trip id 0 when no trip is held yet.
        WebServiceHandler.getTripDetails(mContext, userVO, (tripVO != null) ? tripVO.getId() : 0L, new WebServiceListener() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    // The parsed trip replaces tripVO, so the status toast and the map follow the
                    // latest server response.
                    tripVO = new Gson().fromJson(result, TripVO.class);
                    if (tripVO != null) {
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

    private void showCurrentTripOnMap() {
        if (mMap != null && tripVO != null) {
            mMap.clear();
            // The user pin is drawn only for status 3, which showTripStatusToast reports as
            // confirmed by the driver, and for status 6. The driver pin is drawn for any status
            // and titled with the trip's name.
            if (tripVO.getTripStatus() == 3 || tripVO.getTripStatus() == 6) {
                LatLng userLatLng = new LatLng(tripVO.getUserLat(), tripVO.getUserLon());
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_user_location);
                Marker myMarker = mMap.addMarker(new MarkerOptions().position(userLatLng).title("You are Here").icon(icon));
                myMarker.setTag(fsLocation);
            }
            LatLng latLng = new LatLng(tripVO.getDriverLat(), tripVO.getDriverLon());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_taxi);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(icon).title(tripVO.getName());
            mMap.addMarker(markerOptions);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // While a cab is requested, clicks only report the trip status. Otherwise, the tag set
        // when the marker was drawn decides the action.
        if (isCabRequested) {
            if (tripVO != null) {
                showTripStatusToast(tripVO);
            } else {
                Toast.makeText(mContext, "Cab request has already been sent", Toast.LENGTH_SHORT).show();
            }
        } else {
            Object object = marker.getTag();
            if (object instanceof NearbyDriverVO) {
                // A destination is required first because the dialog is handed dropAddress for the
                // booking.
                if (dropAddress != null) {
                    NearbyDriverVO nearbyDriverVO = (NearbyDriverVO) object;
                    showNearbyDriverDetailsDialog(nearbyDriverVO);
                } else {
                    Toast.makeText(mContext, "Please select destination address", Toast.LENGTH_SHORT).show();
                }
            } else if (object instanceof FsLocation) {
                Toast.makeText(mContext, "Clicked on Yourself", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Statuses 2, 3 and 6 save the trip, while 4, 5, 7 and 8 end it through
     * clearMapAndGetNearbyCars. Status 1 only shows the waiting toast, and any other value does
     * nothing. It saves the field this.tripVO, which is the same object both callers pass in.
     */
    private void showTripStatusToast(TripVO tripVO) {
        switch (tripVO.getTripStatus()) {
            case 1:
                Toast.makeText(mContext, "Awaiting Driver Response", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(mContext, "Your trip is in progress", Toast.LENGTH_SHORT).show();
                ETPreferenceManager.saveOnGoingTrip(mContext, this.tripVO);
                break;
            case 3:
                Toast.makeText(mContext, "Your trip request has been confirmed by the driver.", Toast.LENGTH_SHORT).show();
                ETPreferenceManager.saveOnGoingTrip(mContext, this.tripVO);
                break;
            case 4:
                Toast.makeText(mContext, "Your requested trip has been rejected by driver", Toast.LENGTH_SHORT).show();
                fromButton.setVisibility(View.VISIBLE);
                toButton.setVisibility(View.VISIBLE);
                clearMapAndGetNearbyCars();
                break;
            case 5:
                Toast.makeText(mContext, "Your requested trip has been cancelled by the driver", Toast.LENGTH_SHORT).show();
                fromButton.setVisibility(View.VISIBLE);
                toButton.setVisibility(View.VISIBLE);
                clearMapAndGetNearbyCars();
                break;
            case 6:
                ETPreferenceManager.saveOnGoingTrip(mContext, this.tripVO);
                break;
            case 7:
                Toast.makeText(mContext, "Your trip has been ended", Toast.LENGTH_SHORT).show();
                clearMapAndGetNearbyCars();
                break;
            case 8:
                Toast.makeText(mContext, "Your trip has been Completed", Toast.LENGTH_SHORT).show();
                fromButton.setVisibility(View.VISIBLE);
                toButton.setVisibility(View.VISIBLE);
                clearMapAndGetNearbyCars();
                break;
        }
    }

    /**
     * Returns to driver search. The flag is cleared first so later polls fetch drivers, then the
     * map is emptied and a driver request is sent at once. Last, the stored trip and flag are
     * removed so onResume does not restore them.
     */
    private void clearMapAndGetNearbyCars() {
        isCabRequested = false;
        if (mMap != null) {
            mMap.clear();
            getNearbyDrivers();
        }
        ETPreferenceManager.removeOnGoingTripData(mContext);
        ETPreferenceManager.removeIsCabRequested(mContext);
    }

    @Override
    public void onCabBook(NearbyDriverVO nearbyDriverVO, TripVO tripVO) {
        if (mMap != null && tripVO.getTripStatus() == 1) {
            this.tripVO = tripVO;
            isCabRequested = true;
            fromButton.setVisibility(View.GONE);
            toButton.setVisibility(View.GONE);
            ETPreferenceManager.saveOnGoingTrip(mContext, this.tripVO);
            ETPreferenceManager.saveCabRequestedFlag(mContext, true);
            showCurrentTripOnMap();
        }
    }
}
