/*
 * Carries one review comment: its text, a createdDate held as a Long, the writer's name, email and
 * contact number, an id and a channelReviewId. The numbers are boxed Longs so each can be null,
 * and they cross the Parcel through writeValue and readValue, which tag nulls. The strings use
 * writeString and readString. ReviewJSON parcels lists of these through CREATOR, so the field
 * order here is also part of ReviewJSON's parcel layout.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewCommentJSON implements Parcelable {

    /**
     * Null means no value; unboxing it into a long would throw NullPointerException.
     */
    private Long id;
    private String channelComment;
    /**
     * Held as a plain number; no conversion to a date happens in this class.
     */
    private Long createdDate;
    private String reviewName;
    private String reviewEmail;
    private String reviewContactNumber;
    private Long channelReviewId;

    public ReviewCommentJSON() {
    }

    public ReviewCommentJSON(Long id, String channelComment, Long createdDate, String reviewName,
                             String reviewEmail, String reviewContactNumber, Long channelReviewId) {
        super();
        this.id = id;
        this.channelComment = channelComment;
        this.createdDate = createdDate;
        this.reviewName = reviewName;
        this.reviewEmail = reviewEmail;
        this.reviewContactNumber = reviewContactNumber;
        this.channelReviewId = channelReviewId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChannelComment() {
        return channelComment;
    }

    public void setChannelComment(String channelComment) {
        this.channelComment = channelComment;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public String getReviewName() {
        return reviewName;
    }

    public void setReviewName(String reviewName) {
        this.reviewName = reviewName;
    }

    public String getReviewEmail() {
        return reviewEmail;
    }

    public void setReviewEmail(String reviewEmail) {
        this.reviewEmail = reviewEmail;
    }

    public String getReviewContactNumber() {
        return reviewContactNumber;
    }

    public void setReviewContactNumber(String reviewContactNumber) {
        this.reviewContactNumber = reviewContactNumber;
    }

    public Long getChannelReviewId() {
        return channelReviewId;
    }

    public void setChannelReviewId(Long channelReviewId) {
        this.channelReviewId = channelReviewId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null email prints as
        // reviewEmail='null', while a null id prints as id=null.
        return "ReviewCommentJSON{" +
                "id=" + id +
                ", channelComment='" + channelComment + '\'' +
                ", createdDate=" + createdDate +
                ", reviewName='" + reviewName + '\'' +
                ", reviewEmail='" + reviewEmail + '\'' +
                ", reviewContactNumber='" + reviewContactNumber + '\'' +
                ", channelReviewId=" + channelReviewId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before the number, or a null tag when the field is null;
        // writeLong cannot carry null and would throw when unboxing.
        dest.writeValue(this.id);
        dest.writeString(this.channelComment);
        dest.writeValue(this.createdDate);
        dest.writeString(this.reviewName);
        dest.writeString(this.reviewEmail);
        dest.writeString(this.reviewContactNumber);
        dest.writeValue(this.channelReviewId);
    }

    protected ReviewCommentJSON(Parcel in) {
        // readValue returns a Long or null, and the cast matches what writeValue stored; writing
        // an Integer on the other side would make this cast throw ClassCastException.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.channelComment = in.readString();
        this.createdDate = (Long) in.readValue(Long.class.getClassLoader());
        this.reviewName = in.readString();
        this.reviewEmail = in.readString();
        this.reviewContactNumber = in.readString();
        this.channelReviewId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * ReviewJSON passes this creator to createTypedArrayList, so each comment in a review's list
     * is built here, with no class name stored in the stream.
     */
    public static final Creator<ReviewCommentJSON> CREATOR = new Creator<ReviewCommentJSON>() {
        @Override
        public ReviewCommentJSON createFromParcel(Parcel source) {
            return new ReviewCommentJSON(source);
        }

        @Override
        public ReviewCommentJSON[] newArray(int size) {
            return new ReviewCommentJSON[size];
        }
    };
}
