/*
 * Hosts a two-page tab pager, NOW then WEEKEND, and redraws both pages when the favourite lines
 * change. onCreateView finds the pager and tabs. onResume sends an optional analytics screen view,
 * registers for preference changes, sets the title, and builds a fresh pager adapter with new page
 * fragments. A change to the favourites key calls refreshPages, which makes the pager ask
 * getItemPosition about each page; that hook tells each page to redraw its rows.
 */
package com.wellania.tubeapp.network;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TubeApplication;

import java.util.ArrayList;
import java.util.List;

public class TubeStatusFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    TabLayout tabLayout;
    ViewPager viewPager;

    StatusPagerAdapter pagerAdapter;
    private Tracker tracker;

    /**
     * Runs on every onResume, so each resume replaces the adapter and creates new page fragments.
     */
    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new StatusPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new NowStatusFragment(), "NOW");
        pagerAdapter.addFragment(new WeekendStatusFragment(), "WEEKEND");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Implemented by both page fragments; getItemPosition calls it with true.
     */
    public interface RefreshListener {
        void refreshData(boolean rebuild);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Matches the registration in onResume(), so the listener is not registered twice.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TubeApplication application = (TubeApplication) getActivity().getApplication();
        // Screen views are sent only when anonymous usage is enabled in the application.
        if (application.isAnonymousUsageEnabled()) {
            tracker = application.getTracker();
            tracker.setScreenName("Tube Status");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().setTitle("Tube Status");
        // The tabs are linked before the adapter is set, and take their labels from getPageTitle
        // once setupPager sets it.
        tabLayout.setupWithViewPager(viewPager);
        setupPager(viewPager);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tubestatus, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        return view;

    }

    /**
     * ViewPager answers notifyDataSetChanged by calling getItemPosition for each live page. The
     * flag is unused.
     */
    public void refreshPages(boolean rebuild){
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Only the favourites key matters; any other preference change is ignored.
        if (key.equals("favetubelines")) {
            refreshPages(true);
        }
    }


    /**
     * Pages and titles sit in two lists that addFragment fills together, so one index gives a page
     * and its tab title.
     */
    class StatusPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Used as a refresh hook: each page is told to redraw, and the inherited result keeps
            // the page in place rather than recreating it.
            if (object instanceof RefreshListener) {
                ((RefreshListener) object).refreshData(true);
            }
            return super.getItemPosition(object);
        }

    }
}
