/*
 * Runs SpreadActivity against the server the AppTestRunner starts. A logged-in sender picks Hebei,
 * types content and sends it either as a site message paid in points or as an SMS paid from the
 * balance. The tests then check the success screen, the stored rows and the statistics screen
 * reached through UserMessageActivity. The helpers run in order: senderLoggedIn, then hebeiChosen,
 * then send.
 */
package com.welveto.module.message.view;

import static com.welveto.Screens.await;
import static com.welveto.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Store;
import backend.UserInfoServlet;

import com.brilevan.common.CyptoUtils;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SpreadActivityTest {

    /** Sender A logged in (no province), receiver B in Hebei; the app started. */
    static JsonObject senderLoggedIn(int roleId, int score, String amount) {
        // The returned row is the one later assertions read score and amount from, so it shows
        // what the send deducted.
        JsonObject a = TestSupport.registeredUser("13900000001", "123456");
        a.addProperty("name", "苗圃A");
        a.addProperty("roleId", roleId);
        a.addProperty("score", score);
        a.addProperty("amount", new BigDecimal(amount));
        // B is the only user with a province, so Hebei counts exactly one receiver; A has none and
        // is never counted.
        UserInfoServlet.newUser("13900000002", CyptoUtils.Md5("123456")).addProperty("proAreaId", 3);
        TestSupport.logIn("13900000001", "123456");
        TestSupport.startWithCities();
        return a;
    }

    /** SpreadActivity on tab index (0 site message, 1 SMS), Hebei chosen once the server has counted its users. */
    static SpreadActivity hebeiChosen(int index, String counted) {
        SpreadActivity spread = Robolectric.buildActivity(SpreadActivity.class, new Intent().putExtra("index", index)).setup().get();
        spread.findViewById(R.id.add_contacts).performClick();
        // Choosing a province makes the app fetch its user count, so the label is polled instead
        // of read at once; counted is the exact text expected, such as one receiver.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestSupport.waitUntil(() -> counted.equals(text(spread, R.id.all_price_textView)));
        return spread;
    }

    static void send(SpreadActivity spread, String content) {
        ((EditText) spread.findViewById(R.id.message_content_edittext)).setText(content);
        spread.findViewById(R.id.send_message_button).performClick();
    }

    /** Opens the first sent message of the tab in UserMessageActivity: its statistics screen. */
    static <T extends android.app.Activity> T statistics(int radio, String tab, Class<T> cls) {
        UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        ((RadioButton) messages.findViewById(radio)).setChecked(true);
        // Runs the tab change posted by checking the radio button, so the tab's fragment exists
        // before its list is looked up.
        ShadowLooper.idleMainLooper();
        UserMessageActivityTest.loadedList(messages, tab).performItemClick(null, 0, 0);
        return await(cls);
    }

    @Test
    public void siteMessageToAProvinceAndItsStatistics() {
        JsonObject a = senderLoggedIn(1, 5, "0");
        send(hebeiChosen(0, "计费：1人"), "供应红叶石楠");
        SendMessageSuccessActivity success = await(SendMessageSuccessActivity.class);
        // A score of 5, minus one point for the one Hebei receiver, leaves 4, both on this screen
        // and in A's row.
        assertEquals("4", text(success, R.id.last_number_text));
        assertEquals(4, a.get("score").getAsInt());
        assertEquals("供应红叶石楠", Store.table("message").get(0).get("content").getAsString());

        // Site messages sit under the tab tagged view2, and the first row is the message just
        // sent.
        MesageSendEffectActivity effect = statistics(R.id.station_message_send, "view2", MesageSendEffectActivity.class);
        TestSupport.waitUntil(() -> "1".equals(text(effect, R.id.tv_send_success)));
        assertEquals("1", text(effect, R.id.tv_total));
        assertEquals("0", text(effect, R.id.tv_lookCount));
        assertEquals(3, ((ListView) effect.findViewById(R.id.send_pro_lv)).getAdapter().getCount()); // header, Hebei, total
    }

    @Test
    public void smsToAProvinceAndItsStatistics() {
        JsonObject a = senderLoggedIn(1, 0, "10");
        SpreadActivity spread = hebeiChosen(1, "计费：1人");
        // One receiver costs 0.08, so a balance of 10 leaves 9.92 after the send.
        assertEquals("发送扣除金额：0.08元", text(spread, R.id.user_number_textView));
        send(spread, "供应红叶石楠");
        SendMessageSuccessActivity success = await(SendMessageSuccessActivity.class);
        assertEquals("9.92元", text(success, R.id.last_money_text));
        assertEquals("9.92", a.get("amount").getAsString());
        assertEquals("13900000002", Store.table("smsOut").get(0).get("phone").getAsString());

        SmsSendEffectActivity effect = statistics(R.id.mobile_message_send, "view3", SmsSendEffectActivity.class);
        TestSupport.waitUntil(() -> "1".equals(text(effect, R.id.tv_send_success)));
        assertEquals("1", text(effect, R.id.tv_total));

        SpreadActivity again = hebeiChosen(1, "计费：1人");
        Store.closeSession(MiaomutongApp.userInfo.getSid()); // signed in elsewhere: the refusal carries no amount
        send(again, "供应红叶石楠");
        // The failure arrives from a worker as a toast, so it is polled.
        TestSupport.waitUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noReceiversNoContentTooFewPointsOrRefused() {
        senderLoggedIn(1, 2, "0.1");
        // With no province chosen the count is zero, and the app refuses locally, so the toast is
        // checked without waiting.
        send(Robolectric.buildActivity(SpreadActivity.class).setup().get(), "供应红叶石楠");
        assertEquals("您所选地区没有联系人.", ShadowToast.getTextOfLatestToast());
        SpreadActivity spread = hebeiChosen(0, "计费：1人");
        // Text of only blanks counts as no content and is refused before any request.
        send(spread, " ");
        assertEquals("没有内容", ShadowToast.getTextOfLatestToast());
        for (String phone : new String[] { "13900000003", "13900000004" }) { // two more register in Hebei meanwhile
            UserInfoServlet.newUser(phone, "").addProperty("proAreaId", 3);
        }
        // The screen still counts one receiver, within 2 points, so the app sends; the server, now
        // counting three, refuses with the points toast.
        send(spread, "供应红叶石楠");
        TestSupport.waitUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        spread.findViewById(R.id.add_contacts).performClick(); // counted again: 3 receivers, 2 points
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestSupport.waitUntil(() -> "计费：3人".equals(text(spread, R.id.all_price_textView)));
        send(spread, "供应红叶石楠");
        // With three receivers counted against 2 points, the send ends on the failure screen
        // instead.
        await(SendMessageFailureActivity.class);

        send(hebeiChosen(1, "计费：3人"), "供应红叶石楠"); // 0.1 yuan < 3 x 0.06
        await(SendMessageFailureActivity.class);
    }
}
