/*
 * Drives the purchase-request browsing screens under Robolectric against the in-process backend
 * `Store`. Each test seeds its own member and requests through `Browse`, under phone numbers no
 * other test uses. It then opens `NewProductsActivity`'s request tab, the request detail and the
 * requester's other requests, and asserts on shown text and started intents. It also covers the
 * older detail screen fed from a fetched request, a decimal quantity, an empty tab, and a request
 * deleted after it was listed. `needTab` is shared by the tests that reach the tab through
 * `NewProductsActivity`.
 */
package com.welveto.module.product.view;

import static com.welveto.Screens.open;
import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.bean.NeedMessage;
import com.welveto.module.chat.ChatActivity;
import com.welveto.module.main.view.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class NeedMessageDetaiActivityTest {
    /** The latest-requests tab of NewProductsActivity, once shown. */
    private static View needTab(NewProductsActivity news) {
        ((RadioButton) news.findViewById(R.id.tab_new_need)).setChecked(true);
        // The tab's fragment is added only after the radio button is checked, so this waits until
        // two fragments exist. Index 1 then assumes the request tab's fragment was added second.
        TestSupport.waitUntil(() -> news.getSupportFragmentManager().getFragments().size() == 2);
        return news.getSupportFragmentManager().getFragments().get(1).getView();
    }

    @Test
    public void browsesTheLatestRequestsAndTheRequestersOthers() {
        Browse.member("13800000053");
        JsonObject buyer = Browse.other("13900000053");
        Browse.need(buyer, "求购红叶石楠", 10, 1);
        Browse.need(buyer, "求购香樟", 10, 1);
        Browse.need(buyer, "求购桂花", 10, 1).addProperty("availableStatus", 0); // off shelf: listed nowhere
        HomeFragment home = (HomeFragment) TestSupport.start().getCurrentActivity();
        home.findViewById(R.id.button_news).performClick();
        NewProductsActivity news = open(home, NewProductsActivity.class);
        ListView list = (ListView) needTab(news).findViewById(R.id.need_list_view);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // + footer
        // Position 0 is the newest request, 求购香樟, as the detail assertions show, so this list runs
        // newest first.
        list.performItemClick(null, 0, 0);

        NeedMessageDetaiActivity detail = open(news, NeedMessageDetaiActivity.class);
        // The requester has two on-shelf requests, because the off-shelf one is not counted.
        // Seeing "2" here also marks the detail load as finished, so the fields below are read
        // only after it.
        TestSupport.waitUntil(() -> text(detail, R.id.product_nb).equals("2"));
        assertEquals("求购香樟", text(detail, R.id.need_product_content));
        // This test never sets price, quantity or other requirements, so these values come from
        // what `Browse.need` seeds.
        assertEquals("12元", text(detail, R.id.product_detail_price));
        assertEquals("300", text(detail, R.id.product_detail_need_number));
        assertEquals("无", text(detail, R.id.product_detail_need_other));
        assertEquals("园林13900000053", text(detail, R.id.user_name));
        detail.findViewById(R.id.button_call).performClick();
        // The dial intent's data is "tel:" followed by a leading 0 and the requester's phone
        // number.
        assertEquals("tel:013900000053", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.button_consult).performClick();
        assertEquals("13900000053", open(detail, ChatActivity.class).getIntent().getStringExtra("toChatUserNumber"));
        detail.findViewById(R.id.message_evaluate_layout).performClick();
        // The evaluate screen receives the request fetched by the detail screen under
        // "needMessage". It is kept to open the older detail screen below.
        NeedMessage fetched = (NeedMessage) shadowOf(detail).getNextStartedActivity().getSerializableExtra("needMessage");

        detail.findViewById(R.id.product_user_other_product_layout).performClick();
        ProductNeedListActivity others = open(detail, ProductNeedListActivity.class);
        ListView otherList = (ListView) others.findViewById(R.id.user_product_list_view);
        // Two rows means the two on-shelf requests; this list has no footer counted.
        TestSupport.waitUntil(() -> otherList.getAdapter() != null && otherList.getAdapter().getCount() == 2);
        assertEquals("2", text(others, R.id.user_product_number));
        // Position 1 is the older request, 红叶石楠, so this list also runs newest first.
        otherList.performItemClick(null, 1, 1);
        assertEquals("求购红叶石楠", ((NeedMessage) shadowOf(others).getNextStartedActivity()
                .getSerializableExtra("messageInfo")).getContent());

        // the older detail screen, opened from the browsing history with such a request
        NeedProductDetaiActivity old = Robolectric.buildActivity(NeedProductDetaiActivity.class,
                new Intent().putExtra("messageInfo", fetched)).setup().get();
        assertEquals("求购香樟", text(old, R.id.need_product_content));
        // Pending background work is drained here before the call button is used.
        TestSupport.settle();
        old.findViewById(R.id.button_call).performClick();
        assertEquals("tel:013900000053", shadowOf(old).getNextStartedActivity().getDataString());

    }

    @Test
    public void showsADecimalQuantityAsTyped() {
        Browse.member("13800000071");
        JsonObject need = Browse.need(Browse.other("13900000071"), "求购香樟", 10, 1);
        // The quantity is stored as the string "2.5", so the screen must show it unrounded rather
        // than as an integer.
        need.addProperty("number", "2.5");
        NeedMessageDetaiActivity detail = Robolectric.buildActivity(NeedMessageDetaiActivity.class,
                new Intent().putExtra("messageInfo", new Gson().fromJson(need, NeedMessage.class))).setup().get();
        // A non-empty product count marks the load as done before the quantity is read.
        TestSupport.waitUntil(() -> text(detail, R.id.product_nb).length() > 0);
        assertEquals("2.5", text(detail, R.id.product_detail_need_number));
    }

    @Test
    public void showsNoRequestsAndAGoneOne() {
        Browse.member("13800000054");
        NewProductsActivity news = Robolectric.buildActivity(NewProductsActivity.class).setup().get();
        // No requests are seeded, so the tab ends with its no-data view visible.
        View none = needTab(news).findViewById(R.id.no_data_fragment);
        TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);

        JsonObject gone = Browse.need(Browse.other("13900000054"), "求购朴树", 10, 1);
        // Clearing the table after the request was built makes the detail fetch find nothing. A
        // missing record produces the same network-failure toast as a failed call.
        Store.table("purchase").clear();
        Robolectric.buildActivity(NeedMessageDetaiActivity.class,
                new Intent().putExtra("messageInfo", new Gson().fromJson(gone, NeedMessage.class))).setup();
        TestSupport.waitUntil(() -> "获取数据失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }
}
