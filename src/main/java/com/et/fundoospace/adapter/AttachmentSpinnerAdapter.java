/*
 * Spinner adapter that lists file attachments, each row with a preview, a name and a cancel icon.
 * Image attachments load their preview from the URL through NetworkedCacheableImageView, and every
 * other type gets a bitmap from Util.getBitmapForAttachment. The adapter is the click listener for
 * every cancel icon, and each icon's tag carries that row's data. A tap reports the position and
 * FileVO to the AttachmentCancelListener set through setAttachmentCancelListener; the adapter
 * itself removes nothing.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.components.NetworkedCacheableImageView;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.vo.FileVO;

import java.util.ArrayList;

public class AttachmentSpinnerAdapter extends ArrayAdapter<FileVO> implements View.OnClickListener {

	private int layout;
	private LayoutInflater inflater;
	private ArrayList<FileVO> listItems;
	private Context context;
	private static class ViewHolder {
		public NetworkedCacheableImageView attachmentPicIv;
		public TextView attachmentNameTv;
		public ImageView attachmentCancelIv;
	}

	/**
	 * Pairs a row's position with its attachment so the one shared click listener can tell which
	 * icon was tapped.
	 */
	private static class DataHolder {
		public FileVO fileVo;
		public int position;
	}

	private AttachmentCancelListener mAttachmentCancelListener;

	public void setAttachmentCancelListener(AttachmentCancelListener mListener) {
		this.mAttachmentCancelListener = mListener;
	}

	public interface AttachmentCancelListener {
		void onAttachmentCancelled(int position, FileVO item);
	}

	public AttachmentSpinnerAdapter(Context context, int resource, ArrayList<FileVO> listItems) {
		super(context, resource, listItems);
		this.layout = resource;
		this.listItems = listItems;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			vHolder = new ViewHolder();
			vHolder.attachmentNameTv = (TextView) convertView.findViewById(R.id.attachmentNameTv);
			vHolder.attachmentPicIv = (NetworkedCacheableImageView) convertView.findViewById(R.id.imagePreview);
			vHolder.attachmentCancelIv = (ImageView) convertView.findViewById(R.id.cancelBtn);
			convertView.setTag(vHolder);
		}
		else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		FileVO attachment = getItem(position);

		// setContext is a static call, so the context is in place before any preview load below.
		NetworkedCacheableImageView.setContext(context);
		switch(attachment.getMimeType()) {
			case IMAGE:
				vHolder.attachmentPicIv.loadImage(attachment.getUrl(), false, 35);
				break;
			default:
				vHolder.attachmentPicIv.setImageBitmap(Util.getBitmapForAttachment(context, attachment, 50));
				break;
		}
		// A new DataHolder is made on every bind because a recycled row may now show a different
		// attachment.
		DataHolder holder = new DataHolder();
		holder.fileVo = attachment;
		holder.position = position;
		vHolder.attachmentCancelIv.setTag(holder);
		vHolder.attachmentCancelIv.setOnClickListener(this);
		vHolder.attachmentNameTv.setText(attachment.getName());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		DataHolder holder = (DataHolder) v.getTag();
		// No null check is made here, so a listener must be set before any cancel icon is tapped.
		this.mAttachmentCancelListener.onAttachmentCancelled(holder.position, holder.fileVo);
	}

	@Override
	public FileVO getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

}
