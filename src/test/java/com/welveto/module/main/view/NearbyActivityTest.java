package com.welveto.module.main.view;

import static com.welveto.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Store;
import backend.UserInfoServlet;

import com.baidu.mapapi.map.BaiduMap;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.bean.UserInfo;
import com.welveto.module.search.SearchImdActivity;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** the nearby tab lists and maps the sellers nearest to the device's fix. */
@RunWith(AppTestRunner.class)
public class NearbyActivityTest {

    @Test
    public void listsAndMapsNearbySellersAfterAFix() {
        Store.reset();
        // The fix below is at 30.27, 120.15. The second seller is about 0.02 degrees away and the
        // first about 9.6 degrees of latitude away, so the second is listed first. The third
        // seller has no coordinates and does not appear at all.
        seller("13300000001", "北京苗圃", "39.90", "116.40");
        seller("13300000002", "西湖苗圃", "30.25", "120.14");
        seller("13300000003", "没坐标苗圃", "", "");
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted here, so the tab asks for nothing. asksForLocationFirst leaves
        // it out and expects a request instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        StartActivity start = TestSupport.start();
        ((RadioButton) start.findViewById(R.id.main_tab_nearby)).setChecked(true);
        // The group's current activity was set by the LocalActivityManager shadow when the tab
        // started NearbyActivity.
        NearbyActivity nearby = (NearbyActivity) start.getCurrentActivity();
        ListView list = ((PullToRefreshListView) NearbyUserFragment.instance.findViewById(R.id.listView)).getRefreshableView();
        // Position 0 is the pull-to-refresh header, so the nearest seller is at position 1.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // the refresh header and 2 sellers
        assertEquals("西湖苗圃", ((UserInfo) list.getItemAtPosition(1)).getName());
        list.performItemClick(null, 1, 0);
        assertEquals("西湖苗圃", next(nearby, UserListDetailActivity.class).getStringExtra("name"));

        nearby.findViewById(R.id.editText1).performClick();
        next(nearby, SearchImdActivity.class);
        ((RadioButton) nearby.findViewById(R.id.marker)).setChecked(true);
        BaiduMap map = NearbyUserMapFragment.instance.mMapView.getMap();
        TestSupport.waitUntil(() -> map.getMarkers().size() == 2);
        // The map is centred on the device's fix, and the app keeps the fix's longitude in a
        // static field.
        assertEquals(30.27, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.15, MiaomutongApp.lon, 1e-9);
        map.performMarkerClick(map.getMarkers().get(0)); // the nearest
        map.performInfoWindowClick();
        assertEquals("西湖苗圃", next(nearby, UserListDetailActivity.class).getStringExtra("name"));
        // A click on the map itself closes the open info window.
        map.performMapClick(map.getMarkers().get(1).getPosition());
        assertNull(map.getInfoWindow());
    }

    @Test
    public void asksForLocationFirst() {
        Store.reset();
        StartActivity start = TestSupport.start();
        ((RadioButton) start.findViewById(R.id.main_tab_nearby)).setChecked(true);
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                ((ShadowActivity) Shadow.extract(start)).getLastRequestedPermission().requestedPermissions);
        TestSupport.settle();
        // No permission was granted, so nothing is loaded and the list still has no adapter.
        assertNull(((PullToRefreshListView) NearbyUserFragment.instance.findViewById(R.id.listView)).getRefreshableView().getAdapter());
    }

    @Test
    public void listsNobodyWithoutAFix() {
        Store.reset();
        seller("13300000002", "西湖苗圃", "30.25", "120.14");
        // The permission is granted, but no last known location is set, so there is no fix to
        // search around.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StartActivity start = TestSupport.start();
        ((RadioButton) start.findViewById(R.id.main_tab_nearby)).setChecked(true);
        TestSupport.settle();
        assertNull(((PullToRefreshListView) NearbyUserFragment.instance.findViewById(R.id.listView)).getRefreshableView().getAdapter());
    }

    @Test
    public void itsListAndMapArePausedResumedAndReleasedWithIt() {
        Store.reset();
        // setup drives the activity to resumed, which creates the map fragment whose static
        // instance is read next.
        ActivityController<NearbyActivity> nearby = Robolectric.buildActivity(NearbyActivity.class).setup();
        NearbyUserMapFragment map = NearbyUserMapFragment.instance;
        nearby.pause();
        assertFalse(ReflectionHelpers.<Boolean>getField(map, "mResumed"));
        nearby.resume();
        assertTrue(ReflectionHelpers.<Boolean>getField(map, "mResumed"));
        // Destroying the activity destroys the fragment, which also releases its map view.
        nearby.pause().stop().destroy();
        assertTrue(map.isDestroyed());
        assertNull(map.mMapView);
    }

    /**
     * Creates a seller account through the user servlet and sets its name and coordinates as
     * strings. The list test passes empty coordinates for a seller who must not appear.
     */
    private static void seller(String phone, String name, String lat, String lon) {
        JsonObject u = UserInfoServlet.newUser(phone, "x");
        u.addProperty("name", name);
        u.addProperty("mapLat", lat);
        u.addProperty("mapLong", lon);
    }
}
