/*
 * Pages through the items of the ad held in GalleryPagerActivity's static adv, one
 * GalleryImageFragment per position.
 */
package com.et.fundoospace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.et.fundoospace.activity.GalleryPagerActivity;
import com.et.fundoospace.fragment.GalleryImageFragment;

public class GalleryPagerAdapter extends FragmentPagerAdapter {
    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        return GalleryImageFragment.newInstance(pos);
    }

    @Override
    public int getCount() {
        return GalleryPagerActivity.adv.getWidItems().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }
}
