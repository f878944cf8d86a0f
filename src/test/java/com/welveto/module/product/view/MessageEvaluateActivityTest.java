/*
 * These tests cover reviews of a purchase request. One lists reviews that already passed checking
 * along with their average score, and submits a new review that lands in the "evaluate" table. The
 * other covers the no-reviews message, a closed session and a guest. of wraps a purchase row into
 * the NeedMessage extra the detail screen expects. submit clears old toasts, types the text,
 * presses submit and waits for the expected toast.
 */
package com.welveto.module.product.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.bean.NeedMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MessageEvaluateActivityTest {
    private static Intent of(JsonObject need) {
        return new Intent().putExtra("messageInfo", new Gson().fromJson(need, NeedMessage.class));
    }

    private static void submit(MessageEvaluateActivity a, String text, String toast) {
        // Clearing first means a matching toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.et_evaluate)).setText(text);
        a.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsCheckedReviewsAndSubmitsOne() {
        Browse.member("13800000057");
        JsonObject need = Browse.need(Browse.other("13900000057"), "求购香樟", 10, 1);
        Browse.review(need, 1, "货源充足", 4);
        Browse.review(need, 1, "回复及时", 5);
        NeedMessageDetaiActivity detail = Robolectric.buildActivity(NeedMessageDetaiActivity.class, of(need)).setup().get();
        // The detail fills product_nb once it has loaded, and only then is the review entry
        // clicked.
        TestSupport.waitUntil(() -> ((TextView) detail.findViewById(R.id.product_nb)).getText().length() > 0);
        detail.findViewById(R.id.message_evaluate_layout).performClick();
        MessageEvaluateActivity reviews = Screens.open(detail, MessageEvaluateActivity.class);
        ListView list = (ListView) reviews.findViewById(R.id.lv_evaluate);
        // Two checked reviews plus the footer.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // + footer
        // The average of 4 and 5 is 4.5, shown with two decimals.
        assertEquals("4.50分", ((TextView) reviews.findViewById(R.id.product_list_score)).getText().toString());
        assertEquals("0公里", ((TextView) reviews.findViewById(R.id.product_list_distance)).getText().toString());
        assertEquals(4f, ((RatingBar) reviews.findViewById(R.id.ratingBar2)).getRating(), 0);

        ((RatingBar) reviews.findViewById(R.id.ratingBar1)).setRating(5);
        // Setting ratingBar1 updates tv_score at once, and that score is what the submit sends.
        assertEquals("5分", ((TextView) reviews.findViewById(R.id.tv_score)).getText().toString());
        submit(reviews, "信誉很好", "评价提交成功，客服审核通过后可显示");
        List<JsonObject> rows = Store.table("evaluate");
        JsonObject mine = rows.get(rows.size() - 1);
        assertEquals("信誉很好", mine.get("content").getAsString());
        assertEquals(5, mine.get("evaluateScore").getAsInt());
        assertEquals(1, mine.get("type").getAsInt());
        assertEquals(need.get("id"), mine.get("productId"));
        // The review is named after the logged-in member: "苗圃" plus the phone, as member builds
        // it.
        assertEquals("苗圃13800000057", mine.get("evaluateName").getAsString());
    }

    @Test
    public void saysNoReviewsAndRefusesGuestsAndClosedSessions() {
        Browse.member("13800000058");
        JsonObject need = Browse.need(Browse.other("13900000058"), "求购桂花", 10, 1);
        MessageEvaluateActivity reviews = Robolectric.buildActivity(MessageEvaluateActivity.class,
                new Intent().putExtra("needMessage", new Gson().fromJson(need, NeedMessage.class))).setup().get();
        // showedToast checks every toast shown, not just the latest.
        TestSupport.waitUntil(() -> ShadowToast.showedToast("还没有评价信息"));
        // Closing the session on the server makes the next submit fail there, with 提交失败.
        Store.closeSession(MiaomutongApp.userInfo.getSid());
        submit(reviews, "好", "提交失败");
        // With isLogin false the submit is refused before any request, with a login message.
        MiaomutongApp.isLogin = false;
        submit(reviews, "好", "您还没有登录，不能评价！");
        // Neither refused submit stored a row.
        assertEquals(0, Store.table("evaluate").size());
    }
}
