/*
 * Shows the appointments a web service returns for a time range, sorted by appointment date, in a
 * vertical list. When the view is created, the range labels are set to now and one day later, and
 * that range is requested. The calendar menu item opens a picker whose chosen range replaces the
 * labels and starts a new request. The result callback parses a JSON array into the shared list
 * and builds a new adapter over it. Tapping a row opens a details dialog for the item at that
 * position in the same list.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.AppointmentRecyclerAdapter;
import com.et.fundoospace.components.DividerItemDecoration;
import com.et.fundoospace.dialog.AppointmentDateTimePickerDialog;
import com.et.fundoospace.dialog.AppointmentInformationDialog;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.AppointmentTouchListener;
import com.et.fundoospace.listeners.OnAppointmentDatesPickerSet;
import com.et.fundoospace.listeners.Page;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AppointmentsFragment extends FSAbstractFragment {
	/**
	 * Null until the first parsed response, and replaced on each one; both the tap handler and the
	 * result callback read it.
	 */
	private ArrayList<AppointmentJSON> arrListAppointments;
	private RecyclerView listViewAppointments;
	private AppointmentRecyclerAdapter appointmentRecyclerAdapter;

	private ProgressBar progressBar;
	private TextView fromTextView, toTextView;

	/**
	 * Stores the given text in the arguments under "TEXT_FRAGMENT".
	 */
	public static AppointmentsFragment newInstance(String text) {
		AppointmentsFragment mFragment = new AppointmentsFragment();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_appointments_list, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		fromTextView = (TextView) view.findViewById(R.id.fromTextView);
		toTextView = (TextView) view.findViewById(R.id.toTextView);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		listViewAppointments = (RecyclerView) view.findViewById(R.id.appointmentsList);
		listViewAppointments.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));

		listViewAppointments.addOnItemTouchListener(new AppointmentTouchListener(getActivity(), new AppointmentTouchListener.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// The position indexes this list, which is the list the current adapter was built
				// from.
				final AppointmentJSON appointmentJSON = arrListAppointments.get(position);
				AppointmentInformationDialog dialog = new AppointmentInformationDialog(getActivity(), appointmentJSON);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				dialog.show();
			}
		}));

		// The progress bar is made visible only here, before the first request; the picker's
		// requests do not show it again.
		progressBar.setVisibility(View.VISIBLE);
		// The same Calendar instance is moved forward below, so the start time must be read before
		// the add.
		Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());

		fromTextView.setText("From Date/Time  : " + Util.getDateTimeString(currentCalendar));
		long fromTime = currentCalendar.getTimeInMillis();

		// Adds one calendar day, so 10:00 today gives 10:00 tomorrow; DAY_OF_YEAR rolls over month
		// and year ends.
		currentCalendar.add(Calendar.DAY_OF_YEAR, 1);
		toTextView.setText("To Date/Time  : " + Util.getDateTimeString(currentCalendar));
		long toTime = currentCalendar.getTimeInMillis();

		fetchAppointmentListFromServer(fromTime, toTime);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_appointments, menu);
		menu.findItem(R.id.menu_calendar).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(false);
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
		}
		// Returns true for every item, including unhandled ids, so each selection counts as
		// consumed here.
		return true;
	}

	private void showDateTimePickerDialog() {
		AppointmentDateTimePickerDialog dialog = new AppointmentDateTimePickerDialog(mContext, getActivity(), new OnAppointmentDatesPickerSet() {

			@Override
			public void onDateTimePickerSet(Calendar fromDate, Calendar toDate) {
				fromTextView.setText("From Date/Time  : " + Util.getDateTimeString(fromDate));
				toTextView.setText("To Date/Time  : " + Util.getDateTimeString(toDate));

				// The picker's Calendars become epoch milliseconds, the same unit used for the
				// initial request.
				fetchAppointmentListFromServer(fromDate.getTimeInMillis(), toDate.getTimeInMillis());
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	private void fetchAppointmentListFromServer(long fromDate, long toDate) {
		// The user sent with the request is read from stored preferences at call time.
		WebServiceHandler.getAppointmentDetails(mContext, ETPreferenceManager.getUserVO(mContext), fromDate, toDate, new WebServiceListener() {

			@Override
			public void onResult(String response) {
				// Hidden first, so it goes away whatever the response holds.
				progressBar.setVisibility(View.GONE);
				if (response != null) {
					// Empties the old list object before the field is pointed at the newly parsed
					// list.
					if (arrListAppointments != null && arrListAppointments.size() > 0) {
						arrListAppointments.clear();
					}
					try {
						// The TypeToken keeps the generic element type so Gson can build
						// AppointmentJSON items.
						arrListAppointments = new Gson().fromJson(response, new TypeToken<ArrayList<AppointmentJSON>>() {
						}.getType());
					} catch (JsonParseException e) {
						// Not a JSON array: the cleared (or null) list is kept, so the list is hidden below.
					}

					if (arrListAppointments != null) {
						// Sorts ascending by the date string read as a long, so "900" comes before
						// "1000", unlike plain string order.
						Collections.sort(arrListAppointments, new Comparator<AppointmentJSON>() {
							@Override
							public int compare(AppointmentJSON o1, AppointmentJSON o2) {
								return Long.valueOf(Long.parseLong(o1.getAppointmentDate())).compareTo(Long.valueOf(Long.parseLong(o2.getAppointmentDate())));
							}
						});
					}

					if(arrListAppointments != null) {
						if(arrListAppointments.size() > 0) {
							// A new adapter and layout manager are attached on each non-empty
							// result, so the rows always reflect the newest list.
							appointmentRecyclerAdapter = new AppointmentRecyclerAdapter(mContext, arrListAppointments);
							listViewAppointments.setLayoutManager(new LinearLayoutManager(mContext));
							listViewAppointments.setAdapter(appointmentRecyclerAdapter);
							listViewAppointments.setVisibility(View.VISIBLE);
							appointmentRecyclerAdapter.notifyDataSetChanged();
						} else {
							// An empty array hides the list, and any earlier adapter is told its
							// data changed.
							listViewAppointments.setVisibility(View.GONE);
							if (appointmentRecyclerAdapter != null) {
								appointmentRecyclerAdapter.notifyDataSetChanged();
							}
						}
					} else {
						listViewAppointments.setVisibility(View.GONE);
						if (appointmentRecyclerAdapter != null) {
							appointmentRecyclerAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// A null response hides the list and leaves the adapter untouched.
					listViewAppointments.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				progressBar.setVisibility(View.GONE);
				// Both branches hide the list; only codes other than NO_RECORD also show the
				// toast.
				if (responseCode == ResponseServer.NO_RECORD) {
					listViewAppointments.setVisibility(View.GONE);
				} else {
					showToastLong("Sorry there are no appointments for selected Date");
					listViewAppointments.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// do not perform any action
		return false;
	}
}
