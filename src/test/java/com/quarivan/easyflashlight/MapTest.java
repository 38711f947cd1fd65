/*
 * Checks MapActivity opened from the torch screen's map tile. It centers on the last known GPS fix
 * at zoom 15, marks saved posts near the fix and opens a post's detail when its marker is tapped.
 * It shows a toast when nothing is near, and without a fix it registers for location updates that
 * it removes when destroyed. openMap seeds the fix before the click, so the activity finds it when
 * it starts.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.quarivan.easyflashlight.activity.CommunityDetailActivity;
import com.quarivan.easyflashlight.activity.MapActivity;
import com.quarivan.easyflashlight.activity.TorchActivity;
import com.quarivan.easyflashlight.bmob.CommunityItem;
import com.quarivan.easyflashlight.support.Constans;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The nearby map. */
public class MapTest extends AppTest {

    @Test
    public void mapMarksPostsInRangeAndOpensTappedOne() throws Exception {
        grantAll();
        CommunityItem a = save(post("阿明", "路灯坏了", 49.0, 115.0));
        CommunityItem b = save(post("小红", "停电了", 30.0, 100.0));
        // Against the fix (30.5, 114.3), the first post is 18.5 degrees off in latitude and the
        // second 14.3 off in longitude, and both must be marked, while this one, 25.7 off in
        // longitude, must not.
        save(post("远方", "太远了", 30.5, 140.0));
        TorchActivity torch = start(TorchActivity.class);
        MapActivity activity = openMap(torch, 30.5, 114.3);
        assertEquals("正在定位...", ((TextView) ShadowDialog.getShownDialogs().get(0)
                .findViewById(R.id.load_progress_textView)).getText().toString());
        BaiduMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        MapStatus status = map.getMapStatus();
        assertEquals(30.5, status.target.latitude, 1e-9);
        assertEquals(114.3, status.target.longitude, 1e-9);
        assertEquals(15f, status.zoom, 0);

        assertEquals(2, map.getMarkers().size());
        Map<String, Marker> byTitle = new HashMap<>();
        for (Marker m : map.getMarkers()) byTitle.put(m.getTitle(), m);
        // Each marker carries its post's object id in its extra info under ITEM_DETAIL_ID, and
        // tapping it passes the id on to the detail.
        assertEquals(a.getObjectId(), byTitle.get("路灯坏了").getExtraInfo().getString(Constans.ITEM_DETAIL_ID));
        assertEquals(100.0, byTitle.get("停电了").getPosition().longitude, 1e-9);
        assertFalse(byTitle.containsKey("太远了"));
        map.performMarkerClick(byTitle.get("停电了"));
        Intent detail = nextStarted(activity);
        assertEquals(CommunityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(b.getObjectId(), detail.getStringExtra(Constans.PREFERENCES_GLOBAL_RELEASE_ITEM_DETAIL_ID));

        // A fix far from every saved post yields no markers and the empty-result toast.
        openMap(torch, -60, -100);
        assertEquals("暂无您要查找的数据", toast());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix the activity must ask for updates; the controller is kept so
        // destroy can be driven and the listener's removal checked.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(torch, R.id.besides_map_layout);
        ActivityController<MapActivity> locating = Robolectric.buildActivity(MapActivity.class, nextStarted(torch)).setup();
        idle();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        locating.destroy();
        idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    private MapActivity openMap(TorchActivity torch, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Sets the fix as the GPS provider's last known location before the tile is clicked.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(torch, R.id.besides_map_layout);
        return start(MapActivity.class, nextStarted(torch));
    }

    /**
     * Builds without saving; the caller saves it and keeps the stored copy with its object id.
     */
    private static CommunityItem post(String name, String say, double lat, double lon) {
        CommunityItem item = new CommunityItem();
        item.setUser_name(name);
        item.setWanna_say(say);
        item.setUser_latitude(lat);
        item.setUser_longitude(lon);
        return item;
    }
}
