/*
 * Manages the contacts of a logged-in user whose area is set. The contacts list is opened from the
 * user centre and kept as an ActivityController, so the test can pause and resume it to make it
 * load again after each screen it opens. Contacts are added through BindContactsActivity, and
 * edited, set as default or deleted through the EideCatantActivity2 menu that a row tap opens;
 * each change is checked in the Store's contact table. A second test covers the add screen's local
 * refusals.
 */
package com.welveto.module.account.view.contact;

import static com.welveto.module.account.view.RegisterJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.Screens;
import com.welveto.TestSupport;
import com.welveto.module.account.view.UserInfoJobTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** my contacts from the user centre — list, add, edit, set the default one, delete. */
@RunWith(AppTestRunner.class)
public class ContactsJobTest {
    private static final String PHONE = "13912340040";

    @Test
    public void addsEditsSetsDefaultAndDeletes() {
        UserInfoJobTest.registeredShop(PHONE);
        TestSupport.logIn(PHONE, "secret1");
        Activity centre = TestSupport.centre();
        centre.findViewById(R.id.user_center_reset_bind_mobile).performClick();
        ActivityController<UserResetBindActivity> list = Robolectric.buildActivity(UserResetBindActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        // With no contacts yet, the list shows this toast instead of rows.
        TestSupport.waitUntil(() -> "没有联系人".equals(ShadowToast.getTextOfLatestToast()));
        // Each add returns to the list and resumes it, so the second contact ends up at row 1.
        add(list, "张三", "13912340041");
        add(list, "李四", "13912340042");
        List<JsonObject> rows = Store.table("contact");
        ListView lv = (ListView) list.get().findViewById(R.id.lv_contact);
        // none was the default: the list makes the first one the default
        TestSupport.waitUntil(() -> lv.getCount() == 2 && "1".equals(rows.get(0).get("defaultStatus").getAsString()));

        // Row 1 is 李四, the second contact added.
        EideCatantActivity2 menu = open(list, 1);
        menu.findViewById(R.id.button1).performClick(); // edit
        EditContactsActivity edit = Screens.open(menu, EditContactsActivity.class);
        text(edit, R.id.contacts_name, "李四经理");
        edit.findViewById(R.id.button_copy).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        assertEquals("李四经理", rows.get(1).get("name").getAsString());

        EideCatantActivity2 menu2 = open(list, 1);
        menu2.findViewById(R.id.button2).performClick(); // set as default
        TestSupport.waitUntil(menu2::isFinishing);
        // Setting row 1 as the default moves the flag, so row 0 drops to 0.
        assertEquals("0", rows.get(0).get("defaultStatus").getAsString());
        assertEquals("1", rows.get(1).get("defaultStatus").getAsString());

        // Row 0 is 张三, no longer the default, and it is the one deleted.
        EideCatantActivity2 menu3 = open(list, 0);
        menu3.findViewById(R.id.button3).performClick(); // delete, after asking
        DelContactActivity del = Screens.open(menu3, DelContactActivity.class);
        del.findViewById(R.id.bt_write_data).performClick();
        TestSupport.waitUntil(() -> del.isFinishing() && menu3.isFinishing());
        // After the delete is confirmed, the list is resumed so it loads again; only 李四经理 remains,
        // now at index 0.
        list.pause().resume();
        TestSupport.waitUntil(() -> lv.getCount() == 1);
        assertEquals("李四经理", rows.get(0).get("name").getAsString());
    }

    @Test
    public void refusesEmptyNameAndWrongPhone() {
        UserInfoJobTest.registeredShop(PHONE);
        TestSupport.logIn(PHONE, "secret1");
        // startWithCities runs before the add screen is built directly rather than opened from the
        // list.
        TestSupport.startWithCities();
        BindContactsActivity bind = Robolectric.buildActivity(BindContactsActivity.class).setup().get();
        text(bind, R.id.contacts_bind_mobile, "13912340041");
        bind.findViewById(R.id.button_save).performClick();
        // An empty name is refused even though the phone is valid.
        assertEquals("请填写必填项!", ShadowToast.getTextOfLatestToast());
        text(bind, R.id.contacts_name, "张三");
        text(bind, R.id.contacts_bind_mobile, "1234");
        bind.findViewById(R.id.button_save).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Both refusals are local, so no contact row was written.
        assertEquals(0, Store.table("contact").size());
    }

    /** Adds a contact through the list's "new contact" screen, then comes back to the list. */
    private static void add(ActivityController<UserResetBindActivity> list, String name, String phone) {
        list.get().findViewById(R.id.new_contacts).performClick();
        BindContactsActivity bind = Screens.open(list.get(), BindContactsActivity.class);
        text(bind, R.id.contacts_name, name);
        text(bind, R.id.contacts_bind_mobile, phone);
        bind.findViewById(R.id.button_save).performClick();
        // Saving must close the add screen before the list is resumed.
        TestSupport.waitUntil(bind::isFinishing);
        list.pause().resume();
    }

    /** Comes back to the list, waits for it, and taps the contact at position: its menu opens. */
    private static EideCatantActivity2 open(ActivityController<UserResetBindActivity> list, int position) {
        list.pause().resume();
        ListView lv = (ListView) list.get().findViewById(R.id.lv_contact);
        // position counts from 0, so the list needs more than position rows before the tap.
        TestSupport.waitUntil(() -> lv.getCount() > position);
        lv.performItemClick(null, position, 0);
        return Screens.open(list.get(), EideCatantActivity2.class);
    }
}
