/*
 * Shows the inbox or sent events from a local event database as a list, and lets the user open
 * one, or select rows by long press or select-all and delete them after a confirmation dialog.
 * fetchContent queries the cursor for the static currentBox, wraps it in a new
 * MailBoxCursorAdapter and closes the previous cursor. The adapter holds which rows are checked,
 * while mActionMode and isInActionMode track the delete action mode and are reset by its destroy
 * callback, the dialog buttons and onStop. A broadcast receiver, registered in onResume and
 * unregistered in onPause, refetches the list when a new event arrives.
 */
package com.et.fundoospace.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.MailBoxActivity;
import com.et.fundoospace.activity.MessageComposerActivity;
import com.et.fundoospace.adapter.MailBoxCursorAdapter;
import com.et.fundoospace.components.ActionModesGenerator;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.services.EventPromoListenerService;
import com.et.fundoospace.vo.ActionModes;

/**
 * Mailbox list fragment shown by {@linkplain MailBoxActivity}
 */
public class MailBoxFragment extends ListFragment implements
		AdapterView.OnItemLongClickListener {

	/**
	 * Values for currentBox, passed to the adapter and to the database queries; any value other
	 * than INBOX makes fetchContent load the sent box.
	 */
	public static final int INBOX = 0;
	public static final int SENTBOX = 1;
	/**
	 * Static, so every instance of this fragment shares it and reads the same box.
	 */
	public static int currentBox = INBOX;

	/**
	 * Reloads the whole list on each matching broadcast; it only receives between onResume and
	 * onPause.
	 */
	private BroadcastReceiver mEventBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fetchContent();
		}
	};

	private static String EVENT_RECEIVED = "com.et.fundoospace.EVENT_RECEIVED";
	private static final int ACTION_COMPOSE = 0;
	private static final int ACTION_SEARCH = 1;
	/**
	 * Item id given to the single Delete entry of the action mode and matched in
	 * onActionModeClickedListener.
	 */
	private static final int ACTION_DELETE = 0;
	private ListView mListView;
	private _EventDB databaseManager;
	private MailBoxActivity mActivity;
	/**
	 * Set true before startActionMode and cleared by the destroy callback, the dialog buttons,
	 * onStop, and a tap that unchecks the last row; while true, taps do not open an event.
	 */
	protected boolean isInActionMode;
	protected MailBoxCursorAdapter mAdapter;
	/**
	 * Row count of the current cursor, refreshed by fetchContent and after each delete; select-all
	 * passes it to the adapter, and 0 shows a toast instead.
	 */
	private int totalNumberOfItems = 0;
	private ActionMode mActionMode;
	protected MailBoxFragment.EventSelectedListener mEventSelectedListener;
	protected MailBoxFragment.TabSelectedListener mTabSelectedListener;
	protected MailBoxFragment.FragmentAttachedListener mFragmentAttachedListener;

	@Override
	public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		super.onAttach(activity);
		// The host must implement all three interfaces; failing any cast is rethrown with a
		// message naming them.
		try {
			mTabSelectedListener = (TabSelectedListener) activity;
			mEventSelectedListener = (EventSelectedListener) activity;
			mFragmentAttachedListener = (FragmentAttachedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement OnTabSelectedListener, EventSelectedListener and FragmentAttachedListener");
		}
		// Start the incoming event listener service
		try {
			// A failure to start the service is only printed, so attaching still succeeds.
			EventPromoListenerService.startEventListenerService(activity
					.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MailBoxActivity; getEmptyView below relies on mActivity being set
		// here first.
		mActivity = (MailBoxActivity) getActivity();
		mListView = getListView();
		mListView.setPadding(20, 20, 20, 5);
		mListView.setBackgroundResource(R.drawable.registration_bg);
		mListView.setCacheColorHint(0);
		mListView.setScrollingCacheEnabled(false);
		// The ListView switches this GONE view on when its adapter has no rows.
		mListView.setEmptyView(getEmptyView(mListView, "No Items Found."));
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOnItemLongClickListener(this);
		// Clears the sender picture of rows moved to the scrap heap so recycled views do not hold
		// old bitmaps.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				ImageView img = (ImageView) view
						.findViewById(R.id.senderPicImageView);
				if (img != null) {
					img.setImageBitmap(null);
				}
			}
		});
		// Created here, before onStart calls fetchContent, which needs it.
		databaseManager = new _EventDB(getActivity().getApplicationContext());
	}

	/**
	 * Adds a new centred TextView to the list's parent, so that parent must be a ViewGroup, and
	 * each call adds another view.
	 */
	public TextView getEmptyView(ListView mListview, String message) {
		TextView emptyView = new TextView(mActivity);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setTextColor(getResources().getColor(R.color.black));
		emptyView.setText(message);
		emptyView.setTextSize(18);
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		((ViewGroup) mListview.getParent()).addView(emptyView);
		return emptyView;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onListItemClick(ListView l, View myView, int myItemInt,
			long mylng) {
		super.onListItemClick(l, myView, myItemInt, mylng);
		RelativeLayout listItem = (RelativeLayout) myView;
		// In action mode a tap toggles the row: with two rows checked, tapping one leaves one and
		// the title reads "1 items selected"; tapping that last one drops the count to 0 and
		// finishes the mode.
		if (mActionMode != null) {
			if (mAdapter.isPositionChecked(myItemInt)) {
				mAdapter.removeSelection(myItemInt);
				// setBackground exists from API 16; older versions use the deprecated
				// setBackgroundDrawable to restore the normal selectable background.
				if (Build.VERSION.SDK_INT >= 16) {
					listItem.setBackground(mActivity.getResources().getDrawable(
							R.drawable.selectable_background_actionbarlightblue));
				} else {
					listItem.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(
									R.drawable.selectable_background_actionbarlightblue));
				}
			} else {
				mAdapter.setSelection(myItemInt, true);
				listItem.setBackgroundColor(mActivity.getResources().getColor(
						R.color.red_selection_color));
			}
			if (mAdapter.getCurrentCheckedPosition() > 0) {
				mActionMode.setTitle(mAdapter.getCurrentCheckedPosition()
						+ " items selected");
			} else {
				mActionMode.finish();
				isInActionMode = false;
			}
		} else {
			// Outside action mode the host gets the position, row id, current box and true to show
			// the event.
			if (!isInActionMode) {
				mEventSelectedListener.onEventSelected(myItemInt, mylng,
						currentBox, true);
			}
		}
		final NotificationManager notifManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every tap, in or out of action mode, cancels all notifications this app has posted.
		notifManager.cancelAll();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View itemView,
			int position, long id) {
		// Item views that are TextViews are ignored, but the press is still consumed.
		if (!(itemView instanceof TextView)) {
			// Only the first long press builds the action mode with one Delete item; later ones
			// only add a row, and, unlike a tap, a long press on a checked row keeps it checked.
			if (mActionMode == null) {
				ActionModes mActionModes = new ActionModes();
				mActionModes.setName("Delete");
				mActionModes.setItemId(ACTION_DELETE);
				mActionModes.setDrawableId(android.R.drawable.ic_menu_delete);
				isInActionMode = true;
				ActionModesGenerator mActionModeGenerator = new ActionModesGenerator(
						mActionModes);
				mActionMode = mActivity.startActionMode(mActionModeGenerator);
				mActionModeGenerator
						.setOnActionModeInteractionListener(new ActionModesGenerator.ActionModeInteractionListener() {
							@Override
							public void onActionModeClickedListener(MenuItem item) {
								switch (item.getItemId()) {
								// Maps the checked adapter positions to Event objects of the
								// current box and leaves the actual deletion to the dialog.
								case ACTION_DELETE:
									int[] selectedEventsPosition = mAdapter
											.getCurrentChecked();
									Event[] events = databaseManager
											.getEventsFromPosition(
													selectedEventsPosition,
													currentBox);
									showDeleteComfirmationDialog(events);
									break;
								}
							}

							// Clears the selection and nulls mActionMode so the next long press or
							// select-all starts a new mode.
							@Override
							public void onActionModeDestroyedListener() {
								isInActionMode = false;
								mAdapter.clearSelection();
								mActionMode = null;
							}
						});
			}
			RelativeLayout listItem = (RelativeLayout) itemView;
			listItem.setBackgroundColor(mActivity.getResources().getColor(
					R.color.red_selection_color));
			mAdapter.setSelection(position, true);
			mActionMode.setTitle(mAdapter.getCurrentCheckedPosition()
					+ " items selected");
		}
		// Returning true keeps the long press from also firing onListItemClick.
		return true;
	}

	/**
	 * Builds the same action mode as a long press when none is active, then checks every row;
	 * notifyDataSetChanged redraws rows so their selection shows.
	 */
	public void selectAllItemsInActionMode() {
		if (totalNumberOfItems > 0) {
			if (mActionMode == null) {
				ActionModes mActionModes = new ActionModes();
				mActionModes.setName("Delete");
				mActionModes.setItemId(ACTION_DELETE);
				mActionModes.setDrawableId(android.R.drawable.ic_menu_delete);
				isInActionMode = true;
				ActionModesGenerator mActionModeGenerator = new ActionModesGenerator(
						mActionModes);
				mActionMode = mActivity.startActionMode(mActionModeGenerator);
				mActionModeGenerator
						.setOnActionModeInteractionListener(new ActionModesGenerator.ActionModeInteractionListener() {

							@Override
							public void onActionModeClickedListener(MenuItem item) {
								switch (item.getItemId()) {
								case ACTION_DELETE:
									int[] selectedEventsPosition = mAdapter
											.getCurrentChecked();
									Event[] events = databaseManager
											.getEventsFromPosition(
													selectedEventsPosition,
													currentBox);
									showDeleteComfirmationDialog(events);
									break;
								}
							}

							@Override
							public void onActionModeDestroyedListener() {
								isInActionMode = false;
								mAdapter.clearSelection();
								mActionMode = null;
							}
						});
			}
			mAdapter.selectAll(totalNumberOfItems);
			mAdapter.notifyDataSetChanged();
			mActionMode.setTitle(mAdapter.getCurrentCheckedPosition()
					+ " items selected");
		} else {
			Toast.makeText(mActivity, "No Items found for selection",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refetched on every start, so events stored while the fragment was stopped appear.
		fetchContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause; registering here and there keeps the two calls
		// balanced.
		mActivity.registerReceiver(mEventBroadcastReceiver, new IntentFilter(
				EVENT_RECEIVED));

	}

	/**
	 * Builds a fresh adapter each time, binding the event_from column to the sender title view.
	 */
	private void fetchContent() {
		Cursor myCursor = null;
		if (currentBox == INBOX) {
			myCursor = databaseManager.getInboxEventCursor();
		} else {
			myCursor = databaseManager.getSentboxEventCursor();
		}
		totalNumberOfItems = myCursor.getCount();

		String[] fromFieldNames = new String[] { "event_from" };
		int[] toViewIDs = new int[] { R.id.senderTitleText };
		MailBoxCursorAdapter oldAdapter = mAdapter;
		mAdapter = new MailBoxCursorAdapter(getActivity(),
				R.layout.mailbox_list_item, myCursor, fromFieldNames,
				toViewIDs, Adapter.NO_SELECTION, currentBox);
		setListAdapter(mAdapter);
		// The old cursor is closed only after the new adapter is set, so the list never holds a
		// closed cursor.
		if (oldAdapter != null && oldAdapter.getCursor() != null) {
			oldAdapter.getCursor().close();
		}
		// The action tab is shown only while the fragment is added and visible.
		if (isAdded() && isVisible()) {	
			mActivity.showActionTab();
		}
	}

	/**
	 * Offers three choices: Yes deletes each event with the flag true, the keep-files button
	 * deletes with the flag false, and No only closes the dialog; null entries in the array are
	 * skipped.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void showDeleteComfirmationDialog(final Event[] events) {
		AlertDialog.Builder confimationDialog;
		// API 14 and above get the device-default light dialog theme; older versions use
		// Theme_Dialog.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			confimationDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(
							getActivity(),
							android.R.style.Theme_DeviceDefault_Light_Dialog));
		} else {
			confimationDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(),
							android.R.style.Theme_Dialog));
		}
		confimationDialog.setMessage(getActivity().getString(
				R.string.event_delete_confimation));
		confimationDialog.setPositiveButton(
				getActivity().getString(R.string.yes_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (Event event : events) {
							if (event != null) {
								databaseManager.deleteEvent(
										event.getEventId(), true);
							}
						}
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.toast_event_deleted),
								Toast.LENGTH_LONG).show();
						// changeCursor swaps in a newly queried cursor for the same box, and
						// CursorAdapter closes the old one; the count is then read back from the
						// adapter.
						mAdapter.changeCursor(currentBox == INBOX ? databaseManager
								.getInboxEventCursor() : databaseManager
								.getSentboxEventCursor());
						totalNumberOfItems = mAdapter.getCount();
						mActivity.showActionTab();
						mAdapter.clearSelection();
						mAdapter.notifyDataSetChanged();
						// Resets the mode state so the next long press starts a new action mode.
						mActionMode = null;
						isInActionMode = false;
					}
				});
		confimationDialog.setNeutralButton(R.string.keep_files,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (Event event : events) {
							if (event != null) {
								databaseManager.deleteEvent(event.getEventId(),
										false);
							}
						}
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.toast_event_deleted),
								Toast.LENGTH_LONG).show();
						mAdapter.clearSelection();
						mAdapter.changeCursor(currentBox == INBOX ? databaseManager
								.getInboxEventCursor() : databaseManager
								.getSentboxEventCursor());
						totalNumberOfItems = mAdapter.getCount();
						mAdapter.notifyDataSetChanged();
						mActionMode = null;
						isInActionMode = false;
						mActivity.showActionTab();
					}
				});
		confimationDialog.setNegativeButton(
				getActivity().getString(R.string.no_button), null);
		confimationDialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen ends any action mode and drops the checked rows so they are not shown
		// again on return.
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
			isInActionMode = false;
			if (mAdapter != null) {
				mAdapter.clearSelection();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Guards against mActivity being null, which holds when onActivityCreated never ran.
		if (mActivity != null && mEventBroadcastReceiver != null) {
			mActivity.unregisterReceiver(mEventBroadcastReceiver);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_mailbox, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not handled below.
		switch (item.getItemId()) {
		case android.R.id.home: {
			getActivity().onBackPressed();
			break;
		}
		case R.id.menu_select_all: {
			selectAllItemsInActionMode();
			break;
		}
		case R.id.menu_compose: {
			startActivity(new Intent(mActivity, MessageComposerActivity.class));
			// Replaces the default transition with a fade-out of this activity.
			mActivity.overridePendingTransition(0, R.anim.splash_fade_out);
			break;
		}
		}
		return true;
	}

	/**
	 * Implemented by the host; viewDetails is always passed as true from this fragment.
	 */
	public interface EventSelectedListener {
		public void onEventSelected(int listPosition, long rowId, int currentBox, boolean viewDetails);
	}

	/**
	 * The host must implement this; the shown code only casts to it and never calls it.
	 */
	public interface TabSelectedListener {
		public void onInboxTabSelected();
		public void onSentTabSelected();
	}

	/**
	 * The host must implement this; the shown code only casts to it and never calls it.
	 */
	public interface FragmentAttachedListener {
		public void onInboxFragmentAttached();
		public void onSentBoxFragmentAttached();
		public void onMessageDetailsFragmentAttached();
	}

}
