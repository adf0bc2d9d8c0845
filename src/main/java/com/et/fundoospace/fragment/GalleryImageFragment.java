/*
 * Builds one gallery page by indexing a static list on GalleryPagerActivity, so that static field
 * must be set before the view is built. newInstance stores the index, onSaveInstanceState saves it
 * in the Bundle and onCreate restores it, so the index survives recreation; the list itself is not
 * saved by this fragment.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.GalleryPagerActivity;
import com.et.fundoospace.http.vo.WidItem;
import com.et.fundoospace.util.Util;

/**
 * Shows one image of GalleryPagerActivity.adv, the widget item at the index in mContent, with its
 * name as the caption.
 */
public final class GalleryImageFragment extends Fragment {
	/**
	 * Boxed Integer but only ever assigned ints; it starts at 0, the first image.
	 */
	private Integer mContent = 0;
	private static final String KEY_CONTENT = "GalleryImageFragment:Content";

	public static GalleryImageFragment newInstance(int content) {
		GalleryImageFragment fragment = new GalleryImageFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated by the system has lost the index newInstance gave it.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_gallery_image, container,
				false);

		ImageView imgGallery = (ImageView) view.findViewById(R.id.imgGallery);
		TextView textImageName = (TextView) view
				.findViewById(R.id.textImageName);

		// Needs adv and its item list set and mContent within range; for example, index 5 on a
		// three-item list throws IndexOutOfBoundsException.
		WidItem item = GalleryPagerActivity.adv.getWidItems().get(mContent);
		Util.loadWithPicassoWithOriginal(getActivity(), item.getImgURL(), imgGallery);
		textImageName.setText(item.getName());

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written here under KEY_CONTENT so the check in onCreate finds it after recreation.
		outState.putInt(KEY_CONTENT, mContent);
	}
}
