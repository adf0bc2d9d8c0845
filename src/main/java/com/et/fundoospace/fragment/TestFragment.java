/*
 * Shows a single drawable as the whole page, building an ImageView in code instead of inflating a
 * layout. The resource id given to newInstance is kept in mContent, saved in onSaveInstanceState
 * and restored in onCreate, so a recreated page shows the same image.
 */
package com.et.fundoospace.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of TestFragmentAdapter: the drawable resource it was made with.
 */
public final class TestFragment extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";
	private int mContent;

	public static TestFragment newInstance(int content) {
		TestFragment fragment = new TestFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		// If mContent was never set it is 0, and a resource id of 0 gives no drawable, so the page
		// stays blank.
		image.setImageResource(mContent);
		return image;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, mContent);
	}
}
