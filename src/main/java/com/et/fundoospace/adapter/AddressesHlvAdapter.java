/*
 * Shows a list of saved addresses, each row with a selection checkbox, the formatted contact and
 * address text, and delete and edit buttons. The adapter works directly on the list handed to its
 * constructor, so the caller's list sees every selection change, removal and addition. The
 * checkbox handler and onItemClickedPos both clear every other entry before toggling the chosen
 * one, which keeps at most one address selected. The adapter is also the FsAddressListener passed
 * to AddEditAddressDialog, so the dialog's add, update and delete callbacks refresh this list.
 */
package com.et.fundoospace.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.databases._AddressDB;
import com.et.fundoospace.dialog.AddEditAddressDialog;
import com.et.fundoospace.entity.FsAddress;
import com.et.fundoospace.listeners.FsAddressListener;

import java.util.ArrayList;

public class AddressesHlvAdapter extends BaseAdapter implements FsAddressListener {

	private ArrayList<FsAddress> arrLstAddresses;
	private LayoutInflater inflater;
	private Context mContext;

	public AddressesHlvAdapter(Context c, ArrayList<FsAddress> arrLstAddresses) {
		mContext = c;
		this.arrLstAddresses = arrLstAddresses;
		inflater = LayoutInflater.from(c);

	}

	public int getCount() {
		return arrLstAddresses.size();
	}

	public Object getItem(int position) {
		return arrLstAddresses.get(position);
	}

	public long getItemId(int position) {
		// Item ids come from each address's own id, not from its position in the list.
		return arrLstAddresses.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when no recycled view is given. The ViewHolder is stored as
			// the view's tag so later calls skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.each_addresses_hlv_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FsAddress fsAddress = arrLstAddresses.get(position);

		// The position tag tells the click handler below which row was tapped, so it can skip that
		// row while clearing the others.
		holder.checkBoxIsSelected.setTag(position);
		holder.checkBoxIsSelected.setChecked(fsAddress.isSelected());
		if (fsAddress.isSelected()) {
			holder.linLayAddress.setBackgroundColor(Color.parseColor("#80ff9c00"));
		} else {
			holder.linLayAddress.setBackgroundColor(Color.parseColor("#00000000"));
		}
		holder.checkBoxIsSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every other address is cleared first, then this one is flipped, so tapping an
				// already selected row leaves nothing selected. Example: with rows 0 to 2 and row
				// 1 selected, tapping row 2 clears row 1 and selects row 2.
				for (int i = 0; i < arrLstAddresses.size(); i++) {
					if(i != (Integer) v.getTag()) {
						arrLstAddresses.get(i).setSelected(false);
					}
				}
				fsAddress.setSelected(!fsAddress.isSelected());
				AddressesHlvAdapter.this.notifyDataSetChanged();
			}
		});

		holder.textName.setText(fsAddress.getName());
		StringBuilder str = new StringBuilder();
		str.append("Mobile : ").append(fsAddress.getMobile()).append("\n");
		// The email and landmark lines are skipped only when the value is exactly the empty
		// string. The mobile, address, city, state and PIN lines are always written.
		if(!"".equals(fsAddress.getEmailId()))
			str.append("Email : ").append(fsAddress.getEmailId()).append("\n");
		str.append(fsAddress.getAddress()).append(",\n");
		if(!"".equals(fsAddress.getLandmark()))
			str.append(fsAddress.getLandmark()).append(",\n");
		str.append(fsAddress.getCity()).append(", ");
		str.append(fsAddress.getState()).append("\n");
		str.append("PIN : ").append(fsAddress.getPincode());

		holder.textAddress.setText(str.toString());

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("Delete Address")
						.setMessage("Do you really wanted to delete this address?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The database row is deleted before the in-memory entry,
										// and both happen only after the user confirms. Choosing
										// no leaves both untouched.
										new _AddressDB(mContext).deleteAddress(fsAddress);
										arrLstAddresses.remove(fsAddress);
										AddressesHlvAdapter.this.notifyDataSetChanged();
									}
								}).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});

		holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passing this adapter as the listener makes the dialog report its result through
				// the callbacks below.
				AddEditAddressDialog addEditAddressDialog = new AddEditAddressDialog(mContext, fsAddress, AddressesHlvAdapter.this);
				addEditAddressDialog.show();
			}
		});

		return convertView;
	}

	@Override
	public void onAddressAdded(FsAddress fsAddress) {
		arrLstAddresses.add(fsAddress);
		this.notifyDataSetChanged();
	}

	@Override
	public void onAddressUpdated() {
		this.notifyDataSetChanged();
	}

	@Override
	public void onAddressDeleted(FsAddress fsAddress) {
		// ArrayList.remove(Object) finds the entry with FsAddress.equals and removes only the
		// first match.
		arrLstAddresses.remove(fsAddress);
		this.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views. It is built once for each inflated row in getView.
	 */
	static class ViewHolder {
		LinearLayout linLayAddress;
		CheckBox checkBoxIsSelected;
		TextView textName;
		TextView textAddress;
		ImageView btnDelete;
		ImageView btnUpdate;

		public ViewHolder(View view) {
			linLayAddress = (LinearLayout) view.findViewById(R.id.linLayAddress);
			checkBoxIsSelected = (CheckBox) view.findViewById(R.id.checkBoxIsSelected);
			textName = (TextView) view.findViewById(R.id.textName);
			textAddress = (TextView) view.findViewById(R.id.textAddress);
			btnDelete = (ImageView) view.findViewById(R.id.btnDelete);
			btnUpdate = (ImageView) view.findViewById(R.id.btnUpdate);
		}
	}

	/**
	 * Applies the same single-selection toggle as the checkbox handler, for a tap on a whole row.
	 * pos must be inside the list, or get throws.
	 */
	public void onItemClickedPos(int pos) {
		for (int i = 0; i < arrLstAddresses.size(); i++) {
			if(i != pos) {
				arrLstAddresses.get(i).setSelected(false);
			}
		}
		arrLstAddresses.get(pos).setSelected(!arrLstAddresses.get(pos).isSelected());
		this.notifyDataSetChanged();
	}
}
