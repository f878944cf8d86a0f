/*
 * Tests daily sign-in and share red packets on MemberShipScore, opened from the user centre. A
 * sign-in record for yesterday is added straight to the Store, so today's sign-in makes a two-day
 * streak. Each reward shows in a popup, the latest of which popup() returns. The sign button pays
 * once and then shows the month calendar. The share button pays separately. Balances are checked
 * both on screen and in the user row.
 */
package com.welveto.module.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** daily sign-in and share red packets, the streak and the calendar, from the user centre. */
@RunWith(AppTestRunner.class)
public class MemberShipScoreTest {
    /**
     * The same phone number is used to register and to log in.
     */
    private static final String PHONE = "13912348001";

    @Test
    public void signsInOnceADayAndSharesForRedPackets() {
        JsonObject u = TestSupport.registeredUser(PHONE, "pw8001");
        // signed in yesterday: today's sign-in makes a streak of two
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        JsonObject r = new JsonObject();
        // The record is built in the Store's own shape: recordType 1 with a createDate of
        // yesterday.
        r.addProperty("id", Store.nextId("signRecord"));
        r.addProperty("userInfoId", u.get("id").getAsInt());
        r.addProperty("recordType", 1);
        r.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(yesterday.getTime()));
        r.addProperty("recordScore", 1);
        Store.table("signRecord").add(r);
        // The cached sign-in state is cleared, so the screen reads the record just added instead
        // of a cached one.
        MiaomutongApp.signInBean = null;
        TestSupport.logIn(PHONE, "pw8001");
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_qiandao).performClick();
        MemberShipScore score = Screens.open(centre, MemberShipScore.class);
        View sign = score.findViewById(R.id.bonfire_sign);
        // The streak panel fills in only after the server replies, so its first date text is
        // awaited.
        TestSupport.waitUntil(() -> text(sign, R.id.bonfire_tv1).length() > 0);
        assertEquals(PHONE, Screens.text(score, R.id.tv_score_telphone));
        assertEquals("0.00", Screens.text(score, R.id.tv_score_user_money));

        // The first press signs in and pays; the label changes when the reply arrives.
        score.findViewById(R.id.bt_sign).performClick();
        TestSupport.waitUntil(() -> Screens.text(score, R.id.bt_sign).startsWith("已签到"));
        assertEquals("已签到\n连续2天", Screens.text(score, R.id.bt_sign));
        // The panel's first cell now shows yesterday as the start of the streak.
        assertEquals(new SimpleDateFormat("MM.dd").format(yesterday.getTime()), text(sign, R.id.bonfire_tv1));
        assertEquals("您成功领取一个签到红包", text(popup(), R.id.tv_label));
        assertEquals("1", text(popup(), R.id.tv_money));
        assertEquals("1.00", Screens.text(score, R.id.tv_score_user_money));
        // The user row in the Store holds the amount the screen shows, here 1 after the sign-in
        // packet.
        assertEquals(1, u.get("amount").getAsInt());

        // signed already: the button now shows this month's calendar, and pays nothing more
        PopupWindow first = popup();
        score.findViewById(R.id.bt_sign).performClick();
        TestSupport.waitUntil(() -> popup() != first);
        assertEquals("苗讯通签到日历", text(popup(), R.id.title));
        assertEquals("签到成功，今日已领1元红包", text(popup(), R.id.remark));
        // The calendar must mark today's cell in the current month.
        assertTrue(marked(popup().getContentView().findViewById(R.id.calendarCard), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        // A second press shows the calendar but leaves the amount at 1.
        assertEquals(1, u.get("amount").getAsInt());

        // the share red packet: the share goes through (ShareCallBack), then the server pays it
        PopupWindow calendar = popup();
        score.findViewById(R.id.bt_share).performClick();
        TestSupport.waitUntil(() -> popup() != calendar);
        assertEquals("您成功领取一个分享红包", text(popup(), R.id.tv_label));
        assertEquals("2", text(popup(), R.id.tv_money));
        TestSupport.waitUntil(() -> Screens.text(score, R.id.bt_share).startsWith("已分享"));
        assertEquals("已分享\n连续1天", Screens.text(score, R.id.bt_share));
        // 1 from sign-in plus 2 from sharing gives 3.00, and the Store holds two amount records,
        // one per packet.
        assertEquals("3.00", Screens.text(score, R.id.tv_score_user_money));
        assertEquals(3, u.get("amount").getAsInt());
        assertEquals(2, Store.table("amountRecord").size());
    }

    /**
     * Robolectric tracks the most recently shown popup, so this returns whichever reward or
     * calendar popup came last.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(PopupWindow p, int id) {
        return text(p.getContentView(), id);
    }

    /** Whether the calendar's cell of this day is marked. */
    private static boolean marked(View v, int day) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().equals(String.valueOf(day))
                    && v.getBackground() instanceof ColorDrawable;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (marked(((android.view.ViewGroup) v).getChildAt(i), day)) {
                    return true;
                }
            }
        }
        return false;
    }
}
