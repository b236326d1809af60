/*
 * Hosts the navigation drawer, puts the chosen screen into the R.id.your_placeholder container,
 * and checks the device, installer and signing certificate at startup, sending an analytics event
 * and calling finish when any check fails. A drawer choice only builds the next fragment into
 * currentFragment through showNavFragment. The drawer-closed callback does the actual replace, so
 * a choice takes effect once the drawer has closed. onCreate binds the billing service, and
 * serviceConnection stores its binder in mService; the three billing methods return early or
 * report nothing owned until that happens. The static activeActivity lets SettingsFragment reach
 * those billing methods.
 */
package com.wellania.tubeapp;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.wellania.tubeapp.about.AboutFragment;
import com.wellania.tubeapp.feedback.FeedbackFragment;
import com.wellania.tubeapp.home.HomeFragment;
import com.wellania.tubeapp.network.TubeStatusFragment;
import com.wellania.tubeapp.tubemap.TubeMapFragment;
import com.wellania.tubeapp.tubeplanner.PlannerFragment;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    /**
     * Request code sent with the location permission request and matched again in
     * onRequestPermissionsResult to recognise its answer.
     */
    private int permissionRequestCode = 7489;
    String title;
    /**
     * Fragment chosen by showNavFragment but not yet on screen; onDrawerClosed commits it and then
     * sets this back to null, so a later close with no new choice changes nothing.
     */
    Fragment currentFragment;
    /**
     * Stored in onCreate; isEmulator reads its tracker, so isEmulator must not run before an
     * onCreate has set it.
     */
    static TubeApplication app;
    IInAppBillingService mService;
    /**
     * Latest created or resumed instance, which SettingsFragment casts to reach hasProUnlocked,
     * startProPurchase and consumePurchases.
     */
    public static Activity activeActivity;

    /**
     * Returns 0 as soon as any signing certificate of the installed package matches the expected
     * hash, and 1 otherwise, including when the package lookup or the digest throws. Each
     * certificate's bytes are hashed with SHA-1 (the "SHA" digest name) and Base64 encoded. trim
     * strips the line ending that Base64.DEFAULT appends, so the string can equal the stored
     * value.
     */
    public static int checkSignature(Context ctx){
        try{
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

            // Note App Signature
            for(Signature signature: packageInfo.signatures){
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();

                if("sbmYP+qtOPBhKwFZAQdO3m1Fshw=".equals(currentSignature)){
                    return 0;
                }

            }
        }
        catch(Exception e){

        }
        return 1;
    }
    /**
     * Treats the device as an emulator when ro.hardware contains goldfish, ro.kernel.qemu is
     * anything but empty or "0", or ro.product.model is exactly sdk. Any positive result sends an
     * event and returns true. A reflection failure also sends an event and returns true, so
     * properties that can't be read count as an emulator.
     */
    public static boolean isEmulator() {

        try {
            String product = getSystemProperty("ro.hardware");
            boolean goldfish = product.contains("goldfish");
            String qemu = getSystemProperty("ro.kernel.qemu");
            boolean qemuBool = false;
            // For example, a qemu value of "1" sets qemuBool to true, while "0" or an empty string
            // leaves it false.
            if (qemu.equals("0") || qemu.length() == 0) {
                qemuBool = false;
            } else {
                qemuBool = true;
            }

            String emulatorModel = getSystemProperty("ro.product.model");
            boolean emulatormodelproperty = emulatorModel.equals("sdk");

            if (qemuBool || goldfish || emulatormodelproperty) {
                Tracker t = app.getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("MainActivity")
                        .setAction("Emulator")
                        .setLabel(String.valueOf(goldfish) + String.valueOf(qemuBool) + String.valueOf(emulatormodelproperty) + String.valueOf(getSystemProperty("ro.kernel.qemu") + Build.MODEL))
                        .setValue(1L)
                        .build());
                return true;
            }
        } catch (Exception e) {
            Tracker t = app.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("MainActivity")
                    .setAction("Emulator")
                    .setLabel("Exception")
                    .setValue(1L)
                    .build());
            return true;
        }

        return false;
    }

    /**
     * Calls SystemProperties.get(String) through reflection because that class is not in the
     * public SDK; any lookup or invoke failure is passed to the caller, and isEmulator treats it
     * as an emulator.
     */
    private static String getSystemProperty(String name) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
        return (String) systemPropertyClazz.getMethod("get", new Class[]{String.class}).invoke(systemPropertyClazz, new Object[]{name});
    }

    /**
     * True only when the recorded installer package name starts with com.android.vending; a null
     * installer, as with an adb install, returns false.
     */
    public static boolean isInstalledFromPlayStore(Context context) {
        String installer = context.getPackageManager()
                .getInstallerPackageName(context.getPackageName());
        return installer != null && installer.startsWith("com.android.vending");
    }

    /**
     * Turns the bound binder into the billing interface on connect and clears it on disconnect.
     * Every billing call checks mService for null first, so calls made before the connection
     * arrives quietly do nothing.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * 99 means no screen has been chosen yet in this process. Being static, the last choice
     * outlives the activity instance, so a later fresh onCreate reopens that screen instead of the
     * default one.
     */
    public static int currentNavId = 99;
    NavigationView navigationView;
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Picking the item that is already current does nothing, so the shown screen is not
        // rebuilt.
        if (item.getItemId() != currentNavId) {
            currentNavId = item.getItemId();
            showNavFragment(item.getItemId());
        }
        return true;
    }
    /**
     * Builds the fragment for a drawer id and sets the toolbar title, but only stores the fragment
     * and starts closing the drawer; onDrawerClosed commits it. An unknown id leaves
     * currentFragment null and the title as the app name, so the close then changes nothing.
     */
    public void showNavFragment(int clickedId) {
        title =this.getString(R.string.app_name);
        Fragment thisFrag = null;
        switch (clickedId) {
            case R.id.nav_status:
                thisFrag = new TubeStatusFragment();
                title="Tube Status";
                break;
            case R.id.nav_home:
                thisFrag = new HomeFragment();
                title="Home";
                break;
            case R.id.nav_map:
                thisFrag = new TubeMapFragment();
                title="Arrivals & Info";

                break;
            case R.id.nav_planner:
                thisFrag = new PlannerFragment();
                title="Planner";

                break;
            case R.id.nav_settings:
                thisFrag = new SettingsFragment();
                title="Settings";

                break;
            case R.id.nav_about:
                thisFrag = new AboutFragment();
                title = "About";

                break;
            case R.id.nav_feedback:
                thisFrag = new FeedbackFragment();
                title = "Feedback";

                break;

            default:

        }
        currentFragment = thisFrag;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        drawerLayout.closeDrawer(Gravity.START);
    }


    /**
     * Reads the owned in-app items through billing API version 3 and consumes every
     * sukrostubeapppro entry, using the purchaseToken from that item's JSON data. Once consumed
     * the item no longer appears as owned, so hasProUnlocked reports false afterwards. No service,
     * a null bundle or a non-zero RESPONSE_CODE returns at once. A bad JSON item or a failed
     * consume is logged and the loop goes on to the next item.
     */
    public void consumePurchases() {
        if (mService == null) {
            return;
        }
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", (String) null);
            if (ownedItems == null || ownedItems.getInt("RESPONSE_CODE") != 0) {
                return;
            }

            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList =
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            // The lists are read as parallel: index i of each one describes the same purchase.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);

                try {
                    JSONObject o = new JSONObject(purchaseData);


                    if(sku.equals("sukrostubeapppro")) {
                        try {
                            mService.consumePurchase(3, getPackageName(), o.getString("purchaseToken"));
                        }
                        catch (RemoteException r) {
                            r.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (RemoteException r) {
            r.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Back first closes an open drawer and uses the default back handling only when the drawer is
     * already closed.
     */
    @Override public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
           super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the options menu.
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }
    /**
     * Changing night_mode recreates the activity so that onCreate applies the new local night
     * mode. This only fires while the listener is registered, from onResume to onPause.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("night_mode") ) {
         recreate();
        }

    }

    /**
     * Returns true when the first page of owned in-app items holds sukrostubeapppro. No service, a
     * null or failed response, or a remote error all count as not unlocked. Because mService is
     * set asynchronously after binding, a call soon after onCreate can return false even when the
     * item is owned.
     */
    public boolean hasProUnlocked() {
        if (mService == null) {
            return false;
        }
        try {


            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", (String) null);
            if (ownedItems == null || ownedItems.getInt("RESPONSE_CODE") != 0) {
                return false;
            }

            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList =
                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                if (sku.equals("sukrostubeapppro")) {
                    return true;
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }
        /**
         * Asks the billing service for a buy intent for sukrostubeapppro, passing a fixed
         * developer payload string. When RESPONSE_CODE is 0, it launches the returned pending
         * intent with request code 7369; the result reaches onActivityResult, which only hands it
         * to the superclass.
         */
        public void startProPurchase() {
        if (mService == null) {
            return;
        }



        Bundle buyIntentBundle = null;
        try {

               buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                       "sukrostubeapppro", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9Rx");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        7369, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the default values from R.xml.prefs only the first time, so the night_mode and
        // show_home reads below see those defaults on a fresh install.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);

        app = (TubeApplication)getApplication();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // night_mode defaults to true here: true uses MODE_NIGHT_AUTO, and false forces the day
        // theme.
        if (prefs.getBoolean("night_mode", true))
        {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Worked out before currentNavId changes below: true only for a start without saved state
        // when a screen was already chosen earlier in this process.
        boolean autoLoadNav = savedInstanceState == null && currentNavId != 99;
        // Loads the SQLCipher native libraries before any encrypted database is opened.
        SQLiteDatabase.loadLibs(this);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View navigationHeaderView = navigationView.getHeaderView(0);
        TextView tv = navigationHeaderView.findViewById(R.id.appversion);
        tv.setText("Version 1.0.79");
        tv = navigationHeaderView.findViewById(R.id.appname);
        tv.setText(this.getResources().getString(R.string.app_name));
        ImageView imageView = navigationHeaderView.findViewById(R.id.appheadericon);
        imageView.setImageResource(R.mipmap.appicon);
        navigationView.setNavigationItemSelectedListener(this);
        TubeApplication application = (TubeApplication) getApplication();

        // Each failed check sends an event and calls finish. finish only schedules the close, so
        // the rest of onCreate still runs. When isEmulator is true it has already sent its own
        // event, so two events go out.
        if (isEmulator())
        {
            Tracker t = application.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("MainActivity")
                    .setAction("Emulator")
                    .setLabel(Build.MODEL)
                    .setValue(1L)
                    .build());
            this.finish();
        }
        if (!isInstalledFromPlayStore(this)) {
            Tracker t = application.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("MainActivity")
                    .setAction("Installer")
                    .setLabel("")
                    .setValue(1L)
                    .build());
            this.finish();
        }
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package is set because bindService needs an explicit intent.
        serviceIntent.setPackage("com.android.vending");

        // On a fresh activity mService is still null, so the service is bound here once;
        // serviceConnection fills mService later.
        if(serviceConnection != null && mService == null)
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        activeActivity = this;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {


            @Override
            public void onDrawerStateChanged(int newState) {
                    // Any change of drawer state first pops the top back-stack entry, if there is
                    // one, so opening the drawer leaves any screen that was pushed on top.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getSupportFragmentManager().popBackStack();
                // Hide the keyboard while the drawer is settling towards open
                if (newState == DrawerLayout.STATE_SETTLING && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);

                }


            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of slideOffset keeps the toggle icon from animating while the
                // drawer moves.
                super.onDrawerSlide(drawerView,0);
            }
            // Commits the fragment chosen in showNavFragment once the drawer has fully closed,
            // tagged with the current title. A HomeFragment choice is swapped for a new instance
            // that gets the navigationView; any other choice is used as built. Each path pops the
            // back stack before the replace.
            @Override
            public void onDrawerClosed(View view) {
                if (currentFragment != null) {
                    if (currentFragment instanceof HomeFragment) {
                        HomeFragment t = new HomeFragment();
                        t.navigationView = navigationView;
                        FragmentTransaction t2 = getSupportFragmentManager().beginTransaction();
                        getSupportFragmentManager().popBackStack();
                        t.setRetainInstance(true);
                        t2.replace(R.id.your_placeholder, t, title);
                        t2.commit();
                    } else {
                        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                        getSupportFragmentManager().popBackStack();
                        currentFragment.setRetainInstance(true);
                        t.replace(R.id.your_placeholder, currentFragment, title);
                        t.commit();
                    }
                    currentFragment=null;
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // checkSignature returns 1 both for no match and for an error; either ends the activity
        // after an event.
        if (checkSignature(this)==1){

            Tracker t = application.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("MainActivity")
                    .setAction("Signature")
                    .setLabel("")
                    .setValue(1L)
                    .build());
            this.finish();

        }



        // First start in this process: show_home (default false) chooses Home, otherwise Tube
        // Status. The fragment is committed at once without waiting for the drawer. title is still
        // null here because showNavFragment has not run, so the fragment tag is null.
        if (currentNavId == 99 ) {
            if (prefs.getBoolean("show_home", false)) {
                currentNavId = R.id.nav_home;
                navigationView.setCheckedItem(currentNavId);
                navigationView.getMenu().getItem(0);
                    HomeFragment t = new HomeFragment();
                    t.navigationView = navigationView;
                    FragmentTransaction t2 = getSupportFragmentManager().beginTransaction();
                    getSupportFragmentManager().popBackStack();
                    t.setRetainInstance(true);
                    t2.replace(R.id.your_placeholder, t, title);
                    t2.commit();

            }
                 else {

                currentNavId = R.id.nav_status;
                navigationView.setCheckedItem(currentNavId);
                navigationView.getMenu().getItem(1);
                currentFragment = new TubeStatusFragment();
                FragmentTransaction t2 = getSupportFragmentManager().beginTransaction();
                getSupportFragmentManager().popBackStack();
                    currentFragment.setRetainInstance(true);
                
                   t2.replace(R.id.your_placeholder, currentFragment, title);
                t2.commit();
            }

        } else if (autoLoadNav) {

            navigationView.setCheckedItem(currentNavId);

            // A fresh start with an earlier choice rebuilds that screen through showNavFragment
            // and commits it at once. When there is saved state, neither branch runs and the
            // fragment manager's restored fragments stay in place.
            showNavFragment(currentNavId);


                    FragmentTransaction t2 = getSupportFragmentManager().beginTransaction();
                    getSupportFragmentManager().popBackStack();
                    currentFragment.setRetainInstance(true);
                    t2.replace(R.id.your_placeholder, currentFragment, title);
                    t2.commit();


        }

        // While the back stack has entries, the toolbar shows the up arrow. When it empties, the
        // drawer closes and syncState gives the drawer icon back to the toggle.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                    drawerToggle.syncState();
                }

            }
        });
        // Asks for fine location only while it is not granted, and not at all when the system says
        // a rationale should be shown first.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // do nothing
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode);
            }
        }
        activeActivity = this;

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("hjereererere",String.valueOf(currentNavId));

        // Refreshed on every resume so the static points at the visible instance for
        // SettingsFragment's casts.
        activeActivity = this;

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        if(serviceConnection == null)
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Registered here and unregistered in onPause, so night_mode changes only recreate the
        // activity while it is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DESTORY", "r");
        // Unbinds only while mService holds a live connection.
        if (mService != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        Log.d("PAUSE", "r");

    }





}
