/*
 * Abstract navigation-drawer activity that gives subclasses UI helpers (toasts, one shared
 * progress dialog, filler list data) and a dialog for sharing a Deal, Adv or Channel item.
 * displayShareItemDialog inflates the dialog and fills it from the item. It points the recipientEt
 * and messageEt fields at the dialog's views and starts ContactFetcherTask, which loads contacts
 * in the background and attaches them to the recipient field. Pressing Share checks the recipient
 * text; sendEvent then parses recipients, builds an Event with createEventForUpload, stores it
 * through _EventDB and uploads it on a new thread. The toast and progress helpers post to the UI
 * thread, so background code can call them.
 */
package com.et.fundoospace.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.navigationliveo.NavigationLiveo;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.ContactPickerAdapter;
import com.et.fundoospace.adapter.SimpleHeaderRecyclerAdapter;
import com.et.fundoospace.adapter.SimpleRecyclerAdapter;
import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.managers.UploadManager;
import com.et.fundoospace.util.PromoUtils;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.vo.GroupMeber;

import java.util.ArrayList;

public abstract class MyNavigationLiveo extends NavigationLiveo {

	/**
	 * Points at the message field of the most recently shown share dialog; createEventForUpload
	 * reads it to fill the event description.
	 */
	protected EditText messageEt;

	/**
	 * Points at the recipient field of the most recently shown share dialog; the Share check,
	 * sendEvent and ContactFetcherTask all read it, so it must be set before any of them run.
	 */
	protected CustomMultiAutoCompleteTextView recipientEt;
	/**
	 * One dialog reused by both showProgress overloads; it is created lazily on the UI thread and
	 * never cleared.
	 */
	private ProgressDialog progress;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static final int NUM_OF_ITEMS = 100;
	private static final int NUM_OF_ITEMS_FEW = 3;

	/**
	 * Holds the application context, which the share dialog uses for image loading; it is null
	 * until onCreate runs.
	 */
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
	}

	/**
	 * Replaced with a new adapter each time ContactFetcherTask finishes.
	 */
	public ContactPickerAdapter mContactsAdapter;

	/**
	 * Resolves the theme's actionBarSize attribute to pixels and returns -1 when the theme does
	 * not define it.
	 */
	protected int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] textSizeAttr = new int[]{
				R.attr.actionBarSize
		};
		int indexOfAttrTextSize = 0;
		// typedValue.data is zero on a new TypedValue, so no explicit style resource is passed and
		// the attribute is read from the theme.
		TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		// The TypedArray must be recycled once the value has been read.
		a.recycle();
		return actionBarSize;
	}

	/**
	 * Returns the height of the content root view, which is 0 until layout has run.
	 */
	protected int getScreenHeight() {
		return findViewById(android.R.id.content).getHeight();
	}

	public static ArrayList<String> getDummyData() {
		return getDummyData(NUM_OF_ITEMS);
	}

	/**
	 * Builds labels numbered from 1 to num. For example, num 3 gives "Item 1", "Item 2", "Item 3";
	 * a num of zero or less gives an empty list.
	 */
	public static ArrayList<String> getDummyData(int num) {
		final ArrayList<String> items = new ArrayList<String>();
		for (int i = 1; i <= num; i++) {
			items.add("Item " + i);
		}
		return items;
	}

	protected void setDummyData(ListView list) {
		setDummyData(list, NUM_OF_ITEMS);
	}

	protected void setDummyDataFew(ListView list) {
		setDummyData(list, NUM_OF_ITEMS_FEW);
	}

	protected void setDummyData(ListView list, int num) {
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getDummyData(num)));
	}

	protected void setDummyDataWithHeader(ListView list, int headerHeight) {
		setDummyDataWithHeader(list, headerHeight, NUM_OF_ITEMS);
	}

	protected void setDummyDataWithHeader(ListView list, int headerHeight,
	                                      int num) {
		// The header is a plain View whose height comes from both its layout params and its
		// minimum height.
		View header = new View(this);
		header.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		header.setMinimumHeight(headerHeight);
		header.setClickable(true);
		setDummyDataWithHeader(list, header, num);
	}

	protected void setDummyDataWithHeader(ListView list, View header, int num) {
		// The header is added before the adapter is set, which older ListView versions require.
		list.addHeaderView(header);
		setDummyData(list, num);
	}

	/**
	 * The grid always gets NUM_OF_ITEMS entries; there is no count parameter.
	 */
	protected void setDummyData(GridView grid) {
		grid.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getDummyData()));
	}

	protected void setDummyData(RecyclerView list) {
		setDummyData(list, NUM_OF_ITEMS);
	}

	protected void setDummyDataFew(RecyclerView list) {
		setDummyData(list, NUM_OF_ITEMS_FEW);
	}

	protected void setDummyData(RecyclerView list, int num) {
		list.setAdapter(new SimpleRecyclerAdapter(this, getDummyData(num)));
	}

	protected void setDummyDataWithHeader(RecyclerView list, int headerHeight) {
		// Builds the header the same way as the ListView version, but the adapter always gets
		// NUM_OF_ITEMS entries.
		View header = new View(this);
		header.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		header.setMinimumHeight(headerHeight);
		header.setClickable(true);
		setDummyDataWithHeader(list, header);
	}

	protected void setDummyDataWithHeader(RecyclerView list, View header) {
		list.setAdapter(new SimpleHeaderRecyclerAdapter(this, getDummyData(),
				header));
	}

	/**
	 * Posts through runOnUiThread, so web-service callbacks and other worker threads can call it
	 * directly.
	 */
	public void showToastLong(final String string) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MyNavigationLiveo.this, string,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToastShort(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MyNavigationLiveo.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The given text becomes the dialog message, while the title is always "Please wait...".
	 */
	public void showProgress(final String title, final boolean isCancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(MyNavigationLiveo.this);
				}
				progress.setMessage(title);
				progress.setTitle("Please wait...");
				progress.setCancelable(isCancelable);
				progress.show();
			}
		});
	}

	/**
	 * Because the dialog is reused, a message set by an earlier showProgress(title, ...) call
	 * stays visible here.
	 */
	public void showProgress(final boolean isCancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(MyNavigationLiveo.this);
				}
				progress.setTitle("Please wait...");
				progress.setCancelable(isCancelable);
				progress.show();
			}
		});
	}

	/**
	 * Does nothing if no dialog was ever created or if it is already hidden.
	 */
	public void dismissProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}

	public void displayShareItemDialog(final Object shareableItem) {
		// Skips the dialog while the activity is finishing, because there is no usable window to
		// show it in.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyNavigationLiveo.this);
					LayoutInflater inflater = LayoutInflater
							.from(MyNavigationLiveo.this);
					final View view = inflater.inflate(
							R.layout.dialog_share_this_item,
							null, false);

					LinearLayout linLayMain = (LinearLayout) view
							.findViewById(R.id.linLayMain);
					// Tapping the dialog background hides the soft keyboard, using the recipient
					// field's window token.
					linLayMain.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							CustomMultiAutoCompleteTextView recipientEt = (CustomMultiAutoCompleteTextView) view
									.findViewById(R.id.recipientEt);
							imm.hideSoftInputFromWindow(recipientEt
									.getWindowToken(), 0);
						}
					});
					builder.setView(view)
							// Add action buttons
							.setPositiveButton("Share", null)
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									});

					final AlertDialog shareDialog = builder.create();
					// Set a click listener manually after showing the dialog so
					// that we can disable dismissing it
					shareDialog
							.setOnShowListener(new DialogInterface.OnShowListener() {

								@Override
								public void onShow(DialogInterface dialog) {

									// The dialog creates its buttons only when it is shown, so the
									// listener is attached inside onShow.
									Button positiveButton = shareDialog
											.getButton(DialogInterface.BUTTON_POSITIVE);
									positiveButton
											.setOnClickListener(new View.OnClickListener() {

												// The recipient text must be non-blank and at least
												// 2 characters long. For example, "a" shows the
												// empty-recipient toast and keeps the dialog open,
												// while "ab" goes on to sendEvent and closes it.
												@Override
												public void onClick(View v) {
													// Perform Text Validation
													if (MyNavigationLiveo.this.recipientEt
															.getText().toString()
															.trim()
															.equalsIgnoreCase("")
															|| MyNavigationLiveo.this.recipientEt
															.getText().length() < 2) {
														showToastShort(getString(R.string.toast_empty_recipient));
													} else {
														sendEvent(shareableItem);
														shareDialog.dismiss();
													}
												}
											});
								}
							});

					// The dialog is shown first, and its views are filled in after that on the
					// same UI pass.
					shareDialog.show();

					ImageView thumbnailIv = (ImageView) view
							.findViewById(R.id.thumbnailIv);
					TextView titleTextView = (TextView) view
							.findViewById(R.id.titleTextView);
					TextView shareTitleTextView = (TextView) view
							.findViewById(R.id.shareTitleTextView);
					TextView descriptionTextView = (TextView) view
							.findViewById(R.id.descriptionTextView);

					// The fields are switched to this dialog's views before the contact task
					// starts, because its onPostExecute sets the adapter on recipientEt.
					MyNavigationLiveo.this.recipientEt = (CustomMultiAutoCompleteTextView) view
							.findViewById(R.id.recipientEt);
					MyNavigationLiveo.this.messageEt = (EditText) view
							.findViewById(R.id.messageEt);

					try {
						new ContactFetcherTask().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (shareableItem instanceof Deal) {
						Deal deal = (Deal) shareableItem;
						Util.loadWithPicassoWithErrors(mContext,
								deal.getFilePath(), thumbnailIv);
						// The layout's share-title text is used as a format string and gets the
						// item kind as its argument; any other item type leaves every text view
						// unfilled.
						shareTitleTextView
								.setText(String.format(shareTitleTextView
										.getText().toString(), "Deal"));
						titleTextView.setText(deal.getName());
						descriptionTextView.setText(deal.getDescription()
								+ "\nExpiring in: " +
								Util.getDealExpiryTime(deal.getExpiryDate()));
					} else if (shareableItem instanceof Adv) {
						Adv adv = (Adv) shareableItem;

						PromoUtils promoUtils = new PromoUtils();
						promoUtils.setThumbnailForPromo(
								getApplicationContext(), adv, thumbnailIv,
								new Handler());

						shareTitleTextView
								.setText(String.format(shareTitleTextView
										.getText().toString(), "Promo"));
						titleTextView.setText(adv.getName());
						descriptionTextView.setText(adv.getDescription());
					} else if (shareableItem instanceof Channel) {
						Channel channel = (Channel) shareableItem;

						Util.loadWithPicassoWithErrors(mContext, channel.getContractImagePath(), thumbnailIv);

						shareTitleTextView
								.setText(String.format(shareTitleTextView
										.getText().toString(), "Channel"));
						titleTextView.setText(channel.getSubCName());
						descriptionTextView.setText(channel
								.getSubCDescription()
								+ "\nSubscriptions : "
								+ channel.getSubscriptionCount());
					}

				}
			});
		}
	}

	/**
	 * If parsing yields no recipients, only a toast is shown. Otherwise the event is written to
	 * the local database before the upload thread starts, so it is stored even if the upload
	 * fails.
	 */
	private void sendEvent(Object shareableItem) {
		final Recipient[] recipient = Util.parseRecipient(recipientEt);

		if (recipient.length > 0) {
			final Event event = createEventForUpload(shareableItem, recipient);
			if (event != null) {
				_EventDB eventDB = new _EventDB(getApplicationContext());
				eventDB.insertEvent(event);
				showToastLong("Event will be sent. Check Sent for status of the event.");
				new Thread(new Runnable() {

					@Override
					public void run() {
						UploadManager manager = UploadManager
								.getInstance(getApplicationContext());
						manager.uploadEvent(event);
					}
				}).start();
			}
		} else {
			showToastLong("Please enter valid recipient.");
		}
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog, so the user waits until the contacts
	 * have loaded and onPostExecute dismisses it.
	 */
	class ContactFetcherTask extends
			AsyncTask<Void, Void, ArrayList<GroupMeber>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress("Please wait...", false);
		}

		@Override
		protected ArrayList<GroupMeber> doInBackground(Void... params) {
			return ContactManager.getInstance(getApplicationContext()).getContactsFromSimNPhone(MyNavigationLiveo.this, true);
		}

		@Override
		protected void onPostExecute(ArrayList<GroupMeber> result) {
			super.onPostExecute(result);
			mContactsAdapter = new ContactPickerAdapter(MyNavigationLiveo.this,
					android.R.layout.simple_list_item_1, result);

			recipientEt.setAdapter(mContactsAdapter);
			dismissProgress();
		}

	}

	/**
	 * Builds a text event whose recipients come from recipientlist and whose description is the
	 * dialog message. The name, subject, alternate message and chat-event code (2 for Deal, 3 for
	 * Adv, 4 for Channel) depend on the item type. Received, status, sender, dates and country are
	 * then set the same way for every item.
	 */
	private Event createEventForUpload(Object shareableItem,
	                                   Recipient[] recipientlist) {

		Event event = new Event();
		// The id is the negated next unique id from preferences; for example, 42 gives an event id
		// of -42.
		long mEventId = -ETPreferenceManager
				.getNextUniqueId(getApplicationContext());
		event.setEventId(mEventId);
		event.setEventDesc(MyNavigationLiveo.this.messageEt
				.getText().toString());
		event.setMimeType(MimeType.TEXT.getValue());
		event.setReceipientList(recipientlist);

		if (shareableItem instanceof Deal) {
			Deal deal = (Deal) shareableItem;
			event.setEventName("Hey! Check out this Deal: " + deal.getName());
			// The item id is concatenated with an empty string to turn it into the subject text.
			event.setAlternateSubject("" + deal.getId());
			event.setAlternateMessage(deal.getFilePath());
			event.setChatEvent(2);

		} else if (shareableItem instanceof Adv) {
			Adv adv = (Adv) shareableItem;
			event.setEventName("Hey! Check out this Promo: " + adv.getName());
			event.setAlternateSubject("" + adv.getId());
			event.setChatEvent(3);
		} else if (shareableItem instanceof Channel) {
			Channel channel = (Channel) shareableItem;
			event.setEventName("Hey! Check out this Channel: "
					+ channel.getSubCName());
			event.setAlternateSubject("" + channel.getId());
			event.setAlternateMessage(channel.getContractImagePath());
			event.setChatEvent(4);
		}
		event.setReceived(1);
		event.setStatus(2);
		event.setEventFrom(ETPreferenceManager.getUserVO(
				getApplicationContext()).getPhoneNo());
		event.setStartDate(System.currentTimeMillis());
		event.setEndDate(Util.getEventEndDate());
		event.setIsTranslateMessage(null);
		event.setSenderCountryCode(ETPreferenceManager.getCountry(
				getApplicationContext()).getCountryCode());
		// Clears the shared static contact selection after the event is built.
		if (ContactManager.selectedContact != null) {
			ContactManager.selectedContact.clear();

		}
		Log.d("UploadEvent", "Sent Event: " + event);
		return event;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the transition is replaced by no enter animation and
		// the splash fade-out as the exit.
		super.onBackPressed();
		// for back to previous screen animation

		overridePendingTransition(0, R.anim.splash_fade_out);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
