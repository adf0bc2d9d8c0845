/*
 * Builds a read-only details dialog for an event, listing its title, sender, recipients and time
 * as rows of a ListView. The constructor creates the AlertDialog.Builder and its content view at
 * once, so show only displays what was built then.
 */
package com.et.fundoospace.components;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.managers.ContactManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventDetailsDialog {

	private AlertDialog.Builder dialog;
	private Context context;
    /**
     * Instantiates a new event details dialog.
     *
     * @param con the context
     * @param event the event.
     */
	public EventDetailsDialog(Context con, Event event) {
		context = con;
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.details));
		// A null listener leaves the button with its default behaviour of closing the dialog.
		dialog.setNegativeButton(context.getString(R.string.ok_button), null);
		dialog.setView(getViewForDetails(event));
	}
	
	/**
	 * Show.
	 */
	public void show(){
		 dialog.show();
	}
	
	/**
	 * Create content views.
	 * @return view
	 */
	public View getViewForDetails(Event event){
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_event_details, null);
		ListView listView = (ListView) view.findViewById(R.id.detailList);
		ArrayList<String> detailsList = new ArrayList<String>();
		String title = event.getEventName();
		// Day, short month name and 12-hour time with an AM/PM marker, in the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM, hh:mm a", Locale.getDefault());

		detailsList.add("Title: "+title);
		detailsList.add(context.getString(R.string.from) + ContactManager.getInstance(context).getContactDisplayNameByNumber(event.getEventFrom()));
		StringBuilder number = new StringBuilder();
		
		
		// Recipient numbers are turned into display names and joined with ", ", with no separator
		// after the last; an empty recipient array leaves the string empty and the row is skipped.
		for(int i=0;i<event.getReceipientList().length;i++){
			Recipient rec=event.getReceipientList()[i];
			number.append(ContactManager.getInstance(context).getContactDisplayNameByNumber(rec.getNumber()));
			if(i != event.getReceipientList().length-1)
				number.append(", ");
		}
		if(number.toString()!=null && !number.toString().equalsIgnoreCase(""))
			detailsList.add(context.getString(R.string.recipient_,number.toString()));
		// The row reads Sent when the sender's display name is exactly "Me" and Received
		// otherwise; the start date is taken as milliseconds since the epoch.
		detailsList.add(ContactManager.getInstance(context).getContactDisplayNameByNumber(event.getEventFrom()).contentEquals("Me") ?"Sent:" +sdf.format(new Date(event.getStartDate())) :"Received: " +sdf.format(new Date(event.getStartDate())));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.simple_list_item, detailsList);
		listView.setAdapter(adapter);
		return view;
	}

}
