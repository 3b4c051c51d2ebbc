/*
 * Exercises the shop settings reached from the user centre tab: the banner crop and upload, the
 * length limit on the introduction, uploading and reordering showcase pictures, and the contact
 * phone with its display switch. Each test signs in a seller with one onSale service and opens
 * settings through openShopSettings. Outcomes are checked mostly on the server's shop.info JSON
 * object, not only on screen.
 */
package com.evrolio.android.selling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.ui.activity.EditShopPhoneActivity;
import com.evrolio.android.ui.activity.EditShopTelephoneActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.ShopSettingActivity;
import com.evrolio.android.ui.activity.ShopShowPicturesActivity;
import com.evrolio.android.ui.activity.UserAbstractActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopSettingsTest extends SellerTest {

    /**
     * Goes through the user centre row to the settings screen, which is ready once the user name
     * has loaded from the server.
     */
    private ShopSettingActivity openShopSettings() {
        HomeActivity home = userCentre();
        home.findViewById(R.id.user_center_shop_setting_container).performClick();
        ShopSettingActivity settings = next(home, ShopSettingActivity.class);
        waitUntil("shop settings", () -> ((TextView) settings.findViewById(R.id.user_name)).getText().length() > 0);
        return settings;
    }

    @Test
    public void changeTheBannerAndTheIntroduction() throws Exception {
        signInSeller("13700000061", "标志设计", "onSale");
        // The shop name is set on the server before the settings screen opens, so the screen's
        // load has a name to show.
        shop.info.addProperty("shopname", "小李设计");
        ShopSettingActivity settings = openShopSettings();

        // Banner: pick, crop 75:26, upload, save.
        settings.findViewById(R.id.shop_cover_container).performClick();
        // The pick is answered with a generated JPEG. The crop intent that follows must ask for a
        // 75:26 aspect ratio through its aspect_x and aspect_y extras.
        Intent pick = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("banner"))));
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals(75, crop.getIntExtra("aspect_x", 0));
        assertEquals(26, crop.getIntExtra("aspect_y", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying the photo to the crop output plays the part of the crop screen. The banner
        // counts as saved once shop.info has a banner key under the shop folder named by the
        // seller's id.
        Files.copy(photo("banner").toPath(), new File(cropped.getPath()).toPath());
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitUntil("banner saved", () -> shop.info.has("banner"));
        assertTrue(shop.info.get("banner").getAsString().startsWith("/evrolio-public/shop/" + seller.id + "/"));

        // Introduction: at most 800 characters.
        settings.findViewById(R.id.shop_abstract_container).performClick();
        UserAbstractActivity intro = next(settings, UserAbstractActivity.class);
        EditText text = intro.findViewById(R.id.skill_edit);
        // 801 characters is one over the 800 limit. Saving is refused with a toast, and the
        // introduction screen stays open.
        char[] tooLong = new char[801];
        Arrays.fill(tooLong, '字');
        text.setText(new String(tooLong));
        intro.findViewById(R.id.title_right_text).performClick();
        assertEquals("字数超出限制", ShadowToast.getTextOfLatestToast());
        text.setText("十年品牌设计经验，服务过上百家企业。");
        intro.findViewById(R.id.title_right_text).performClick();
        // The screen finishes only after the server accepts the text, which then appears as intro
        // in shop.info.
        waitUntil("intro saved", intro::isFinishing);
        assertEquals("十年品牌设计经验，服务过上百家企业。", shop.info.get("intro").getAsString());
    }

    @Test
    public void addAndOrderTheShowcasePictures() throws Exception {
        signInSeller("13700000062", "标志设计", "onSale");
        MediaFiles.install();
        MediaFiles.addImage("DCIM/Camera", "p1.png", 64, 48);
        MediaFiles.addImage("DCIM/Camera", "p2.png", 64, 48);
        ShopSettingActivity settings = openShopSettings();
        settings.findViewById(R.id.shop_show_pictures_container).performClick();
        ShopShowPicturesActivity pictures = next(settings, ShopShowPicturesActivity.class);
        RecyclerView grid = pictures.findViewById(R.id.recycler_view);
        // A single child before any picture is chosen is the cell that opens the chooser.
        waitUntil("add tile", () -> grid.getChildCount() == 1);
        cell(grid, 0).performClick();
        ChooseImageAndVideoActivity chooser = next(pictures, ChooseImageAndVideoActivity.class);
        GridView photos = chooser.findViewById(R.id.grid_view);
        waitUntil("photos", () -> photos.getAdapter().getCount() == 2);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.checkbox_container).performClick();
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.checkbox_container).performClick();
        chooser.findViewById(R.id.submit_container).performClick();
        returnResult(pictures, chooser);
        // Each pass idles the main looper 250 ms so that posted loads and uploads progress. The
        // grid must reach 3 children: the 2 pictures plus the cell seen before.
        waitUntil("uploaded", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The wait also needs at least 2 shop PUTs, a drawn first picture, and object keys on
            // both images, since the saved order is built from those keys.
            return grid.getChildCount() == 3 && server.requests().stream().filter(r -> r.startsWith("PUT /evrolio-public/shop/")).count() >= 2
                    && ((ImageView) cell(grid, 0).findViewById(R.id.image_view)).getDrawable() != null
                    && key(pictures, 0) != null && key(pictures, 1) != null;
        });
        // The key is taken before the drag. After the first picture is dropped onto the second it
        // must be stored at index 1, prefixed with /evrolio-public/.
        String firstKey = key(pictures, 0);
        dragFirstOntoSecond(pictures.findViewById(R.id.move_view_layout), grid);
        pictures.findViewById(R.id.title_right_text).performClick();
        waitUntil("saved", pictures::isFinishing);
        assertEquals(2, shop.info.getAsJsonArray("show_pictures").size());
        assertEquals("/evrolio-public/" + firstKey, shop.info.getAsJsonArray("show_pictures").get(1).getAsString());

        // Reopened, the first saved picture is drawn from the server's file and can be cropped again.
        settings.findViewById(R.id.shop_show_pictures_container).performClick();
        ShopShowPicturesActivity again = next(settings, ShopShowPicturesActivity.class);
        RecyclerView saved = again.findViewById(R.id.recycler_view);
        // server.files is keyed by the stored path. The bytes are decoded so that the screen can
        // be compared with the real file.
        byte[] stored = server.files.get(shop.info.getAsJsonArray("show_pictures").get(0).getAsString());
        Bitmap file = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The wait compares only the centre pixels of the shown bitmap and of the file. For
        // example, a 64x48 picture is sampled at (32, 24).
        waitUntil("saved picture drawn", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Drawable first = saved.getChildCount() == 3 ? ((ImageView) cell(saved, 0).findViewById(R.id.image_view)).getDrawable() : null;
            if (!(first instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap shown = ((BitmapDrawable) first).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == file.getPixel(file.getWidth() / 2, file.getHeight() / 2);
        });
        // Tapping a picture already saved on the server starts the crop screen from the crop
        // library.
        cell(saved, 0).performClick();
        waitUntil("crop", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(CropImageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the screen's private mImages list by reflection and returns the object key of entry i.
     * The key is null until that image's upload has produced one, which is why callers check for
     * null.
     */
    private static String key(ShopShowPicturesActivity pictures, int i) {
        java.util.List<?> images = org.robolectric.util.ReflectionHelpers.getField(pictures, "mImages");
        return ((com.evrolio.android.model.UploadImage) images.get(i)).getObjectKey();
    }

    @Test
    public void theContactPhoneAndWhetherItShows() {
        signInSeller("13700000063", "标志设计", "onSale");
        ShopSettingActivity settings = openShopSettings();
        settings.findViewById(R.id.shop_mobile_container).performClick();
        EditShopPhoneActivity phone = next(settings, EditShopPhoneActivity.class);
        // The phone settings are ready once the settings request has been sent and the
        // load-failure view is not shown.
        waitUntil("phone settings", () -> phone.findViewById(R.id.load_fail).getVisibility() != View.VISIBLE
                && server.requests().contains("POST /api/app/v1/shop/get_telephone_settings"));

        // Showing the number needs a number first.
        ((SwitchCompat) phone.findViewById(R.id.show_mobile_switch)).setChecked(true);
        // Turning the display on with no number saved is refused with a toast.
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());

        // The phone row opens a dialog whose write_mobile button leads to the number editor.
        phone.findViewById(R.id.phone_number_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.write_mobile).performClick();
        EditShopTelephoneActivity mobile = next(phone, EditShopTelephoneActivity.class);
        EditText number = mobile.findViewById(R.id.phone_number);
        // Both numbers have 11 digits and differ only in the first. The first number is refused
        // and the editor stays open; the second is saved and finishes it.
        number.setText("23912345678");
        mobile.findViewById(R.id.title_right_text).performClick();
        assertFalse(mobile.isFinishing());
        number.setText("13912345678");
        mobile.findViewById(R.id.title_right_text).performClick();
        waitUntil("number saved", mobile::isFinishing);
        returnResult(phone, mobile);
        assertEquals("13912345678", ((TextView) phone.findViewById(R.id.phone_text)).getText().toString());
        // The saved number shows on the phone screen and is stored on the server as the shop's
        // telephone.
        assertEquals("13912345678", shop.info.get("telephone").getAsString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ((SwitchCompat) phone.findViewById(R.id.show_mobile_switch)).setChecked(true);
        // With a number saved, turning the display on now goes through, and the server records
        // telephone_display as 1.
        waitUntil("shown", () -> shop.info.has("telephone_display") && shop.info.get("telephone_display").getAsInt() == 1);
    }
}
