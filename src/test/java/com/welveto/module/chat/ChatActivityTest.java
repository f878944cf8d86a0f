/*
 * Runs one user's whole chat flow against an in-process EMChatManager. It covers logging in
 * through the user centre, opening a chat from a seller's page, sending, receiving the seller's
 * reply while the phone is locked, the badges and alarm that reply raises, the consult list, and a
 * failing send after logout. The chat manager is one shared instance, so the seller's reply is
 * produced by logging in as the seller, sending, and logging back in as the user. The order of
 * those three calls decides who receives the message. Both chat accounts are created up front.
 */
package com.welveto.module.chat;

import static com.welveto.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.UserInfoServlet;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.vipcenter.view.UserListDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** chatting with a seller from the merchant page, the seller's answer, badges, lock screen notice, consult list. */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {
    private static final String ME = "13800000051";
    private static final String SELLER = "13800000052";
    /**
     * Every account is created with this password and later logged in with it, so both uses have
     * to stay the same value.
     */
    private static final String CHAT_PASSWORD = "YOUR_CHAT_PASSWORD"; // as the app logs in to chat
    /**
     * This callback ignores every outcome, so results are checked through the screens and the chat
     * manager instead.
     */
    private static final EMCallBack DONE = new EMCallBack() {
        public void onSuccess() {
        }

        public void onProgress(int progress, String status) {
        }

        public void onError(int code, String message) {
        }
    };

    @Test
    public void chatsWithSeller() throws Exception {
        TestSupport.registeredUser(ME, "123456");
        JsonObject seller = UserInfoServlet.newUser(SELLER, "x");
        seller.addProperty("name", "青山花木");
        EMChatManager chat = EMChatManager.getInstance();
        chatAccount(ME);
        chatAccount(SELLER);
        // Both static flags are cleared so that the wait on isChat below can only end on this
        // login.
        MiaomutongApp.isLogin = false;
        MiaomutongApp.isChat = false;
        StartActivity start = TestSupport.start();
        ((RadioButton) start.findViewById(R.id.main_tab_user)).setChecked(true);
        Activity centre = start.getCurrentActivity();
        TestSupport.submitLogIn(centre, ME, "123456");
        // The chat login completes after the account login, and the chat screens below need it.
        TestSupport.waitUntil(() -> MiaomutongApp.isChat);
        TestSupport.settle();

        UserListDetailActivity page = Robolectric.buildActivity(UserListDetailActivity.class,
                new Intent().putExtra("id", seller.get("id").getAsInt()).putExtra("name", "青山花木")).setup().get();
        // The test waits for the contact button to be enabled, because clicking it before then is
        // not what is being tested.
        TestSupport.waitUntil(() -> page.findViewById(R.id.button_contact).isEnabled());
        page.findViewById(R.id.button_contact).performClick();
        ChatActivity talk = open(page, ChatActivity.class);
        assertEquals("青山花木", ((TextView) talk.findViewById(R.id.chat_title)).getText().toString());
        talk.findViewById(R.id.chat_send).performClick(); // nothing typed: nothing sent
        ((EditText) talk.findViewById(R.id.chat_input)).setText("有香樟吗");
        talk.findViewById(R.id.chat_send).performClick();
        ListView lines = (ListView) talk.findViewById(R.id.chat_list);
        // A count of exactly one shows that the earlier empty send added nothing.
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("我：有香樟吗", lines.getAdapter().getItem(0));

        // the seller answers (the in-process chat switches to the seller), while my phone is locked
        chat.login(SELLER, CHAT_PASSWORD, DONE);
        // Lets the seller's login finish before the seller sends.
        ShadowLooper.idleMainLooper();
        chat.sendTextMessage(ME, "有，8公分", DONE);
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is locked before the user logs back in, so the reply arrives on a locked
        // screen, which is what opens AlarmActivity below.
        shadowOf(keyguard).setKeyguardLocked(true);
        chat.login(ME, CHAT_PASSWORD, DONE);
        TestSupport.settle();
        TextView badge = (TextView) centre.findViewById(R.id.consult_msg_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The same single unread message appears on both the centre's consult badge and the main
        // tab's unread counter.
        assertEquals("1", badge.getText().toString());
        assertEquals("1", ((TextView) start.findViewById(R.id.main_tab_unread)).getText().toString());
        AlarmActivity alarm = open(centre, AlarmActivity.class);
        assertEquals(SELLER + "：有，8公分", ((TextView) alarm.findViewById(R.id.alarm_text)).getText().toString());

        centre.findViewById(R.id.send_consult).performClick();
        MessageConsultActivity consult = open(centre, MessageConsultActivity.class);
        ListView conversations = (ListView) consult.findViewById(R.id.consult_list);
        // A conversation row reads the peer, then the unread count in parentheses, then the last
        // message on a new line.
        assertEquals(SELLER + " (1)\n有，8公分", conversations.getAdapter().getItem(0));
        conversations.performItemClick(null, 0, 0);
        talk = open(consult, ChatActivity.class);
        // Two lines, the question and the reply, are shown, and opening the conversation drops the
        // manager's unread count to 0.
        assertEquals(2, ((ListView) talk.findViewById(R.id.chat_list)).getAdapter().getCount());
        assertEquals(0, chat.getUnreadMsgsCount());

        chat.logout(DONE); // a send without a chat login fails
        ((EditText) talk.findViewById(R.id.chat_input)).setText("在吗");
        talk.findViewById(R.id.chat_send).performClick();
        assertEquals(talk.getString(R.string.chat_send_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Any EaseMobException is swallowed, not only one for an existing account, which lets tests
     * that share the JVM all call this.
     */
    private static void chatAccount(String user) {
        try {
            EMChatManager.getInstance().createAccountOnServer(user, CHAT_PASSWORD);
        } catch (EaseMobException e) {
            // made by an earlier test in this JVM
        }
    }
}
