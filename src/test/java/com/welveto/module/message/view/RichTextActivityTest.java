/*
 * Tests rich-text messages, from composing them in RichTextActivity to reading them in
 * RichTextDetailActivity. editorGives stands in for the editor page: it calls the WebView's
 * JavaScript bridge on a separate thread, waits for it, then runs what that call posted to the
 * main looper. The sender setup comes from SpreadActivityTest. Across the tests, the first
 * argument separates a sender refused with a VIP prompt (1) from one allowed to compose (2).
 */
package com.welveto.module.message.view;

import static com.welveto.Screens.await;
import static com.welveto.Screens.text;
import static com.welveto.module.message.view.SpreadActivityTest.hebeiChosen;
import static com.welveto.module.message.view.SpreadActivityTest.senderLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import backend.Store;

import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RichTextActivityTest {
    /**
     * The HTML the editor hands back. The receiver's WebView must later load data that contains
     * it.
     */
    static final String HTML = "<p>新到<b>红叶石楠</b></p>";

    /** What the editor page does when asked for its content: window.source.showSource(html), on the bridge's own thread. */
    static void editorGives(RichTextActivity compose, String html) throws Exception {
        // The object the activity registered on the WebView under the name source.
        Object source = shadowOf((WebView) compose.findViewById(R.id.content)).getJavascriptInterface("source");
        Method show = source.getClass().getMethod("showSource", String.class);
        // getMethod returns only public methods, and setAccessible lets the call go through even
        // if the bridge's class is not public.
        show.setAccessible(true);
        FutureTask<Object> call = new FutureTask<>(() -> show.invoke(source, html));
        // The thread's name does not match the Thread-N pattern that AppTestRunner waits for, so
        // call.get below does the waiting instead.
        new Thread(call, "JavaBridge").start();
        // Blocks until showSource returns and rethrows any failure wrapped in an
        // ExecutionException.
        call.get();
        // Runs the main-thread work that showSource posted, so the next screen or toast is already
        // there when the method returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void vipComposesAndTheReceiverReadsIt() throws Exception {
        senderLoggedIn(2, 5, "0");
        hebeiChosen(0, "计费：1人").findViewById(R.id.rich_text).performClick();
        RichTextActivity compose = await(RichTextActivity.class);
        compose.findViewById(R.id.submit).performClick();
        editorGives(compose, HTML);
        SendMessageSuccessActivity success = await(SendMessageSuccessActivity.class);
        assertEquals("4", text(success, R.id.last_number_text));
        assertEquals("3", Store.table("message").get(0).get("sendType").getAsString());

        // The receiver logs in and opens the first row of the message list, which shows the
        // sender's name and the loaded HTML.
        TestSupport.logIn("13900000002", "123456");
        UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        UserMessageActivityTest.loadedList(messages, "view1").performItemClick(null, 0, 0);
        RichTextDetailActivity detail = await(RichTextDetailActivity.class);
        TestSupport.waitUntil(() -> "苗圃A".equals(text(detail, R.id.tv_send_name)));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data.contains(HTML));
    }

    @Test
    public void notVipOrNothingWritten() throws Exception {
        senderLoggedIn(1, 5, "0");
        hebeiChosen(0, "计费：1人").findViewById(R.id.rich_text).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("开通VIP"));

        senderLoggedIn(2, 5, "0");
        hebeiChosen(0, "计费：1人").findViewById(R.id.rich_text).performClick();
        RichTextActivity compose = await(RichTextActivity.class);
        // Content of only a space counts as nothing written, and the activity reports this with a
        // toast without sending.
        editorGives(compose, " ");
        assertEquals("没有编辑内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedOrFailedSendingIsReported() throws Exception {
        // A second argument of 0 leaves the sender short of points, so the send is refused with a
        // toast.
        senderLoggedIn(2, 0, "0");
        hebeiChosen(0, "计费：1人").findViewById(R.id.rich_text).performClick();
        RichTextActivity compose = await(RichTextActivity.class);
        editorGives(compose, HTML);
        TestSupport.waitUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // With the session closed, the server's reply carries no result. The send is reported as
        // failed, and the progress dialog must be dismissed.
        Store.closeSession(MiaomutongApp.userInfo.getSid()); // signed in elsewhere: a reply without a result
        editorGives(compose, HTML);
        TestSupport.waitUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMessageTheServerLacksIsReportedNotShown() {
        senderLoggedIn(2, 5, "0");
        // The store has no message with id 999, so loading the detail fails with a toast.
        Robolectric.buildActivity(RichTextDetailActivity.class, new Intent().putExtra("id", 999)).setup();
        TestSupport.waitUntil(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
