/*
 * Shows the preference screen from R.xml.prefs and sends the unlockpro and cancelpro entries to
 * the billing methods of MainActivity.activeActivity. Pro status is read once when the preferences
 * are created, so the dialog picked on a later click reflects that snapshot. Each resume reports a
 * Settings screen view when anonymous usage is enabled.
 */
package com.wellania.tubeapp;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

public class SettingsFragment  extends PreferenceFragmentCompat {
    /**
     * Snapshot from hasProUnlocked taken at creation; it is also false when billing had not
     * connected yet.
     */
    boolean proUnlocked;
    private Tracker tracker;
    @Override
    public void onResume() {
        super.onResume();
        TubeApplication application = (TubeApplication) getActivity().getApplication();

        if (application.isAnonymousUsageEnabled()) {
            tracker = application.getTracker();
            this.tracker.setScreenName("Settings");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.prefs);

        // The cast relies on activeActivity being the MainActivity that hosts this fragment.
        proUnlocked = ((MainActivity)MainActivity.activeActivity).hasProUnlocked();

    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        AlertDialog.Builder builder;
        String key = preference.getKey();
        if (key.equals("unlockpro")) {
            if (!proUnlocked) {
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Unlock Pro?");
                builder.setMessage("Pro lets you... \n\nRemove ads\nDownload/share oyster history as a PDF statement\nShow all your available journey history\nTry Augmented Reality\nSupport development");
                builder.setCancelable(false);
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((MainActivity)MainActivity.activeActivity).startProPurchase();
                    }
                });
            }
            else {
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Pro already unlocked");
                builder.setMessage("You already have pro unlocked. Try donating in settings instead :)");
                builder.setCancelable(false);
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
            }
            AlertDialog ad = builder.show();

        } else if (key.equals("cancelpro")) {
            ((MainActivity)MainActivity.activeActivity).consumePurchases();
        }
        // Every click, including keys other than these two, is reported as handled, so no default
        // preference action runs.
        return true;
    }

}
