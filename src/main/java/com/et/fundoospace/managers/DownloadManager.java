package com.et.fundoospace.managers;

import android.content.Context;
import android.util.Log;

import com.et.fundoospace.crypto.AES;
import com.et.fundoospace.crypto.RSA;
import com.et.fundoospace.exceptions.DownloadException;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.listeners.DownloadListener;
import com.et.fundoospace.queues.DownloadQueue;
import com.et.fundoospace.queues.EventQueue;
import com.et.fundoospace.util.FileHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.vo.CipherPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadManager extends NetworkManager {
	private static DownloadManager downloadManager;

	private DownloadListener downloadListener;
	private Downloader downloader;

	private ArrayList<Attachment> attachmentArrayList;
	private Event event;
	private EventQueue downloadQueue;

	private HashMap<Long, DownloadListener> hashMap;
	private int currentDownloadPlayItemCount;
	public static final int YET_TO_DOWNLOAD = 0;
	public static final int DOWNLOAD_FAILED = 1;
	private static volatile double freeMemory;
	private Long totalSize;

	/**
	 * 
	 * @return DownloadManager
	 */
	public static DownloadManager getInstance(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context);
		}
		return downloadManager;
	}

	private DownloadManager(Context context) {
		super(context);
		totalSize = 0l;
		hashMap = new HashMap<Long, DownloadListener>();
		downloadQueue = DownloadQueue.getDownloadQueue(context);
	}

	/**
	 * Call this method to add events to download queue.
	 * 
	 * @param evnt
	 * @param downloadHandler
	 */
	public synchronized void downloadEvent(Event evnt, DownloadListener downloadHandler) {

		freeMemory = FileHandler.freeSDCardSize();
		if (freeMemory < 10000000) {// if <10MB, lets send notification.
			Log.e("FundooSpaceRevised","LOW Memory while downladoinf attachnme. shoe noifuations");
		}
		attachmentArrayList = evnt.getAttachmentArrayList();
		totalSize = 0l;
		for(Attachment attachment :attachmentArrayList){
			totalSize = totalSize+attachment.getFileSize();
		}
		if(totalSize>freeMemory) {
			downloadHandler.OnDownloadError(-1,-1);  //inform the user that there is no memory for download
			totalSize=0l;
		}
		else {
			// Lets Q this event for dowload queue
			if (evnt.getAttachmentArrayList().size() >= 1) {

				long dedupId = addEventToQueue(evnt, downloadHandler);
				if (dedupId < 0) {
					try {
						downloadHandler.inProgress(dedupId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (downloadQueue.getQueuedEventCount() == 1 && getCurrentState() != State.STARTING)
						startEventDownload();
				}
			}
		}
	}

	/**
	 * To resume downloading after no downloading func.
	 * 
	 * @throws InterruptedException
	 */
	public synchronized void resumeDownload() throws InterruptedException {

		if (getCurrentState() == State.IDLE) {
			startEventDownload();
		}
	}

	/**
	 * To start downloading of new event.
	 */
	private void startEventDownload() {
		setCurrentState(State.STARTING);
		Util.createProjectFolder();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Attachment attachment = null;
				synchronized (DownloadManager.this) {
				// check if the queue is empty
				if (downloadQueue.getQueuedEventCount() < 1) {
					setCurrentState(State.IDLE);
				}
				else {
					// retrieve the first Event of the queue
					event = downloadQueue.retriveFirst();
					if (event != null && event.getAttachmentArrayList() != null && event.getAttachmentArrayList().size() > 0) {
						downloadListener = hashMap.get(event.getEventId());
						currentDownloadPlayItemCount = 0;
						attachment = event.getAttachmentArrayList().get(currentDownloadPlayItemCount);
					}
				}
				}
				if (attachment != null) {
					startDownload(attachment);
				}
			}
		}).start();
	}

	/**
	 * Adds the Event to download queue.
	 * 
	 * @param event
	 *            to add to download queue.
	 * @param downloadHandler
	 * @return id returned by the queue, negative if the event is already in progress.
	 */
	private long addEventToQueue(Event event, DownloadListener downloadHandler) {
		downloadQueue.printQueue();
		long eventDedupId = downloadQueue.add(event);
		hashMap.put(event.getEventId(), downloadHandler);
		downloadQueue.printQueue();
		return eventDedupId;
	}

	/**
	 * Starts downloading the given attachment once the previous downloader
	 * has finished and the network is available.
	 * 
	 * @param attachment
	 *            to download.
	 */
	private void startDownload(Attachment attachment) {
		if (downloader == null) {
			downloader = new Downloader();
		}
		while (downloader.isAlive()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// lets keep trying till n/w comes
		while (!isNetworkAvailable()) {
			try{
			downloadListener.onConnectionFailed();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			waitFor1min();
		}

		downloader = new Downloader();
		setCurrentState(State.WORKING);
		downloader.setDownloadManager(this);
		downloader.setAttachment(attachment);
		downloader.start();
	}

	/**
	 * Callback for each MediaItem complete.
	 * 
	 * @param attachment
	 */
	public void onDownloadComplete(Attachment attachment) {
		try {
			downloadListener.onDownloadComplete(currentDownloadPlayItemCount, getEventTotalAttachmentSize(), attachment);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		Attachment nextAttachment = fetchNextPlayItem();
		if (nextAttachment != null) {
			startDownload(nextAttachment);
		} else {
			/**
			 * Inform that Download is complete. Since all media-items are
			 * processed.
			 */
			eventDownloadComplete();
		}
	}

	/**
	 * Once event Download is complete. start for next Event.
	 */
	private synchronized void eventDownloadComplete() {
		downloadQueue.delete(event.getEventId()); 

		// remove from HashMap.
		DownloadListener downloadListener = hashMap.remove(event.getEventId());
		
		// a failed event is queued again at the end of the queue
		if(event.failed)
		{
			downloadQueue.add(event);
			hashMap.put(event.getEventId(), downloadListener); 
		}

		downloadQueue.printQueue();
		startEventDownload();
	}

	/**
	 * Call back to be executed when media-item download fails.
	 * 
	 * @param attachment
	 *            whose downloading failed.
	 * @param writtenBytes
	 *            bytes that are download during session.
	 */
	public void onDownloadError(Attachment attachment, long writtenBytes) {
		updateUnsuccessfulItem(attachment, writtenBytes);
		try {
			downloadListener.OnDownloadError(currentDownloadPlayItemCount, getEventTotalAttachmentSize());
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		Attachment nextAttachment = fetchNextPlayItem();
		if (nextAttachment != null) {
			startDownload(nextAttachment);
		} else {
			eventDownloadComplete();
		}
	}

	/**
	 * Updates given media-item transferred bytes to Queue.
	 * 
	 * @param attachment
	 *            whose bytes need to update.
	 * @param writtenBytes
	 *            bytes that are downloaded during session.
	 */
	private void updateUnsuccessfulItem(Attachment attachment, long writtenBytes) {
		downloadQueue.updateTransferedBytes(attachment.getAttachmentId(), writtenBytes);
		event.failed = true;

	}

	/**
	 * returns the next media-item to download. Fetches the media-item from
	 * the current event based on index currentDownloadPlayItemCount.
	 * 
	 * @return Attachment, or null if there is none left.
	 */
	public Attachment fetchNextPlayItem() {
		Attachment attachment = null;
		if (currentDownloadPlayItemCount < event.getAttachmentArrayList().size() - 1) {
			currentDownloadPlayItemCount++;
			attachment = event.getAttachmentArrayList().get(currentDownloadPlayItemCount);
		}
		return attachment;
	}

	/**
	 * returns Queued Event status where in 
	 * -1 event is not the one currently downloading
	 * -2 state is IDLE
	 * -3 state is WAITING
	 * @param eventId to get status from.
	 * @return eventId status.
	 */
	public int getQueuedEventStatus(long eventId) {
		State state = getCurrentState();
		if (state == State.WAITING) {
			return -3;
		} else if (state == State.IDLE) {
			return -2;
		} else {
			if (event != null && event.getEventId() == eventId) {
				return currentDownloadPlayItemCount;
			}
		}
		return -1;
	}

	/**
	 * Call this to update the Download Listener. Only meant for current
	 * downloading event Id.
	 * 
	 * @param eventId
	 *            progress listener to update.
	 * @param downloadListener
	 * @return updated or not status.
	 */
	public synchronized boolean updateDownloadListener(long eventId, DownloadListener downloadListener) {
		if (event != null && event.getEventId() == eventId && downloadListener != null) {
			hashMap.put(eventId, downloadListener);
			this.downloadListener = downloadListener;
			return true;
		}
		return false;
	}

	/**
	 * Returns current download event PLayItem array size.
	 * 
	 * @return return event Play item array size.
	 */
	public int getEventTotalAttachmentSize() {
		if (event == null) {
			return 0;
		} else {
			return event.getAttachmentArrayList().size();
		}
	}

	/**
	 * Downloads the media-item from Server. One Downloader for each media-item.
	 * 
	 */
	private class Downloader extends Thread {

		private DownloadManager downloadManager;
		private Attachment attachment;
		private final int DEFAULT_BYTES = 1024;
		private String file_path = "";
		private String file_name = "";

		public Downloader() {

		}

		public Downloader(DownloadManager downloadManager, Attachment attachment) {
			this.downloadManager = downloadManager;
			this.attachment = attachment;
		}

		public void setDownloadManager(DownloadManager downloadManager) {
			this.downloadManager = downloadManager;

		}

		public Attachment getAttachment() {
			return attachment;
		}

		public void setAttachment(Attachment attachment) {
			this.attachment = attachment;
		}

		@Override
		public void run() {
			super.run();

			try {
				startDownload();
				attachment.setFileName(file_name);
				attachment.setPath(file_path);
				new Thread(new Runnable() {

					@Override
					public void run() {
						downloadManager.onDownloadComplete(attachment);
					}
				}).start();
			} catch (final Exception e) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!(e instanceof DownloadException)) {
							downloadManager.onDownloadError(attachment, 0);
						} else {
							final DownloadException downloadException = (DownloadException) e;
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							downloadManager.onDownloadError(attachment, downloadException.getWrittenBytes());
						}
					}
				}).start();

			}
		}

		/**
		 * starts download process.
		 * 
		 * @throws Exception
		 */
		private void startDownload() throws Exception {

			String url = System.getProperty("fs.download.url", "http://app.download-host.example/Server/GetAttachment");
			file_name = attachment.getFileName();

			FileOutputStream fileOutput = null;
			HttpURLConnection httpURLConnection = null;
			InputStream stream = null;
			long downloadedBytes = 0, writtenBytes = 0;
			try {
				byte[] buffer = new byte[DEFAULT_BYTES];
				int bufferLength = 0;

				// Handle if this file exists
				File file = new File(PROJECT_DIRECTORY_PATH, file_name);

				if (file.exists()) {
					downloadedBytes = attachment.transferedBytes;
					//////////////////////// Lets check that file is same or different//////////////
					if (file.length() != downloadedBytes) {
						downloadedBytes = 0;
						fileOutput = new FileOutputStream(file);
					} else {
						writtenBytes += downloadedBytes;
						fileOutput = new FileOutputStream(file, true);
					}
				} else {
					if (file.createNewFile()) {
						file.createNewFile();
					}
					fileOutput = new FileOutputStream(file);
				}
				file_path = file.getAbsolutePath();

				URL url_con = new URL(url);
				httpURLConnection = (HttpURLConnection) url_con.openConnection();

				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setReadTimeout(10000);
				httpURLConnection.setConnectTimeout(10000);
				httpURLConnection.connect();

				OutputStream outputStream = httpURLConnection.getOutputStream();
				String outputData = "attachmentId=" + attachment.getAttachmentId() + "&downloadedBytes=" + downloadedBytes;

				try {
					String salt = "YOUR_24_CHAR_SECRET_KEY_";
					CipherPacket cipherPacket = AES.encrypt(salt, outputData);
					// Encrypt session key with RSA, then write a marker byte,
					// the encrypted key and the encrypted data
					byte[] encryptedSessionKey = RSA.encryptRSA(context, cipherPacket.getSessionKey());

					outputStream.write(1);
					outputStream.write(encryptedSessionKey);
					outputStream.write(cipherPacket.getEncryptedData());

					stream = httpURLConnection.getInputStream();
					while ((bufferLength = stream.read(buffer)) > 0) {// Read until
																		// bufferLength
																		// is 0
						fileOutput.write(buffer, 0, bufferLength);
						writtenBytes += bufferLength;

					}
					fileOutput.close();
				} catch (Exception e) {
					throw e;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new DownloadException(writtenBytes);
			} finally {
				if (fileOutput != null) {
					try {
						fileOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}

		}

		private boolean deleteZipFile(String path) {
			File file = new File(path);
			return file.delete();
		}

		private File storeFileOnSdcard(String path) {

			File finalFile = null;
			try {
				InputStream fis = new FileInputStream(path);
				boolean checked = false;
				finalFile = new File(PROJECT_DIRECTORY_PATH, file_name);

				byte data[] = new byte[2048];

				int count;
				while (!checked) {// if file exist change file name
					if (finalFile.exists()) {
						String name = finalFile.getName();
						int index = name.lastIndexOf(".");
						String fileName = name.substring(0, index);
						String extention = name.substring(index + 1, name.length());
						fileName = fileName + "_1";
						finalFile = new File(PROJECT_DIRECTORY_PATH, fileName + "." + extention);
					} else
						checked = true;
				}
				FileOutputStream fos = new FileOutputStream(finalFile);
				// /////copying from "fis" to file "finalFile"///
				while ((count = fis.read(data, 0, 2048)) != -1) {
					fos.write(data, 0, count);
				}
				fos.flush();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return finalFile;
		}

		/**
		 * Extracts the entries of a zip file into the project folder.
		 * 
		 * @param path
		 *            path of the zip file to be extracted
		 * @return the last extracted file
		 */

		private File unZipFile(String path) {
			File finalFile = null;
			try {
				FileInputStream fis = new FileInputStream(path);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					int count;
					byte data[] = new byte[2048];
					boolean checked = false;
					File entryFile = new File(PROJECT_DIRECTORY_PATH, entry.getName());
					if (!isInsideProjectFolder(entryFile)) {
						zis.closeEntry();
						continue;
					}
					finalFile = entryFile;

					while (!checked) {
						if (finalFile.exists()) { // if exist change file name
							String name = finalFile.getName();
							String exention = name.substring(name.lastIndexOf(".") + 1, name.length());
							String firstName = name.substring(0, name.lastIndexOf("."));
							firstName = firstName + "_1";
							finalFile = new File(PROJECT_DIRECTORY_PATH, firstName + "." + exention);
						} else
							checked = true;
					}
					if (finalFile.createNewFile())
						finalFile.createNewFile();

					// write the files to the disk
					FileOutputStream fos = new FileOutputStream(finalFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

					while ((count = zis.read(data, 0, 2048)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				}
				zis.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return finalFile;
		}

		private boolean isInsideProjectFolder(File file) throws IOException {
			String base = new File(PROJECT_DIRECTORY_PATH).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		}

	}

}
