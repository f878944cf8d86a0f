/*
 * Checks that the map-position picker centres on the device's last GPS fix and refuses a commit
 * before any tap. It must also keep only the latest tapped point as its single marker, and return
 * that point's latitude and longitude with result code 100 before it finishes.
 */
package com.welveto.module.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** choosing one's position by a tap on the map (from UserInfoActivity / UserRegistSecondActivity). */
@RunWith(AppTestRunner.class)
public class LocChooseActivityTest {

    @Test
    public void tapChoosesThePointReturned() {
        // The fix is registered on the shadow LocationManager before the activity is built,
        // because the map is expected to centre on it during setup.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LocChooseActivity choose = Robolectric.buildActivity(LocChooseActivity.class, new Intent()).setup().get();
        BaiduMap map = ((MapView) choose.findViewById(R.id.bmapView)).getMap();
        // The map status target stays null until the map has been centred, so the test waits for
        // it.
        TestSupport.waitUntil(() -> map.getMapStatus().target != null);
        assertEquals(30.27, map.getMapStatus().target.latitude, 1e-9);
        choose.findViewById(R.id.button_commit).performClick();
        // Committing with no tapped point only shows this toast.
        assertEquals("请在地图上标注您的位置！", ShadowToast.getTextOfLatestToast());

        // The second tap replaces the first, so one marker remains, and commit returns 30.3 and
        // 120.2.
        map.performMapClick(new LatLng(30.1, 120.1));
        map.performMapClick(new LatLng(30.3, 120.2));
        assertEquals(1, map.getMarkers().size());
        choose.findViewById(R.id.button_commit).performClick();
        ShadowActivity shadow = shadowOf(choose);
        assertEquals(100, shadow.getResultCode());
        assertEquals(30.3, shadow.getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.2, shadow.getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
        assertTrue(choose.isFinishing());
    }
}
