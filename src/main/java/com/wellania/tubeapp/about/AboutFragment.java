/*
 * Inflates the about screen, fills in the app name, and asks the package manager for this app's
 * own package info so its version name can follow the word "Version".
 */
package com.wellania.tubeapp.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellania.tubeapp.R;

/**
 * The app's name and version, as the drawer header shows them.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        ((TextView) view.findViewById(R.id.aboutname)).setText(R.string.app_name);
        TextView versionText = view.findViewById(R.id.aboutversion);
        try {
            versionText.setText("Version " + requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package info can't be found, the version view is removed from the layout
            // instead of showing a partial label.
            versionText.setVisibility(View.GONE);
        }
        return view;
    }
}
