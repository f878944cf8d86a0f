/*
 * Exercises WebAppListActivity for a logged-in ordinary member. It first checks that the list
 * holds two templates, one free and one VIP-only, and that asking for a QR code before choosing is
 * refused. Choosing the VIP template leads to the VIP payment screen and stores no choice.
 * Choosing the free one sets MiaomutongApp.appSelectedTemplate and the user's url to a URL built
 * from the user id. The test then checks that the detail, URL and QR screens each carry that URL,
 * and that the QR image can be saved once and then shared.
 */
package com.welveto.module.webapp.view;

import static com.welveto.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Store;

import com.brilevan.component.onekeyshare.OnekeyShare;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.vipcenter.view.PayVipAliActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** the micro-site templates, choosing one (VIP-only ones refused to others), its page, URL and QR code. */
@RunWith(AppTestRunner.class)
public class WebAppListActivityTest {

    @Test
    public void choosesTemplateAndShowsItsSite() {
        // The user's id is later used in both the expected site URL and the saved PNG's file name.
        JsonObject me = TestSupport.registeredUser("13800000011", "123456");
        me.addProperty("name", "绿园苗圃");
        TestSupport.start();
        TestSupport.logIn("13800000011", "123456");
        WebAppListActivity list = Robolectric.buildActivity(WebAppListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // Footer views also count in the adapter, so they are subtracted to leave only the two
        // template rows: row 0 is free and row 1 is VIP-only.
        assertEquals(2, listView.getAdapter().getCount() - listView.getFooterViewsCount());
        View free = row(listView, 0);
        assertEquals("选择", choose(free).getText());
        assertEquals("VIP专享", choose(row(listView, 1)).getText());
        free.findViewById(R.id.item_webapp_tvQR2).performClick();
        // A template must be chosen first; the QR entry of an unchosen row only gives this toast.
        assertEquals("请先选用当前模版。", ShadowToast.getTextOfLatestToast());

        // an ordinary member is offered VIP instead of the VIP template
        choose(row(listView, 1)).performClick();
        // The positive button accepts the offer. Idling the main looper lets work queued by that
        // click run before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PayVipAliActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The refused choice must leave the user-template table empty.
        assertTrue(Store.table("webTemplateUser").isEmpty());

        choose(free).performClick();
        // Choosing goes through the backend asynchronously, so the test waits for the selected
        // template to appear.
        TestSupport.waitUntil(() -> MiaomutongApp.appSelectedTemplate != null);
        // The expected URL is the fixed template page with this user's id as userInfoId.
        String url = "http://www.webtemplate-host.example/portal/template1.jsp?userInfoId=" + me.get("id").getAsInt();
        assertEquals(url, MiaomutongApp.appSelectedTemplate.getCodeUrl());
        // The same URL is also expected on the user's own row, not only on the app's selected
        // template.
        assertEquals(url, me.get("url").getAsString());
        // The row is rebuilt because the earlier view was made before the choice and still shows
        // the old button text.
        free = row(listView, 0);
        assertEquals("已经选中", choose(free).getText());

        free.findViewById(R.id.item_webapp_tvDetail).performClick();
        WebAppDetailActivity detail = open(list, WebAppDetailActivity.class);
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadedUrl());

        free.findViewById(R.id.item_webapp_tvUrl).performClick();
        WebAppURLActivity urlPage = open(list, WebAppURLActivity.class);
        assertEquals(url, ((EditText) urlPage.findViewById(R.id.webapp_url_etUrl)).getText().toString());
        urlPage.findViewById(R.id.webapp_url_btnCopy).performClick();
        assertEquals(url, ((ClipboardManager) urlPage.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        free.findViewById(R.id.item_webapp_tvQR2).performClick();
        WebAppQR2Activity qr = open(list, WebAppQR2Activity.class);
        assertNotNull(((ImageView) qr.findViewById(R.id.webapp_qr2_img)).getDrawable());
        qr.findViewById(R.id.webapp_qr2_btnShare).performClick();
        assertEquals("请先保存二维码到手机", ShadowToast.getTextOfLatestToast());
        qr.findViewById(R.id.webapp_qr2_btnSaveQR2).performClick();
        // The QR image is expected under miaomutongCache in external storage, named as the user id
        // followed by "1.png".
        File png = new File(Environment.getExternalStorageDirectory(), "miaomutongCache/" + me.get("id").getAsInt() + "1.png");
        assertTrue(png.exists());
        qr.findViewById(R.id.webapp_qr2_btnSaveQR2).performClick();
        // A second save is refused with a toast rather than writing the file again.
        assertEquals("图片已经保存，请勿重复操作。", ShadowToast.getTextOfLatestToast());
        qr.findViewById(R.id.webapp_qr2_btnShare).performClick();
        // Sharing is only possible after the save, and it hands over the saved PNG's path together
        // with the site URL.
        assertEquals(png.getPath(), OnekeyShare.lastShown().get("imagePath"));
        assertEquals(url, OnekeyShare.lastShown().get("url"));
    }

    /**
     * getView with a null convertView builds a fresh row from the adapter's current data,
     * independent of the rows the ListView has on screen.
     */
    private static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * This is each row's choose button, whose text shows the row's state: "选择", "VIP专享" or "已经选中".
     */
    private static Button choose(View row) {
        return (Button) row.findViewById(R.id.item_webapp_btnChouse);
    }
}
