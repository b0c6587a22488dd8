/*
 * Opens MainActivity with no server sign-in, then checks the header status text and the labels of
 * the five tabs.
 */
package ru.normevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOfflineWithFiveTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("◆ NormeVio Pro • Офлайн", ((TextView) activity.findViewById(R.id.nmrTopStatus)).getText().toString());
        TabHost tabHost = activity.getTabHost();
        int[] titles = {R.string.tab_orders, R.string.tab_construct, R.string.tab_forms, R.string.tab_seams, R.string.tab_calculation};
        for (int title : titles) {
            String label = activity.getString(title);
            // Each tab is looked up by a tag equal to its label, and its indicator must show that
            // same string.
            assertEquals(label, shadowOf(shadowOf(tabHost).getSpecByTag(label)).getIndicatorLabel());
        }
    }
}
