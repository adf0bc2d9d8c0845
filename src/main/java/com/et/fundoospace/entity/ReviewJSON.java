/*
 * Carries a review with the same comment, date, name, email and contact fields as
 * ReviewCommentJSON, plus a Float rating and a list of ReviewCommentJSON entries. The scalar
 * fields cross the Parcel as they do in that class: nullable numbers through writeValue and
 * strings through writeString. The list goes last through writeTypedList, which calls each
 * comment's writeToParcel in turn. The Parcel constructor reads the eight fields back in the same
 * order and rebuilds the list with ReviewCommentJSON.CREATOR.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReviewJSON implements Parcelable {

    private Long id;
    private String channelComment;
    private Long createdDate;
    private String reviewName;
    private String reviewEmail;
    private String reviewContactNumber;
    /**
     * Boxed, so it can be null; a rating of 4.5f travels as a tagged Float and comes back as 4.5f.
     */
    private Float channelRating;
    /**
     * Each element's parcel layout is set by ReviewCommentJSON, so a change to that class changes
     * how this list is written and read.
     */
    private ArrayList<ReviewCommentJSON> reviewComments;

    public ReviewJSON() {
    }

    public ReviewJSON(Long id, String channelComment, Long createdDate, String reviewName,
                      String reviewEmail, String reviewContactNumber, Float channelRating,
                      ArrayList<ReviewCommentJSON> reviewComments) {
        super();
        this.id = id;
        this.channelComment = channelComment;
        this.createdDate = createdDate;
        this.reviewName = reviewName;
        this.reviewEmail = reviewEmail;
        this.reviewContactNumber = reviewContactNumber;
        this.channelRating = channelRating;
        // Keeps the caller's list reference, so the review and the caller share one list.
        this.reviewComments = reviewComments;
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

    public Float getChannelRating() {
        return channelRating;
    }

    public void setChannelRating(Float channelRating) {
        this.channelRating = channelRating;
    }

    public ArrayList<ReviewCommentJSON> getReviewComments() {
        return reviewComments;
    }

    public void setReviewComments(ArrayList<ReviewCommentJSON> reviewComments) {
        this.reviewComments = reviewComments;
    }

    @Override
    public String toString() {
        // Renders the whole comment list through ReviewCommentJSON.toString, so the output grows
        // with the number of comments.
        return "ReviewJSON{" +
                "id=" + id +
                ", channelComment='" + channelComment + '\'' +
                ", createdDate=" + createdDate +
                ", reviewName='" + reviewName + '\'' +
                ", reviewEmail='" + reviewEmail + '\'' +
                ", reviewContactNumber='" + reviewContactNumber + '\'' +
                ", channelRating=" + channelRating +
                ", reviewComments=" + reviewComments +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.channelComment);
        dest.writeValue(this.createdDate);
        dest.writeString(this.reviewName);
        dest.writeString(this.reviewEmail);
        dest.writeString(this.reviewContactNumber);
        // writeValue tags the value as a Float, or as null, which matches the Float cast in the
        // Parcel constructor.
        dest.writeValue(this.channelRating);
        // A null list is written as length -1 and comes back as null, while an empty list comes
        // back empty.
        dest.writeTypedList(this.reviewComments);
    }

    protected ReviewJSON(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.channelComment = in.readString();
        this.createdDate = (Long) in.readValue(Long.class.getClassLoader());
        this.reviewName = in.readString();
        this.reviewEmail = in.readString();
        this.reviewContactNumber = in.readString();
        this.channelRating = (Float) in.readValue(Float.class.getClassLoader());
        // The list is the last value written, so it must stay the last value read; moving this
        // read earlier would make the reader take list data as the id.
        this.reviewComments = in.createTypedArrayList(ReviewCommentJSON.CREATOR);
    }

    public static final Creator<ReviewJSON> CREATOR = new Creator<ReviewJSON>() {
        @Override
        public ReviewJSON createFromParcel(Parcel source) {
            return new ReviewJSON(source);
        }

        @Override
        public ReviewJSON[] newArray(int size) {
            return new ReviewJSON[size];
        }
    };
}
