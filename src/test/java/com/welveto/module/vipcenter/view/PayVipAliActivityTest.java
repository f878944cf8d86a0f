/*
 * Buys VIP through the user centre tab inside StartActivity and checks that nothing is granted
 * until the order is marked paid. After UserInfoPayServlet.paid, the result is handed back to
 * StartActivity by hand, and the centre must show the VIP level with an expiry one year from
 * today. That same expiry must then appear on the detail, open-membership and VIP centre screens.
 * A WeChat renewal that stays unpaid must leave MiaomutongApp.userInfo's validTime untouched. The
 * second test checks that the VIP rule screen refuses a logged-out user and starts the login
 * screen.
 */
package com.welveto.module.vipcenter.view;

import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import backend.Store;
import backend.UserInfoPayServlet;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.account.view.UserLoginActivity;
import com.welveto.module.main.view.StartActivity;
import com.welveto.wxapi.PayVipWxActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** buying VIP from the user centre (Alipay, WeChat), granted only once the payment went through; the VIP screens. */
@RunWith(AppTestRunner.class)
public class PayVipAliActivityTest {
    private static final String PHONE = "13912348201";

    @Test
    public void buysVipOnlyOncePaidThenShowsTheVipScreens() {
        JsonObject u = TestSupport.registeredUser(PHONE, "pw8201");
        TestSupport.logIn(PHONE, "pw8201");
        StartActivity start = TestSupport.start();
        ((RadioButton) start.findViewById(R.id.main_tab_user)).setChecked(true);
        Activity centre = start.getCurrentActivity();
        centre.findViewById(R.id.user_info_vip_level_layout).performClick();
        // The VIP screen is started for result by StartActivity, the tabs' host, and its intent is
        // kept so the result can be returned after payment.
        IntentForResult vip = shadowOf((Activity) start).getNextStartedActivityForResult();
        AccountRechargeActicity choose = Robolectric.buildActivity(AccountRechargeActicity.class, vip.intent).setup().get();
        choose.findViewById(R.id.user_alipay_web_layout).performClick();
        PayVipAliActivity ali = Screens.open(choose, PayVipAliActivity.class);
        TestSupport.waitUntil(() -> "60元".equals(text(ali, R.id.price))); // one month, preselected
        // Choosing option one changes the price from 60 to 600, and the order stores 600.
        ali.findViewById(R.id.one).performClick();
        assertEquals("600元", text(ali, R.id.price));
        ali.findViewById(R.id.pay).performClick();
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = Store.table("payOrder").get(0);
        // Status "0" is an unpaid order, so roleId stays at 1.
        assertEquals("0", order.get("status").getAsString());
        assertEquals(600, order.get("price").getAsInt());
        assertEquals(1, u.get("roleId").getAsInt());

        // the pay provider reports the order paid: back on the tab (800), the account is VIP for a year
        UserInfoPayServlet.paid(order.get("orderNo").getAsString());
        // Robolectric does not deliver the result itself, so it is handed to StartActivity, after
        // which the centre must show the VIP level.
        shadowOf((Activity) start).receiveResult(vip.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitUntil(() -> "VIP会员".equals(text(centre, R.id.user_info_vip_level)));
        // The expected expiry is today plus one year, formatted yyyy-MM-dd as the centre prints
        // it.
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, 1);
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(year.getTime());
        assertEquals(expiry, text(centre, R.id.user_info_vip_level_text));

        centre.findViewById(R.id.user_info_vip_level_layout).performClick();
        VipDetail detail = Screens.open(centre, VipDetail.class);
        assertEquals("会员到期时间：" + expiry, text(detail, R.id.date));
        // renewing by WeChat: also unpaid, so nothing changes
        detail.findViewById(R.id.submit).performClick();
        choose = Screens.open(detail, AccountRechargeActicity.class);
        choose.findViewById(R.id.weixin_layout).performClick();
        PayVipWxActivity wx = Screens.open(choose, PayVipWxActivity.class);
        RadioGroup periods = (RadioGroup) wx.findViewById(R.id.wx_vip_choices);
        // The six period choices load asynchronously and must be present before paying.
        TestSupport.waitUntil(() -> periods.getChildCount() == 6);
        ShadowToast.reset();
        wx.findViewById(R.id.wx_vip_pay).performClick();
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", Store.table("payOrder").get(1).get("status").getAsString());
        // The cached userInfo's validTime still starts with the one-year expiry; its first ten
        // characters are the date.
        assertEquals(expiry, MiaomutongApp.userInfo.getValidTime().substring(0, 10));

        // 开通会员 → the VIP centre → its menu → back to the home tab
        centre.findViewById(R.id.user_center_open_membership_layout).performClick();
        UserOpenMemberActivity open = Screens.open(centre, UserOpenMemberActivity.class);
        assertEquals("会员中心", text(open, R.id.promotion_vip));
        assertEquals(expiry, text(open, R.id.period_validity));
        open.findViewById(R.id.promotion_vip).performClick();
        VipMemberActivity member = Screens.open(open, VipMemberActivity.class);
        assertEquals("VIP会员", text(member, R.id.vip_rank));
        assertEquals(expiry, text(member, R.id.period_validity));
        member.findViewById(R.id.button_setting).performClick();
        VipCentrePopupWindows menu = Screens.open(member, VipCentrePopupWindows.class);
        menu.findViewById(R.id.button2).performClick();
        // The menu's second button returns StartActivity to its "home" tab.
        assertEquals("home", start.getTabHost().getCurrentTabTag());
    }

    @Test
    public void vipRuleAsksToLogInFirst() {
        TestSupport.registeredUser(PHONE, "pw8201");
        // Login is switched off directly, so the rule screen's VIP button must refuse and then
        // start the login screen.
        MiaomutongApp.isLogin = false;
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_user_vip_layout).performClick();
        VIPRule rule = Screens.open(centre, VIPRule.class);
        rule.findViewById(R.id.vip).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(rule).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
