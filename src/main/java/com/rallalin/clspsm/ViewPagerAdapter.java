/*
 * Supplies the five main tabs to a pager: each position from 0 to 4 creates a new fragment and
 * gets a title. Four titles come from string resources and the last is the literal "Store".
 */
package com.rallalin.clspsm;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Used only to look up the tab title strings.
     */
    private Context mContext;

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position){
        // The pager calls getItem when it needs a fragment for a position; position 1 creates the
        // wallet tab.
        if (position == 0) {
            return new TabHomeFragment();
        }
        else if (position == 1) {
            return new TabWalletFragment();
        }
        else if (position == 2) {
            return new TabDealsFragment();
        }
        else if (position == 3) {
            return new TabHistoryFragment();
        }
        else if (position == 4) {
            return new StoreFragment();
        }
        // Positions outside 0 to 4 get no fragment.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return mContext.getResources().getString(R.string.tab_home);
        }
        else if (position == 1) {
            return mContext.getResources().getString(R.string.tab_wallet);
        }
        else if (position == 2) {
            return mContext.getResources().getString(R.string.tab_deals);
        }
        else if (position == 3) {
            return mContext.getResources().getString(R.string.tab_history);
        }
        else if (position == 4) {
            return "Store";
        }
        // Positions outside 0 to 4 get no title.
        return null;
    }

    @Override
    public int getCount() {
        // Must match the positions that getItem and getPageTitle handle.
        return 5;
    }

}
