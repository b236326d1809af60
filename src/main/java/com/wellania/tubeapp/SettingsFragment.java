package com.wellania.tubeapp;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.h;

public class SettingsFragment  extends PreferenceFragmentCompat {
    boolean proUnlocked;
    private Tracker tracker;
    @Override
    public void V() {
        super.V();
        TubeApplication application = (TubeApplication) f().getApplication();

        if (application.isAnonymousUsageEnabled()) {
            tracker = application.getTracker();
            this.tracker.f("Settings");
            tracker.send(new h().a());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        d(R.xml.prefs);

        proUnlocked = ((MainActivity)MainActivity.activeActivity).hasProUnlocked();

    }

    @Override
    public boolean b(Preference preference) {
        AlertDialog.Builder builder;
        String key = preference.p();
        if (key.equals("unlockpro")) {
            if (!proUnlocked) {
                builder = new AlertDialog.Builder(f());
                builder.b("Unlock Pro?");
                builder.a("Pro lets you... \n\nRemove ads\nDownload/share oyster history as a PDF statement\nShow all your available journey history\nTry Augmented Reality\nSupport development");
                builder.a(false);
                builder.a(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });builder.b(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((MainActivity)MainActivity.activeActivity).startProPurchase();
                    }
                });
            }
            else {
                builder = new AlertDialog.Builder(f());
                builder.b("Pro already unlocked");
                builder.a("You already have pro unlocked. Try donating in settings instead :)");
                builder.a(false);
                builder.a(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
            }
            AlertDialog ad = builder.c();

        } else if (key.equals("cancelpro")) {
            ((MainActivity)MainActivity.activeActivity).consumePurchases();
        }
        return true;
    }

}
