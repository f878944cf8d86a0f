/*
 * Checks that SpinnerAndTabActivity, opened from home's province grid or category list, shows
 * products for sale, purchase requests and sellers filtered to that choice. The Store is filled
 * through Browse with one seller, two products and two requests placed in chosen provinces and
 * categories. Each tab's list fragment loads asynchronously, so rows finds the visible fragment of
 * the wanted class and waits until its list holds the expected count.
 */
package com.welveto.module.product.view;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.main.view.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SpinnerAndTabActivityTest {

    @Test
    public void provinceGridAndCategoryListShowSellPurchaseAndSellerLists() {
        // The Store is reset first, so the row counts below depend only on what this test adds.
        Store.reset();
        JsonObject seller = Browse.seller("13800000001", "绿源苗圃", 3);
        // The last two arguments give the province and the category; the category search for id 2
        // below finds only the entries created with 2.
        Browse.product(seller, "红叶石楠", 3, 1);
        Browse.product(seller, "银杏大树", 3, 2);
        Browse.need(seller, "求购紫薇", 3, 2);
        Browse.need(seller, "求购国槐", 1, 1); // another province and category: in neither list
        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();

        // the province grid: 河北 (id 3) is the third cell
        GridView grid = home.findViewById(R.id.gridview);
        // The grid click records the chosen province before SpinnerAndTabActivity is opened.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        SpinnerAndTabActivity area = Screens.open(home, SpinnerAndTabActivity.class);
        // The later-added product is row 0, so the list is expected newest first.
        ListView sell = rows(area, SellProductFragment.class, 2);
        assertTrue(Screens.row(sell, 0).contains("银杏大树"));
        assertTrue(Screens.row(sell, 1).contains("红叶石楠"));
        ((RadioButton) area.findViewById(R.id.tab_need)).setChecked(true);
        assertTrue(Screens.row(rows(area, NeedProductListFragment.class, 1), 0).contains("求购紫薇"));
        ((RadioButton) area.findViewById(R.id.tab_user)).setChecked(true);
        assertTrue(Screens.row(rows(area, AreaUserListFragment.class, 1), 0).contains("绿源苗圃"));

        // the category list: 移栽大树 (id 2) is the second row
        ListFragment categories = (ListFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The home screen's first fragment is the category list.
        ListView list = categories.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        SpinnerAndTabActivity branch = Screens.open(home, SpinnerAndTabActivity.class);
        assertTrue(Screens.row(rows(branch, SellProductFragment.class, 1), 0).contains("银杏大树"));
        ((RadioButton) branch.findViewById(R.id.tab_need)).setChecked(true);
        assertTrue(Screens.row(rows(branch, NeedProductListFragment.class, 1), 0).contains("求购紫薇"));
    }

    /** The list of the shown fragment of this class, once it holds n rows. */
    private static ListView rows(SpinnerAndTabActivity activity, Class<?> cls, int n) {
        // Fragments are added and shown asynchronously, so the wait covers both the fragment not
        // yet existing and its list still filling.
        TestSupport.waitUntil(() -> fragment(activity, cls) != null && Screens.rows(Screens.list(fragment(activity, cls).getView())) == n);
        return Screens.list(fragment(activity, cls).getView());
    }

    /**
     * Several fragments of one class may sit in the manager; only the one that is not hidden and
     * has a view counts. Returns null when none does yet.
     */
    private static Fragment fragment(SpinnerAndTabActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && !f.isHidden() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
