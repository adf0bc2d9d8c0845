/*
 * Rows are recycled through a ViewHolder kept in each row's tag, and each bind rewrites the
 * holder's position and tags the row and its Redeem button with that holder. onClick reads the
 * position back from the tapped view's tag, turns that item into JSON with Gson and picks the
 * listener method by the view's id.
 */
package com.et.fundoospace.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.fragment.CreditsListingFragment.CreditItemClickedListener;
import com.et.fundoospace.http.vo.Credit;
import com.google.gson.Gson;

/**
 * The user's credits, one row per provider with its points. A tap on the row reports the credit's
 * history, a tap on Redeem (shown when the provider allows redemption) reports its points; both hand
 * the listener a bundle with the credit as JSON under "selected_item".
 */
public class CreditsAdapter extends ArrayAdapter<Credit> implements
		OnClickListener {
	private LayoutInflater inflater;
	private int resourceId;
	private CreditItemClickedListener mCreditItemClickedListener;

	public static class ViewHolder {

		public LinearLayout creditItem;
		public TextView nameView;
		public TextView pointsView;
		public Button redeemButton;
		/**
		 * Rewritten on each bind, so a recycled row's taps resolve to the credit it now shows.
		 */
		public int position;
	}

	public CreditsAdapter(FragmentActivity activity, int resourceId,
			CreditItemClickedListener listener) {
		// The adapter starts with no items; getItem reads whatever is added through ArrayAdapter's
		// own methods.
		super(activity, resourceId);
		this.resourceId = resourceId;
		mCreditItemClickedListener = listener;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.creditItem = (LinearLayout) convertView
					.findViewById(R.id.creditItem);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.creditNameTv);
			holder.pointsView = (TextView) convertView
					.findViewById(R.id.creditPointsTv);
			holder.redeemButton = (Button) convertView
					.findViewById(R.id.redeemBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Credit credit = getItem(position);
		holder.position = position;
		holder.nameView.setText(credit.getName());
		// Concatenation passes text: setText with a bare int would be read as a string resource
		// id.
		holder.pointsView.setText("" + credit.getCreditPoints());
		// Set on every bind, so a recycled row never keeps the previous credit's button
		// visibility.
		holder.redeemButton.setVisibility(credit.isRedemptionAvailable() ? View.VISIBLE : View.GONE);

		// Both clickable views carry the holder, so onClick can find the position from either.
		holder.creditItem.setTag(holder);
		holder.redeemButton.setTag(holder);
		holder.creditItem.setOnClickListener(this);
		holder.redeemButton.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		Bundle bundle = new Bundle();
		// Built before the switch, so a tap on any other view id makes no callback.
		bundle.putString("selected_item", new Gson().toJson(getItem(holder.position)));
		switch (v.getId()) {
		case R.id.redeemBtn:
			mCreditItemClickedListener.onCreditPointsClicked(bundle);
			break;
		case R.id.creditItem:
			mCreditItemClickedListener.onCreditTransactionClicked(bundle);
			break;
		}
	}
}
