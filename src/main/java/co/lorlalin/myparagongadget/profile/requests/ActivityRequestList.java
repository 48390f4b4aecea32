/*
 * Shows two request-list fragments in a ViewPager with a TabLayout linked to it, and reports
 * resume and pause to ParagonApp. onCreate must set the content view, create both fragments and
 * find the views before setupTabs runs, because the pager adapter receives the fragment array and
 * the tab titles together.
 */
package co.lorlalin.myparagongadget.profile.requests;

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

public class ActivityRequestList extends AppCompatActivity {

    private CoordinatorLayout container;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private AdapterViewPagerProfilePost adapter;

    /**
     * Fixed at two pages. Each index is paired with the tab title at the same position in
     * setupTabs.
     */
    private Fragment[] mFragments = new Fragment[2];

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the call in onPause, so ParagonApp is told each time this screen enters or
        // leaves the foreground.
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
        setContentView(R.layout.activity_request_list);

        // setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.requestsListActivityToolBar);
        setSupportActionBar(toolbar);
        // The up arrow does not navigate to a parent; its click listener simply finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // create fragment for requests
        mFragments[0] = new FragmentProfileRequestFortniteList();
        mFragments[1] = new FragmentProfileRequestParagonList();

        // init other views
        container = (CoordinatorLayout) findViewById(R.id.requestsListActivityContainer);
        mTabLayout = (TabLayout) findViewById(R.id.requestListActivityTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.requestListActivityViewPager);

        // set up tab layout
        setupTabs();

    }

    /**
     * The title array and mFragments each hold two entries and are handed to the pager adapter
     * together. Adding a page means growing both.
     */
    private void setupTabs() {
        // TabLayout titles
        String[] tabLayoutTitles = {
                getResources().getString(R.string.mainactivity_tablayoutone_text),
                getResources().getString(R.string.mainactivity_tablayouttwo_text)};

        // set up view pager
        adapter = new AdapterViewPagerProfilePost(getSupportFragmentManager(),
                mFragments, tabLayoutTitles);
        mViewPager.setAdapter(adapter);

        // The tabs are generated from the adapter already set on the pager, one for each page.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
