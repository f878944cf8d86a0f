/*
 * One test plays both sides of an agency payment. As the requester, it opens PayFriendsActivity
 * from the VIP level entry and checks the invalid-phone and unregistered-number toasts. It then
 * sends two requests to the friend: a first one that is later backdated to expire, and a one-month
 * one with a remark. As the friend, it checks the badge, the request list, both detail screens and
 * the countdown, and attempts the payment. The requester's roleId must change only after
 * UserInfoPayServlet.paid. The helpers fill the phone field and submit, or open the detail for a
 * list row.
 */
package com.welveto.module.vipcenter.view;

import static com.welveto.Screens.open;
import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import backend.UserInfoPayServlet;
import backend.UserInfoServlet;

import com.brilevan.common.CyptoUtils;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** asking a friend to pay for VIP; the friend sees the request with its countdown and pays it (granted once paid). */
@RunWith(AppTestRunner.class)
public class PayFriendsActivityTest {
    private static final String ME = "13912348401";
    private static final String FRIEND = "13912348402";

    @Test
    public void asksAFriendWhoPaysOnlyOncePaid() {
        JsonObject me = TestSupport.registeredUser(ME, "pw8401");
        me.addProperty("name", "绿园苗圃");
        // The friend is created directly in the backend, with the password stored as
        // CyptoUtils.Md5 of the plain text used at login below.
        UserInfoServlet.newUser(FRIEND, CyptoUtils.Md5("pw8402"));
        TestSupport.logIn(ME, "pw8401");
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_info_vip_level_layout).performClick();
        AccountRechargeActicity choose = open(AccountRechargeActicity.class,
                shadowOf(centre.getParent()).getNextStartedActivityForResult().intent);
        choose.findViewById(R.id.friends_layout).performClick();
        PayFriendsActivity ask = open(PayFriendsActivity.class, shadowOf(choose).getNextStartedActivity());
        TestSupport.waitUntil(() -> "60元".equals(text(ask, R.id.price)));
        ask(ask, "123");
        assertEquals("手机号码不正确，请重新填写。", ShadowToast.getTextOfLatestToast());
        ask(ask, "13912348409");
        TestSupport.waitUntil(() -> "该号码未注册".equals(ShadowToast.getTextOfLatestToast()));
        ask.findViewById(R.id.three).performClick(); // a second request, left to expire
        ask(ask, FRIEND);
        TestSupport.waitUntil(ask::isFinishing);
        choose.findViewById(R.id.friends_layout).performClick();
        PayFriendsActivity month = open(PayFriendsActivity.class, shadowOf(choose).getNextStartedActivity());
        TestSupport.waitUntil(() -> "60元".equals(text(month, R.id.price)));
        ((EditText) month.findViewById(R.id.remark)).setText("帮我开通一个月VIP");
        ask(month, FRIEND);
        TestSupport.waitUntil(month::isFinishing);
        assertEquals("请求成功，请等待对方处理。", ShadowToast.getTextOfLatestToast());
        // Row 0 of userAgencyPay is the first request sent; moving its validTime to a time long
        // past makes the friend's screens treat it as expired.
        Store.table("userAgencyPay").get(0).addProperty("validTime", "2000-01-01 00:00:00");

        // the friend: a badge on the tab, the list, the detail with its countdown, the payment
        MiaomutongApp.unPay = 0;
        TestSupport.logIn(FRIEND, "pw8402");
        Activity friend = TestSupport.centre();
        // The badge reads 1 while the list holds both requests, because the backdated one has
        // expired.
        TestSupport.waitUntil(() -> "1".equals(text(friend, R.id.cen_friends_tv)));
        friend.findViewById(R.id.account_friends_pay).performClick();
        ListView list = (ListView) open(FriendsPayListActivity.class, shadowOf(friend).getNextStartedActivity())
                .findViewById(R.id.list);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is the live one-month request with the remark; row 1 is the backdated one, whose
        // detail shows 订单过期.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("绿园苗圃请求您为其代付", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("帮我开通一个月VIP", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("订单过期", text(detail(list, 1), R.id.leftDate));
        FriendsPayDetailActivity detail = detail(list, 0);
        assertEquals("1个月", text(detail, R.id.vipType));
        assertEquals("60元", text(detail, R.id.price));
        // A request that has just been made shows a countdown just under a day, so it reads 23:59
        // plus seconds.
        TestSupport.waitUntil(() -> text(detail, R.id.leftDate).matches("23:59:\\d\\d"));
        detail.findViewById(R.id.submit).performClick();
        Activity pay = open(FriendsPayActicity.class, shadowOf(detail).getNextStartedActivity());
        ShadowToast.reset();
        pay.findViewById(R.id.pay).performClick();
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = Store.table("payOrder").get(0);
        // The attempted payment fails, so the requester is still at roleId 1.
        assertEquals(1, me.get("roleId").getAsInt());

        // Once the order is marked paid, the requester's roleId becomes 2 and the live request,
        // row 1 of userAgencyPay, gets status "3".
        UserInfoPayServlet.paid(order.get("orderNo").getAsString());
        assertEquals(2, me.get("roleId").getAsInt());
        assertEquals("3", Store.table("userAgencyPay").get(1).get("status").getAsString());
    }

    private static void ask(PayFriendsActivity ask, String phone) {
        ((EditText) ask.findViewById(R.id.account)).setText(phone);
        ask.findViewById(R.id.pay).performClick();
    }

    private static FriendsPayDetailActivity detail(ListView list, int position) {
        // No row view is needed; the position is passed as both position and id.
        list.performItemClick(null, position, position);
        // The detail screen is started by the list's own activity, which is reached through the
        // list's context.
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        return open(FriendsPayDetailActivity.class, intent);
    }
}
