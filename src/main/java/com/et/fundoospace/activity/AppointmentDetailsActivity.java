/*
 * Shows the appointments of the user stored in preferences between two times passed in the
 * launching intent, fetched once when the screen is created. onCreate reads the time window,
 * initViews registers a tap handler, and getAppointmentDetails shows a spinner, requests the list
 * and parses the JSON result into arrListAppointments, which it binds to a new adapter. The tap
 * handler reads the same list field and opens an information dialog for the tapped row, so row
 * positions index straight into it. Empty, null or error responses hide the list.
 */
package com.et.fundoospace.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.AppointmentRecyclerAdapter;
import com.et.fundoospace.components.DividerItemDecoration;
import com.et.fundoospace.dialog.AppointmentInformationDialog;
import com.et.fundoospace.entity.AppointmentJSON;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.AppointmentTouchListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AppointmentDetailsActivity extends BaseActivity {

	private RecyclerView listViewAppointments;
	/**
	 * Shared by the adapter and the tap handler; null until the first parsed response, then
	 * cleared and replaced on each result.
	 */
	private ArrayList<AppointmentJSON> arrListAppointments;
	private AppointmentRecyclerAdapter appointmentRecyclerAdapter;

	private long fromTime;
	private long toTime;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_details);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Both bounds fall back to the current time when the extra is missing, so an intent
		// carrying only FROM_APPOINTMENT_TIME asks for the window from that time up to now.
		fromTime = getIntent().getLongExtra("FROM_APPOINTMENT_TIME", System.currentTimeMillis());
		toTime = getIntent().getLongExtra("TO_APPOINTMENT_TIME", System.currentTimeMillis());

		// Views must be looked up before the request, because both callbacks show and hide
		// progressBar and the list.
		initViews();

		getAppointmentDetails();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listViewAppointments = (RecyclerView) findViewById(R.id.appointmentsList);

		final AppointmentTouchListener.OnItemClickListener listener = new AppointmentTouchListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Position indexes the same list handed to the adapter, so row N opens the Nth
				// parsed appointment; rows exist only once a non-empty list is bound.
				final AppointmentJSON appointmentJSON = arrListAppointments.get(position);

				AppointmentInformationDialog dialog = new AppointmentInformationDialog(AppointmentDetailsActivity.this, appointmentJSON);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The layout is set before show so the dialog fills the whole screen.
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				dialog.show();
			}
		};
		listViewAppointments.addOnItemTouchListener(new AppointmentTouchListener(getApplicationContext(), listener));
	}

	private void getAppointmentDetails() {
		// The spinner stays up until one of the two callbacks hides it.
		progressBar.setVisibility(View.VISIBLE);
		WebServiceHandler.getAppointmentDetails(mContext, ETPreferenceManager.getUserVO(AppointmentDetailsActivity.this), fromTime, toTime, new WebServiceListener() {
			@Override
			public void onResult(String response) {
				progressBar.setVisibility(View.GONE);
				if (response != null) {
					// The previous list is emptied in place before the new parse replaces the
					// field.
					if (arrListAppointments != null && arrListAppointments.size() > 0)
						arrListAppointments.clear();
					try {
						// The TypeToken carries the generic element type, which a plain ArrayList
						// class literal would lose to erasure; a JSON null body yields a null
						// list, handled by the outer else below.
						arrListAppointments = new Gson().fromJson(response, new TypeToken<ArrayList<AppointmentJSON>>() {
						}.getType());
					} catch (JsonParseException e) {
						// Not a JSON array: the cleared (or null) list is kept, so the list is hidden below.
					}
					if (arrListAppointments != null) {
						if (arrListAppointments.size() > 0) {
							// A fresh adapter, layout manager and divider decoration are attached
							// for each non-empty result.
							appointmentRecyclerAdapter = new AppointmentRecyclerAdapter(mContext, arrListAppointments);
							listViewAppointments.setLayoutManager(new LinearLayoutManager(mContext));
							listViewAppointments.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
							listViewAppointments.setAdapter(appointmentRecyclerAdapter);
							listViewAppointments.setVisibility(View.VISIBLE);
							appointmentRecyclerAdapter.notifyDataSetChanged();
						} else {
							// An empty array hides the list, and a previously bound adapter, if
							// any, is told its data changed.
							listViewAppointments.setVisibility(View.GONE);
							if (appointmentRecyclerAdapter != null)
								appointmentRecyclerAdapter.notifyDataSetChanged();
						}
					} else {
						listViewAppointments.setVisibility(View.GONE);
						if (appointmentRecyclerAdapter != null)
							appointmentRecyclerAdapter.notifyDataSetChanged();
					}
				} else {
					listViewAppointments.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int responseCode, String errorMessage) {
				progressBar.setVisibility(View.GONE);
				// NO_RECORD hides the list silently; every other code also shows the
				// no-appointments toast.
				switch (responseCode) {
				case ResponseServer.NO_RECORD:
					listViewAppointments.setVisibility(View.GONE);
					break;

				default:
					showToastLong("Sorry there are no appointments for selected Date");
					listViewAppointments.setVisibility(View.GONE);
					break;
				}
			}
		});
	}
}
