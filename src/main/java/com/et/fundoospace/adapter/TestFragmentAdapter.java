/*
 * Pages through an array of image values, building one TestFragment per page from the value at
 * that position. The page count is the array length. Returning POSITION_NONE makes the pager treat
 * every page as changed on each data-set change, so pages are rebuilt.
 */
package com.et.fundoospace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.et.fundoospace.fragment.TestFragment;

public class TestFragmentAdapter extends FragmentPagerAdapter{

	
	  Integer[] supportedImages;

	/**
	 * This constructor leaves supportedImages null, so getItem and getCount need it set before
	 * use.
	 */
	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public TestFragmentAdapter(FragmentManager fm, Integer[] supportedImages) {
		super(fm);
		this.supportedImages = supportedImages;
	}

	@Override
	public Fragment getItem(int position) {
		return TestFragment.newInstance(supportedImages[position]);
	}

	@Override
	public int getCount() {
		return supportedImages.length;
	}

	/**
	 * With image value 5 at position 2, the id is (5 << 32) | 2, putting the image in the high 32
	 * bits and the position in the low 32 bits.
	 */
	@Override
	public long getItemId(int position) {
		// Id follows the image as well as the position, so a changed page gets a new fragment.
		return ((long) supportedImages[position] << 32) | (position & 0xffffffffL);
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Every existing page is reported as gone, so the pager recreates pages after
	    // notifyDataSetChanged.
	    return POSITION_NONE;
	}

}
