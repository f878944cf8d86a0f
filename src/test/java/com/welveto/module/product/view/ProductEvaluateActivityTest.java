/*
 * Tests the review screen, opened from a product's detail through `open`. It lists the seeded
 * reviews with their average and distance, then submits a rated review that is stored unchecked,
 * and an anonymous one that is stored with an empty name. A second test covers no reviews, blank
 * text, a session the server refuses, and a signed-out user. No attempt in that test stores a
 * review.
 */
package com.welveto.module.product.view;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ProductEvaluateActivityTest {

    @Test
    public void listsCheckedReviewsWithAverageAndSubmits() {
        Store.reset();
        JsonObject p = Browse.product(Browse.seller("13800000001", "绿源苗圃", 3), "红叶石楠", 3, 1);
        Browse.review(p, 0, "长势很好", 5);
        Browse.review(p, 0, "价格合适", 4);
        Browse.signedIn("13900000009", "看苗人");
        ProductEvaluateActivity reviews = open(p);
        ListView list = reviews.findViewById(R.id.lv_evaluate);
        TestSupport.waitUntil(() -> Screens.rows(list) == 2);
        assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
        // The seeded scores 5 and 4 average to 4.5, shown with two decimals as 4.50分.
        assertEquals("4.50分", ((TextView) reviews.findViewById(R.id.product_list_score)).getText().toString());
        assertEquals("0公里", ((TextView) reviews.findViewById(R.id.product_list_distance)).getText().toString());

        ((RatingBar) reviews.findViewById(R.id.ratingBar1)).setRating(3);
        submit(reviews, "根系完整");
        TestSupport.waitUntil(() -> "评价提交成功，客服审核通过后可显示".equals(ShadowToast.getTextOfLatestToast()));
        // Index 2 is the first review added here, after the two seeded ones.
        JsonObject mine = Store.table("evaluate").get(2);
        assertEquals("看苗人", mine.get("evaluateName").getAsString());
        assertEquals(3, mine.get("evaluateScore").getAsInt());
        assertEquals("0", mine.get("checkStatus").getAsString()); // waits for the staff's check

        ((CheckBox) reviews.findViewById(R.id.cb_evaluate)).setChecked(true);
        // With the anonymous box ticked the review is stored with an empty `evaluateName`.
        submit(reviews, "匿名说两句");
        // This waits on the row count rather than the toast, because the success toast text
        // matches the previous submission's.
        TestSupport.waitUntil(() -> Store.table("evaluate").size() == 4);
        assertEquals("", Store.table("evaluate").get(3).get("evaluateName").getAsString());
    }

    @Test
    public void noReviewsEmptyTextSignedOutAndRefused() {
        Store.reset();
        JsonObject p = Browse.product(Browse.seller("13800000001", "绿源苗圃", 3), "红叶石楠", 3, 1);
        JsonObject me = Browse.signedIn("13900000009", "看苗人");
        ProductEvaluateActivity reviews = open(p);
        // `showedToast` looks through every toast shown, so the match holds even if a later toast
        // replaced this one.
        TestSupport.waitUntil(() -> ShadowToast.showedToast("还没有评价信息!"));
        // Text of only spaces is refused like empty text.
        submit(reviews, "  ");
        assertEquals("请输入评价内容！", ShadowToast.getTextOfLatestToast());

        Store.closeSession(me.get("sid").getAsString()); // signed in elsewhere: the server refuses
        submit(reviews, "根系完整");
        TestSupport.waitUntil(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));

        // Signed-out is caught before anything is sent, so the toast is checked without waiting.
        MiaomutongApp.isLogin = false;
        submit(reviews, "根系完整");
        assertEquals("您还没有登录，不能评价！", ShadowToast.getTextOfLatestToast());
        // The refused, blank and signed-out submissions together left the table empty.
        assertEquals(0, Store.table("evaluate").size());
    }

    /** The reviews, opened from the product detail. */
    private static ProductEvaluateActivity open(JsonObject p) {
        ProductDetailActivity detail = Browse.detail(p);
        detail.findViewById(R.id.product_evaluate_layout).performClick();
        return Screens.open(detail, ProductEvaluateActivity.class);
    }

    private static void submit(ProductEvaluateActivity reviews, String text) {
        ((EditText) reviews.findViewById(R.id.et_evaluate)).setText(text);
        reviews.findViewById(R.id.button_submit).performClick();
    }
}
