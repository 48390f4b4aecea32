package co.lorlalin.myparagongadget.profile.posts.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import co.lorlalin.myparagongadget.main.adapters.AdapterViewPagerMain;

/**
 * The pager adapter of the profile lists. It works exactly as the main screen's adapter: one page
 * per fragment, titled from the matching entry of titles.
 */
public class AdapterViewPagerProfilePost extends AdapterViewPagerMain {

    public AdapterViewPagerProfilePost(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm, fragments, titles);
    }
}
