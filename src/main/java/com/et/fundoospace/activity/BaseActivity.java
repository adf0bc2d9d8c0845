package com.et.fundoospace.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.adapter.ContactPickerAdapter;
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

import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * Base of the app's screens: toasts, one shared progress dialog and alerts that any thread may
 * call, as MyNavigationLiveo has them for the drawer screens.
 */
public class BaseActivity extends AppCompatActivity {

	protected Context mContext = this;
	private ProgressDialog progress;

	public void showToastLong(final String string) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, string, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToastShort(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showProgress(final String title, final boolean isCancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(BaseActivity.this);
				}
				progress.setMessage(title);
				progress.setTitle("Please wait...");
				progress.setCancelable(isCancelable);
				progress.show();
			}
		});
	}

	public void showProgress(final boolean isCancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(BaseActivity.this);
				}
				progress.setTitle("Please wait...");
				progress.setCancelable(isCancelable);
				progress.show();
			}
		});
	}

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

	public void showAlert(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(BaseActivity.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, null).show();
				}
			}
		});
	}

	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * The name of a day given as Calendar.DAY_OF_WEEK (1 is Sunday).
	 */
	public String getDays(int day) {
		return new DateFormatSymbols().getWeekdays()[day];
	}

	/**
	 * Shares a Deal, Adv or Channel with the recipients typed into a dialog, as MyNavigationLiveo
	 * does for the drawer screens: the item goes out as a text event that names it. The device's
	 * contacts are offered as recipients; the event is stored in the outbox of _EventDB (received
	 * 1, status 2) and UploadManager sends it.
	 */
	public void displayShareItemDialog(final Object shareableItem) {
		if (isFinishing()) {
			return;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.dialog_share_this_item, null, false);
				final CustomMultiAutoCompleteTextView recipientEt = (CustomMultiAutoCompleteTextView) view.findViewById(R.id.recipientEt);
				final EditText messageEt = (EditText) view.findViewById(R.id.messageEt);
				view.findViewById(R.id.linLayMain).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(recipientEt.getWindowToken(), 0);
					}
				});

				final AlertDialog shareDialog = new AlertDialog.Builder(BaseActivity.this).setView(view)
						.setPositiveButton("Share", null)
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create();
				// The Share button is wired after showing, so that invalid input keeps the dialog open.
				shareDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						Button positiveButton = shareDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						positiveButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (recipientEt.getText().toString().trim().equalsIgnoreCase("")
										|| recipientEt.getText().length() < 2) {
									showToastShort(getString(R.string.toast_empty_recipient));
								} else {
									sendSharedItem(shareableItem, recipientEt, messageEt);
									shareDialog.dismiss();
								}
							}
						});
					}
				});
				shareDialog.show();
				new ContactFetcherTask(recipientEt).execute();

				ImageView thumbnailIv = (ImageView) view.findViewById(R.id.thumbnailIv);
				TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
				TextView shareTitleTextView = (TextView) view.findViewById(R.id.shareTitleTextView);
				TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
				// The layout's title is a format string that receives the item kind.
				if (shareableItem instanceof Deal) {
					Deal deal = (Deal) shareableItem;
					Util.loadWithPicassoWithErrors(mContext, deal.getFilePath(), thumbnailIv);
					shareTitleTextView.setText(String.format(shareTitleTextView.getText().toString(), "Deal"));
					titleTextView.setText(deal.getName());
					descriptionTextView.setText(deal.getDescription() + "\nExpiring in: "
							+ Util.getDealExpiryTime(deal.getExpiryDate()));
				} else if (shareableItem instanceof Adv) {
					Adv adv = (Adv) shareableItem;
					new PromoUtils().setThumbnailForPromo(getApplicationContext(), adv, thumbnailIv, new Handler());
					shareTitleTextView.setText(String.format(shareTitleTextView.getText().toString(), "Promo"));
					titleTextView.setText(adv.getName());
					descriptionTextView.setText(adv.getDescription());
				} else if (shareableItem instanceof Channel) {
					Channel channel = (Channel) shareableItem;
					Util.loadWithPicassoWithErrors(mContext, channel.getContractImagePath(), thumbnailIv);
					shareTitleTextView.setText(String.format(shareTitleTextView.getText().toString(), "Channel"));
					titleTextView.setText(channel.getSubCName());
					descriptionTextView.setText(channel.getSubCDescription() + "\nSubscriptions : "
							+ channel.getSubscriptionCount());
				}
			}
		});
	}

	private void sendSharedItem(Object shareableItem, CustomMultiAutoCompleteTextView recipientEt, EditText messageEt) {
		Recipient[] recipients = Util.parseRecipient(recipientEt);
		if (recipients.length > 0) {
			final Event event = createShareEvent(shareableItem, recipients, messageEt.getText().toString());
			new _EventDB(getApplicationContext()).insertEvent(event);
			showToastLong("Event will be sent. Check Sent for status of the event.");
			new Thread(new Runnable() {

				@Override
				public void run() {
					UploadManager.getInstance(getApplicationContext()).uploadEvent(event);
				}
			}).start();
		} else {
			showToastLong("Please enter valid recipient.");
		}
	}

	/**
	 * A text event from this user that names the item (chat event 2 deal, 3 promo, 4 channel) by
	 * its id in the alternate subject; local events take negated ids from the preference counter.
	 */
	private Event createShareEvent(Object shareableItem, Recipient[] recipients, String message) {
		Event event = new Event();
		event.setEventId(-ETPreferenceManager.getNextUniqueId(getApplicationContext()));
		event.setEventDesc(message);
		event.setMimeType(MimeType.TEXT.getValue());
		event.setReceipientList(recipients);
		if (shareableItem instanceof Deal) {
			Deal deal = (Deal) shareableItem;
			event.setEventName("Hey! Check out this Deal: " + deal.getName());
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
			event.setEventName("Hey! Check out this Channel: " + channel.getSubCName());
			event.setAlternateSubject("" + channel.getId());
			event.setAlternateMessage(channel.getContractImagePath());
			event.setChatEvent(4);
		}
		event.setReceived(1);
		event.setStatus(2);
		event.setEventFrom(ETPreferenceManager.getUserVO(getApplicationContext()).getPhoneNo());
		event.setStartDate(System.currentTimeMillis());
		event.setEndDate(Util.getEventEndDate());
		event.setIsTranslateMessage(null);
		event.setSenderCountryCode(ETPreferenceManager.getCountry(getApplicationContext()).getCountryCode());
		// The shared contact selection is cleared once an event is built from it.
		if (ContactManager.selectedContact != null) {
			ContactManager.selectedContact.clear();
		}
		return event;
	}

	/**
	 * Loads SIM and phone contacts off the UI thread, then offers them as suggestions in the
	 * recipient field.
	 */
	private class ContactFetcherTask extends AsyncTask<Void, Void, ArrayList<GroupMeber>> {

		private CustomMultiAutoCompleteTextView recipientEt;

		ContactFetcherTask(CustomMultiAutoCompleteTextView recipientEt) {
			this.recipientEt = recipientEt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("Please wait...", false);
		}

		@Override
		protected ArrayList<GroupMeber> doInBackground(Void... params) {
			return ContactManager.getInstance(getApplicationContext()).getContactsFromSimNPhone(BaseActivity.this, true);
		}

		@Override
		protected void onPostExecute(ArrayList<GroupMeber> result) {
			super.onPostExecute(result);
			recipientEt.setAdapter(new ContactPickerAdapter(BaseActivity.this, android.R.layout.simple_list_item_1, result));
			dismissProgress();
		}
	}
}
