/*
 * Drives the search prompt from home: typing fills a list of four search choices (sellers,
 * products, requests and a phone lookup), and picking one stores the query in history and opens
 * SearchResultActivity with results from the Store. History is kept in PreferenceManager and in
 * MiaomutongApp.SearchHistory; restartApp calls the application's onCreate to reload it, showing
 * it survives a restart and is cleared from settings. The second test checks the empty list for
 * sellers and the no-result view for products and requests.
 */
package com.welveto.module.search;

import static com.welveto.Screens.next;
import static com.welveto.Screens.open;
import static com.welveto.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import backend.ProductServlet;
import backend.Store;

import com.brilevan.common.PreferenceManager;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.bean.NeedMessage;
import com.welveto.bean.Product;
import com.welveto.bean.UserList;
import com.welveto.module.main.view.HomeFragment;
import com.welveto.module.product.view.Browse;
import com.welveto.module.product.view.NeedMessageDetaiActivity;
import com.welveto.module.product.view.ProductDetailActivity;
import com.welveto.module.setting.view.SytemSettingActivityTest;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** the search prompt from home, its saved history, and the seller / product / request results. */
@RunWith(AppTestRunner.class)
public class SearchImdActivityTest {

    @Test
    public void searchesSellersProductsAndRequests() {
        Store.reset();
        // Only the maple seller's name matches the query, so the seller search returns exactly one
        // row.
        JsonObject maple = Browse.seller("13400000001", "红枫苗圃", 1);
        Browse.seller("13400000002", "银杏园", 1);
        JsonObject params = new JsonObject();
        params.addProperty("name", "红枫 8公分");
        params.addProperty("availableStatus", 1);
        // The same params object is reused: only name changes, so both products share
        // availableStatus 1 and only the first matches the query.
        ProductServlet.newProduct(maple, params);
        params.addProperty("name", "银杏 10公分");
        ProductServlet.newProduct(maple, params);
        // Of the two requests, only the first contains the query text.
        Browse.need(maple, "求购红枫200棵", 1, 1);
        Browse.need(maple, "求购桂花", 1, 1);
        new File("/data/data/com.welveto/cache/history").delete(); // the app keeps its history there, across runs
        // The history file is deleted first, then reloaded, so the history starts empty.
        restartApp();

        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        home.findViewById(R.id.searchView).performClick();
        SearchImdActivity search = open(home, SearchImdActivity.class);
        ((EditText) search.findViewById(R.id.editText1)).setText("红枫");
        ListView choices = search.findViewById(R.id.listview);
        // Typing any non-empty text offers four choices; emptying the field removes them, as
        // checked further down.
        assertEquals(4, choices.getAdapter().getCount());

        // Choice 0 searches sellers and saves the query to history.
        choices.performItemClick(null, 0, 0);
        assertTrue(PreferenceManager.getDefaultManager().getArrayList("history").contains("红枫"));
        ListView sellers = results(search, 0);
        assertEquals("红枫苗圃", ((UserList) sellers.getItemAtPosition(0)).getName());
        sellers.performItemClick(null, 0, 0);
        // Tapping a seller passes its Store id to the detail screen as "id".
        assertEquals(maple.get("id").getAsInt(), next(search, UserListDetailActivity.class).getIntExtra("id", 0));

        ListView products = results(search, 1);
        assertEquals("红枫 8公分", ((Product) products.getItemAtPosition(0)).getName());
        products.performItemClick(null, 0, 0);
        next(search, ProductDetailActivity.class);

        // Choice 2 uses need_list_view, as results handles, and passes the whole NeedMessage as a
        // serializable extra.
        ListView requests = results(search, 2);
        requests.performItemClick(null, 0, 0);
        Intent request = next(search, NeedMessageDetaiActivity.class);
        assertEquals("求购红枫200棵", ((NeedMessage) request.getSerializableExtra("messageInfo")).getContent());

        ((EditText) search.findViewById(R.id.editText1)).setText("13400000002");
        // Choice 3 matches the typed phone number against sellers.
        ListView byPhone = results(search, 3);
        assertEquals("银杏园", ((UserList) byPhone.getItemAtPosition(0)).getName());
        assertTrue(PreferenceManager.getDefaultManager().getArrayList("history").contains("13400000002"));

        ((EditText) search.findViewById(R.id.editText1)).setText("");
        assertEquals(0, choices.getAdapter().getCount());

        // Clearing the static list proves that the values below come back from storage on restart,
        // in the order they were searched.
        MiaomutongApp.SearchHistory = null;
        restartApp();
        assertEquals(Arrays.asList("红枫", "13400000002"), MiaomutongApp.SearchHistory);
        // Clearing history in settings has to persist too, so after another restart the list is
        // empty, not null.
        SytemSettingActivityTest.openSetting().findViewById(R.id.clearHistory).performClick();
        restartApp();
        assertEquals(Arrays.asList(), MiaomutongApp.SearchHistory);
    }

    /** The app's process starts again: MiaomutongApp.onCreate loads what the app saved. */
    private static void restartApp() {
        ((MiaomutongApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void nothingFound() {
        Store.reset();
        Browse.seller("13400000001", "红枫苗圃", 1);
        // The activity is built directly, since this test needs no home screen.
        SearchImdActivity search = Robolectric.buildActivity(SearchImdActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.editText1)).setText("松树");
        ListView choices = search.findViewById(R.id.listview);
        // The seller search shows an empty list rather than the no-result layout, so the test
        // waits for an adapter and counts zero rows.
        choices.performItemClick(null, 0, 0); // sellers: an empty list
        ListView sellers = open(search, SearchResultActivity.class).findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> sellers.getAdapter() != null);
        assertEquals(0, rows(sellers));
        // Choices 1 and 2 instead show the no-result layout; the loop opens a fresh result screen
        // for each.
        for (int choice = 1; choice < 3; choice++) { // products, requests: the no-result view
            choices.performItemClick(null, choice, 0);
            SearchResultActivity result = open(search, SearchResultActivity.class);
            TestSupport.waitUntil(() -> result.findViewById(R.id.search_result_null_layout).getVisibility() == View.VISIBLE);
        }
    }

    /** Picks a search choice and waits for the first page of its results. */
    private static ListView results(SearchImdActivity search, int choice) {
        ((ListView) search.findViewById(R.id.listview)).performItemClick(null, choice, 0);
        SearchResultActivity result = open(search, SearchResultActivity.class);
        // Requests have their own list view; every other choice uses list_view. The wait expects
        // exactly one row, which each search above is set up to give.
        ListView list = result.findViewById(choice == 2 ? R.id.need_list_view : R.id.list_view);
        TestSupport.waitUntil(() -> rows(list) == 1);
        return list;
    }
}
