/*
 * Shows the files and folders of a file browser as list rows, each with a name, a size, a
 * selection checkbox and an icon chosen by the file's MIME type. The checkbox and the row body are
 * both wired to this adapter's onClick, which finds the FileVO through the position saved in the
 * ViewHolder tagged on the clicked view. A checkbox click updates the file's selected flag and
 * reports it to the FileSelectedListener with the selection limit. A row click either hands a
 * folder or back entry to the listener or opens the file in another app, and video thumbnails are
 * built on background threads and posted back through a Handler.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.components.NetworkedCacheableImageView;
import com.et.fundoospace.fragment.FileBrowserFragment.FileSelectedListener;
import com.et.fundoospace.util.BitmapResizer;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.vo.FileVO;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserAdapter extends ArrayAdapter<FileVO> implements
		OnClickListener {
	/**
	 * Backing list read by getCount, getItem and onClick; setData repoints it.
	 */
	private ArrayList<FileVO> fileList;
	private Context mContext;
	private LayoutInflater inflater;
	private int resourceId;
	private FileSelectedListener mFileBrowserClickListener;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter;
	 * thumbnail threads use it to reach the views.
	 */
	private Handler handler;

	/**
	 * When false, checkboxes are hidden on every row whatever its type; it is read on each
	 * getView.
	 */
	private boolean includeCheckBox = true;

	public static class ViewHolder {

		public RelativeLayout fileItem;
		public TextView nameView;
		public TextView sizeView;
		public CheckBox checkBox;
		public NetworkedCacheableImageView imageView;
		/**
		 * Position last bound to this row, refreshed in every getView so a click on a recycled row
		 * resolves to the file it shows now.
		 */
		public int position;
	}

	/**
	 * Passed unchanged to the listener on each checkbox change; this class does not check it.
	 */
	private int limit;

	public FileBrowserAdapter(Context ctx, ArrayList<FileVO> files,
			FileSelectedListener listener, int resourceId, int limit) {
		super(ctx, resourceId, files);
		mContext = ctx;
		fileList = files;
		mFileBrowserClickListener = listener;
		this.resourceId = resourceId;
		handler = new Handler();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.limit = limit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.filename_tv);
			holder.sizeView = (TextView) convertView.findViewById(R.id.size_tv);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holder.imageView = (NetworkedCacheableImageView) convertView
					.findViewById(R.id.file_image);
			holder.fileItem = (RelativeLayout) convertView
					.findViewById(R.id.file_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileVO file = getItem(position);
		holder.nameView.setText(file.getName());

		// Sizes above 1000 bytes are shown in whole kilobytes by integer division, so 2500 becomes
		// "2 KB", while exactly 1000 stays "1000 B".
		if (file.getSize() > 1000) {
			long sizeInKb = (file.getSize() / 1000);
			holder.sizeView.setText(sizeInKb + " KB");
		} else {
			holder.sizeView.setText(file.getSize() + " B");
		}

		holder.fileItem.setTag(holder);
		holder.checkBox.setTag(holder);
		// Visibility is reset before the type switch because a recycled row may still carry GONE
		// from a folder or back entry.
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.sizeView.setVisibility(View.VISIBLE);
		holder.checkBox.setChecked(file.isSelected());
		holder.position = position;
		// Tagging the image view with its file lets a late thumbnail check whether the view still
		// shows that file.
		holder.imageView.setTag(R.id.file_image, file);

		NetworkedCacheableImageView.setContext(mContext);
		switch (file.getMimeType()) {
		case IMAGE:
			if (file != null && file.getUrl() != null) {
				holder.imageView.loadImage(file.getUrl(), false, 160);
			}
			break;
		case VIDEO:
			// Type 2 selects the video-thumbnail branch of setImageBitmap.
			setImageBitmap(file, holder.imageView, 2);
			break;
		case DIRECTORY:
			holder.imageView.setImageResource(R.drawable.folder_60x60);
			holder.checkBox.setVisibility(View.GONE);
			holder.sizeView.setVisibility(View.GONE);
			break;
		case NAV_BACK:
			holder.imageView.setImageResource(R.drawable.back_to_parent);
			holder.checkBox.setVisibility(View.GONE);
			holder.sizeView.setVisibility(View.GONE);
			break;
		default:
			holder.imageView.setImageBitmap(Util.getBitmapForAttachment(
					mContext, file, 160));
			break;
		}

		// Applied after the switch so that it overrides the visibility the switch set.
		if (!includeCheckBox) {
			holder.checkBox.setVisibility(View.GONE);
		}
		if (file.isSelected()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setOnClickListener(this);
		holder.fileItem.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();

		FileVO file = fileList.get(holder.position);
		switch (v.getId()) {
		case R.id.checkBox1:
			CheckBox cb = (CheckBox) v;
			file.setSelected(cb.isChecked());
			mFileBrowserClickListener.onFileSelectedListener(file,
					cb.isChecked(), limit);
			break;
		case R.id.file_item:
			if (file.getMimeType() == MimeType.DIRECTORY
					|| file.getMimeType() == MimeType.NAV_BACK) {
				mFileBrowserClickListener.onDirectorySelectedListener(file);
			} else {
				// Open the file in an external viewer chosen by its extension
				try {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					// The intent starts only when some activity handles ACTION_VIEW, with the MIME
					// type looked up from the file's extension; an unknown extension gives a null
					// type. Any failure to launch is caught and printed, and the list stays as it
					// was.
					if (Util.isIntentAvailable(mContext, Intent.ACTION_VIEW)) {
						File sourceFile = new File(file.getUrl());
						String extension = MimeTypeMap.getFileExtensionFromUrl(Uri
								.fromFile(sourceFile).toString());
						String mimetype = MimeTypeMap.getSingleton()
								.getMimeTypeFromExtension(extension);
						myIntent.setDataAndType(
								Uri.fromFile(sourceFile), mimetype);
						mContext.startActivity(myIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		}

	}

	public void setData(ArrayList<FileVO> data) {
		// clear and add fill ArrayAdapter's own store, then fileList is pointed at data, and
		// fileList is what getCount and getItem read.
		clear();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				add(data.get(i));
			}
		}
		fileList = data;
	}

	public boolean isIncludeCheckBox() {
		return includeCheckBox;
	}

	public void setIncludeCheckBox(boolean includeCheckBox) {
		this.includeCheckBox = includeCheckBox;
	}

	public int getCount() {
		return fileList.size();
	}

	public FileVO getItem(int position) {
		return fileList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	private void setImageBitmap(final FileVO attachment,
			final ImageView attachmentPicIv, final int type) {
		// Type 1 decodes through BitmapResizer on a new thread and hands the bitmap and the
		// handler to Util; any other type builds a video thumbnail.
		if (type == 1) { // IMAGE FILES
			new Thread(new Runnable() {

				public void run() {
					Bitmap bmp = BitmapResizer.decodeFile(attachment, 50);
					Util.setBitmapOnUiThread(handler, attachmentPicIv, bmp);
				}
			}).start();

		} else { // VIDEO FILES
			new Thread(new Runnable() {

				public void run() {
					Bitmap bmp = ThumbnailUtils.createVideoThumbnail(
							attachment.getUrl(),
							MediaStore.Images.Thumbnails.MINI_KIND);
					if (bmp != null) {
						// The mini thumbnail is scaled to 50 by 50 pixels; a null result leaves
						// the icon as it was.
						final Bitmap thumb = Bitmap.createScaledBitmap(bmp, 50, 50, false);
						handler.post(new Runnable() {
							public void run() {
								// This reference check against the view's tag drops the thumbnail
								// if the row has since been rebound to another file.
								if (attachmentPicIv.getTag(R.id.file_image) == attachment) {
									attachmentPicIv.setImageBitmap(thumb);
								}
							}
						});
					}
				}
			}).start();

		}

	}

}
