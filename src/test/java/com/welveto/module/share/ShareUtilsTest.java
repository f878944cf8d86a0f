/*
 * Drives three share entry points and checks what reaches OnekeyShare.lastShown(), which holds the
 * parameters of the latest share as a map. The app share starts from the user tab after logging
 * in. Once settled, the test checks the toast, the reward written into the backend's user record,
 * and that no activity was restarted. The product and purchase-request shares come from activities
 * built directly with the extras those screens read. Each must put its id into the URL's extend.id
 * and its name or content into the title.
 */
package com.welveto.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.brilevan.component.onekeyshare.OnekeyShare;
import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.bean.NeedMessage;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.product.view.NeedMessageDetaiActivity;
import com.welveto.module.product.view.ProductDetailPopupWindows;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** sharing the app (with the share red packet), a product and a purchase request. */
@RunWith(AppTestRunner.class)
public class ShareUtilsTest {

    @Test
    public void sharesAppProductAndRequest() {
        // The returned JsonObject is the backend's own record for this user, so the later amount
        // check sees what the share flow wrote into it.
        JsonObject me = TestSupport.registeredUser("13800000041", "123456");
        StartActivity start = TestSupport.start();
        TestSupport.logIn("13800000041", "123456");
        ((RadioButton) start.findViewById(R.id.main_tab_user)).setChecked(true);
        start.getCurrentActivity().findViewById(R.id.product_share_layout).performClick();
        assertEquals("http://www.seedling.example/miaomutong/download.jsp", OnekeyShare.lastShown().get("url"));
        // The toast and balance are only read after settle, so anything the share completion
        // queued has run by then.
        TestSupport.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, me.get("amount").getAsInt()); // today's share red packet
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no crash and restart

        // The id 7 must come back as extend.id in the shared URL, and the name must follow the
        // "分享," prefix in the title.
        Intent product = new Intent().putExtra("productId", 7).putExtra("name", "香樟 8公分");
        ProductDetailPopupWindows menu = Robolectric.buildActivity(ProductDetailPopupWindows.class, product).setup().get();
        menu.findViewById(R.id.button1).performClick();
        Map<String, Object> shared = OnekeyShare.lastShown();
        assertEquals("http://www.seedling.example/mmt/mobile/product/0/detail.do?extend.id=7", shared.get("url"));
        assertEquals("分享,香樟 8公分", shared.get("title"));
        // The image path must name a file that already exists, so the screen writes the picture to
        // disk before handing it to the share.
        assertTrue(new File((String) shared.get("imagePath")).exists()); // the detail page's QR code

        // Id 9 ends up in the URL and the content in the title, behind the "求购：" prefix that marks
        // a purchase request.
        NeedMessage need = new NeedMessage();
        need.setId(9);
        need.setContent("银杏 10公分 200棵");
        NeedMessageDetaiActivity detail = Robolectric.buildActivity(NeedMessageDetaiActivity.class,
                new Intent().putExtra("messageInfo", need)).setup().get();
        detail.findViewById(R.id.product_share_layout).performClick();
        shared = OnekeyShare.lastShown();
        assertEquals("http://www.seedling.example/mmt/mobile/productpurchase/0/detail.do?extend.id=9", shared.get("url"));
        assertEquals("分享,求购：银杏 10公分 200棵", shared.get("title"));
    }
}
