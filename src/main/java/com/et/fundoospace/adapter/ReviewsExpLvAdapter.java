/*
 * Drives an expandable list where each group is a review with name, comment, rating and comment
 * count, and its children are that review's comments. Ids are plain positions and hasStableIds is
 * false, so rows are not tracked across data changes. A null review list shows no groups, and a
 * review with a null comment list shows no children. setReviewsList only swaps the reference, so
 * the caller must call notifyDataSetChanged to redraw.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.ReviewCommentJSON;
import com.et.fundoospace.entity.ReviewJSON;

import java.util.ArrayList;

public class ReviewsExpLvAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<ReviewJSON> reviewsList;

    public ReviewsExpLvAdapter(Context mContext, ArrayList<ReviewJSON> reviewsList) {
        this.mContext = mContext;
        this.reviewsList = reviewsList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Needs a non-null comment list; getChildrenCount returns zero for a null one, so the list
        // never asks for a child in that case.
        return reviewsList.get(groupPosition).getReviewComments().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ReviewCommentJSON reviewComment = (ReviewCommentJSON) getChild(groupPosition, childPosition);

        ReviewCommentHolder holder;

        if(convertView == null) {
            // The inflater is fetched from the system service only for new rows; recycled rows
            // skip this.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.each_review_child_item, null);
            holder = new ReviewCommentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReviewCommentHolder) convertView.getTag();
        }

        holder.txtReviewerName.setText(reviewComment.getReviewName());
        holder.txtReview.setText(reviewComment.getChannelComment());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return reviewsList.get(groupPosition).getReviewComments() != null? reviewsList.get(groupPosition).getReviewComments().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return reviewsList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return reviewsList != null ? reviewsList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ReviewJSON review = (ReviewJSON) getGroup(groupPosition);
        ReviewHolder holder;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.each_review_parent_item, null);

            holder = new ReviewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReviewHolder) convertView.getTag();
        }

        holder.txtReviewerName.setText(review.getReviewName());
        holder.txtReview.setText(review.getChannelComment());
        // One decimal place in the default locale: a rating of 4 shows "4.0" and 3.75 shows "3.8".
        holder.txtRating.setText(String.format("%.1f",review.getChannelRating()));

        // This first pass sets a plural label and shows the view; the block below always runs
        // after it and decides the final text and visibility.
        if(review.getReviewComments()!=null) {
            if(review.getReviewComments().size() > 0) {
                holder.txtCommentsCount.setText(review.getReviewComments().size() + " comments");
                holder.txtCommentsCount.setVisibility(View.VISIBLE);
            }else{
                holder.txtCommentsCount.setVisibility(View.VISIBLE);
            }
        }

        // Expanded groups hide the count, since their comments are listed below; collapsed groups
        // with comments show "1 comment" or, for 3, "3 comments"; no comments or a null list hides
        // it.
        if(isExpanded) {
            holder.txtCommentsCount.setVisibility(View.GONE);
        }else if(review.getReviewComments()!=null) {

            if(review.getReviewComments().size() > 0) {
                holder.txtCommentsCount.setText(review.getReviewComments().size() + (review.getReviewComments().size() > 1?" comments":" comment"));
                holder.txtCommentsCount.setVisibility(View.VISIBLE);
            } else
            holder.txtCommentsCount.setVisibility(View.GONE);
        } else {
            holder.txtCommentsCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which shift when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Comment rows can be tapped and selected.
        return true;
    }

    /**
     * Looks up the group row's four views once per inflated row.
     */
    static class ReviewHolder {
        TextView txtReviewerName;
        TextView txtReview;
        TextView txtRating;
        TextView txtCommentsCount;

        public ReviewHolder(View v) {
            txtReviewerName = (TextView) v.findViewById(R.id.txtReviewerName);
            txtReview = (TextView) v.findViewById(R.id.txtReview);
            txtRating = (TextView) v.findViewById(R.id.txtRating);
            txtCommentsCount = (TextView) v.findViewById(R.id.txtCommentsCount);
        }
    }

    /**
     * Looks up a comment row's two views once per inflated row.
     */
    static class ReviewCommentHolder {
        TextView txtReviewerName;
        TextView txtReview;

        public ReviewCommentHolder(View v) {
            txtReviewerName = (TextView) v.findViewById(R.id.txtReviewerName);
            txtReview = (TextView) v.findViewById(R.id.txtReview);
        }
    }

    public void setReviewsList(ArrayList<ReviewJSON> reviewsList) {
        this.reviewsList = reviewsList;
    }
}
