/*
 * Backs a two-level expandable list where each group is a SubCategoryJSON and its children come
 * from that group's getSubSubCategoryList(). Group and child rows are inflated once, and their
 * views are cached in a holder kept as the row's tag. On every call the row is refilled with a
 * logo loaded through a Util helper, a name and a bracketed channel count. Group rows also pick an
 * arrow drawable from whether a third level exists and whether the group is expanded. Counts treat
 * a null list as empty, and ids are plain positions.
 */
package com.et.fundoospace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.entity.SubCategoryJSON;
import com.et.fundoospace.entity.SubSubCategoryJSON;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

public class SubCatExpLvAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<SubCategoryJSON> subCategoryList;

	/**
	 * The list is kept by reference. getGroupCount tolerates a null list, but group lookups index
	 * it directly.
	 */
	public SubCatExpLvAdapter(Context context, ArrayList<SubCategoryJSON> subCategoryList) {
		mContext = context;
		this.subCategoryList = subCategoryList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {

		// Unlike getChildrenCount, this does not check the child list for null, so callers must
		// keep childPosititon below getChildrenCount for the group.
		return subCategoryList.get(groupPosition).getSubSubCategoryList().get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// The id is only the position inside its group, so ids repeat across groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		SubSubCategoryJSON subSubCat = (SubSubCategoryJSON)getChild(groupPosition, childPosition);

		SubSubCatViewHolder holder;

		// A view is inflated only when no recycled row is offered. The holder in the tag spares
		// the findViewById calls on later binds.
		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.sub_sub_category_item, null);

			holder = new SubSubCatViewHolder(convertView);
			
			convertView.setTag(holder);
		} else {

			holder = (SubSubCatViewHolder) convertView.getTag();
		}

		// Every field is rewritten on each bind, because a recycled row still shows the content of
		// whatever row used it before.
		Util.loadWithPicassoWithSimpleExpList(mContext, subSubCat.getLogoURL(), holder.imgSubSubCatLogo);
		
		holder.txtSubSubCatName.setText(subSubCat.getSubCategoryName());
		// A channel count of 12, for example, is shown as "(12)".
		holder.txtSubSubCatCount.setText("(" + subSubCat.getChannelCount() + ")");

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A null child list counts as zero children, so that group expands to nothing.
		return subCategoryList.get(groupPosition).getSubSubCategoryList() != null ?
				subCategoryList.get(groupPosition).getSubSubCategoryList().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return subCategoryList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		// A null list yields zero groups instead of an exception.
		return subCategoryList != null ? subCategoryList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		SubCategoryJSON subCat = (SubCategoryJSON)getGroup(groupPosition);

		SubCatViewHolder holder;

		if (convertView == null) {

			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.sub_category_header, null);

			holder = new SubCatViewHolder(convertView);
			
			convertView.setTag(holder);
		} else {

			holder = (SubCatViewHolder) convertView.getTag();
		}
		
		// Groups without a third level always show arrow_right, whether expanded or not. Other
		// groups show arrow_up when expanded and arrow_down when collapsed. Each branch sets the
		// image, so a recycled header never keeps another group's arrow.
		if ( ! subCat.isLevel3Present() ) {
			// No third level: show a right arrow instead of an expand indicator
			holder.imgGroupIndicator.setImageResource(R.drawable.arrow_right);
		} else if (isExpanded) {
			holder.imgGroupIndicator.setImageResource(R.drawable.arrow_up);
		} else {
			holder.imgGroupIndicator.setImageResource(R.drawable.arrow_down);
		}

		Util.loadWithPicassoWithSimpleExpList(mContext, subCat.getLogoURL(), holder.imgSubCatLogo);
		
		holder.txtSubCatName.setText(subCat.getSubCategoryName());
		holder.txtSubCatCount.setText("(" + subCat.getChannelCount() + ")");

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// The ids are positions rather than values tied to the items, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
	
	/** View Holder of Group View */
	static class SubCatViewHolder {

		ImageView imgGroupIndicator;
		ImageView imgSubCatLogo;
		TextView txtSubCatName;
		TextView txtSubCatCount;

		/**
		 * Looks up the four header views once per inflated group row.
		 */
		public SubCatViewHolder(View v) {

			imgGroupIndicator = (ImageView) v.findViewById(R.id.imgGroupIndicator);
			imgSubCatLogo = (ImageView) v.findViewById(R.id.imgSubCatLogo);
			txtSubCatName = (TextView) v.findViewById(R.id.txtSubCatName);
			txtSubCatCount = (TextView) v.findViewById(R.id.txtSubCatCount);
		}
	}
	
	/** View Holder of Child View */
	static class SubSubCatViewHolder {

		ImageView imgSubSubCatLogo;
		TextView txtSubSubCatName;
		TextView txtSubSubCatCount;

		/**
		 * Looks up the three child views once per inflated child row.
		 */
		public SubSubCatViewHolder(View v) {

			imgSubSubCatLogo = (ImageView) v.findViewById(R.id.imgSubSubCatLogo);
			txtSubSubCatName = (TextView) v.findViewById(R.id.txtSubSubCatName);
			txtSubSubCatCount = (TextView) v.findViewById(R.id.txtSubSubCatCount);
		}
	}
	
}
