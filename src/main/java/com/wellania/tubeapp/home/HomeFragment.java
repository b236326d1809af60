/*
 * Reads the favourites string set from the default shared preferences, sorts it, and shows it in a
 * list that falls back to an empty view when nothing is saved. A tap builds a new TubeMapFragment
 * and hands it the chosen name through pendingStation and hasPendingStation. It records the map in
 * MainActivity.currentNavId and swaps the map into the activity's placeholder.
 */
package com.wellania.tubeapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.tubemap.TubeMapFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Lists the favourite stations saved under "favestations". Tapping one opens the map screen with
 * that station's sheet.
 */
public class HomeFragment extends Fragment {
    /**
     * Set by the fragment's creator and possibly never set, which is why the tap handler checks it
     * for null.
     */
    public NavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // A null default means no favourites have been saved yet; the returned set has no order.
        Set<String> saved = PreferenceManager.getDefaultSharedPreferences(getActivity()).getStringSet("favestations", null);
        final ArrayList<String> stations = new ArrayList<>();
        if (saved != null) {
            stations.addAll(saved);
        }
        // Copying into a list and sorting gives alphabetical, fixed positions, and the click
        // handler indexes into this same list.
        Collections.sort(stations);

        ListView listView = view.findViewById(R.id.homelist);
        listView.setEmptyView(view.findViewById(R.id.homeempty));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, stations));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                TubeMapFragment mapFragment = new TubeMapFragment();
                mapFragment.pendingStation = stations.get(position);
                // Both fields are set before the transaction, so the map fragment has them before
                // it is attached.
                mapFragment.hasPendingStation = true;
                MainActivity.currentNavId = R.id.nav_map;
                if (navigationView != null) {
                    navigationView.setCheckedItem(R.id.nav_map);
                }
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Arrivals & Info");
                // The map is added with the same tag text as the title, and no back stack entry is
                // added.
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.your_placeholder, mapFragment, "Arrivals & Info")
                        .commit();
            }
        });
        return view;
    }
}
