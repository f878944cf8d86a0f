/*
 * These tests drive the purchase-project screens against rows seeded straight into the Store's
 * "projectPurchase" table. One test covers the list's paging, its deadline and area filters, a
 * project's detail and collecting it through the popup activity. The other covers the search
 * screen and paging through its results. Browse.member resets the Store, so project must only be
 * called after it, and every list check waits because pages load asynchronously. first reads the
 * name of row 0 by having the adapter build that row's view.
 */
package com.welveto.module.main.view;

import static com.welveto.Screens.footer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.product.view.Browse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PurchaseActivityTest {
    /** Seeds project purchase i: province 10 unless it is 0 (Beijing), published on day i, deadline 30 - i days on. */
    private static void project(int i, String name, String item) {
        // The seeded dates are derived from i. updateTime is 2024-01-(i+1), so i = 21 gives the
        // newest day, 22, and sorts first. validDate is 2099-02-(28-i), so i = 0 gets the 28th and
        // i = 21 gets the 7th.
        JsonObject p = new JsonObject();
        p.addProperty("id", Store.nextId("projectPurchase"));
        p.addProperty("name", name);
        // Only i == 0 gets province 1. Every other project is in province 10, so filtering by the
        // first real area leaves exactly one row.
        p.addProperty("provinceId", i == 0 ? 1 : 10);
        p.addProperty("provinceName", i == 0 ? "北京" : "江苏");
        p.addProperty("cityName", "");
        p.addProperty("countyName", "");
        p.addProperty("updateTime", String.format("2024-01-%02d 08:00:00", i + 1));
        p.addProperty("validDate", String.format("2099-02-%02d 00:00:00", 28 - i));
        JsonArray items = new JsonArray();
        JsonObject it = new JsonObject();
        it.addProperty("name", item);
        it.addProperty("standard", "胸径8cm");
        it.addProperty("number", "50");
        items.add(it);
        p.add("itemList", items);
        Store.table("projectPurchase").add(p);
    }

    private static String first(ListView list) {
        // getView(0, null, list) inflates a fresh row instead of reading an on-screen child, so
        // this works even if the ListView was never laid out.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listsFiltersSortsPagesAndCollects() {
        // member wipes the Store before creating the user, so the projects have to be seeded after
        // this call or they would be lost.
        Browse.member("13800000005");
        project(0, "北京绿化", "国槐");
        // There are 22 projects in all. Page one shows 20 rows plus the footer (count 21).
        // Clicking the footer appends the other 2 (count 23).
        for (int i = 1; i <= 21; i++) {
            project(i, "工程" + i, "香樟");
        }
        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        home.findViewById(R.id.button_contacts).performClick();
        PurchaseActivity purchases = Screens.open(home, PurchaseActivity.class);
        ListView list = (ListView) purchases.findViewById(R.id.list);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        assertEquals("工程21", first(list)); // 20 rows + the footer, newest first
        footer(list).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 23);

        purchases.findViewById(R.id.end_time).performClick();
        // Choosing this option in the deadline popup reloads from page one: the count falls back
        // to 21 and 工程21 still leads.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_pur1).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 21 && first(list).equals("工程21"));
        // (the two-argument form: Robolectric's one-argument setSelection tells the listener twice)
        ((Spinner) purchases.findViewById(R.id.area)).setSelection(1, false);
        // Two entries means the single Beijing project plus the footer.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 && first(list).equals("北京绿化"));

        list.performItemClick(null, 0, 0);
        PurchaseDetailActivity detail = Screens.open(purchases, PurchaseDetailActivity.class);
        ListView items = (ListView) detail.findViewById(R.id.list);
        TestSupport.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        assertEquals("国槐  规格：胸径8cm  数量：50", items.getAdapter().getItem(0));
        // Each step holds the expected button label, the expected toast and the expected isCollect
        // extra. The first pass collects the project and the second uncollects it.
        for (String[] step : new String[][] { { "添加收藏", "收藏成功", "1" }, { "取消收藏", "取消成功", "0" } }) {
            detail.findViewById(R.id.button_setting).performClick();
            // The popup is started for a result, so the test builds it from the captured intent
            // itself rather than through the screen stack.
            Intent popIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
            PurPopActivity pop = Robolectric.buildActivity(PurPopActivity.class, popIntent).setup().get();
            Button collect = (Button) pop.findViewById(R.id.button1);
            assertEquals(step[0], collect.getText().toString());
            collect.performClick();
            TestSupport.waitUntil(pop::isFinishing);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
            assertEquals(3, shadowOf(pop).getResultCode());
            assertEquals(step[2], shadowOf(pop).getResultIntent().getStringExtra("isCollect"));
            // The second pass expects the label 取消收藏, and that relies on the detail screen having
            // received the first pass's result here.
            shadowOf(detail).receiveResult(popIntent, 3, shadowOf(pop).getResultIntent());
        }
    }

    @Test
    public void searchesByNameAndWordThroughAllPages() {
        Browse.member("13800000005");
        project(0, "北京绿化", "国槐");
        for (int i = 1; i <= 22; i++) {
            // Project 22 carries 国槐, and the Beijing project fails the name 工程. So 工程 with 香樟
            // matches projects 1 to 21: 20 rows plus the footer, then 21 rows plus the footer.
            project(i, "工程" + i, i == 22 ? "国槐" : "香樟");
        }
        PurchaseActivity purchases = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        purchases.findViewById(R.id.search).performClick();
        PurchaseSearchActivity search = Screens.open(purchases, PurchaseSearchActivity.class);
        ((EditText) search.findViewById(R.id.name)).setText("工程");
        ((EditText) search.findViewById(R.id.keyWord)).setText("香樟");
        search.findViewById(R.id.search).performClick();
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(9, found.getFlags());
        // The results screen is built from the intent the search screen started, so the name and
        // keyword reach it only through that intent's extras.
        PurchaseActivity results = Robolectric.buildActivity(PurchaseActivity.class, found).setup().get();
        ListView list = (ListView) results.findViewById(R.id.list);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        footer(list).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 22); // 21 matches + the footer
        // Once pending work has settled, the count must still be 22, which proves no further page
        // was appended after the last one.
        TestSupport.settle();
        assertEquals(22, list.getAdapter().getCount());
    }
}
