/*
 * Binds mailbox rows from a database Cursor: for each row bindView builds an Event from named
 * columns, then fills sender, subject, date, avatar, attachment icon, outbox label and a
 * background that reflects selection and read status. The type field decides whether the sender or
 * the recipients are shown and whether recipients are parsed; setDataCursor refreshes it from
 * MailBoxFragment.currentBox. Selection lives in a static SparseBooleanArray keyed by cursor
 * position, so every instance of this adapter shares it. Avatars come from an LruCache; on a miss
 * the default picture is shown and ContactImageFetcherTask loads the contact image, writing it
 * back only if the holder still shows the same position.
 */
package com.et.fundoospace.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.fragment.MailBoxFragment;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.util.Util;

public class MailBoxCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Static, so selection survives a new adapter being created and is seen by every instance.
	 */
	private static SparseBooleanArray mSelection = new SparseBooleanArray();
	private LayoutInflater inflater;
	private int layout;
	private LruCache<String, Bitmap> mCacheManager;
	/**
	 * Decoded once in the constructor and reused for every cache miss and failed image lookup.
	 */
	private Bitmap defaultPic;
	private int type;

	public void setSelection(int i, boolean b) {
		mSelection.put(i, b);
	}
	
	public boolean isPositionChecked(int position) {
         Boolean result = mSelection.get(position);
         return result == null ? false : result;
     }
	
	/**
	 * Returns the number of stored entries, which counts positions put with false as well as true.
	 */
	public int getCurrentCheckedPosition() {
         return mSelection.size();              
     }
	
	/**
	 * Marks positions 0 to size-1, e.g. size 3 gives keys 0, 1, 2; unlike clearSelection it does
	 * not call notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void selectAll(int size) {
		mSelection.clear();
		 for(int i=0;i<size;i++){
			 mSelection.put(i, true);
		 }
		 
	}
	
	/**
	 * The array has one slot per stored entry; slot i gets that entry's key only when its value is
	 * true and otherwise stays 0, e.g. entries {2:true, 5:false} give [2, 0].
	 */
	public int[] getCurrentChecked() {
        int[] temp = new int[mSelection.size()];
        for(int i = 0; i<mSelection.size(); i++) {
            if(mSelection.valueAt(i)) {
                temp[i] = mSelection.keyAt(i);
           }
        }
        return temp;
    }
	
	/**
	 * Deleting the entry, rather than storing false, also shrinks the count returned by
	 * getCurrentCheckedPosition.
	 */
	public void removeSelection(int i) {
		  mSelection.delete(i);
	 }
	public void clearSelection() {
		 mSelection.clear();
		 notifyDataSetChanged();
	 }
	
	public MailBoxCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int type) {
		super(context, layout, c, from, to, flags);
		inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.type = type;
		defaultPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mailer_person);
		// The cache must be initialised before its instance is fetched on the next line.
		Util.initLruCache(context);
		mContext = context;
		mCacheManager = Util.cacheManager.getInstance(context);
		
	}

	/**
	 * changeCursor closes the previous cursor; type is re-read so later binds and
	 * createEventFromCursor follow the box now shown.
	 */
	public void setDataCursor(Cursor c) {
		changeCursor(c);
		type = MailBoxFragment.currentBox;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void bindView(View v, Context context, Cursor cur) {
		// The from/to column mapping is applied first, and the values set below then replace what
		// it wrote into the same views.
		super.bindView(v, context, cur);
		ViewHolder holder = (ViewHolder) v.getTag();
		// Recorded on every bind so a pending image task can tell whether this recycled row now
		// shows another position.
		holder.position = cur.getPosition();
		try {
			Event newEv = createEventFromCursor(cur, context);
			// type 0 is the inbox
			if (type == MailBoxFragment.INBOX) {
				if(newEv.isChatEvent() != 5){
					holder.senderTv.setText(newEv.getEventFrom());
				}else{
					holder.senderTv.setText("From Twitter User: "+newEv.getEventFrom());
				}
			} else {
				holder.senderTv.setText(Util.getRecipientsFromEvent(newEv, context));
			}
			// For chat value 5 the subject is not set here, so the text stays as the column
			// mapping or an earlier bind left it.
			if (newEv.isChatEvent() == 1) {
				holder.subjectTv.setText("Sent from Chat");
			}else if(newEv.isChatEvent() == 5){
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.twit_blue);
				holder.senderPicIv.setImageBitmap(bmp);
			}else {
				holder.subjectTv.setText(newEv.getEventName().contentEquals("") ? "No Subject" : newEv.getEventName());
			}
			holder.dateTv.setText(Util.getReadableTimeInSlashes(newEv.getStartDate()));
			// Sender - Sender Image - Get ContactID from Sender, if it exists,
			// then set the bitmap of this contact else set it to default pic
			if(newEv.isChatEvent() != 5){
				setSenderBitMap(context, holder, newEv, type, cur.getPosition());
			}
			if (newEv.isAttachmentPresent() == false) {
				holder.attachmentPicIv.setVisibility(View.INVISIBLE);
			} else {
				holder.attachmentPicIv.setVisibility(View.VISIBLE);
			}
			// Selection colour takes precedence; otherwise status 1 gets the read background and
			// any other status the light-blue selectable one, with setBackground used only above
			// SDK 15.
			if(mSelection.get(cur.getPosition())) {
		           holder.mailItemContainer.setBackgroundColor(context.getResources().getColor(R.color.red_selection_color));
		    }else{
		           
		           if(newEv.getStatus() == 1){
		        	// read_mail_background
						if (Build.VERSION.SDK_INT > 15) {
							holder.mailItemContainer.setBackground(context.getResources().getDrawable(R.drawable.read_mail_background));
						} else {
							holder.mailItemContainer
									.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.read_mail_background));
						}
		           }else{
		        	   if (Build.VERSION.SDK_INT > 15) {
							holder.mailItemContainer.setBackground(context.getResources().getDrawable(R.drawable.selectable_background_actionbarlightblue));
		        	   }else {
							holder.mailItemContainer
									.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selectable_background_actionbarlightblue));
		        	   }
		        	   		
		           }
		    }
			
			// The outbox label is shown only for "Me" events with received 1 and status 2.
			// Other rows hide it.
			holder.outboxTv.setVisibility(View.INVISIBLE);
			if(newEv.getEventFrom().contentEquals("Me") ){
				if(newEv.getReceived() == 1 && newEv.getStatus() == 2){
					holder.outboxTv.setVisibility(View.VISIBLE);
				}else if(newEv.getReceived() == 1 && newEv.getStatus() == 0){
					holder.outboxTv.setVisibility(View.INVISIBLE);
				}
			}
			
			// Setting a background drawable can replace the view's padding, so padding is restored
			// after it.
			holder.mailItemContainer.setPadding(5, 5, 5, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating against the parent without attaching keeps the layout's own layout parameters.
		View v = inflater.inflate(layout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.mailItemContainer = (RelativeLayout) v.findViewById(R.id.mailItemContainer);
		holder.senderTv = (TextView) v.findViewById(R.id.senderTitleText);
		holder.subjectTv = (TextView) v.findViewById(R.id.you_are_from_Text);
		holder.dateTv = (TextView) v.findViewById(R.id.dateText);
		holder.outboxTv = (TextView) v.findViewById(R.id.outboxTv);
		holder.senderPicIv = (ImageView) v.findViewById(R.id.senderPicImageView);
		holder.attachmentPicIv = (ImageView) v.findViewById(R.id.attachmentClipImageView);
		holder.position = cursor.getPosition();
		v.setTag(holder);
		return v;
	}

	/**
	 * Columns are looked up by name; event_from is turned into a contact display name, and
	 * is_translate is true when the stored text contains "true".
	 */
	public Event createEventFromCursor(Cursor cur, Context context) {
		Event event = new Event();
		event.setEventId(cur.getLong(cur.getColumnIndex("_id")));
		event.setStatus(cur.getInt(cur.getColumnIndex("status")));
		event.setEventFrom(ContactManager.getInstance(mContext).getContactDisplayNameByNumber(cur.getString(cur.getColumnIndex("event_from"))));
		event.setEventName(cur.getString(cur.getColumnIndex("event_name")));
		event.setStartDate(cur.getLong(cur.getColumnIndex("start_date")));
		event.setReceived(cur.getInt(cur.getColumnIndex("is_received")));
		event.type = cur.getInt(cur.getColumnIndex("type"));
		String isTranslateMessageStr = cur.getString(cur.getColumnIndex("is_translate"));
		if (isTranslateMessageStr != null) {
			boolean isTranslateMessage = (isTranslateMessageStr.contains("true") ? true : false);
			event.setIsTranslateMessage(isTranslateMessage);
		}
		event.setChatEvent(cur.getInt(cur.getColumnIndex("is_chat_event")));
		event.setAttachmentPresent((cur.getInt(cur.getColumnIndex("is_attachment")) == 1) ? true : false);
		String rec = cur.getString(cur.getColumnIndex("recipient"));
		// type 1 is the outbox
		if (type == MailBoxFragment.SENTBOX) {
			event.setReceipientList(Util.parseRecipient(rec));
		}
		Log.d("EVENTinDB", event.toString());
		return event;
	}

	private static class ViewHolder {
		int position;
		RelativeLayout mailItemContainer;
		TextView senderTv;
		TextView subjectTv;
		TextView dateTv;
		TextView outboxTv;
		ImageView senderPicIv;
		ImageView attachmentPicIv;
	}

	/**
	 * The cache key is the sender's display name in the inbox, or in other boxes the number of the
	 * sole recipient; with two or more recipients the key stays null and the group icon is shown.
	 */
	private void setSenderBitMap(Context context, ViewHolder holder, Event event, int type, int position) {
		String key = null;
		if (type == MailBoxFragment.INBOX) {
			key = event.getEventFrom();
		} else {
			if (Util.getRecipientsFromEventInList(event, context).size() == 1) {
				key = Util.getRecipientsFromEventInList(event, context).get(0).getNumber();
			}
		}
		Bitmap bmp;
		if (key != null) {
			// Cache Manager
			bmp = mCacheManager.get(key);
			if (bmp != null) {
				holder.senderPicIv.setImageBitmap(bmp);
			} else {
				bmp = defaultPic;
				holder.senderPicIv.setImageBitmap(bmp);
				// Set Default Bitmap and Async Query
				new ContactImageFetcherTask(holder, position).execute(key);
			}
		} else {
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mailbox_group);
			holder.senderPicIv.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Captures the holder and the position it showed when the task started, so the result can be
	 * dropped if the row was rebound meanwhile.
	 */
	class ContactImageFetcherTask extends AsyncTask<String, Void, Bitmap> {
        private ViewHolder holder;
		private int position;
		private String key;
		public ContactImageFetcherTask(ViewHolder vh, int position) {
            holder = vh;
            this.position = position;
        }
		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept so onPostExecute can store the loaded bitmap under the same key.
			key = params[0];
			return Util.getContactBitmap(mContext, params[0]);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Recycled rows: only update if the holder still shows the same position
			if(position == holder.position){
				// A missing image is not cached, so the next bind of this contact tries the lookup
				// again.
				if(result == null){
					result = defaultPic;
				}else{
					mCacheManager.put(key, result);
				}
				holder.senderPicIv.setImageBitmap(result);
			}			
		}        
    }
}
