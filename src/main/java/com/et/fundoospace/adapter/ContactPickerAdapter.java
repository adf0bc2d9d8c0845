/*
 * Suggests contacts while a recipient field is typed into. The filter from getFilter builds the
 * matching contacts off the main thread, and publishResults swaps them into shownContacts, which
 * getCount, getItem and getView read. allContacts keeps the full list, and every search runs over
 * it. The ArrayAdapter's own item list is never filled, so all counts and lookups go through the
 * overridden methods.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.et.fundoospace.vo.GroupMeber;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contact suggestions for a recipient field. Each row shows a contact's name and number; typing
 * filters the contacts by name or number, and a picked contact goes into the field by its name
 * (the field keeps the name's numbers in ContactManager.selectedContact).
 */
public class ContactPickerAdapter extends ArrayAdapter<GroupMeber> implements Filterable {

	private ArrayList<GroupMeber> allContacts;
	private ArrayList<GroupMeber> shownContacts;
	private LayoutInflater inflater;
	private int resourceId;
	private Filter contactFilter;

	public ContactPickerAdapter(Context context, int resourceId, ArrayList<GroupMeber> contacts) {
		super(context, resourceId);
		this.resourceId = resourceId;
		inflater = LayoutInflater.from(context);
		// A null contact list becomes an empty one, so counts are zero instead of failing.
		allContacts = contacts == null ? new ArrayList<GroupMeber>() : contacts;
		shownContacts = allContacts;
	}

	@Override
	public int getCount() {
		return shownContacts.size();
	}

	@Override
	public GroupMeber getItem(int position) {
		return shownContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, parent, false);
		}
		// The row layout may be a bare TextView or may hold one with the id text1; either way, a
		// single text view receives the contact.
		TextView text = convertView instanceof TextView ? (TextView) convertView
				: (TextView) convertView.findViewById(android.R.id.text1);
		GroupMeber contact = getItem(position);
		// The name and the contact's number at index 0 go on two lines of the same text view.
		text.setText(contact.getName() + "\n" + contact.getMobileNumber(0));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so repeated getFilter calls share one filter.
		if (contactFilter == null) {
			contactFilter = new Filter() {

				/** Contacts whose name contains the typed text, or whose number contains its digits. */
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<GroupMeber> found = new ArrayList<GroupMeber>();
					// Example: typing " +91 98 " gives "+91 98" for the name check and "9198" as
					// the digits for the number check.
					String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					String digits = typed.replaceAll("[^0-9]", "");
					for (GroupMeber contact : allContacts) {
						String name = contact.getName() == null ? "" : contact.getName().toLowerCase(Locale.getDefault());
						// An empty query keeps every contact, and a name match skips the number
						// check.
						if (typed.length() == 0 || name.contains(typed)) {
							found.add(contact);
						} else if (digits.length() > 0) {
							// One matching number is enough, and the break keeps a contact from
							// being added twice.
							for (String number : contact.getMobileNumber()) {
								if (number.contains(digits)) {
									found.add(contact);
									break;
								}
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shownContacts = (ArrayList<GroupMeber>) results.values;
					// With zero matches the list is invalidated rather than just refreshed.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				/** A picked contact goes into the field as its name. */
				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((GroupMeber) resultValue).getName();
				}
			};
		}
		return contactFilter;
	}
}
