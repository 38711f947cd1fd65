/*
 * Checks the launch path through MainTabActivity, with Robolectric shadows supplying the device ID
 * and GPS location. The first test checks which activity each tab opens and how the tab colours
 * and icons follow the selection. It also checks the location and device ID the screen stores. The
 * second test destroys the screen before any fix arrives and checks that it has removed its
 * location listener. Helpers such as grantAll, start, idleUntil and idle come from AppTest.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarivan.easyflashlight.activity.CommunityNightActivity;
import com.quarivan.easyflashlight.activity.MainTabActivity;
import com.quarivan.easyflashlight.activity.PersonalCenterActivity;
import com.quarivan.easyflashlight.activity.TorchActivity;
import com.quarivan.easyflashlight.support.GlobalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTabsAndStoresDeviceIdAndFix() throws Exception {
        grantAll();
        // The shadows give a known device ID and last GPS fix; 30.5 and 114.3 are the values
        // checked at the end.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainTabActivity main = start(MainTabActivity.class, launcher);
        TabHost tabHost = main.findViewById(R.id.tabHost);
        // Tags TORCH, COMMUNITY and MINE each hold the intent of one activity, and only the
        // component's class name is compared.
        assertEquals(TorchActivity.class.getName(), tabIntent(tabHost, "TORCH").getComponent().getClassName());
        assertEquals(CommunityNightActivity.class.getName(), tabIntent(tabHost, "COMMUNITY").getComponent().getClassName());
        assertEquals(PersonalCenterActivity.class.getName(), tabIntent(tabHost, "MINE").getComponent().getClassName());

        int press = app.getColor(R.color.color_tab_press);
        int noPress = app.getColor(R.color.color_tab_no_press);
        // The first tab starts selected, so only its label has the pressed colour. Selecting MINE
        // moves the pressed colour and the pressed icon to that tab.
        assertEquals(press, color(main, R.id.tab_torch_textView));
        tabHost.setCurrentTabByTag("MINE");
        assertEquals(noPress, color(main, R.id.tab_torch_textView));
        assertEquals(press, color(main, R.id.tab_mine_textView));
        assertEquals(R.drawable.menu_tab_mine_pressed, shadowOf(((android.widget.ImageView)
                main.findViewById(R.id.tab_mine_imageView)).getDrawable()).getCreatedFromResId());

        // Waits on the latitude instead of reading it at once, then checks the longitude with a
        // 1e-9 tolerance to allow for double rounding.
        idleUntil(() -> MainTabActivity.MY_LATITUDE == 30.5);
        assertEquals(114.3, MainTabActivity.MY_LONGITUDE, 1e-9);
        assertEquals("860000000000017", GlobalInfo.getImei(main));
    }

    @Test
    public void leavingBeforeAFixStopsLocating() throws Exception {
        grantAll();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Waits until the screen has registered a location listener. No last known location is set
        // in this test, so destroy lands while the search is still running.
        idleUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        main.destroy();
        // Runs what destroy posted before the listener list is checked for being empty.
        idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * The content intent the TabHost holds for a tab tag.
     */
    private static Intent tabIntent(TabHost tabHost, String tag) {
        return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
    }

    /**
     * getCurrentTextColor gives the colour for the view's current state, so it changes with the
     * tab selection.
     */
    private static int color(MainTabActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }
}
