/*
 * Launches MainActivity through TflFixture and checks its first screen: the status screen with its
 * NOW and WEEKEND tabs, the toolbar title and the version label.
 */
package com.wellania.tubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TflFixture tfl = new TflFixture();

    @Test
    public void startsOnTubeStatusWithItsTwoTabs() {
        MainActivity activity = TflFixture.launch().get();
        // The installer, signature and emulator checks all fail here and ask to finish.
        assertTrue(activity.isFinishing());
        // Asking to finish does not tear down the view tree during this launch, so the screen can
        // still be read after isFinishing turns true.
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("NOW", tabs.getTabAt(0).getText().toString());
        assertEquals("WEEKEND", tabs.getTabAt(1).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Tube Status", toolbar.getTitle().toString());
        TextView version = activity.findViewById(R.id.appversion);
        assertEquals("Version 1.0.79", version.getText().toString());
    }
}
