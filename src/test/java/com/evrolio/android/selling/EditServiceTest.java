/*
 * Edits one on-sale service from the seller's service list. The seller renames it, drags its two
 * seeded gallery pictures into the other order, crops the picture that is now first, waits for
 * that crop to upload and submits. The server's service record is then checked for the new title
 * and gallery order. The editor's result is fed back to the list to check that its row shows the
 * new title without a reload.
 */
package com.evrolio.android.selling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.service.UploadServiceDetailImageService;
import com.evrolio.android.service.UploadServiceImageService;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.MyServiceActivity;
import com.evrolio.android.ui.activity.PublishServiceActivity;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.activity.RealNameActivity;
import com.evrolio.android.ui.widget.MoveViewLayout;
import com.evrolio.server.Catalog;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditServiceTest extends SellerTest {

    @Test
    public void editAServiceReorderAndCropItsPictures() throws Exception {
        signInSeller("13700000031", "标志设计", "onSale");
        // The shop's service gets a slogan and a gallery of exactly two server paths, and the
        // gallery asserts at the end depend on these two.
        Catalog.Service s = server.catalog.services.values().stream().filter(x -> x.shopId == shop.id).findFirst().get();
        s.slogan = "三稿可选";
        s.gallery = new JsonArray();
        s.gallery.add("/files/seed/first.png");
        s.gallery.add("/files/seed/second.png");
        runServices(UploadServiceImageService.class, UploadServiceDetailImageService.class);

        HomeActivity home = userCentre();
        home.findViewById(R.id.user_center_my_service_container).performClick();
        MyServiceActivity my = next(home, MyServiceActivity.class);
        ListView list = my.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        waitUntil("my services", () -> list.getCount() > 0 && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.my_service_edit).performClick();
        // The edit tap does not open the editor at once, so the test waits for a started activity.
        // It keeps that intent so the editor's result can be delivered back to the list at the
        // end.
        waitUntil("name verified", () -> shadowOf(my).peekNextStartedActivity() != null);
        Intent editIntent = shadowOf(my).peekNextStartedActivity();
        PublishServiceActivity edit = next(my, PublishServiceActivity.class);
        waitUntil("service loaded", () -> "标志设计".equals(((TextView) edit.findViewById(R.id.title_text)).getText().toString()));
        // The gallery row counts the two seeded pictures.
        assertEquals("2张图片", ((TextView) edit.findViewById(R.id.service_gallery)).getText().toString());

        edit.findViewById(R.id.title_container).performClick();
        RealNameActivity title = next(edit, RealNameActivity.class);
        ((EditText) title.findViewById(R.id.nickname_edit_text)).setText("企业标志设计");
        title.findViewById(R.id.title_right_text).performClick();
        returnResult(edit, title);

        // The pictures: drag the first onto the second, then crop the one now first.
        edit.findViewById(R.id.gallery_container).performClick();
        PublishServiceEditImagesActivity images = next(edit, PublishServiceEditImagesActivity.class);
        RecyclerView grid = images.findViewById(R.id.recycler_view);
        MoveViewLayout mover = images.findViewById(R.id.move_view_layout);
        // Each poll idles the main looper by 250 ms so the batched pictures arrive. The grid is
        // ready once it has three cells and the first one shows a drawable.
        waitUntil("pictures shown", () -> {
            // Picasso hands its pictures over in batches, 200 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return grid.getChildCount() == 3 && ((ImageView) cell(grid, 0).findViewById(R.id.image_view)).getDrawable() != null;
        });
        dragFirstOntoSecond(mover, grid);
        cell(grid, 0).performClick();
        waitUntil("crop asked", () -> shadowOf(images).peekNextStartedActivity() != null);
        // The crop request names an output URI. The test writes the cropped photo to that path
        // itself and returns the same URI, as a cropping app would.
        Intent crop = shadowOf(images).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo("cropped").toPath(), new File(cropped.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(images).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        images.findViewById(R.id.title_right_text).performClick();
        returnResult(edit, images);
        // deliverServiceStarts lets the services started for the cropped picture run. The upload
        // is then awaited by its PUT under the public srv prefix and by uploadsFinished.
        deliverServiceStarts();

        waitUntil("cropped picture uploaded", () -> server.requests().stream().anyMatch(r -> r.startsWith("PUT /evrolio-public/upload/srv/")) && uploadsFinished());
        edit.findViewById(R.id.publish_service_submit).performClick();
        waitUntil("saved", edit::isFinishing);
        // Worked through: the drag gives second, first. Cropping the new first replaces second.png
        // with an upload under this seller's id, so index 0 is the upload and index 1 is
        // first.png.
        assertEquals("企业标志设计", s.title);
        assertEquals("/files/seed/first.png", s.gallery.get(1).getAsString());
        assertTrue(s.gallery.get(0).getAsString().startsWith("/evrolio-public/upload/srv/" + seller.id + "/"));

        // The list shows the new title without reloading.
        shadowOf(my).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil("row updated", () -> "企业标志设计".equals(((TextView) list.getChildAt(0).findViewById(R.id.service_title)).getText().toString()));
    }
}
