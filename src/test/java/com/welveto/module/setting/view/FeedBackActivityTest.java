/*
 * Sends feedback through FeedBackActivity, opened from the system menu, and checks the Store's
 * "opinion" table. An empty message is refused with a toast and nothing is stored. A filled one
 * stores content, phone and, when logged in, the user id. The same flow still works after logging
 * out from settings. send polls for the screen to finish, because the toast and row come only
 * after the request.
 */
package com.welveto.module.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** feedback from the system menu, logged in and after logging out; an empty one is refused. */
@RunWith(AppTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void sendsFeedbackAndRefusesEmpty() {
        // The user is registered before start and login, so the id stored with the opinion can be
        // compared with this row.
        JsonObject me = TestSupport.registeredUser("13800000031", "123456");
        TestSupport.start();
        TestSupport.logIn("13800000031", "123456");
        FeedBackActivity feedback = openFeedBack();
        feedback.findViewById(R.id.send_feedback_button).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // settle lets any stray request finish before the table is checked for emptiness.
        TestSupport.settle();
        assertTrue(Store.table("opinion").isEmpty());

        send(feedback, "希望增加苗木价格走势", "13900001111");
        JsonObject opinion = Store.table("opinion").get(0);
        assertEquals("希望增加苗木价格走势", opinion.get("content").getAsString());
        assertEquals("13900001111", opinion.get("opinionMoblie").getAsString());
        // While logged in the opinion records the user's id.
        assertEquals(me.get("id").getAsString(), opinion.get("opinionId").getAsString());

        SettingActivity setting = SytemSettingActivityTest.openSetting();
        setting.findViewById(R.id.button_quit).performClick();
        // Logging out finishes the settings screen, which marks the logout as done.
        TestSupport.waitUntil(setting::isFinishing);
        send(openFeedBack(), "苗木图片加载慢", "13900002222"); // logged out now
        opinion = Store.table("opinion").get(1);
        assertEquals("苗木图片加载慢", opinion.get("content").getAsString());
        assertEquals("13900002222", opinion.get("opinionMoblie").getAsString());
    }

    /**
     * Each call builds a new system menu and opens the feedback screen it starts.
     */
    private static FeedBackActivity openFeedBack() {
        SytemSettingActivity system = Robolectric.buildActivity(SytemSettingActivity.class).setup().get();
        system.findViewById(R.id.system_feedback).performClick();
        return Screens.open(system, FeedBackActivity.class);
    }

    /**
     * Fills text and phone, sends, and returns only once the screen has finished with the success
     * toast.
     */
    private static void send(FeedBackActivity feedback, String text, String phone) {
        ((EditText) feedback.findViewById(R.id.edittext)).setText(text);
        ((EditText) feedback.findViewById(R.id.phone_number)).setText(phone);
        feedback.findViewById(R.id.send_feedback_button).performClick();
        TestSupport.waitUntil(feedback::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }
}
