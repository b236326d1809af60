/*
 * Drives MainActivity's navigation drawer under Robolectric and checks what each screen shows.
 * TflFixture launches the app and picks drawer items, and its shown helper reads the fragment in
 * the placeholder. Preferences are written with commit before a launch so the activity reads them
 * when it starts. The main looper is idled after each click because dialogs, recreation and
 * fragment changes are posted rather than run at once. CountingBilling is bound in place of the
 * store's billing service to count purchase calls, and ShadowLog is read to see which screen views
 * were logged under the Analytics tag.
 */
package com.wellania.tubeapp;

import static com.wellania.tubeapp.TflFixture.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.android.vending.billing.UnpaidBillingService;
import com.google.android.material.navigation.NavigationView;
import com.wellania.tubeapp.about.AboutFragment;
import com.wellania.tubeapp.feedback.FeedbackFragment;
import com.wellania.tubeapp.home.HomeFragment;
import com.wellania.tubeapp.network.TubeStatusFragment;
import com.wellania.tubeapp.tubemap.TubeMapFragment;
import com.wellania.tubeapp.tubeplanner.PlannerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    /**
     * Gives each test its own served TfL data folder and settles snackbars when the test ends;
     * JUnit needs a rule field to be public.
     */
    @Rule
    public TflFixture tfl = new TflFixture();

    /**
     * Reads the toolbar title, which follows the screen picked, so it can be compared with each
     * item's label.
     */
    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = TflFixture.launch().get();
        // The three arrays run in parallel: index i names the drawer item, the title it must set
        // and the fragment class it must put in the placeholder, so a new screen needs an entry at
        // the same index in all three.
        int[] items = {R.id.nav_home, R.id.nav_status, R.id.nav_map, R.id.nav_planner, R.id.nav_settings, R.id.nav_about, R.id.nav_feedback};
        String[] titles = {"Home", "Tube Status", "Arrivals & Info", "Planner", "Settings", "About", "Feedback"};
        Class<?>[] screens = {HomeFragment.class, TubeStatusFragment.class, TubeMapFragment.class, PlannerFragment.class,
                SettingsFragment.class, AboutFragment.class, FeedbackFragment.class};
        for (int i = 0; i < items.length; i++) {
            TflFixture.navigate(activity, items[i]);
            assertTrue(titles[i], screens[i].isInstance(shown(activity)));
            assertEquals(titles[i], title(activity));
            // Only the first pass checks home's empty view, since a fresh launch has no saved
            // favourite stations.
            if (i == 0) {
                assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.homeempty).getVisibility());
            }
        }
    }

    @Test
    public void startsOnHomeWhoseFavouriteOpensTheMapSheet() {
        // commit writes at once, so both preferences are in place before launch creates the
        // activity; show_home makes it start on home, and the one favourite fills the list with a
        // single row.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_home", true).putStringSet("favestations", Set.of("Bank")).commit();
        MainActivity activity = TflFixture.launch().get();
        HomeFragment home = (HomeFragment) shown(activity);
        ListView favourites = home.getView().findViewById(R.id.homelist);
        assertEquals(1, favourites.getCount());
        // Clicks the row at position 0; the idle then runs the posted fragment change to the map
        // screen.
        favourites.performItemClick(favourites, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        TubeMapFragment map = (TubeMapFragment) shown(activity);
        assertEquals("Bank", ((TextView) map.getView().findViewById(R.id.stationname)).getText().toString());
        assertEquals("Zone 1", ((TextView) map.getView().findViewById(R.id.zonetextview)).getText().toString());
        // Picking a favourite must also check the map item in the drawer and retitle the toolbar,
        // just as a drawer pick would.
        assertEquals(R.id.nav_map, ((NavigationView) activity.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
        assertEquals("Arrivals & Info", title(activity));

        TflFixture.navigate(activity, R.id.nav_home);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    private static SettingsFragment openSettings(MainActivity activity) {
        TflFixture.navigate(activity, R.id.nav_settings);
        return (SettingsFragment) shown(activity);
    }

    @Test
    public void nightModeOffRecreatesInDayModeAndAnonUsageOffSendsNoScreenView() {
        MainActivity activity = TflFixture.launch().get();
        SettingsFragment settings = openSettings(activity);
        // Opening a screen logs a screen view under the Analytics tag while anon_usage is left at
        // its default.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("screen=Settings")));

        ((TwoStatePreference) settings.findPreference("night_mode")).setChecked(false);
        // Turning night_mode off recreates the activity; idling runs the recreation, after which
        // the static activeActivity holds the new instance rather than the one launched above.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = (MainActivity) MainActivity.activeActivity;
        assertNotSame(activity, recreated);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, recreated.getDelegate().getLocalNightMode());
        // Checks both the delegate's own setting and the night bits of the resource configuration,
        // so the new instance really draws in day mode.
        assertEquals(Configuration.UI_MODE_NIGHT_NO, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        // With anon_usage off and the log cleared, a fresh launch followed by two screen changes
        // must log no screenview at all.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("anon_usage", false).commit();
        ShadowLog.reset();
        MainActivity quiet = TflFixture.launch().get();
        TflFixture.navigate(quiet, R.id.nav_planner);
        openSettings(quiet);
        assertFalse(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("screenview")));
    }

    /**
     * Counts the requests for a buy intent and for consuming a purchase, then hands each to
     * UnpaidBillingService so the reply is unchanged.
     */
    static class CountingBilling extends UnpaidBillingService {
        int buyIntents, consumed;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            buyIntents++;
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed++;
            return super.consumePurchase(apiVersion, packageName, purchaseToken);
        }
    }

    /**
     * Clicks the unlockpro preference and idles so its confirmation dialog shows, then presses
     * that dialog's positive button and idles again so the answer is handled.
     */
    private static void unlockProYes(SettingsFragment settings) {
        settings.findPreference("unlockpro").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockProIsRefusedByTheStoreAndStaysUpWithoutOne() {
        // Without a billing service, as on a device without the store, "yes" keeps the app up.
        unlockProYes(openSettings(TflFixture.launch().get()));

        // Binding the billing bind action to CountingBilling makes bindService with this intent
        // connect to it.
        CountingBilling billing = new CountingBilling();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), billing);
        MainActivity activity = TflFixture.launch().get();
        // Lets the service connection be delivered before Settings is opened.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = openSettings(activity);
        unlockProYes(settings);
        // Exactly one buy intent is asked for, yet no purchase screen starts and pro stays locked,
        // so the planner still shows its ad view.
        assertEquals(1, billing.buyIntents);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.hasProUnlocked());
        TflFixture.navigate(activity, R.id.nav_planner);
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.journeyadView).getVisibility());

        TflFixture.navigate(activity, R.id.nav_settings);
        ((SettingsFragment) shown(activity)).findPreference("cancelpro").performClick();
        // cancelpro must consume nothing when no purchase went through.
        assertEquals(0, billing.consumed);
    }

    @Test
    public void aboutShowsNameAndVersionAndFeedbackHandsTheTextOn() {
        MainActivity activity = TflFixture.launch().get();
        TflFixture.navigate(activity, R.id.nav_about);
        View about = shown(activity).getView();
        assertEquals("Tube App", ((TextView) about.findViewById(R.id.aboutname)).getText().toString());
        assertEquals("Version 1.0.79", ((TextView) about.findViewById(R.id.aboutversion)).getText().toString());

        TflFixture.navigate(activity, R.id.nav_feedback);
        View feedback = shown(activity).getView();
        // Sending with the text box empty starts no activity; only typed text is handed on.
        feedback.findViewById(R.id.feedbacksend).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.feedbacktext)).setText("Please add the Elizabeth line");
        feedback.findViewById(R.id.feedbacksend).performClick();
        // The text is wrapped in an ACTION_SEND intent inside a chooser, so the person picks which
        // app sends it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Please add the Elizabeth line", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
