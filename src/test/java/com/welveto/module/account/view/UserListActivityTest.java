/*
 * Checks the member-list screen, built directly. Twenty-five seeded users load as a first page of
 * 20 rows, a footer tap loads the other 5, and tapping a row opens that member's details. The
 * search bar refuses an empty query, records a real one in MiaomutongApp.SearchHistory and opens
 * the search results.
 */
package com.welveto.module.account.view;

import static com.welveto.Screens.footer;
import static com.welveto.Screens.next;
import static com.welveto.Screens.open;
import static com.welveto.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import backend.UserInfoServlet;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.search.SearchResultActivity;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** the member list (no screen of the first commit opens it), paged, and its search bar. */
@RunWith(AppTestRunner.class)
public class UserListActivityTest {

    @Test
    public void pagesAndSearches() {
        Store.reset();
        for (int i = 1; i <= 25; i++) {
            // The phones run from 13500000011 for i = 1 to 13500000035 for i = 25, so every seeded
            // user is distinct.
            JsonObject u = UserInfoServlet.newUser("135000000" + (10 + i), "x");
            u.addProperty("name", "苗圃" + i);
            u.addProperty("proAreaName", "浙江");
            u.addProperty("cityAreaName", "杭州");
            u.addProperty("address", "文一路" + i + "号");
        }
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class, new Intent()).setup().get();
        ListView list = users.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(list) == 20);
        footer(list).performClick();
        TestSupport.waitUntil(() -> rows(list) == 25);
        // Position 24 is the last row after paging, which is user 25.
        list.performItemClick(null, 24, 0);
        Intent detail = next(users, UserListDetailActivity.class);
        assertEquals("苗圃25", detail.getStringExtra("name"));
        // The detail's address joins province, city and street with no separator: 浙江 + 杭州 +
        // 文一路25号.
        assertEquals("浙江杭州文一路25号", detail.getStringExtra("address"));

        TextView searchBox = users.findViewById(R.id.editText1);
        users.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入您要搜索的产品", ShadowToast.getTextOfLatestToast());
        searchBox.setText("苗圃2");
        users.findViewById(R.id.tv_search).performClick();
        // The query is recorded in the search history before the results screen opens.
        assertTrue(MiaomutongApp.SearchHistory.contains("苗圃2"));
        SearchResultActivity found = open(users, SearchResultActivity.class);
        ListView sellers = found.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(sellers) == 7); // 苗圃2, 苗圃20 … 苗圃25
    }
}
