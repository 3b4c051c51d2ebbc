/*
 * Walks the seller's own shop screen, opened the way a tapped push notification opens it. The shop
 * is seeded with a name, an introduction and three skill items: two pictures and one video. The
 * test copies the shop's share address and opens the video in the skill viewer and then the video
 * player. It also reorders and hides items on the sort screen and edits the introduction. Each
 * step is checked against the views and against the shop's record on the test server, which the
 * screens write back to.
 */
package com.evrolio.android.selling;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.push.PushMessageReceiver;
import com.evrolio.android.ui.activity.EditUserInfoActivity;
import com.evrolio.android.ui.activity.SkillImageSortActivity;
import com.evrolio.android.ui.activity.SkillViewActivity;
import com.evrolio.android.ui.activity.UserAbstractActivity;
import com.evrolio.android.ui.activity.VerifyVideoViewActivity;
import com.evrolio.android.ui.widget.MoveViewLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyShopTest extends SellerTest {

    /** A verified skill picture (or video) of the shop, stored in the private bucket. */
    private JsonObject skillImage(String key, String type, String description) throws Exception {
        // The picture's bytes go into the server's private bucket under shop/verify/<seller
        // id>/<key>.jpg. The JSON url holds the same path without the bucket prefix.
        String path = "shop/verify/" + seller.id + "/" + key + ".jpg";
        server.files.put("/evrolio-private/" + path, Files.readAllBytes(photo(key).toPath()), "image/jpeg");
        JsonObject image = new JsonObject();
        image.addProperty("key", key);
        image.addProperty("type", type);
        image.addProperty("url", path);
        // Only items of type alivod get a video id, built from the key; display 1 marks the item
        // as shown.
        image.addProperty("video_id", "alivod".equals(type) ? "vid-" + key : "");
        image.addProperty("description", description);
        image.addProperty("display", 1);
        return image;
    }

    /** A tap on the "my shop" notification, as the push service hands it to the app. */
    private EditUserInfoActivity openMyShopFromNotification() {
        // The anonymous subclass calls the receiver's click handler from its instance initializer,
        // with a page extra of my_shop. The activity the application was then asked to start is
        // built from that intent and brought up through setup.
        new PushMessageReceiver() {
            {
                onNotificationClickedWithNoAction(RuntimeEnvironment.getApplication(), "店铺", "", "{\"page\":\"my_shop\"}");
            }
        };
        return Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void viewShareAndSortMySkillPictures() throws Exception {
        signInSeller("13700000051", "标志设计", "onSale");
        shop.info.addProperty("shopname", "小李设计");
        shop.info.addProperty("intro", "十年品牌设计");
        JsonArray images = new JsonArray();
        images.add(skillImage("a", "image", "作品一"));
        images.add(skillImage("b", "image", "作品二"));
        images.add(skillImage("c", "alivod", "讲解视频"));
        shop.info.add("skill_images", images);

        EditUserInfoActivity myShop = openMyShopFromNotification();
        waitUntil("my shop", () -> "小李设计".equals(((TextView) myShop.findViewById(R.id.user_name)).getText().toString()));
        assertEquals("十年品牌设计", ((TextView) myShop.findViewById(R.id.user_abstract)).getText().toString());
        RecyclerView strip = myShop.findViewById(R.id.recycler_view);
        // The strip holds one cell per skill item, three here.
        assertEquals(3, strip.getAdapter().getItemCount());

        // Share: copy the shop's address.
        myShop.findViewById(R.id.share_icon_container1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) myShop.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied address is the server's base URL followed by /m/shop/ and the shop id.
        assertEquals(server.baseUrl() + "/m/shop/" + shop.id, clipboard.getText().toString());

        // View the video among them, played by the VOD player.
        cell(strip, 2).findViewById(R.id.skill_image).performClick();
        SkillViewActivity viewer = next(myShop, SkillViewActivity.class);
        // The viewer opens on the page of the tapped cell, index 2, which is the video.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        waitUntil("video page", () -> visiblePlayButton(pager) != null);
        visiblePlayButton(pager).performClick();
        next(viewer, VerifyVideoViewActivity.class);

        // Sort: drag the first onto the second, hide the video.
        myShop.findViewById(R.id.edit_verified_info).performClick();
        SkillImageSortActivity sort = next(myShop, SkillImageSortActivity.class);
        RecyclerView grid = sort.findViewById(R.id.recycler_view);
        MoveViewLayout mover = sort.findViewById(R.id.move_view_layout);
        // Each poll idles the main looper by 250 ms so the pictures load; a ColorDrawable in the
        // first cell does not count as a loaded picture.
        waitUntil("pictures", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return grid.getChildCount() == 3 && ((ImageView) cell(grid, 0).findViewById(R.id.image_view)).getDrawable() != null
                    && !(((ImageView) cell(grid, 0).findViewById(R.id.image_view)).getDrawable() instanceof android.graphics.drawable.ColorDrawable);
        });
        dragFirstOntoSecond(mover, grid);
        // After the drag the order is b, a, c. Checking the box of the third cell hides the video,
        // so the saved list is b, a and then c with display 0.
        cell(grid, 2).findViewById(R.id.checkbox_container).performClick();
        sort.findViewById(R.id.title_right_text).performClick();
        waitUntil("saved", sort::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonArray sorted = shop.info.getAsJsonArray("skill_images");
        assertEquals("b", sorted.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("a", sorted.get(1).getAsJsonObject().get("key").getAsString());
        assertEquals(0, sorted.get(2).getAsJsonObject().get("display").getAsInt());
        returnResult(myShop, sort);
        // The strip still has three cells after the sort, so the hidden item is still counted.
        assertEquals(3, strip.getAdapter().getItemCount());

        // The introduction is edited from here too.
        myShop.findViewById(R.id.edit_user_abstract).performClick();
        UserAbstractActivity intro = next(myShop, UserAbstractActivity.class);
        ((EditText) intro.findViewById(R.id.skill_edit)).setText("十五年品牌设计");
        intro.findViewById(R.id.title_right_text).performClick();
        waitUntil("intro saved", intro::isFinishing);
        returnResult(myShop, intro);
        assertEquals("十五年品牌设计", ((TextView) myShop.findViewById(R.id.user_abstract)).getText().toString());
        assertEquals("十五年品牌设计", shop.info.get("intro").getAsString());
    }

    /**
     * ViewPager keeps neighbouring pages as children too, so every child is searched for a visible
     * play button. Null means none is shown yet, which keeps the caller waiting. Each page's
     * layout must hold a video_play view.
     */
    private static View visiblePlayButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View play = pager.getChildAt(i).findViewById(R.id.video_play);
            if (play.getVisibility() == View.VISIBLE) {
                return play;
            }
        }
        return null;
    }
}
