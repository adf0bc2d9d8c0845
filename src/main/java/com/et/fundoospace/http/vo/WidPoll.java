/*
 * Holds one poll question with its id, text, a numeric type, a list of options and a submit label,
 * and is Parcelable so it can be handed between Android components. Its fields are written and
 * read back in one fixed sequence, and the options list is rebuilt through WidPollOption.CREATOR.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WidPoll implements Parcelable{
	
	 private long qid;
	 private String qtxt;
	 private int type;
	 private ArrayList<WidPollOption> options;
	 private String submit;
	 
	public WidPoll() {
		super();
	}

	public WidPoll(long qid, String qtxt, int type, ArrayList<WidPollOption> options, String submit) {
		this.qid = qid;
		this.qtxt = qtxt;
		this.type = type;
		this.options = options;
		this.submit = submit;
	}

	public long getQid() {
		return qid;
	}

	public void setQid(long qid) {
		this.qid = qid;
	}

	public String getQtxt() {
		return qtxt;
	}

	public void setQtxt(String qtxt) {
		this.qtxt = qtxt;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<WidPollOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<WidPollOption> options) {
		this.options = options;
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}

	@Override
	public String toString() {
		return "WidPoll{" +
				"qid=" + qid +
				", qtxt='" + qtxt + '\'' +
				", type=" + type +
				", options=" + options +
				", submit='" + submit + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must mirror WidPoll(Parcel): qid, qtxt, type, options, submit; qid and type use
		// primitive writers, so they never carry null.
		dest.writeLong(this.qid);
		dest.writeString(this.qtxt);
		dest.writeInt(this.type);
		dest.writeTypedList(options);
		dest.writeString(this.submit);
	}

	protected WidPoll(Parcel in) {
		this.qid = in.readLong();
		this.qtxt = in.readString();
		this.type = in.readInt();
		// A null options list is written as a marker and comes back as null, not as an empty list.
		this.options = in.createTypedArrayList(WidPollOption.CREATOR);
		this.submit = in.readString();
	}

	/**
	 * The framework looks this up by name when a WidPoll is unparcelled.
	 */
	public static final Parcelable.Creator<WidPoll> CREATOR = new Parcelable.Creator<WidPoll>() {
		@Override
		public WidPoll createFromParcel(Parcel source) {
			return new WidPoll(source);
		}

		@Override
		public WidPoll[] newArray(int size) {
			return new WidPoll[size];
		}
	};
}
