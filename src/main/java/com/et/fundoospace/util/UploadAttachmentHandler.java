/*
 * Waits for one event's attachments to finish uploading and then publishes the event, or publishes
 * at once if there are none. The publish response is parsed as JSON into an Event. Its end date is
 * copied onto the held event, and each number in its recipient list gets an invite SMS. The event
 * is then reported complete, and that callback sets its status to 0 and saves it and its
 * attachments in the local databases. Type 2 events are also passed to IMEventHandler. The id
 * given to gotEventId is the one these later calls use.
 */
package com.et.fundoospace.util;

import android.content.Context;

import com.et.fundoospace.databases._AttachmentDB;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.listeners.UploadListener;
import com.et.fundoospace.listeners.WebServiceListener;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.google.gson.Gson;

public class UploadAttachmentHandler implements UploadListener{
	private Event event;
	private Context context;
	
	public UploadAttachmentHandler(Event event, Context context)
	{
		this.event = event;
		this.context = context;
	}

	@Override
	public void onUploadComplete(int completed,Attachment att) {
		// Publishes only when completed equals the last index, so with three attachments the call
		// with completed == 2 triggers it.
		if(completed == event.getAttachmentArrayList().size()-1)
		{
			publishEvent();
		}
	}
	
	@Override
	public void OnUploadError(int currentDownloadAttachmentCount) {
		
	}
	
	@Override
	public void noAttachment() {
		publishEvent();
	}

	/**
	 * Runs after the server accepts completion: local state is written first, then instant-message
	 * handling for type 2 events.
	 */
	private WebServiceListener eventCompleteListener = new WebServiceListener() {

		@Override
		public void onResult(String msg) {
			
			event.setStatus(0);
			new _EventDB(context).updateEvent(event);
			
			// Marks every attachment stored under this event id as uploaded.
			new _AttachmentDB(context).updateAttachmentUploaded(event.getEventId());
			
			if(event.type==2)
			{
				IMEventHandler handler = new IMEventHandler(context,event);
				
				handler.handle();
			}
		}

		@Override
		public void onError(int error, String msg) {
		}
	};
	
	private void completeEvent() {
		WebServiceHandler.eventCompleteCall(context, event.getEventId(), ETPreferenceManager.getUserVO(context), 1, eventCompleteListener);
	}
	
	private void publishEvent() {
		WebServiceHandler.publishEvent(context, ETPreferenceManager.getUserVO(context), event, new WebServiceListener() {

			@Override
			public void onResult(String msg) {
				// A parse failure is caught and printed, so the end date and invites are skipped
				// but completeEvent below still runs.
				try
				{
					Gson gson = new Gson();
					Event tempEvent = gson.fromJson(msg, Event.class);
					
					event.setEndDate(tempEvent.getEndDate());
					
					Recipient[] unregisteredRec = tempEvent.getReceipientList();
					
					// A null or empty recipient array sends no SMS.
					if(unregisteredRec!=null && unregisteredRec.length>0)
					{
						for(int i = 0; i < unregisteredRec.length; i++)
						{
							SMSSender.sendInviteSMS(context,unregisteredRec[i].getNumber());
						}
					}
					
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				completeEvent();
			}

			@Override
			public void onError(int error,String msg) {
			}
		});
	}

	@Override
	public void onConnectionFailed() {	
	}

	@Override
	public void gotEventId(long eventId) {
		// The stored id is the one later sent with the publish and complete calls and used for the
		// attachment update.
		this.event.setEventId(eventId);
	}

	@Override
	public void inProgress(long rowId) {
	}
}
