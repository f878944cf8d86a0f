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

/** C2: feedback from the system menu; an empty one is refused. */
@RunWith(AppTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void sendsFeedbackAndRefusesEmpty() {
        JsonObject me = TestSupport.registeredUser("13800000031", "123456");
        TestSupport.start();
        TestSupport.logIn("13800000031", "123456");
        SytemSettingActivity system = Robolectric.buildActivity(SytemSettingActivity.class).setup().get();
        system.findViewById(R.id.system_feedback).performClick();
        FeedBackActivity feedback = Screens.open(system, FeedBackActivity.class);

        feedback.findViewById(R.id.send_feedback_button).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertTrue(Store.table("opinion").isEmpty());

        ((EditText) feedback.findViewById(R.id.edittext)).setText("希望增加苗木价格走势");
        ((EditText) feedback.findViewById(R.id.phone_number)).setText("13900001111");
        feedback.findViewById(R.id.send_feedback_button).performClick();
        TestSupport.waitUntil(feedback::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JsonObject opinion = Store.table("opinion").get(0);
        assertEquals("希望增加苗木价格走势", opinion.get("content").getAsString());
        assertEquals("13900001111", opinion.get("opinionMoblie").getAsString());
        assertEquals(me.get("id").getAsString(), opinion.get("opinionId").getAsString());
    }
}
