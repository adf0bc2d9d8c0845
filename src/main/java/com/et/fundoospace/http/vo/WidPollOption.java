/*
 * Holds a single poll choice as an id and display text, and is parcelable so lists of options can
 * travel inside WidPoll.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class WidPollOption implements Parcelable {
	
	private long optid;
	 private String opttext;
	 
	public WidPollOption() {
		super();
	}

	public WidPollOption(long optid, String opttext) {
		this.optid = optid;
		this.opttext = opttext;
	}

	public long getOptid() {
		return optid;
	}

	public void setOptid(long optid) {
		this.optid = optid;
	}

	public String getOpttext() {
		return opttext;
	}

	public void setOpttext(String opttext) {
		this.opttext = opttext;
	}
	
	/**
	 * Returns only opttext, so the option prints as its text, or as null when the text is unset.
	 */
	@Override
	public String toString() {
		return opttext;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order optid then opttext must match the Parcel constructor below.
		dest.writeLong(this.optid);
		dest.writeString(this.opttext);
	}

	protected WidPollOption(Parcel in) {
		this.optid = in.readLong();
		this.opttext = in.readString();
	}

	/**
	 * WidPoll rebuilds its options list through this CREATOR.
	 */
	public static final Parcelable.Creator<WidPollOption> CREATOR = new Parcelable.Creator<WidPollOption>() {
		@Override
		public WidPollOption createFromParcel(Parcel source) {
			return new WidPollOption(source);
		}

		@Override
		public WidPollOption[] newArray(int size) {
			return new WidPollOption[size];
		}
	};
}
