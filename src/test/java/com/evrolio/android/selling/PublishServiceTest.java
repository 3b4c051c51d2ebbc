package com.evrolio.android.selling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.service.UploadServiceDetailImageService;
import com.evrolio.android.service.UploadServiceImageService;
import com.evrolio.android.ui.activity.ChooseMultipleImagesActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.PublishChannelActivity;
import com.evrolio.android.ui.activity.PublishServiceActivity;
import com.evrolio.android.ui.activity.PublishServiceDetailActivity;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.activity.PublishServiceIndustryActivity;
import com.evrolio.android.ui.activity.PublishServiceIntroActivity;
import com.evrolio.android.ui.activity.PublishServicePriceActivity;
import com.evrolio.android.ui.activity.RealNameActivity;
import com.evrolio.server.Catalog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishServiceTest extends SellerTest {

    /** Opens an editor from the publish screen, lets the test fill it, saves and returns. */
    private <T extends Activity> T edit(PublishServiceActivity publish, int row, Class<T> editor) {
        publish.findViewById(row).performClick();
        return next(publish, editor);
    }

    private void save(PublishServiceActivity publish, Activity editor) {
        editor.findViewById(R.id.title_right_text).performClick();
        returnResult(publish, editor);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The home page ad leads to picking the gallery photos, then to the publish screen. */
    private PublishServiceActivity startFromHomeAd(File... photos) {
        photosOnDevice(photos);
        runServices(UploadServiceImageService.class, UploadServiceDetailImageService.class);
        server.accounts.all().forEach(a -> a.face = "/files/seed/face" + a.id + ".png");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        waitUntil("home ad", () -> {
            feed.scrollToPosition(3);
            // A short window: the module row with the ad, not the services below it.
            feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 1080, 100);
            return home.findViewById(R.id.ad_image) != null && home.findViewById(R.id.ad_image).getVisibility() == View.VISIBLE;
        });
        home.findViewById(R.id.ad_image).performClick();
        ChooseMultipleImagesActivity chooser = next(home, ChooseMultipleImagesActivity.class);
        GridView grid = chooser.findViewById(R.id.grid_view);
        waitUntil("photos", () -> grid.getAdapter().getCount() == photos.length);
        for (int i = 0; i < photos.length; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkbox_container).performClick();
        }
        chooser.findViewById(R.id.submit_container).performClick();
        PublishServiceEditImagesActivity images = next(chooser, PublishServiceEditImagesActivity.class);
        images.findViewById(R.id.title_right_text).performClick();
        PublishServiceActivity publish = next(images, PublishServiceActivity.class);
        deliverServiceStarts();
        return publish;
    }

    @Test
    public void publishANewService() throws Exception {
        signInSeller("13700000021");
        PublishServiceActivity publish = startFromHomeAd(photo("g1"), photo("g2"));
        assertEquals("2张图片", text(publish, R.id.service_gallery));

        // Cover: pick from the gallery, crop, upload.
        publish.findViewById(R.id.cover_container).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("cover"))));
        Intent crop = shadowOf(publish).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo("cover").toPath(), new File(cropped.getPath()).toPath());
        shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitUntil("cover uploaded", () -> publish.findViewById(R.id.upload_image_progress).getVisibility() == View.GONE);

        PublishServiceIndustryActivity industry = edit(publish, R.id.industry_container, PublishServiceIndustryActivity.class);
        waitUntil("industries", () -> industry.getSupportFragmentManager().getFragments().size() == 1);
        ListView first = industry.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        first.performItemClick(first.getChildAt(0), 0, 0);
        industry.getSupportFragmentManager().executePendingTransactions();
        ListView second = industry.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        second.performItemClick(null, 0, 0);
        returnResult(publish, industry);
        assertEquals("设计-平面设计", text(publish, R.id.industry_text));

        PublishChannelActivity channel = edit(publish, R.id.channel_container, PublishChannelActivity.class);
        channel.findViewById(R.id.online_service_container).performClick();
        returnResult(publish, channel);

        RealNameActivity title = edit(publish, R.id.title_container, RealNameActivity.class);
        ((EditText) title.findViewById(R.id.nickname_edit_text)).setText("品牌标志设计");
        save(publish, title);
        PublishServicePriceActivity price = edit(publish, R.id.price_container, PublishServicePriceActivity.class);
        ((EditText) price.findViewById(R.id.unit_edit)).setText("880");
        save(publish, price);
        PublishServiceIntroActivity slogan = edit(publish, R.id.abstract_container, PublishServiceIntroActivity.class);
        ((EditText) slogan.findViewById(R.id.nickname_edit_text)).setText("三稿可选");
        save(publish, slogan);
        PublishServiceDetailActivity detail = edit(publish, R.id.detail_container, PublishServiceDetailActivity.class);
        ((EditText) detail.findViewById(R.id.service_detail)).setText("提供三个方案，修改到满意为止。");
        save(publish, detail);

        waitUntil("gallery uploaded", () -> server.requests().stream().filter(r -> r.startsWith("PUT /evrolio-public/upload/srv/")).count() == 3);
        publish.findViewById(R.id.publish_service_submit).performClick();
        waitUntil("published", () -> "服务发布成功".equals(ShadowToast.getTextOfLatestToast()));
        Catalog.Service s = server.catalog.services.values().stream().filter(x -> x.shopId == shop.id).findFirst().get();
        assertEquals("品牌标志设计", s.title);
        assertEquals(880.0, s.price, 0);
        assertEquals(101, s.industryId);
        assertEquals("online", s.channel);
        assertEquals(2, s.gallery.size());
        assertTrue(s.thumb.startsWith("/evrolio-public/upload/srv/" + seller.id + "/"));
        assertNotNull(server.files.get(s.thumb));
        assertEquals("onSale", s.state);
        assertEquals(HomeActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }
}
