package co.lorlalin.myparagongadget.main.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments, one page per fragment. Each page takes its tab
 * title from the titles array at the same index, so both arrays must be the same length.
 */
public class AdapterViewPagerMain extends FragmentPagerAdapter {

    private Fragment[] mFragments;
    private String[] mTitles;

    public AdapterViewPagerMain(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
