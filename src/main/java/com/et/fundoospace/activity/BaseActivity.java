package com.et.fundoospace.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.components.CustomMultiAutoCompleteTextView;
import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.util.PromoUtils;
import com.et.fundoospace.util.Util;

import java.text.DateFormatSymbols;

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
	 * MyNavigationLiveo's share dialog for a Deal, an Adv or a Channel: the item's thumbnail, title
	 * and description, a recipient and a message. Share checks the recipient; sending the item as an
	 * event joins with UploadManager (the mailbox issue).
	 */
	public void displayShareItemDialog(final Object shareableItem) {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
					final View view = LayoutInflater.from(BaseActivity.this).inflate(
							R.layout.dialog_share_this_item, null, false);
					final CustomMultiAutoCompleteTextView recipientEt = (CustomMultiAutoCompleteTextView) view
							.findViewById(R.id.recipientEt);

					LinearLayout linLayMain = (LinearLayout) view.findViewById(R.id.linLayMain);
					linLayMain.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(recipientEt.getWindowToken(), 0);
						}
					});
					builder.setView(view)
							.setPositiveButton("Share", null)
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

					final AlertDialog shareDialog = builder.create();
					// The Share listener is set once shown, so that invalid input keeps the dialog open.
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
										shareDialog.dismiss();
									}
								}
							});
						}
					});
					shareDialog.show();

					ImageView thumbnailIv = (ImageView) view.findViewById(R.id.thumbnailIv);
					TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
					TextView shareTitleTextView = (TextView) view.findViewById(R.id.shareTitleTextView);
					TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);

					if (shareableItem instanceof Deal) {
						Deal deal = (Deal) shareableItem;
						Util.loadWithPicassoWithErrors(mContext, deal.getFilePath(), thumbnailIv);
						shareTitleTextView.setText(String.format(shareTitleTextView.getText().toString(), "Deal"));
						titleTextView.setText(deal.getName());
						descriptionTextView.setText(deal.getDescription() + "\nExpiring in: "
								+ Util.getDealExpiryTime(deal.getExpiryDate()));
					} else if (shareableItem instanceof Adv) {
						Adv adv = (Adv) shareableItem;
						new PromoUtils().setThumbnailForPromo(getApplicationContext(), adv, thumbnailIv, null);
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
	}
}
