/*
 * Drives StartActivity's user-centre tab end to end against the Store-backed backend. It seeds a
 * registered user with a name, score, balance and one open pay-for-me request, starts the app
 * logged out, and logs in through the tab's inline form. It then checks the form's three stages,
 * the validation toasts and the account figures shown after login. Finally it checks which screen
 * each menu entry starts. Entries the centre activity starts itself are read from its own shadow;
 * those started for a result are read from StartActivity's shadow, together with their request
 * codes.
 */
package com.welveto.module.vipcenter.view;

import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.account.view.BrowseMarkActivity;
import com.welveto.module.account.view.UserAmountActicity;
import com.welveto.module.account.view.UserInfoActivity;
import com.welveto.module.account.view.UserResetPasswordActivity;
import com.welveto.module.account.view.contact.UserResetBindActivity;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.product.view.UserCollectActivity;
import com.welveto.module.score.MemberShipScore;
import com.welveto.module.setting.view.SytemSettingActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** the user-centre tab — inline login, the account's figures and its menu entries. */
@RunWith(AppTestRunner.class)
public class UserCentreFragmentTest {
    /**
     * Used both as the login account and as the mobile number the tab is expected to show.
     */
    private static final String PHONE = "13912348101";

    @Test
    public void logsInInlineShowsAccountAndOpensItsScreens() {
        // Fields added to the returned row below are expected on screen after login, so they must
        // be set before StartActivity is built.
        JsonObject u = TestSupport.registeredUser(PHONE, "pw8101");
        u.addProperty("name", "绿园苗圃");
        u.addProperty("score", 30);
        // Expected to be shown with two decimals, as "12.50元".
        u.addProperty("amount", new BigDecimal("12.5"));
        JsonObject ask = new JsonObject(); // a friend asks this user to pay for them
        ask.addProperty("id", Store.nextId("userAgencyPay"));
        // Addressing the request to this user's id is what makes the friends badge read "1" once
        // the user is logged in.
        ask.addProperty("agentId", u.get("id").getAsInt());
        ask.addProperty("status", "1");
        ask.addProperty("validTime", "2099-01-01 00:00:00");
        Store.table("userAgencyPay").add(ask);
        // Both statics are cleared before start so that the tab opens in its first, logged-out
        // stage.
        MiaomutongApp.isLogin = false;
        MiaomutongApp.unPay = 0;
        StartActivity start = TestSupport.start();
        ((RadioButton) start.findViewById(R.id.main_tab_user)).setChecked(true);
        // The tab's content is the host's current activity, and every later lookup and click goes
        // through it.
        Activity centre = start.getCurrentActivity();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.stub_login_first).getVisibility());
        centre.findViewById(R.id.user_center_go_login).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.stub_login_second).getVisibility());

        // The blank checks give their toasts at once, and the account is checked before the
        // password, so an empty account never reaches the password message.
        TestSupport.submitLogIn(centre, "", "");
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        TestSupport.submitLogIn(centre, PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        TestSupport.submitLogIn(centre, PHONE, "wrong");
        // A wrong password is only refused after a backend round trip, so the toast is polled for
        // instead of read directly.
        TestSupport.waitUntil(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.submitLogIn(centre, PHONE, "pw8101");
        // Login and the badge count arrive asynchronously, so the wait covers both the third stage
        // and the count before any figure is read.
        TestSupport.waitUntil(() -> centre.findViewById(R.id.stub_login_third).getVisibility() == View.VISIBLE
                && "1".equals(text(centre, R.id.cen_friends_tv)));
        assertEquals("绿园苗圃", text(centre, R.id.user_name));
        assertEquals(PHONE, text(centre, R.id.user_mobile));
        assertEquals("30", text(centre, R.id.user_info_score));
        assertEquals("12.50元", text(centre, R.id.user_info_charge));
        assertEquals("普通会员", text(centre, R.id.user_info_vip_level));
        assertEquals("开通VIP", text(centre, R.id.user_info_vip_level_text));

        // the entries the tab opens itself ...
        int[] own = { R.id.user_center_qiandao, R.id.user_center_get_score, R.id.user_info_score,
                R.id.user_center_user_vip_layout, R.id.user_center_user_collect_layout,
                R.id.user_center_user_browsing_history_layout, R.id.user_center_open_membership_layout,
                R.id.user_center_vip_layout, R.id.user_center_setting_layout };
        // This array runs parallel to own: index i is the screen expected for own[i]. Two pairs of
        // entries share a target (sign-in and get-score; the two open-membership layouts).
        Class<?>[] opens = { MemberShipScore.class, MemberShipScore.class, UserScoreActicity.class, VIPRule.class,
                UserCollectActivity.class, BrowseMarkActivity.class, UserOpenMemberActivity.class,
                UserOpenMemberActivity.class, SytemSettingActivity.class };
        // getNextStartedActivity takes one intent off the queue per call, so each click must be
        // matched right away and in the same order.
        for (int i = 0; i < own.length; i++) {
            centre.findViewById(own[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
        // the friend-pay list clears the badge
        centre.findViewById(R.id.account_friends_pay).performClick();
        Screens.open(centre, FriendsPayListActivity.class);
        // The badge is expected to be GONE only after the friend-pay list has been opened.
        assertEquals(View.GONE, centre.findViewById(R.id.cen_friends_tv).getVisibility());
        // ... and those whose result comes back through StartActivity
        int[] parent = { R.id.user_info_score_text, R.id.user_info_charge, R.id.user_info_charge_text,
                R.id.account_recharge, R.id.user_center_personal_info, R.id.user_center_reset_password,
                R.id.user_center_reset_bind_mobile, R.id.user_info_vip_level_layout };
        Class<?>[] forResult = { UserScoreActicity.class, UserAmountActicity.class, UserAmountActicity.class,
                AccountRechargeActicity.class, UserInfoActivity.class, UserResetPasswordActivity.class,
                UserResetBindActivity.class, AccountRechargeActicity.class };
        // These are the request codes expected for the same indexes: 201 for the score, balance
        // and recharge entries, 101 for personal info, 1000 for the password reset, and 800 for
        // both mobile rebinding and the VIP level layout.
        int[] codes = { 201, 201, 201, 201, 101, 1000, 800, 800 };
        // This is kept outside the loop so the last intent, the one from the VIP level layout, can
        // be checked after it.
        IntentForResult started = null;
        for (int i = 0; i < parent.length; i++) {
            centre.findViewById(parent[i]).performClick();
            started = shadowOf((Activity) start).getNextStartedActivityForResult();
            assertEquals(forResult[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
        }
        // That last entry opens the recharge screen with target "vip", which tells it apart from
        // the plain recharge entry with the same class.
        assertEquals("vip", started.intent.getStringExtra("target"));
    }
}
