/*
 * Exercises the balance and points screens against the in-process backend. Store tables hold the
 * pay orders, UserInfoPayServlet.paid marks an order paid, and CouponServlet.hold registers a
 * recharge code. Each test registers and logs in the same phone, then moves from the user centre
 * through screens that Screens.open builds from the recorded intents. Screens started for result
 * are read from the centre's parent shadow; plain launches are read from the launching activity's
 * shadow. A payment attempt only creates an unpaid order and ends in the failure toast, so balance
 * and points must stay unchanged until paid is called. That before-and-after rule is what every
 * test asserts.
 */
package com.welveto.module.vipcenter.view;

import static com.welveto.Screens.open;
import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.CouponServlet;
import backend.Store;
import backend.UserInfoPayServlet;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.account.view.UserAmountActicity;
import com.welveto.wxapi.PayWxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** recharging the balance (Alipay, WeChat, bank transfer, a recharge code), the ledgers, balance into points. */
@RunWith(AppTestRunner.class)
public class AccountRechargeActicityTest {
    private static final String PHONE = "13912348301";

    @Test
    public void rechargesBalanceOnlyOncePaidAndListsIt() {
        JsonObject u = TestSupport.registeredUser(PHONE, "pw8301");
        TestSupport.logIn(PHONE, "pw8301");
        Activity centre = TestSupport.centre();
        AccountRechargeActicity choose = rechargeChoice(centre);
        // The friends option is hidden when the choice screen is reached from the balance ledger;
        // PayFriendsActivityTest reaches it from the VIP level entry, where it is shown.
        assertEquals(View.GONE, choose.findViewById(R.id.friends_layout).getVisibility());
        choose.findViewById(R.id.bank_pay_transfer).performClick();
        RemitActivity remit = open(RemitActivity.class, shadowOf(choose).getNextStartedActivity());
        assertEquals("银行转账", text(remit, R.id.title));

        choose.findViewById(R.id.user_alipay_web_layout).performClick();
        PayAliActivity ali = open(PayAliActivity.class, shadowOf(choose).getNextStartedActivity());
        ali.findViewById(R.id.pay).performClick();
        // An empty amount is refused before any order is created.
        assertEquals("充值金额必须大于0元", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) ali.findViewById(R.id.product_price)).setText(".");
        ali.findViewById(R.id.pay).performClick();
        assertEquals("充值金额必须大于0元", ShadowToast.getTextOfLatestToast());
        pay(ali, R.id.product_price, R.id.pay);
        choose.findViewById(R.id.weixin_layout).performClick();
        pay(open(PayWxActivity.class, shadowOf(choose).getNextStartedActivity()), R.id.wx_price, R.id.wx_pay);
        // There are two orders, one per provider, and the WeChat one carries goods "amount"
        // because the choice screen came from the balance ledger. The balance still reads 0
        // because neither order is paid.
        assertEquals(2, Store.table("payOrder").size());
        assertEquals("amount", Store.table("payOrder").get(1).get("goods").getAsString());
        assertEquals(0, u.get("amount").getAsInt());

        // Only the first, Alipay order is marked paid, so the balance goes from 0 to 50. The
        // WeChat order stays unpaid, which is why the ledger must show exactly one recharge.
        UserInfoPayServlet.paid(Store.table("payOrder").get(0).get("orderNo").getAsString());
        assertEquals(50, u.get("amount").getAsInt());
        assertOnlyRecord(centre, R.id.user_info_charge_text, "充值", "50");
    }

    @Test
    public void buysPointsOncePaidAndTurnsBalanceIntoPoints() {
        JsonObject u = TestSupport.registeredUser(PHONE, "pw8301");
        // A starting balance of 10 is what makes 125 points convertible later: 10 / 0.08 = 125.
        u.addProperty("amount", 10);
        TestSupport.logIn(PHONE, "pw8301");
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_info_score_text).performClick();
        // The points screen is started for result, so its intent is taken from the centre's
        // parent.
        UserScoreActicity points = open(UserScoreActicity.class, startedForResult(centre).intent);
        points.findViewById(R.id.bt_commit).performClick();
        AccountRechargeActicity choose = open(AccountRechargeActicity.class, shadowOf(points).getNextStartedActivity());
        choose.findViewById(R.id.user_alipay_web_layout).performClick();
        pay(open(PayAliActivity.class, shadowOf(choose).getNextStartedActivity()), R.id.product_price, R.id.pay);
        // Goods is "score" here because the choice screen was opened from the points screen, not
        // from the balance ledger.
        JsonObject order = Store.table("payOrder").get(0);
        assertEquals("score", order.get("goods").getAsString());
        UserInfoPayServlet.paid(order.get("orderNo").getAsString());
        assertEquals(625, u.get("score").getAsInt()); // 50 yuan at 0.08 a point

        points.findViewById(R.id.bt_change).performClick();
        // The intent is kept so the change screen's result can be handed back to the points screen
        // afterwards.
        Intent changeIntent = shadowOf(points).getNextStartedActivityForResult().intent;
        ChangeActivity change = open(ChangeActivity.class, changeIntent);
        assertEquals("可转换积分数量：125", text(change, R.id.score));
        change.findViewById(R.id.bt_commit).performClick();
        assertEquals("您必须输入转换的积分数量", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.socreValue)).setText("200");
        // The over-limit toast appears on typing, with no click, because 200 exceeds the 125
        // convertible points.
        assertEquals("您不能兑换这么多积分，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.socreValue)).setText("100");
        // 100 points at 0.08 each cost 8.0, leaving 10 − 8 = 2.0 of the balance.
        assertEquals("共计：8.0元      剩余金额：2.0元", text(change, R.id.count));
        change.findViewById(R.id.bt_commit).performClick();
        // The conversion completes asynchronously; the screen finishing marks that the request has
        // returned.
        TestSupport.waitUntil(change::isFinishing);
        assertEquals("积分转换成功", ShadowToast.getTextOfLatestToast());
        // Points go 625 + 100 = 725 and the balance goes 10 − 8 = 2, matching the preview shown
        // above.
        assertEquals(725, u.get("score").getAsInt());
        assertEquals(2, u.get("amount").getAsInt());
        // Robolectric does not pass results between separately built activities, so the change
        // screen's result code is delivered to the points screen by hand.
        shadowOf(points).receiveResult(changeIntent, shadowOf(change).getResultCode(), null);
        ListView rows = (ListView) points.findViewById(R.id.lv_user_amount);
        TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Row 1 must be the conversion entry, with the post-conversion 725 as its remaining value.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("积分转换", ((TextView) row.findViewById(R.id.user_score_remark)).getText().toString());
        assertEquals("725", ((TextView) row.findViewById(R.id.user_score_remain)).getText().toString());
    }

    @Test
    public void redeemsOnlyARechargeCodeTheServerHolds() {
        JsonObject u = TestSupport.registeredUser(PHONE, "pw8301");
        TestSupport.logIn(PHONE, "pw8301");
        Activity centre = TestSupport.centre();
        AccountRechargeActicity choose = rechargeChoice(centre);
        choose.findViewById(R.id.recharge_code_layout).performClick();
        TelphoneRechargeActivity redeem = open(choose, TelphoneRechargeActivity.class);
        assertEquals(PHONE, text(redeem, R.id.phone_number));
        redeem.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入兑换码！", ShadowToast.getTextOfLatestToast());
        // While the server holds no such code, submitting leads to the fail screen.
        assertEquals(RechargeFailActivity.class.getName(), redeem(redeem, "MX-8301"));
        CouponServlet.hold("MX-8301", java.math.BigDecimal.valueOf(30));
        // After the code is held with a value of 30, the same submission leads to the success
        // screen, finishes the redeem screen and adds 30 to the balance.
        assertEquals(RechargeSuccessActivity.class.getName(), redeem(redeem, "MX-8301"));
        assertTrue(redeem.isFinishing());
        assertEquals(30, u.get("amount").getAsInt());
        // A fresh redeem screen, built with an empty intent, fails on the same code because it has
        // already been consumed.
        assertEquals(RechargeFailActivity.class.getName(), redeem(open(TelphoneRechargeActivity.class, new Intent()), "MX-8301")); // used already

        assertOnlyRecord(centre, R.id.user_info_charge, "兑换码充值", "30");
    }

    /** User centre → 余额 (the ledger) → 充值: the recharge choice screen. */
    private static AccountRechargeActicity rechargeChoice(Activity centre) {
        // The balance entry starts the ledger for result, and the ledger's commit button then
        // starts the choice screen with a plain launch.
        centre.findViewById(R.id.user_info_charge).performClick();
        UserAmountActicity ledger = open(UserAmountActicity.class, startedForResult(centre).intent);
        ledger.findViewById(R.id.bt_commit).performClick();
        return open(AccountRechargeActicity.class, shadowOf(ledger).getNextStartedActivity());
    }

    /** Opens the balance ledger from the user centre with this view; its one record has this remark and balance. */
    private static void assertOnlyRecord(Activity centre, int opener, String remark, String balance) {
        centre.findViewById(opener).performClick();
        ListView rows = (ListView) open(UserAmountActicity.class, startedForResult(centre).intent).findViewById(R.id.lv_user_amount);
        // A count of exactly 2 ensures that no further record, such as the unpaid WeChat order, is
        // listed beside the one at row 1.
        TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(remark, ((TextView) row.findViewById(R.id.user_score_remark)).getText().toString());
        assertEquals(balance, ((TextView) row.findViewById(R.id.user_score_remain)).getText().toString());
    }

    private static IntentForResult startedForResult(Activity centre) {
        // Activities the centre starts for result are recorded on its parent activity, so the
        // parent's shadow is queried.
        return shadowOf(centre.getParent()).getNextStartedActivityForResult();
    }

    /** Pays 50 yuan on a recharge screen, which the stand-in's pay leaves unpaid. */
    private static void pay(Activity screen, int amount, int button) {
        // The toast is reset so the wait below matches the failure toast of this payment, not one
        // left from an earlier screen.
        ShadowToast.reset();
        ((EditText) screen.findViewById(amount)).setText("50");
        screen.findViewById(button).performClick();
        // The payment ends in the failure toast, so the order it created stays unpaid until paid
        // is called.
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sends a code and answers the screen it leads to. */
    private static String redeem(TelphoneRechargeActivity redeem, String code) {
        // Drains the intents already recorded, so the one read after the click belongs to this
        // submission.
        while (shadowOf(redeem).getNextStartedActivity() != null) {
            // what was started before
        }
        ((EditText) redeem.findViewById(R.id.recharge_passwrod)).setText(code);
        redeem.findViewById(R.id.bt_commit).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = shadowOf(redeem).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }
}
