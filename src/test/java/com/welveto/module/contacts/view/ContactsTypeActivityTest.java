package com.welveto.module.contacts.view;

import static com.welveto.Screens.footer;
import static com.welveto.Screens.open;
import static com.welveto.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.contacts.model.Contact;
import com.welveto.module.search.SearchContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** the directory — categories, a category's contacts, a contact's detail, and the searches. */
@RunWith(AppTestRunner.class)
public class ContactsTypeActivityTest {

    @Test
    public void browsesCategoriesToAContactAndCallsTextsCopies() {
        Store.reset();
        // Eleven categories fill one page of 10, so the footer must load the eleventh row.
        for (int i = 1; i <= 11; i++) {
            row("directoryType", "name", "分类" + i);
        }
        // The category ids rely on nextId numbering rows from 1 after the reset, so typeId 3 is
        // the third category, the one at position 2 clicked below. The second contact, in category
        // 4, must stay out of that list, so the count is 1.
        row("directory", "typeId", "3", "name", "张三", "areaName", "浙江", "company", "绿园苗圃", "phoneOne", "13800000001",
                "phoneTwo", "0571-1234", "url", "http://zs.example", "description", "红枫");
        row("directory", "typeId", "4", "name", "李四", "phoneOne", "13900000002");

        Activity types = Robolectric.buildActivity(ContactsTypeActivity.class, new Intent()).setup().get();
        ListView list = types.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(list) == 10);
        footer(list).performClick(); // the next page
        TestSupport.waitUntil(() -> rows(list) == 11);
        list.performItemClick(null, 2, 0);

        Activity contacts = open(types, ContactsActivity.class);
        ListView people = contacts.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(people) == 1);
        // The header counts only the contacts of the chosen category.
        assertEquals("共1位联系人", ((TextView) contacts.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("张三", ((Contact) people.getItemAtPosition(0)).getName());
        people.performItemClick(null, 0, 0);

        ContactDetailActivity detail = open(contacts, ContactDetailActivity.class);
        assertEquals("绿园苗圃", ((TextView) detail.findViewById(R.id.company)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.inject)).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.buy).getVisibility());
        detail.findViewById(R.id.button_call).performClick();
        // Entry 0 is phoneOne, dialled as a tel: URI. Entry 1 is phoneTwo, which the toast below
        // reports as a bad number.
        choose(0);
        assertEquals("tel:13800000001", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.button_call).performClick();
        choose(1); // 9 characters: not dialled
        assertEquals("抱歉，号码格式不正确。", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.button_sendMsg).performClick();
        // The SMS path gives the same split: the mobile gets an smsto: URI, the landline a refusal
        // toast.
        choose(0);
        assertEquals("smsto:13800000001", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.button_sendMsg).performClick();
        choose(1);
        assertEquals("此号码不能发送短信", ShadowToast.getTextOfLatestToast());
        // A long press on the url copies it to the system clipboard, which the test reads back.
        detail.findViewById(R.id.url).performLongClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://zs.example", clip.getText().toString());
    }

    @Test
    public void searchesCategoriesAndContacts() {
        Store.reset();
        // Categories get ids 1 and 2 in order, so the word search below finds only the second one,
        // and its contacts are the typeId 2 rows.
        row("directoryType", "name", "苗木种植");
        row("directoryType", "name", "园林工程");
        row("directory", "typeId", "1", "name", "王五", "company", "五号苗圃", "phoneOne", "13700000003");
        row("directory", "typeId", "1", "name", "赵六", "company", "六号花木", "phoneOne", "13600000004");
        row("directory", "typeId", "2", "name", "钱七", "company", "五号园林", "phoneOne", "13500000005");

        // category names, from the categories screen
        Activity types = Robolectric.buildActivity(ContactsTypeActivity.class, new Intent()).setup().get();
        ((ImageButton) types.findViewById(R.id.button_search)).performClick();
        Activity search = open(types, SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.editText1)).setText("园林");
        ((ListView) search.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Activity found = open(search, ContactsTypeActivity.class);
        ListView typeList = found.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(typeList) == 1);
        typeList.performItemClick(null, 0, 0);

        // the company field, within a category
        Activity contacts = open(found, ContactsActivity.class);
        ((ImageButton) contacts.findViewById(R.id.button_search)).performClick();
        search = open(contacts, SearchContactActivity.class);
        EditText word = search.findViewById(R.id.editText1);
        ListView choices = search.findViewById(R.id.listview);
        // Two companies contain the word, but one is in category 1. Within category 2 the company
        // search returns one contact, as the count below requires.
        word.setText("五号");
        assertEquals(7, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 0);
        Activity result = open(search, ContactsActivity.class);
        ListView people = result.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(people) == 1);
        assertEquals("钱七", ((Contact) people.getItemAtPosition(0)).getName());
        assertEquals("单位包含\"五号\"搜索结果", ((TextView) result.findViewById(R.id.title)).getText().toString());
        // Clearing the word empties the suggestion list.
        word.setText("");
        assertEquals(0, choices.getAdapter().getCount());

        // by name, across the directory; then a word nobody has
        Activity byName = Robolectric.buildActivity(SearchContactsResult.class,
                new Intent().putExtra("keyWord", "赵")).setup().get();
        ListView named = byName.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(named) == 1);
        assertEquals("\"赵\"", ((TextView) byName.findViewById(R.id.search_keyword_text)).getText().toString());
        Activity none = Robolectric.buildActivity(SearchContactsResult.class,
                new Intent().putExtra("keyWord", "孙")).setup().get();
        // A word that matches no name shows the empty-result layout instead of rows.
        TestSupport.waitUntil(() -> none.findViewById(R.id.search_result_null_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchesTheContactsOfACategoryWhoseIdIsTheSearchScreensOwnCode() {
        Store.reset();
        // Built by hand instead of through row, which would take the next id, because this
        // category needs the fixed id 100 stored as a number.
        JsonObject type = new JsonObject();
        type.addProperty("id", 100); // SearchContactActivity's code for a category search
        type.addProperty("name", "苗木种植");
        Store.table("directoryType").add(type);
        row("directory", "typeId", "100", "name", "王五", "phoneOne", "13700000003");

        Activity types = Robolectric.buildActivity(ContactsTypeActivity.class, new Intent()).setup().get();
        ListView list = types.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        Activity contacts = open(types, ContactsActivity.class);
        ListView people = contacts.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> rows(people) == 1);
        ((ImageButton) contacts.findViewById(R.id.button_search)).performClick();
        Activity search = open(contacts, SearchContactActivity.class);
        // The hint is the one for a contact search, so the screen did not read the category's id
        // as its category-search code.
        assertEquals("请输入查询联系人的关键字", ((EditText) search.findViewById(R.id.editText1)).getHint().toString());
    }

    /**
     * Takes alternating keys and values, all stored as JSON strings, so typeId "3" is a string. An
     * odd count of arguments throws at keyValues[i + 1].
     */
    private static void row(String table, String... keyValues) {
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.nextId(table));
        for (int i = 0; i < keyValues.length; i += 2) {
            r.addProperty(keyValues[i], keyValues[i + 1]);
        }
        Store.table(table).add(r);
    }

    private static void choose(int item) {
        // Asserting the dialog is showing makes the test fail on a dialog that never opened,
        // instead of clicking a stale one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(item);
    }
}
