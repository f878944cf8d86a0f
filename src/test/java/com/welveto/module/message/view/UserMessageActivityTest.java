/*
 * These tests cover B's message box. receivedByB has A send a site message to province 3 through
 * MessageTaskServlet and then logs B in. One test checks the unread badge on the home tab, that
 * opening the message marks it read and raises the task's look count, and deletion by long press.
 * The other checks deletion being refused and deletion with nothing selected. loadedList and
 * deleteByLongPress are reused by the other message tests.
 */
package com.welveto.module.message.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.MessageTaskServlet;
import backend.Store;
import backend.UserInfoServlet;

import com.brilevan.common.CyptoUtils;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.main.view.HomeFragment;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.vipcenter.view.UserCentreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UserMessageActivityTest {

    /** A (no province) sends a site message to Hebei (3), where B lives; B is logged in. */
    static JsonObject receivedByB(String content) {
        JsonObject a = TestSupport.registeredUser("13900000001", "123456");
        // Sending a site message costs points, so A is given 5 before the send.
        a.addProperty("score", 5);
        UserInfoServlet.newUser("13900000002", CyptoUtils.Md5("123456")).addProperty("proAreaId", 3);
        JsonObject p = new JsonObject();
        p.addProperty("areaIds", "3");
        p.addProperty("sendType", "1");
        p.addProperty("content", content);
        p.addProperty("userInfoName", "苗圃A");
        // The send is done on the server side directly, skipping the compose screens. It creates
        // the task row returned below and a per-receiver row in the "message" table.
        MessageTaskServlet.send(a, p);
        TestSupport.logIn("13900000002", "123456");
        return Store.table("messageTask").get(0);
    }

    /** The list of the tab ("view1" received, "view2" sent site messages, "view3" sent SMS) once it shows one row. */
    static ListView loadedList(UserMessageActivity messages, String tab) {
        // The list lives inside the fragment tagged with the tab's name. That fragment must
        // already exist, which is why callers that switch tabs idle the looper first.
        ListView list = messages.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(android.R.id.list);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    /** A long press on the first row (the popup is shown over the list), then "删除" in the popup. */
    static void deleteByLongPress(ListView list) {
        // The long-click listener is called directly, with the list itself as the view, because
        // the popup is placed over that view.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_objtab_Overview).performClick();
    }

    @Test
    public void unreadCountOpenMarksReadAndDelete() {
        // -1 never occurs as a real count, so reaching 1 at the next line proves the log-in
        // recounted.
        MiaomutongApp.unReadAppMessageNum = -1;
        JsonObject task = receivedByB("春季苗木特价");
        TestSupport.waitUntil(() -> MiaomutongApp.unReadAppMessageNum == 1); // counted by the log-in
        // Reset again so that the badge check below can only pass if the start counts anew.
        MiaomutongApp.unReadAppMessageNum = -1;
        UserCentreFragment.instance = null; // only the home tab is open
        StartActivity start = TestSupport.start();
        HomeFragment home = (HomeFragment) start.getCurrentActivity();
        TextView badge = home.findViewById(R.id.msg_notice_pop);
        // counted again by the start's log-in by saved sid, before the message is opened
        TestSupport.waitUntil(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        home.findViewById(R.id.msg_notice).performClick();
        // Clicking the badge starts the message box. The test builds it from that intent so it
        // opens as the badge opens it.
        Intent next = shadowOf(home).getNextStartedActivity();
        UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class, next).setup().get();
        ListView list = loadedList(messages, "view1");
        list.performItemClick(null, 0, 0);
        LookStationMsg look = Screens.open(messages, LookStationMsg.class);
        assertEquals("春季苗木特价", ((EditText) look.findViewById(R.id.et_send_conent)).getText().toString());
        assertEquals("苗圃A", ((TextView) look.findViewById(R.id.tv_send_name)).getText().toString());
        JsonObject status = task.getAsJsonObject("messageSendStatus");
        // Marking the message read and raising lookCount happen asynchronously, so the test waits
        // for both before checking the local unread count.
        TestSupport.waitUntil(() -> "1".equals(Store.table("message").get(0).get("lookStatus").getAsString())
                && status.get("lookCount").getAsInt() == 1);
        assertEquals(0, MiaomutongApp.unReadAppMessageNum);

        // Deleting the opened message removes it from the server table and from the adapter,
        // leaving zero rows.
        deleteByLongPress(list);
        TestSupport.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Store.table("message").isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deleteRefusedOrNothingChosen() {
        receivedByB("秋季清仓");
        UserMessageActivity messages = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        ListView list = loadedList(messages, "view1");
        Store.table("message").clear(); // deleted meanwhile on another phone
        // The server no longer has the row, so the delete is refused with 删除失败 while the row stays
        // on screen.
        deleteByLongPress(list);
        TestSupport.waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));

        // The setting button enters selection mode. Confirming deletion with no row ticked gives a
        // toast and sends nothing.
        messages.findViewById(R.id.setting).performClick();
        messages.findViewById(R.id.deleteById).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "没有选中消息".equals(ShadowToast.getTextOfLatestToast()));
    }
}
