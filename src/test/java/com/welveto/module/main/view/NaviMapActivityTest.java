/*
 * Opens NaviMapActivity with the extras a detail screen passes for its seller and checks the Baidu
 * map. With coordinates, the map shows one marker at the seller's position and is centred there,
 * and clicking the info window opens ProductListActivity for the seller's id and name. With empty
 * coordinates, no marker is drawn and a toast is shown. With no extras at all, the activity
 * finishes and shows a toast that ends in a full stop instead.
 */
package com.welveto.module.main.view;

import static com.welveto.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.module.product.view.ProductListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** a seller on the map, opened from a product's or a request's detail. */
@RunWith(AppTestRunner.class)
public class NaviMapActivityTest {

    @Test
    public void showsTheSellerAndOpensItsProducts() {
        NaviMapActivity navi = Robolectric.buildActivity(NaviMapActivity.class, detailIntent("30.25", "120.14")).setup().get();
        BaiduMap map = ((MapView) navi.findViewById(R.id.bmapView)).getMap();
        assertEquals(1, map.getMarkers().size());
        // mapLong 120.14 must come out as the longitude and mapLat 30.25 as the latitude, so
        // checking both fields catches a swap.
        assertEquals(120.14, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(30.25, map.getMapStatus().target.latitude, 1e-9);
        assertNotNull(map.getInfoWindow());
        map.performInfoWindowClick();
        Intent products = next(navi, ProductListActivity.class);
        // 7 is the int userId placed in the bundle, passed on unchanged.
        assertEquals(7, products.getIntExtra("userId", 0));
        assertEquals("西湖苗圃", products.getStringExtra("userName"));
    }

    @Test
    public void sellerWithoutCoordinates() {
        NaviMapActivity navi = Robolectric.buildActivity(NaviMapActivity.class, detailIntent("", "")).setup().get();
        assertEquals(0, ((MapView) navi.findViewById(R.id.bmapView)).getMap().getMarkers().size());
        assertEquals("商家未标注坐标。", ShadowToast.getTextOfLatestToast());
        // NeedProductDetaiActivity opens the map with no seller at all
        navi = Robolectric.buildActivity(NaviMapActivity.class, new Intent()).setup().get();
        // With no bundle there is no seller to show, so the screen closes itself.
        assertTrue(navi.isFinishing());
        assertEquals("商家未标注坐标.", ShadowToast.getTextOfLatestToast());
    }

    /** The intent ProductDetailActivity and NeedMessageDetaiActivity build for their seller. */
    private static Intent detailIntent(String lat, String lon) {
        // The coordinates travel as strings, with an empty string meaning the seller has no
        // position, while userId is an int extra.
        Bundle bundle = new Bundle();
        bundle.putString("mapLat", lat);
        bundle.putString("mapLong", lon);
        bundle.putString("userName", "西湖苗圃");
        bundle.putString("userCreateTime", "2016-01-02 03:04:05");
        bundle.putInt("userId", 7);
        return new Intent().putExtras(bundle);
    }
}
