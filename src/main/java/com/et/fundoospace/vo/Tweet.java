/*
 * Holds one tweet's text, image URL, log time, sender and sender profile image URL. The text is
 * kept twice: as a plain string through setPlainText and getPlainText, and as a Spannable through
 * setText and getText. Setting one leaves the other unchanged.
 */
package com.et.fundoospace.vo;

import android.text.Spannable;
import android.text.SpannableString;

public class Tweet {

	private String text;

	private String imageUrl;

	private String logTime;

	private String sender;

	private String senderProfileImageUrl;

	/**
	 * transient keeps the span out of Java serialization, and out of Gson by default.
	 */
	private transient Spannable span;

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * Returns the Spannable, not the plain string; it is null until a setText overload runs.
	 */
	public Spannable getText() {
		return span;
	}

	public void setPlainText(String text) {
		this.text = text;
	}

	public String getPlainText() {
		return text;
	}

	/**
	 * Wraps the string in a SpannableString so spans can be attached to it later.
	 */
	public void setText(String text) {
		this.span = new SpannableString(text);
	}

	public void setText(Spannable text) {
		this.span = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSenderProfileImageUrl() {
		return senderProfileImageUrl;
	}

	public void setSenderProfileImageUrl(String senderProfileImageUrl) {
		this.senderProfileImageUrl = senderProfileImageUrl;
	}

	@Override
	public String toString() {
		// Prints the plain text field, not the span.
		return "Tweet [text=" + text + ", imageUrl=" + imageUrl + ", logTime="
				+ logTime + ", sender=" + sender + ", senderProfileImageUrl="
				+ senderProfileImageUrl + "]";
	}

}
