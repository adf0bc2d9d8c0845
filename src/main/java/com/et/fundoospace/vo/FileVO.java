/*
 * Describes one file entry by name, URL, mime type, parent URL, size and selection flag. The
 * constructor keeps the mime type it is given. setName instead recomputes the type from the name's
 * ending, checking the video list, then audio, then image, and falls back to DUMMY.
 */
package com.et.fundoospace.vo;

import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.constants.Constants;

public class FileVO {

	private String name;

	private String url;

	private MimeType mimeType;

	private String parentUrl;

	private long size;

	private boolean isSelected;

	private final static String TAG = "FileVO";

	/**
	 * The name comes from fileID, and findMimeType is not run here, so mime may differ from what
	 * the name suggests.
	 */
	public FileVO(String url, MimeType mime, String fileID) {

		isSelected = false;

		this.url = url;
		this.mimeType = mime;
		this.name = fileID;
	}

	@Override
	public String toString() {
		return "FileVO [name=" + name + ", url=" + url + ", mimeType="
				+ mimeType + ", parentUrl=" + parentUrl + ", size=" + size
				+ ", isSelected=" + isSelected + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;

		// Overwrites any type set by the constructor or setMimeType. The name must be non-null
		// because findMimeType lowercases it.
		mimeType = findMimeType(name);
	}

	/**
	 * The first suffix match wins in the order video, audio, image. Only the name is lowercased,
	 * so if a list held "mp4", "clip.MP4" would map to VIDEO.
	 */
	private MimeType findMimeType(String name) {
		boolean flag = false;
		MimeType mimi_type = MimeType.DUMMY;
		if (!flag) {
			for (String str : Constants.VIDEO_FORMAT) {
				if (name.toLowerCase().endsWith(str)) {
					mimi_type = MimeType.VIDEO;
					flag = true;
					break;
				}
			}
		}

		if (!flag) {
			for (String str : Constants.AUDIO_FORMAT) {
				if (name.toLowerCase().endsWith(str)) {
					mimi_type = MimeType.AUDIO;
					flag = true;
					break;
				}
			}
		}

		if (!flag) {
			for (String str : Constants.IMAGE_FORMAT) {
				if (name.toLowerCase().endsWith(str)) {
					mimi_type = MimeType.IMAGE;
					flag = true;
					break;
				}
			}
		}

		return mimi_type;

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
