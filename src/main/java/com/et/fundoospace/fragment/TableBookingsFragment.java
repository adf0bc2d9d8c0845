/*
 * Shows table bookings for a time range in a RecyclerView. When the view is created it fetches
 * bookings from now to the same time the next day, and the calendar menu item opens a picker whose
 * chosen range triggers a new fetch. Each response is parsed with Gson into TableBookingJSON
 * objects, sorted by appointment time, and merged into DisplayAppointmentJSON rows. Bookings with
 * the same main mobile number, booking name, hour and minute collapse into one row that counts
 * tables and people. The merged list modifiedArrListTableBookings backs both the adapter and the
 * item-click handler, which opens a full-screen detail dialog for the tapped row.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.TableBookingListAdapter;
import com.et.fundoospace.components.DividerItemDecoration;
import com.et.fundoospace.dialog.TableBookingDatePickerDialog;
import com.et.fundoospace.dialog.TableBookingInformationDialog;
import com.et.fundoospace.entity.DisplayAppointmentJSON;
import com.et.fundoospace.entity.TableBookingJSON;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.AppointmentTouchListener;
import com.et.fundoospace.listeners.OnTableBookingDatesPickerSet;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 
 * Table Booking Fragmnet - which display all booking information.
 * 
 */
public class TableBookingsFragment extends FSAbstractFragment {
	
	// -------UI Componentes
	private RecyclerView listViewTableBookings;
	/**
	 * Labels showing the range currently requested; they are updated both on start and after each
	 * picker selection.
	 */
	private TextView fromTextView , toTextView ;

	
	// ---------Temp companents
	private ArrayList<TableBookingJSON> arrListAppointments;
	/**
	 * A new adapter is built on every successful fetch that returns rows.
	 */
	private TableBookingListAdapter tableBookingRecyclerAdapter;
	/**
	 * modifiedArrListTableBookings holds the grouped rows; the same list object is cleared and
	 * refilled on each fetch, and its positions are what the click handler and the adapter share.
	 */
	private ArrayList<DisplayAppointmentJSON> finalListTableBookings,
			modifiedArrListTableBookings;

	
	public static TableBookingsFragment newInstance(String text) {
		TableBookingsFragment mFragment = new TableBookingsFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("TEXT_FRAGMENT", text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_table_order_list,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		fromTextView = (TextView)view.findViewById(R.id.fromTextView);
		toTextView= (TextView)view.findViewById(R.id.toTextView);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		listViewTableBookings = (RecyclerView) view
				.findViewById(R.id.tableBookingsList);
		listViewTableBookings.addItemDecoration(new DividerItemDecoration(
				mContext, LinearLayoutManager.VERTICAL));

		// Position is taken as an index into modifiedArrListTableBookings, which matches the
		// adapter because the adapter is built on that same list.
		listViewTableBookings.addOnItemTouchListener(new AppointmentTouchListener(
				getActivity(), new AppointmentTouchListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {

							DisplayAppointmentJSON appointmentJSON = modifiedArrListTableBookings
									.get(position);

							TableBookingInformationDialog dialog = new TableBookingInformationDialog(
									getActivity(), appointmentJSON);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// The layout is set after the title feature is requested, so the
							// detail dialog fills the screen.
							dialog.getWindow().setLayout(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							dialog.show();
						
					}
				}));

		// Shown here for the first fetch; it is hidden only by the two web service callbacks.
		progressBar.setVisibility(View.VISIBLE);
		
		Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
		fromTextView.setText("From Date/Time  : "+Util.getDateTimeString(currentCalendar));
		
		// Captured before add, because Calendar.add changes currentCalendar in place; for example,
		// 10:00 today gives a range ending at 10:00 tomorrow.
		long fromTime = currentCalendar.getTimeInMillis();
		
		// DAY_OF_YEAR rolls over month and year ends, so the last day of December moves to January
		// 1 of the next year.
		currentCalendar.add(Calendar.DAY_OF_YEAR, 1);    // Next day
		toTextView.setText("To Date/Time  : "+Util.getDateTimeString(currentCalendar));
		
		long toTime = currentCalendar.getTimeInMillis();
		fetchAppointmentListFromServer(fromTime, toTime);
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			goToPageListener.onPageSelected(Page.HOME);
			break;
		case R.id.menu_calendar:

			showDateTimePickerDialog();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_appointments, menu);
		// The shared appointments menu is reused, with the calendar item shown and search hidden.
		menu.findItem(R.id.menu_calendar).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(false);
	}

	/**
	 * Date times picker dialog
	 */
	private void showDateTimePickerDialog() {

		TableBookingDatePickerDialog dialog = new TableBookingDatePickerDialog(
				mContext, getActivity(), new OnTableBookingDatesPickerSet() {
					
					@Override
					public void onDateTimePickerSet(Calendar fromDate, Calendar toDate) {

						fromTextView.setText("From Date/Time  : "+Util.getDateTimeString(fromDate));
						toTextView.setText("To Date/Time  : "+Util.getDateTimeString(toDate));
						
						// The picked calendars are converted to epoch milliseconds, the same form
						// used for the initial range.
						fetchAppointmentListFromServer(fromDate.getTimeInMillis(), toDate.getTimeInMillis());
					}
				});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	

	/**
	 * TO FETCH THE TABLE BOOKINGS LIST BASED ON THE DATE RANGE
	 */
	private void fetchAppointmentListFromServer(long fromDate , long toDate) {
		
		WebServiceHandler.getTableBookingDetails(mContext,
				ETPreferenceManager.getUserVO(mContext), fromDate, toDate,
				new WebServiceListener() {

					@Override
					public void onResult(String response) {
						progressBar.setVisibility(View.GONE);

						// A null response hides the list and leaves the old rows in place.
						if (response != null) {

							if (arrListAppointments != null
									&& arrListAppointments.size() > 0) {
								arrListAppointments.clear();
							}

							// Gson builds a new list here, so the clear above empties the previous
							// list object before the field is replaced.
							arrListAppointments = new Gson()
									.fromJson(
											response,
											new TypeToken<ArrayList<TableBookingJSON>>() {
											}.getType());

							// Appointment dates are strings holding epoch milliseconds; they are
							// sorted ascending, and a non-numeric value makes Long.parseLong throw
							// NumberFormatException.
							Collections.sort(arrListAppointments,
									new Comparator<TableBookingJSON>() {

										@Override
										public int compare(TableBookingJSON o1,
												TableBookingJSON o2) {
											
											return Long.valueOf(
													Long.parseLong(o1.getAppointmentDate()))
													.compareTo(Long.valueOf(Long.parseLong(o2.getAppointmentDate())));
										}
									});
							
							
							// The row list is cleared rather than recreated so its object identity
							// is kept between fetches.
							if (modifiedArrListTableBookings == null) {
								modifiedArrListTableBookings = new ArrayList<>();
							} else if (modifiedArrListTableBookings.size() > 0) {
								modifiedArrListTableBookings.clear();
							}
							
							
							// Because the input is sorted, each grouped row takes its position,
							// and the details of the dialog, from the earliest booking in its
							// group.
							for (TableBookingJSON d : arrListAppointments) {
							
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(Long.parseLong(d.getAppointmentDate()));
								
								// Calendar.HOUR_OF_DAY is the 24-hour field, so a 21:30 booking
								// gets hh 21, mm 30. The date is not part of hh and mm.
								DisplayAppointmentJSON dd = new DisplayAppointmentJSON(
										d.getId(), d.getBookingName(),
										d.getMobileNumber(),
										d.getMainMobileNumber(),
										d.getAddress(), cal.get(Calendar.HOUR_OF_DAY), cal
												.get(Calendar.MINUTE),
										d.getAge(), d.getGender(),
										d.getReferenceNumber(),
										d.getReferedBy(), d.getCreatedDate(),
										d.getComments(), d.getTokanNumber(),
										d.getNoOfPeople(),
										d.getAppointmentDate());
								
								// The date is not compared, so the same person and name at 21:30
								// on two different days in the range also merge; two bookings of 2
								// and 4 people give one row with tableCount 2 and noOfPeoples 6.
								boolean found = false;
								
								// Group bookings of the same person at the same time into one entry
								for ( DisplayAppointmentJSON item : modifiedArrListTableBookings) {
									
									if(TextUtils.equals(item.getMainMobileNumber(), dd.getMainMobileNumber())
											&& item.getHh() == dd.getHh()
											&& item.getMm() == dd.getMm()
											&& TextUtils.equals(item.getBookingName(), dd.getBookingName())) {
										item.tableCount++;
										item.noOfPeoples += d.getNoOfPeople();
										found = true;
									}
								}
								
								if(!found) {
									// The first booking of a group adds one table to the new row
									// and seeds noOfPeoples with its own count, which later
									// matches then add to.
									dd.tableCount++;
									dd.noOfPeoples = dd.getNoOfPeople();
																		
									 modifiedArrListTableBookings.add(dd);
								}

							}
							
														
							if (modifiedArrListTableBookings != null) {

								if (modifiedArrListTableBookings.size() > 0) {

									// A fresh adapter and layout manager are attached on each
									// fetch, so the list always shows the newly grouped rows.
									tableBookingRecyclerAdapter = new TableBookingListAdapter(
											mContext, modifiedArrListTableBookings);
									listViewTableBookings
											.setLayoutManager(new LinearLayoutManager(
													mContext));
									listViewTableBookings
											.setAdapter(tableBookingRecyclerAdapter);
									listViewTableBookings.setVisibility(View.VISIBLE);
									tableBookingRecyclerAdapter
											.notifyDataSetChanged();
								} else {

									// An empty result hides the list; the old adapter is notified
									// because it still holds the now-cleared list.
									listViewTableBookings.setVisibility(View.GONE);
									if (tableBookingRecyclerAdapter != null)
										tableBookingRecyclerAdapter
												.notifyDataSetChanged();
								}

							} else {

								listViewTableBookings.setVisibility(View.GONE);
								if (tableBookingRecyclerAdapter != null)
									tableBookingRecyclerAdapter
											.notifyDataSetChanged();
							}
						} else {

							listViewTableBookings.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(int responseCode, String errorMessage) {
						progressBar.setVisibility(View.GONE);

						// NO_RECORD hides the list without a message; any other error shows a
						// toast and hides it too, and the rows from an earlier fetch are left in
						// modifiedArrListTableBookings.
						if (responseCode == ResponseServer.NO_RECORD) {
							listViewTableBookings.setVisibility(View.GONE);
						} else {
							showToastLong("Sorry there are no table Bookings for selected Date");

							listViewTableBookings.setVisibility(View.GONE);
						}
					}
				});
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
