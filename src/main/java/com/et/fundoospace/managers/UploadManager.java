/*
 * Uploads queued events and their attachments to a server, one event and one attachment at a time,
 * on background threads. uploadEvent adds an event to the queue and starts startEventUpload only
 * when the manager is idle. The worker thread takes the queue's first event and, for newly created
 * events, swaps its local ids for server-assigned ids in the database and the queue. It then hands
 * each attachment to an Uploader thread. Each Uploader result calls onUploadComplete or
 * onUploadError, which move to the next attachment; after the last one, eventUploadComplete
 * dequeues the event and starts the cycle again. The shared state is event,
 * currentUploadPlayItemCount, uploadListener and the notification; progress updates are posted
 * under notification id 3 and the final success message under id 1.
 */
package com.et.fundoospace.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.et.fundoospace.R;
import com.et.fundoospace.databases._AttachmentDB;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.exceptions.UploadException;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.ResponseEventIDVO;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.http.vo.UserVO;
import com.et.fundoospace.listeners.UploadListener;
import com.et.fundoospace.queues.EventQueue;
import com.et.fundoospace.queues.UploadQueue;
import com.et.fundoospace.util.Notifier;
import com.et.fundoospace.util.UploadAttachmentHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.util.WebServiceHandler;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadManager extends NetworkManager {

	/**
	 * Action of the broadcast that the progress notification's deleteIntent sends when the user
	 * dismisses it.
	 */
	private final static String NOTIFICATION_DELETED_ACTION = "com.et.fundoospace.EVENT_CANCELED";
	
	private static final String TAG = "UploadManager";

	public static final int YET_TO_UPLOAD = 0;

	/**
	 * The single instance; getInstance creates it on its first call.
	 */
	private static UploadManager uploadManager = null;

	/**
	 * The Uploader thread of the latest attachment; startUpload waits for it to end before making
	 * a new one.
	 */
	private Uploader uploader = null;

	/**
	 * Reset at the start of each deleteExpiredEvents call and reported through Notifier when above
	 * zero.
	 */
	private int expiredEventCount = 0;

	/**
	 * bm is returned as every attachment's thumbnail and may be null; i is the progress percentage
	 * at which the next notification update is posted, reset per attachment and raised in steps of
	 * 10.
	 */
	public Bitmap bm;
	public Notification notification;
	public NotificationManager notificationManager;
	public int i = 0;
	
	private UploadListener uploadListener;
	/**
	 * Index into event's attachment list of the attachment being uploaded; fetchNextQueuedItem
	 * advances it.
	 */
	private int currentUploadPlayItemCount;
	private EventQueue uploadQueue;
	/**
	 * Event whose attachments are being uploaded, set by the worker thread and read by the upload
	 * callbacks.
	 */
	private Event event;
	
	private _EventDB _eventsDB;
	private _AttachmentDB _attachmentDB;
	/**
	 * Integer.getInteger reads the system property and falls back to 9004 when it is absent or not
	 * a number.
	 */
	public static final int HOST_PORT = Integer.getInteger("fs.upload.port", 9004);
	
	public int samplingSize = 100;
	
	private UploadManager(Context ctx) {
		super(ctx);
		context = ctx;
		uploadQueue = UploadQueue.getUploadQueue(context);
		_eventsDB=new _EventDB(ctx);
		_attachmentDB=new _AttachmentDB(ctx);
	}

	/**
	 * The context given on the first call is kept for the life of the instance; contexts passed on
	 * later calls are ignored.
	 */
	public static UploadManager getInstance(Context ctx){
		if (uploadManager == null) {
			uploadManager = new UploadManager(ctx);
		}
		return uploadManager;
	}

	/**
	 * Adds event to queue and starts upload if not started
	 * 
	 * @param evnt
	 */
	public synchronized void uploadEvent(Event evnt) {
		addEventToQueue(evnt);

		// notify upload only if previous event upload complete amd no more
		// events in queue
		if (uploadQueue.getQueuedEventCount() == 1
				&& getCurrentState() == State.IDLE)
			startEventUpload();
	}

	/**
	 * Only starts a worker when idle; if a cycle is already running, it reaches queued events
	 * through eventUploadComplete.
	 */
	public synchronized void resumeUpload() throws InterruptedException {
			if(getCurrentState()==State.IDLE){
			startEventUpload();
			}
	}

	/**
	 * Each call spawns one worker thread that processes the first queued event and then hands
	 * control to the upload callbacks; several paths call this method again to move on to the next
	 * event.
	 */
	private void startEventUpload() {

		Util.createProjectFolder();
		// The state becomes STARTING before the thread exists, so an uploadEvent call in between
		// does not start a second worker.
		setCurrentState(State.STARTING);
		createNotification();
		new Thread(new Runnable() {

			// Set to true once the event and all of its attachments have server ids; left false
			// when the server returns a different number of attachment ids.
			boolean gotIds = false;

			@Override
			public void run() {
				int count;
				// Checked and set under the lock that uploadEvent holds, so an event queued meanwhile
				// is not left waiting.
				synchronized (UploadManager.this) {
					count = uploadQueue.getQueuedEventCount();
					if (count < 1) {
						// no event to upload
						setCurrentState(State.IDLE);
					}
				}
				if (count < 1) {
					return;
				} else {
					// The text change only becomes visible when the notification is next posted
					// with notify.
					while (!isNetworkAvailable()) {
						notification.contentView.setTextViewText(R.id.textView1, "Auto reattempt after 1 min...");
						waitFor1min();
					}
					// A null head is retried after a minute by a fresh worker, and this thread
					// ends.
					Event event = uploadQueue.retriveFirst();

					if (event == null) {
						waitFor1min();
						startEventUpload();
					} else {
						// check for event id and no. of attachment id
						Long event_id = null;
						
						//Check if its created Event (status 2), ids are assigned by the server
						if(event.getStatus()==Event.CREATED){
							// Asks the server for one event id plus one id per attachment; the
							// reply depends on whether this is a chat event.
							UserVO userVO = ETPreferenceManager.getUserVO(context);
							String jsonString = WebServiceHandler.getEventAndAttachmentId(context, event.getAttachmentArrayList().size(), event.isChatEvent(), userVO, event.getChatEventMasterId());
							Gson gson = new Gson();
							// The reply is first read as ResponseServer only to detect
							// DELETE_BY_USER, in which case the event is dropped and the next one
							// starts.
							ResponseServer responseServer = gson.fromJson(jsonString, ResponseServer.class);
							if(responseServer!=null){
								if(responseServer.getResponseCode() == ResponseServer.DELETE_BY_USER){
									if(context!=null){
										uploadQueue.delete(event.getEventId());
										startEventUpload();
										return;
									}
								}
							}
							
							// A null reply leaves event_id null, so the whole event is retried
							// after a minute.
							if (jsonString != null) {
								// The local id is kept so the database row and the queue entry can
								// be found and rewritten with the server id; HAS_ID marks the
								// event as no longer needing this request.
								Long tempEventId = event.getEventId();
								gson = new Gson();
								ResponseEventIDVO responseEventIDVO = gson.fromJson(jsonString, ResponseEventIDVO.class);
								event_id =responseEventIDVO.getEventId();
								event.setEventId(event_id);
								event.setStatus(Event.HAS_ID);
								_eventsDB.updateEvent(tempEventId, event);
								UploadQueue.getUploadQueue(context).updateEvent(tempEventId, event.getEventId());
								
								if (event.getAttachmentArrayList().size() > 0) {
									// Ids are matched by position; for example, with 3 attachments
									// and a reply of [a, b, c], the first attachment gets a and
									// the third gets c in the database, the queue and the
									// in-memory list.
									if (responseEventIDVO.getAttachmentId() != null
											&& event.getAttachmentArrayList()
													.size() == responseEventIDVO
													.getAttachmentId().length) {
										int i = 0;
										for (Attachment attachment : event
												.getAttachmentArrayList()) {
											long old = attachment
													.getAttachmentId();
											long neW = responseEventIDVO
													.getAttachmentId()[i];
											_attachmentDB.updateAttachment(old, neW);
											UploadQueue
													.getUploadQueue(context)
													.updateAttachment(old, neW);
											event.getAttachmentArrayList().get(i)
													.setAttachmentId(neW);
											i++;
										}
										gotIds = true;
									} else
										gotIds = false;
								} else
									gotIds = true;
							}
						}else{
							// Events that are not in the CREATED state already carry their server
							// id.
							event_id = event.getEventId();
							gotIds = true;
						}

						if (event_id != null && gotIds) {						
							UploadManager.this.event = event;
							// The attachment list is replaced by the queue's copy for the event's
							// current id.
							UploadManager.this.event.setAttachmentArraylist(UploadQueue
									.getUploadQueue(context)
									.getAttachmentsOfEvent(event.getEventId()));
							uploadListener = new UploadAttachmentHandler(
									UploadManager.this.event, context);
							// With no attachments, the event is finished at once, which also
							// starts the next queued event.
							if (event.getAttachmentArrayList().size() < 1) {
								uploadListener
										.noAttachment(); // call
															// noAttachment()
								eventUploadComplete(); // delete event from
														// queue and start
														// upload again
							} else {
								// Only the first attachment is started here; the rest are chained
								// by onUploadComplete and onUploadError.
								currentUploadPlayItemCount = 0;
								Attachment attach = UploadManager.this.event
										.getAttachmentArrayList().get(currentUploadPlayItemCount);
								startUpload(attach);
							}
						} else {
							waitFor1min();
							startEventUpload();
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Builds the custom progress notification with auto-cancel and a delete broadcast, but does
	 * not post it; startUpload posts it under id 3.
	 */
	protected void createNotification() {
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		notification = new Notification(R.mipmap.ic_launcher,
				"Uploading file", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.upload_progress_bar);
		notification.contentIntent = pendingIntent;
		
		// broadcast sent when the upload notification is deleted from the notification bar
		Intent startIntent = new Intent(NOTIFICATION_DELETED_ACTION);
		notification.deleteIntent = PendingIntent.getBroadcast(context, 0, startIntent, 0);
		
		notification.contentView.setTextViewText(R.id.textView1,
				"Uploading event...");

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Receiver for the notification delete action; currently does nothing
	 */
	public class CancelUploadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	// /////////upload file methods

	/**
	 * Add new event to queue.
	 * 
	 * @param e
	 */
	private long addEventToQueue(Event e) {
		// Returns the value of uploadQueue.add, which uploadEvent ignores.
		return uploadQueue.add(e);
	}

	/**
	 * A new Uploader is created for every attachment, because a Java Thread cannot be started
	 * twice; the progress bar's maximum is the attachment's file size as an int.
	 */
	private void startUpload(Attachment attach) {
		if (uploader == null) {
			uploader = new Uploader();
		}
		// Callbacks run on threads that the previous Uploader spawns, so that Uploader can still
		// be finishing; polling every 500 ms waits for it.
		while (uploader.isAlive()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		while (!isNetworkAvailable()) {
			waitFor1min();
		}

		uploader = new Uploader();
		setCurrentState(State.WORKING);
		uploader.setUploadManager(UploadManager.this);
		uploader.setAttachment(attach);
	
		Intent startIntent = new Intent(NOTIFICATION_DELETED_ACTION);
		notification.deleteIntent = PendingIntent.getBroadcast(context, 0, startIntent, 0);
		
		notification.contentView.setTextViewText(R.id.textView1, "Uploading : ");
		notification.contentView.setProgressBar(R.id.progressBar1,
				attach.getFileSize().intValue(), 0, false);

		notificationManager.notify(3, notification);

		uploader.start();
	}

	/**
	 * Returns null when the current index is the last one; for example, with 3 attachments, index
	 * 1 moves to 2 and returns the third, while index 2 returns null.
	 */
	public Attachment fetchNextQueuedItem() {
		if (currentUploadPlayItemCount < event.getAttachmentArrayList().size() - 1) {
			currentUploadPlayItemCount++;
			return event.getAttachmentArrayList().get(currentUploadPlayItemCount);
		} else
			return null;
	}

	/**
	 * recieves attach object
	 * 
	 * @param attach
	 */
	private void onUploadComplete(Attachment attach) {
		// If the listener throws a NullPointerException, the chain stops here: no next attachment
		// starts and the event stays in the queue.
		try {
			uploadListener.onUploadComplete(currentUploadPlayItemCount, attach);
		} catch (NullPointerException np) {
			np.printStackTrace();
			return;
		}

		// load next item
		Attachment nextAttachment = fetchNextQueuedItem();
		if (nextAttachment != null) {
			startUpload(nextAttachment);
		} else {
			// eventUploadComplete runs first and already starts the next event's worker; the
			// progress notification is then filled, cancelled and replaced by a success
			// notification under id 1.
			eventUploadComplete();
			notification.contentView.setProgressBar(R.id.progressBar1,  100,100, false);
			notificationManager.notify(3, notification);

			notificationManager.cancel(3);

			Intent intent = new Intent();
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context);
			Notification notification = notificationBuilder
					.setContentIntent(
							PendingIntent.getActivity(context, 0, intent,
									PendingIntent.FLAG_ONE_SHOT))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setTicker("Event Status")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentTitle("FundooSpace")
					.setContentText("Event sent successfully.")
					.build();
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// Vibration is added only when the user preference allows it; lights are always
			// requested.
			if (ETPreferenceManager.isVibrateEnabled(context))
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(1, notification);
		}
	}

	/**
	 * removes event from queue, re-adds it if it failed and starts the next upload
	 */
	private void eventUploadComplete() {
		// A failed event is deleted and added back with add, then startEventUpload continues with
		// whatever the queue holds first.
		uploadQueue.delete(event.getEventId());
		if (event.failed)
			uploadQueue.add(event);

		uploadQueue.printQueue();

		startEventUpload();
	}

	public void deleteEventFromQueue(long eventId){
		uploadQueue.delete(eventId);
	}
	
	/**
	 * recieves attach object and the number of bytes written
	 * 
	 * @param attach
	 * @param writtenBytes
	 */
	private void onUploadError(Attachment attach, long writtenBytes) {
		// After a failure, the same attachment is not retried; after a one-minute pause the next
		// attachment starts, and the failed flag makes eventUploadComplete add the event back to
		// the queue.
		updateUnsuccessfulItem(attach, writtenBytes);
		try {
			uploadListener.OnUploadError(currentUploadPlayItemCount);
		} catch (NullPointerException np) {
			np.printStackTrace();
		}

		notification.contentView.setTextViewText(R.id.textView1,
				"Problem uploading...Auto reattempt after 60 sec... ");
		notificationManager.notify(3, notification);
		waitFor1min();

		// load next item
		Attachment nextAttachment = fetchNextQueuedItem();
		if (nextAttachment != null) {
			startUpload(nextAttachment);
		} else
			eventUploadComplete();

	}

	/**
	 * stores the transferred bytes of the item and marks the event as failed
	 * 
	 * @param attach
	 * @param writtenBytes
	 */
	private void updateUnsuccessfulItem(Attachment attach, long writtenBytes) {
		// A non-zero value stored here later makes Uploader ask the server for the resume offset
		// of this attachment.
		uploadQueue.updateTransferedBytes(attach.getAttachmentId(), writtenBytes);
		event.failed = true;

	}

	/**
	 * Thread that sends one attachment over a socket and then reports the result to uploadManager
	 * on a separate thread.
	 */
	private class Uploader extends Thread {

		private UploadManager uploadManager;
			private Attachment attachment;

		/**
		 * Size of each chunk read from the file and written to the socket.
		 */
		private final int DEFAULT_BYTES = 4096;

		public Uploader() {
		}

		public Uploader(UploadManager uploadManager, Attachment attach) {
			this.uploadManager = uploadManager;
			this.attachment = attach;
		}

		public void setUploadManager(UploadManager uploadManager) {
			this.uploadManager = uploadManager;
		}

		public Attachment getAttachment() {
			return attachment;
		}

		public void setAttachment(Attachment attach) {
			this.attachment = attach;
		}

		@Override
		public void run() {
			super.run();
			try {
				startUpload();

			} catch (final Exception e) {
				e.printStackTrace();

				// The error is reported 10 seconds later on another thread, so this thread can end
				// and startUpload's isAlive wait can finish; only UploadException carries a byte
				// count, and other errors report 0.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (e instanceof UploadException) {
							UploadException ue = (UploadException) e;
							uploadManager.onUploadError(attachment,
									ue.getWrittenBytes());
						} else
							uploadManager.onUploadError(attachment, 0);
					}
				}).start();
			}
		}

		/**
		 * Protocol: send the attachment as JSON followed by a newline, read one readUTF reply,
		 * stream the file from the resume offset in 4096-byte chunks, then read a second reply,
		 * which must be "OK".
		 */
		private void startUpload() throws Exception {

			int nRead = 0;
			long fileSize = 0;
			long uploadedBytes = 0;

			i = 0; // initializing progress
			
			String fileName = attachment.getFileName();
	
			// Names longer than 20 characters keep the first 15 characters, then ".... ", then the
			// last 4; for example, "holiday_photos_from_beach.jpg" becomes "holiday_photos_....
			// .jpg".
			if(fileName.length()>20){				
			String ext = fileName;
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(fileName);
			stringBuffer.replace(15, fileName.length(), ".... ");
			stringBuffer.append(ext.subSequence(ext.length()-4, ext.length()));
		    fileName = stringBuffer.toString();
			}			
			notification.contentView.setTextViewText(R.id.filename, fileName);
			Bitmap thumb = getAttachmentThumbnail(attachment);
			notification.contentView.setImageViewBitmap(R.id.file_thumb,thumb);
			String uri = attachment.getPath();
			
				FileInputStream fis = null;
				Socket socket = null;
				try {
					File file = new File(uri);
					fis = new FileInputStream(file);

					fileSize = file.length();
					byte outbuf[] = new byte[DEFAULT_BYTES];
					// The server is asked for the bytes it already holds only when an earlier
					// attempt recorded transferred bytes; otherwise the upload starts at byte 0.
					if (attachment.transferedBytes > 0) {
						uploadedBytes = WebServiceHandler
								.getUploadedBytesFromServer(context, event.getEventId(),
										attachment.getAttachmentId(),
										file.getName());

					}

					if (fis.skip(uploadedBytes) < 0) {
					}
					// Set before serialization, so the JSON header tells the server the offset and
					// the full file size.
					attachment.transferedBytes = (uploadedBytes);
					attachment.setFileSize(fileSize);
					
					// The host comes from the fs.upload.host system property; the port comes from
					// HOST_PORT.
					socket = new Socket(System.getProperty("fs.upload.host", "uploads.example"),HOST_PORT);
					// get the output stream from the socket.
					DataOutputStream dos = new DataOutputStream(socket.getOutputStream());	
					Gson gson = new Gson();
					String jsonText = gson.toJson(attachment);
					StringBuffer sb = new StringBuffer();
					sb.append(jsonText).append("\n");
					dos.write(sb.toString().getBytes());
					//Getting response from server
					DataInputStream dis = new DataInputStream(socket.getInputStream());
					String response = null;
					try{
					// readUTF expects a two-byte length prefix; at end of stream the response
					// stays null, and the next line then throws, which the outer catch turns into
					// UploadException.
					response = dis.readUTF();
					}catch (EOFException e) {
						
					}
					
					if(response.equalsIgnoreCase("OK")){
						//continue sending chunks
					}
					dos.flush();
					
					// In loop read a chunk from the input stream and send
					// it
					// over the socket to the server.
					while ((nRead = fis.read(outbuf)) != -1) {
						dos.write(outbuf, 0, nRead);
						uploadedBytes += nRead;
						// Throttles notification updates; for example, with a 1,000,000-byte file,
						// the first chunk posts an update and sets i to 10, and the next update
						// comes once more than 100,000 bytes have been sent.
						if (uploadedBytes > (i * fileSize) / 100) {
							notification.contentView.setProgressBar(R.id.progressBar1,
									(int) fileSize, (int) uploadedBytes, false);
							notificationManager.notify(3, notification);
							i = i + 10;
						}

						// End the loop, if there are no more bytes to be
						// read.
					}
					

					// flush() the socket output stream. This is
					// important particularly when the next call will be to
					// read data from the input stream of the socket.
					dos.flush();
					// Any final reply other than "OK" counts as a failure, with the bytes sent so
					// far.
					response = dis.readUTF();
					if (!"OK".equalsIgnoreCase(response)) {
						throw new UploadException(uploadedBytes);
					}
					notificationManager.notify(3, notification);
					socket.close();
					// Completion is reported on a new thread so this thread can end while the
					// callback waits for it in startUpload.
					new Thread(new Runnable() {

						@Override
						public void run() {
							uploadManager.onUploadComplete(attachment);
						}
					}).start();

				} catch (Exception e) {
					e.printStackTrace();
					// Every failure, including the UploadException thrown above, is rethrown as
					// UploadException with the bytes counted so far, which run passes to
					// onUploadError.
					throw new UploadException(uploadedBytes);
				} finally {
					if (fis != null) {
						try { fis.close(); } catch (Exception ignored) { }
					}
					if (socket != null) {
						try { socket.close(); } catch (Exception ignored) { }
					}
				}
			
			}

		/**
		 * Ignores its argument and returns the shared bm field.
		 */
		private Bitmap getAttachmentThumbnail(Attachment selected) {
			return bm;
		}

		private void deleteZipFile(String zipPath) {
			File file = new File(zipPath);
			file.delete();
		}

		/**
		 * Zips one file into PROJECT_DIRECTORY_PATH as fileName plus ".zip" and returns that path,
		 * or null if any step throws.
		 */
		private String getZippedFilePath(String uri, String fileName) {
			// generate zip and return path.
			try {
				File file = new File(uri);
				File zipFile = new File(PROJECT_DIRECTORY_PATH, fileName
						+ ".zip");
				ZipOutputStream out = new ZipOutputStream(
						new BufferedOutputStream(new FileOutputStream(zipFile)));
				byte data[] = new byte[1024];

				int count;

				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(file));
				out.putNextEntry(new ZipEntry(file.getName()));
				while ((count = in.read(data, 0, 1024)) != -1) {
					out.write(data, 0, count);
				}
				in.close();

				out.flush();
				out.close();

				return PROJECT_DIRECTORY_PATH + "/" + fileName + ".zip";

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

	}
	/**
	 * Deletes expired outbox events from queue and database
	 * @return the remaining outbox events
	 */
	public ArrayList<Event> deleteExpiredEvents() {
		// An event has expired when its end date, in epoch milliseconds, is before now; it is
		// removed from the queue, the returned list and the database, and one notification reports
		// how many were removed.
		expiredEventCount = 0;
		ArrayList<Event> eventList= _eventsDB.getOutboxEvents();
		Iterator<Event> iterator = eventList.iterator();
		while (iterator.hasNext()) {
			Event event = iterator.next();
			if (event.getEndDate() < System.currentTimeMillis()) {
				expiredEventCount++;
				uploadQueue.delete(event.getEventId());
				iterator.remove();
				_eventsDB.deleteEvent(event.getEventId(), true);
			}
		}
		if (expiredEventCount > 0) {
			Notifier notifier = new Notifier(context);
			notifier.notifyEventsExpired(expiredEventCount);
		}
		return eventList;
	}

}
