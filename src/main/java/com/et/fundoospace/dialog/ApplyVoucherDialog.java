/*
 * Takes a voucher code and checks it through the web service for the given user, channel and
 * amount. The constructor casts the context to ApplyVoucherListener, which receives the accepted
 * voucher. On apply, an empty code stops at a field error. Otherwise the keyboard is hidden, a
 * wait message is shown and the stored temporary voucher id is sent with the code. A non-null
 * result is parsed, its temporary voucher id is saved back under the same preference key, the
 * listener is notified and the dialog closes. A null result or a service error keeps the dialog
 * open with a message.
 */
package com.et.fundoospace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.VoucherProgramVO;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.ApplyVoucherListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

public class ApplyVoucherDialog extends Dialog implements View.OnClickListener {

	private EditText edtVoucherCode;
	private TextView txtErrorText, txtAmount;
	private Context mContext;
	private float amount;
	private ApplyVoucherListener applyVoucherListener;
	private UserVO userVO;
	private long channelId;

	public ApplyVoucherDialog(Context context, UserVO userVO, long channelId,
			float amount) {
		super(context);
		mContext = context;
		// The cast throws ClassCastException if the context does not implement
		// ApplyVoucherListener.
		this.applyVoucherListener = (ApplyVoucherListener) mContext;
		this.userVO = userVO;
		this.channelId = channelId;
		this.amount = amount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the cancel button or an accepted voucher can close the dialog.
		this.setCancelable(false);
		setContentView(R.layout.dialog_apply_voucher);
		inItAllUiViews();
		// The amount is shown with two decimals in the default locale, so 149.5 appears as 149.50.
		txtAmount.setText("Applied Amount : " + mContext.getString(R.string.Rs)
				+ " " + (String.format("%.2f", amount)));
	}

	private void inItAllUiViews() {
		txtAmount = (TextView) findViewById(R.id.txtAmount);
		edtVoucherCode = (EditText) findViewById(R.id.edtVoucherCode);
		txtErrorText = (TextView) findViewById(R.id.txtErrorText);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		Button btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnApply:
			if (isValidVoucherCode()) {
				hideSoftKeyboard();
				txtErrorText.setVisibility(View.VISIBLE);
				txtErrorText.setText("Please Wait...");
				txtErrorText
						.setTextColor(mContext.getResources().getColor(R.color.color_accent));
				// This key is the same one written after a successful check, so each request sends
				// the temporary voucher id returned by the previous one.
				long tempVoucherId = ETPreferenceManager.readLong(mContext,
						"TEMP_VOUCHER_ID");
				WebServiceHandler.voucherCodeCheck(mContext, userVO, channelId,
						tempVoucherId, edtVoucherCode.getText().toString()
								.trim(), amount, new WebServiceListener() {

							@Override
							public void onResult(String response) {
								// A null response is treated as an invalid code rather than as a
								// service error.
								if (response != null) {
									txtErrorText.setVisibility(View.GONE);
									VoucherProgramVO voucherProgramVO = new Gson()
											.fromJson(response,
													VoucherProgramVO.class);
									ETPreferenceManager.writeLong(mContext,
											"TEMP_VOUCHER_ID",
											voucherProgramVO.getTempVoucherId());
									applyVoucherListener
											.onVoucherApplied(voucherProgramVO);
									// The listener is notified before dismissal, and the new id is
									// already stored by then.
									dismiss();
								} else {
									txtErrorText.setVisibility(View.VISIBLE);
									txtErrorText
											.setText("Invalid voucher code.");
									txtErrorText
											.setTextColor(mContext
													.getResources()
													.getColor(R.color.red));
								}
							}

							@Override
							public void onError(int responseCode,
									String errorMessage) {
								// Codes 1 and 61–63 have their own messages. Any other code shows a
								// general failure message.
								switch (responseCode) {
								// The text view is still visible from the wait message, so each
								// branch only replaces its text and colour.
								case VoucherProgramVO.VOUCHER_INVALID:
									txtErrorText
											.setText("* Invalid voucher code.");
									txtErrorText
											.setTextColor(mContext
													.getResources()
													.getColor(R.color.orangered));
									break;

								case VoucherProgramVO.VOUCHER_EXPIRED:
									txtErrorText
											.setText("* Voucher code is expired.");
									txtErrorText
											.setTextColor(mContext
													.getResources()
													.getColor(R.color.orangered));
									break;

								case VoucherProgramVO.VOUCHER_ALREADY_USED:
									txtErrorText
											.setText("* Voucher code is already used.");
									txtErrorText
											.setTextColor(mContext
													.getResources()
													.getColor(R.color.orangered));
									break;

								case VoucherProgramVO.VOUCHER_MINIMUM_AMOUNT_MORE:
									txtErrorText
											.setText("* Invalid amount for this voucher.");
									txtErrorText
											.setTextColor(mContext
													.getResources()
													.getColor(R.color.orangered));
									break;

								default:
									txtErrorText
											.setText("* Unable to check voucher code. Please try again.");
									txtErrorText
											.setTextColor(mContext
													.getResources()
													.getColor(R.color.orangered));
									break;
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The code is trimmed first, so a code of only spaces counts as empty.
	 */
	private boolean isValidVoucherCode() {
		if ("".equals(edtVoucherCode.getText().toString().trim())) {
			edtVoucherCode.setError("Please enter voucher code");
		} else {
			edtVoucherCode.setError(null);
		}
		return edtVoucherCode.getError() == null;
	}

	private void hideSoftKeyboard() {
		View view = getCurrentFocus();
		// With no focused view there is no window token to use, so the keyboard is left as it is.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
