/*
 * Pairs an overall channel rating with a list of ReviewJSON entries, and carries both through a
 * Parcel or into a readable string. The rating goes first as a float, and the list follows as a
 * typed list rebuilt through ReviewJSON.CREATOR.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FinalReviewJSON implements Parcelable {
    private float channelRating;
    private ArrayList<ReviewJSON> reviewList;

    public FinalReviewJSON(float channelRating, ArrayList<ReviewJSON> reviewList) {
        this.channelRating = channelRating;
        this.reviewList = reviewList;
    }

    public FinalReviewJSON() {
    }

    public float getChannelRating() {
        return channelRating;
    }

    public void setChannelRating(float channelRating) {
        this.channelRating = channelRating;
    }

    public ArrayList<ReviewJSON> getReviewList() {
        return reviewList;
    }

    public void setReviewList(ArrayList<ReviewJSON> reviewList) {
        this.reviewList = reviewList;
    }

    @Override
    public String toString() {
        // The list part comes from ArrayList.toString, which calls toString on each ReviewJSON; a
        // null list prints as reviewList=null.
        return "FinalReviewJSON{" +
                "channelRating=" + channelRating +
                ", reviewList=" + reviewList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.channelRating);
        // A null list is written as count -1 and comes back as null; an empty list comes back
        // empty.
        dest.writeTypedList(this.reviewList);
    }

    protected FinalReviewJSON(Parcel in) {
        this.channelRating = in.readFloat();
        this.reviewList = in.createTypedArrayList(ReviewJSON.CREATOR);
    }

    public static final Parcelable.Creator<FinalReviewJSON> CREATOR = new Parcelable.Creator<FinalReviewJSON>() {
        @Override
        public FinalReviewJSON createFromParcel(Parcel source) {
            return new FinalReviewJSON(source);
        }

        @Override
        public FinalReviewJSON[] newArray(int size) {
            return new FinalReviewJSON[size];
        }
    };
}
