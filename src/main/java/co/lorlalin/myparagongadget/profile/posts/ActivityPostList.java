/*
 * Shows two post-list fragments as swipeable tabs below a toolbar whose navigation button closes
 * the activity. onCreate loads the layout, finds the views, fills the two-slot fragment array and
 * sets up the toolbar, then calls setupTabs. setupTabs hands the fragments and their titles to the
 * pager adapter and links the tab layout to the pager. The activity reports each resume and pause
 * to ParagonApp.
 */
package co.lorlalin.myparagongadget.profile.posts;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.profile.posts.adapter.AdapterViewPagerProfilePost;

public class ActivityPostList extends AppCompatActivity {
    private CoordinatorLayout container;
    private AdapterViewPagerProfilePost adapter;
    /**
     * Slots 0 and 1 pair with the first and second titles in setupTabs.
     */
    private Fragment[] mFragments = new Fragment[2];
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the activityPaused call in onPause.
        ParagonApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParagonApp.activityPaused();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        container = (CoordinatorLayout) findViewById(R.id.postListActivityContainer);


        mTabLayout = (TabLayout) findViewById(R.id.postListActivityTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.postListActivityViewPager);
        mFragments[0] = new FragmentProfilePostFortniteList();
        mFragments[1] = new FragmentProfilePostParagonList();

        Toolbar toolbar = (Toolbar) findViewById(R.id.postListActivityToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to whatever activity is beneath this one in the back
                // stack.
                finish();
            }
        });

        // Runs last, after the pager views are found and mFragments is filled.
        setupTabs();
    }

    private void setupTabs() {
        // The two titles must stay in the same order as mFragments, so that title 0 labels
        // fragment 0 and title 1 labels fragment 1.
        String[] titles = {getResources().getString(R.string.mainactivity_tablayoutone_text),
                getResources().getString(R.string.mainactivity_tablayouttwo_text)};
        adapter = new AdapterViewPagerProfilePost(getSupportFragmentManager(), mFragments, titles);
        mViewPager.setAdapter(adapter);
        // Called after setAdapter, so the pager already has pages from which the tab layout can
        // build its tabs.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
