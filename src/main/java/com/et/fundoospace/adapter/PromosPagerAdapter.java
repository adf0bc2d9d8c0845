/*
 * Feeds a pager with one PromoImageFragment per entry of the static HomeFragment.arrLpPromos list,
 * passing each fragment its index and the share listener.
 */
package com.et.fundoospace.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.et.fundoospace.fragment.HomeFragment;
import com.et.fundoospace.fragment.PromoImageFragment;
import com.et.fundoospace.listeners.SharePromoListener;

public class PromosPagerAdapter extends FragmentPagerAdapter {

    private SharePromoListener sharePromoListener;

    public PromosPagerAdapter(FragmentManager fm, SharePromoListener sharePromoListener) {
        super(fm);
        this.sharePromoListener = sharePromoListener;
    }

    @Override
    public Fragment getItem(int position) {

        PromoImageFragment promoImageFragment = PromoImageFragment.newInstance(position);
        promoImageFragment.setSharePromoListener(sharePromoListener);
        return promoImageFragment;
    }

    @Override
    public int getCount() {
        // The page count follows the shared list at call time, so that list must be filled before
        // the pager asks.
        return HomeFragment.arrLpPromos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged, so pages are redone when the promo list changes.
        return POSITION_NONE;
    }
}
