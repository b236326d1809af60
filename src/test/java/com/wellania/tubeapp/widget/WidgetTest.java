/*
 * Drives the home-screen widget under Robolectric against the local TfL fixture. Favourites are
 * written to the default shared preferences, a widget is placed through the shadow
 * AppWidgetManager, and each test polls until WidgetProvider.rowTexts is filled in. The first test
 * checks the row texts, one row built by a WidgetRemoteViewsFactory, and the header, refresh and
 * list wiring of the placed widget. The second serves no status and expects the single error row.
 */
package com.wellania.tubeapp.widget;

import static com.wellania.tubeapp.TflFixture.STATUS_PATH;
import static com.wellania.tubeapp.TflFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TflFixture;
import com.wellania.tubeapp.network.TubeStatusTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public TflFixture tfl = new TflFixture();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only Victoria and Central are favourites, so a full update yields exactly two rows.
     */
    private ShadowAppWidgetManager placeWidgetWithFavourites() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("favetubelines", Set.of("Victoria", "Central")).commit();
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void updatePublishesAColouredRowPerFavouriteLine() throws Exception {
        tfl.serve(STATUS_PATH, TubeStatusTest.statuses(15, "Minor Delays", "x"));
        ShadowAppWidgetManager widgets = placeWidgetWithFavourites();
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // Waits for both favourite rows rather than the first non-null list, so a half-built list
        // is not asserted on.
        waitFor(() -> WidgetProvider.rowTexts != null && WidgetProvider.rowTexts.size() == 2);

        // The expected order is Central then Victoria, whatever order Set.of gave the favourites
        // in.
        assertEquals(List.of("Central - Minor Delays", "Victoria - Good Service"), WidgetProvider.rowTexts);
        // onDataSetChanged has to run before getViewAt, so that the factory has rows to build.
        WidgetRemoteViewsFactory factory = new WidgetRemoteViewsFactory(app, new Intent());
        factory.onDataSetChanged();
        // Applying the RemoteViews into a throwaway FrameLayout parent gives a real TextView whose
        // text and background can be read.
        TextView row = (TextView) factory.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Central - Minor Delays", row.getText().toString());
        // The cast expects a ColorDrawable background; a row styled any other way fails here
        // rather than on the colour.
        assertEquals(Color.argb(255, 218, 41, 28), ((ColorDrawable) row.getBackground()).getColor());

        // getViewFor gives the widget's inflated layout, where the provider's header text, refresh
        // click and list item click can be checked.
        View widget = widgets.getViewFor(id);
        assertTrue(((TextView) widget.findViewById(R.id.widgetupdated)).getText().toString().startsWith("Updated: "));
        assertTrue(widget.findViewById(R.id.widgetrefresh).hasOnClickListeners());
        assertNotNull(((ListView) widget.findViewById(R.id.widgetlistview)).getOnItemClickListener());
    }

    @Test
    public void failedRequestShowsTheErrorRow() {
        ShadowAppWidgetManager widgets = placeWidgetWithFavourites();
        // No status is served, so the request fails and the provider publishes one error row
        // instead of per-line rows.
        widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        waitFor(() -> WidgetProvider.rowTexts != null && !WidgetProvider.rowTexts.isEmpty());
        assertEquals(List.of("Error. Check connection"), WidgetProvider.rowTexts);
    }
}
