/*
 * Drives the product-publishing flow end to end against the test backend's Store: a category
 * screen, a details screen and a summary screen, each started from the previous one's intent and
 * opened with Screens.open. setUp writes two small PNGs to the cache directory and registers
 * MediaStoreImages, which serves them as the device album, so pickPhotos can choose real files
 * through NativePicActivity. The first test publishes on shelf and checks the stored product row.
 * The second starts the third screen directly to save a draft off shelf, then checks that
 * publishing the same product again is refused. Both tests assume setUp has logged the user in.
 */
package com.welveto.module.product.view;

import static com.welveto.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import backend.Store;

import com.google.gson.JsonObject;
import com.welveto.AppTestRunner;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.TestSupport;
import com.welveto.module.photograph.view.NativePicActivity;
import com.welveto.module.photograph.view.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** publishing a product in three steps, with photos from the device, on shelf or as a draft. */
@RunWith(AppTestRunner.class)
public class ProductPublicActivityTest {
    /**
     * Paths of the PNGs written in setUp, read by MediaStoreImages.query; its length decides how
     * many album rows exist, so pickPhotos can ask for at most two.
     */
    private final String[] deviceImages = new String[2];

    @Before
    public void setUp() throws Exception {
        TestSupport.registeredUser("13800000004", "abc123");
        TestSupport.logIn("13800000004", "abc123");
        // A static on the application class outlives each test, so it is set back to zero before
        // photos are picked.
        MiaomutongApp.currentImageSize = 0;
        for (int i = 0; i < deviceImages.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // A 40x30 bitmap is enough to make a decodable PNG for the thumbnail and upload code.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            deviceImages[i] = file.getPath();
        }
        // The provider is registered under the authority "media", so album queries through the
        // content resolver reach MediaStoreImages instead of the real MediaStore.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreImages());
    }

    @Test
    public void publishesOnShelfFromTheUserCentreMenu() {
        Activity menu = open(ProductManagePopupWindows.class, null);
        menu.findViewById(R.id.button1).performClick();
        // The menu's first button starts the category screen, and opening it with that recorded
        // intent keeps the extras the menu passed.
        ProductPublicActivity first = open(ProductPublicActivity.class, shadowOf(menu).getNextStartedActivity());
        first.findViewById(R.id.next_step_button).performClick();
        // Pressing next before any category is chosen must only raise the toast, which proves the
        // category check runs first.
        assertEquals("请先选择产品分类", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) first.findViewById(R.id.gridview);
        // The third cell (position 2) is the category that later shows up as the row's
        // branchClassName.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        first.findViewById(R.id.next_step_button).performClick();

        ProductPublicSeActivity second = open(ProductPublicSeActivity.class, shadowOf(first).getNextStartedActivity());
        second.findViewById(R.id.next_step_button).performClick();
        assertEquals("请上传产品图片！", ShadowToast.getTextOfLatestToast());
        // Two photos are picked so that one can be deleted and one kept.
        pickPhotos(second, 2);
        LinearLayout thumbs = (LinearLayout) second.findViewById(R.id.productImage_inject);
        thumbs.getChildAt(0).performClick(); // looked at and deleted again
        Intent look = shadowOf(second).getNextStartedActivityForResult().intent;
        PhotoActivity photo = open(PhotoActivity.class, look);
        photo.findViewById(R.id.photo_delete).performClick();
        photo.findViewById(R.id.photo_finish).performClick();
        // PhotoActivity's result is fed back to the details screen by hand, since the test harness
        // does not return results itself; after the delete only one thumbnail may remain.
        shadowOf(second).receiveResult(look, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        assertEquals(1, thumbs.getChildCount());
        int[] fields = { R.id.edittext_product_name, R.id.edittext_product_price, R.id.edittext_product_acount,
                R.id.edittext_product_standard };
        String[] values = { "红叶石楠", "12.5", "300", "高80cm" };
        String[] missing = { "请填写产品名称！", "请填写产品价格！", "请填写数量！", "请填写产品规格！" };
        // Each pass presses next while field i is still empty, so the toast names the first
        // missing field; the arrays must follow the order in which the screen checks its fields.
        for (int i = 0; i < fields.length; i++) {
            second.findViewById(R.id.next_step_button).performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
            ((EditText) second.findViewById(fields[i])).setText(values[i]);
        }
        // All four fields are now filled, so this press starts the summary screen for a result.
        second.findViewById(R.id.next_step_button).performClick();

        ProductPublicThActivity third = open(ProductPublicThActivity.class,
                shadowOf(second).getNextStartedActivityForResult().intent);
        EditText summary = (EditText) third.findViewById(R.id.editText_product_summary);
        // With focus on the summary field, the photo popup's keyboard hiding has a focused view to
        // work on.
        shadowOf(third).setCurrentFocus(summary); // typed into: the photo popup hides its keyboard
        summary.setText("冠幅整齐");
        pickPhotos(third, 1);
        third.findViewById(R.id.button_product_release).performClick();
        // Release finishes the screen only after the upload and save requests complete, so the
        // test polls instead of asserting at once.
        TestSupport.waitUntil(() -> third.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject row = Store.table("product").get(0);
        // number and availableStatus are printed as raw JSON values; availableStatus 1 is the
        // on-shelf value, while the draft test expects 0.
        assertEquals("红叶石楠 12.5 300 扦插小苗 1 冠幅整齐", row.get("name").getAsString() + " " + row.get("newPrice").getAsString()
                + " " + row.get("number") + " " + row.get("branchClassName").getAsString() + " "
                + row.get("availableStatus") + " " + row.get("description").getAsString());
        // One image remains from the details screen after the delete.
        assertEquals(1, row.getAsJsonArray("imageUrls").size());
        // imageTop must point at a file the Store actually received, not just hold a URI.
        assertNotNull(Store.file(Uri.parse(row.get("imageTop").getAsString()).getPath()));
        // The summary screen's single photo goes into detailImagePath, kept apart from imageUrls.
        assertEquals(1, row.getAsJsonArray("detailImagePath").size());
        // After release the app goes to the product manager, whose "view1" tab must list the new
        // product.
        assertListed(shadowOf(third).getNextStartedActivity(), "view1");
    }

    @Test
    public void savesADraftOffShelfAndRefusesTheSameProductTwice() {
        // The extras stand in for what the first two screens would pass, with an empty pics1 list,
        // so the summary screen opens without them.
        Intent intent = new Intent().putExtra("branchClassId", 1).putExtra("branchClassName", "乔灌木")
                .putExtra("product_name", "香樟").putExtra("product_price", "80").putExtra("product_number", 20)
                .putExtra("product_standard", "胸径8cm").putStringArrayListExtra("pics1", new ArrayList<String>());
        ProductPublicThActivity draft = open(ProductPublicThActivity.class, intent);
        draft.findViewById(R.id.button_product_save).performClick();
        TestSupport.waitUntil(() -> draft.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving stores the product with availableStatus 0, the off-shelf state.
        assertEquals(0, Store.table("product").get(0).get("availableStatus").getAsInt());
        ProductManageActivity manage = open(ProductManageActivity.class, shadowOf(draft).getNextStartedActivity());
        // A draft is listed on the "view2" tab, the one the manager opens on after a save.
        ProductManageActivityTest.list(manage, "view2", 1);
        manage.findViewById(R.id.setting).performClick(); // 管理 on the off-shelf tab it opened on
        assertEquals(View.VISIBLE, manage.findViewById(R.id.settingBtns).getVisibility());

        // The same intent describes the same product, which the backend refuses to add twice.
        ProductPublicThActivity again = open(ProductPublicThActivity.class, intent);
        again.findViewById(R.id.button_product_release).performClick();
        // The release button is disabled while the request runs and enabled again when it fails,
        // so its state marks the end of the request.
        TestSupport.waitUntil(() -> again.findViewById(R.id.button_product_release).isEnabled());
        assertEquals("产品已发布,请到产品管理中查看", ShadowToast.getTextOfLatestToast());
        // The refused release adds no second row.
        assertEquals(1, Store.table("product").size());
    }

    /** The device's MediaStore: the camera album's images. */
    private class MediaStoreImages extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns the same rows whatever the URI, selection or order, so one album
         * holds both images.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor images = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name" });
            for (int i = 0; i < deviceImages.length; i++) {
                // _id starts at 1, and every row is in the "Camera" bucket, which makes it the
                // only album in NativePicActivity's bucket list.
                images.addRow(new Object[] { i + 1, deviceImages[i], "Camera" });
            }
            return images;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Opens the product manager the screen started: its tab lists the one product. */
    private static void assertListed(Intent started, String tab) {
        // list waits for the tab to show exactly one row.
        ProductManageActivityTest.list(open(ProductManageActivity.class, started), tab, 1);
    }

    /** Chooses the first count device images in the screen's photo popup and NativePicActivity; waits for the uploads. */
    private void pickPhotos(Activity screen, int count) {
        // The default image slot opens the photo popup; its photo item starts NativePicActivity
        // for a result.
        screen.findViewById(R.id.default_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        NativePicActivity pics = open(NativePicActivity.class, pick);
        ((ListView) pics.findViewById(R.id.bucket_list)).performItemClick(null, 0, 0);
        // The first count grid cells are selected in order, so count must not exceed the number of
        // device images.
        for (int i = 0; i < count; i++) {
            ((GridView) pics.findViewById(R.id.image_grid)).performItemClick(null, i, i);
        }
        pics.findViewById(R.id.button_finish).performClick();
        // The picker's result is delivered by hand, as for PhotoActivity above.
        shadowOf(screen).receiveResult(pick, shadowOf(pics).getResultCode(), shadowOf(pics).getResultIntent());
        LinearLayout thumbs = (LinearLayout) screen.findViewById(R.id.productImage_inject);
        // The thumbnails appear only after the uploads finish, so this wait is what lets callers
        // move on with the photos in place.
        TestSupport.waitUntil(() -> thumbs.getChildCount() == count);
    }
}
