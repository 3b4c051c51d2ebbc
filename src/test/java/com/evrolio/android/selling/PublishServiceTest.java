/*
 * Drives the seller's service-publishing screens end to end under Robolectric against the
 * in-process test server that SellerTest and AppTest provide. Each test signs in a fresh seller
 * and reaches the publish screen through startFromHomeAd, which goes from the home feed ad to the
 * multi-image chooser, then the image editor, then the publish screen. Each field is then edited
 * in its own editor screen, opened with edit or type, and that screen's finish result is handed
 * back with returnResult. Uploads run inside the bound upload services, so the tests wait for the
 * server's PUT requests and uploadsFinished before submitting, then read the stored
 * Catalog.Service.
 */
package com.evrolio.android.selling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.service.UploadServiceDetailImageService;
import com.evrolio.android.service.UploadServiceImageService;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.ui.activity.ChooseMultipleImagesActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewChooseServiceActivity;
import com.evrolio.android.ui.activity.PublishChannelActivity;
import com.evrolio.android.ui.activity.PublishServiceActivity;
import com.evrolio.android.ui.activity.PublishServiceDetailActivity;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.activity.PublishServiceHonorActivity;
import com.evrolio.android.ui.activity.PublishServiceIndustryActivity;
import com.evrolio.android.ui.activity.PublishServiceIntroActivity;
import com.evrolio.android.ui.activity.PublishServiceVideoActivity;
import com.evrolio.android.ui.activity.PublishServicePriceActivity;
import com.evrolio.android.ui.activity.RealNameActivity;
import com.evrolio.android.ui.activity.ServiceRateActivity;
import com.evrolio.android.ui.adapter2.HonorImageAdapter;
import com.evrolio.server.Catalog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishServiceTest extends SellerTest {

    /** Opens an editor from the publish screen, lets the test fill it, saves and returns. */
    private <T extends Activity> T edit(PublishServiceActivity publish, int row, Class<T> editor) {
        // Only opens the editor for the clicked row and returns it. Saving is left to save, or to
        // the caller's own action followed by returnResult.
        publish.findViewById(row).performClick();
        return next(publish, editor);
    }

    /**
     * The title bar's right text is the confirm button in these editors. returnResult then asserts
     * the editor is finishing, so an editor that refuses the input makes the test fail here.
     */
    private void save(PublishServiceActivity publish, Activity editor) {
        editor.findViewById(R.id.title_right_text).performClick();
        returnResult(publish, editor);
    }

    /**
     * Casts the found view to TextView, so an id that is missing or belongs to another view type
     * fails with an exception rather than returning text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * JUnit makes a new instance for each test, so this is reused only by later startFromHomeAd
     * calls in the same test. It lets those calls skip starting the services and seeding the faces
     * again.
     */
    private HomeActivity home;

    /** The home page ad leads to picking the gallery photos, then to the publish screen. */
    private PublishServiceActivity startFromHomeAd(String... photos) throws IOException {
        MediaFiles.install();
        for (String name : photos) {
            // Each name becomes a 64x48 PNG in the camera folder. The chooser below waits until it
            // lists exactly photos.length entries.
            MediaFiles.addImage("DCIM/Camera", name + ".png", 64, 48);
        }
        if (home == null) {
            // The upload services must be registered before the home screen starts, so that any
            // bindService call from the app finds an instance to bind to.
            runServices(UploadServiceImageService.class, UploadServiceDetailImageService.class);
            // Every account's face points at a path under /files/seed/, keyed by the account id,
            // so avatars in the home feed refer to server files.
            server.accounts.all().forEach(a -> a.face = "/files/seed/face" + a.id + ".png");
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        // Each pass scrolls to position 3 and forces a measure and layout in a 1080x100 box.
        // Without a window nothing lays the RecyclerView out, so the ad row's views exist only
        // after this manual pass.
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
        // The count must equal the number of seeded photos, for example 2 for g1 and g2. This
        // makes sure the media scan has finished before any row is clicked.
        waitUntil("photos", () -> grid.getAdapter().getCount() == photos.length);
        for (int i = 0; i < photos.length; i++) {
            // getView with a null convert view builds a fresh row for position i. Clicking its
            // checkbox container selects that photo through the adapter's own click handling.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkbox_container).performClick();
        }
        chooser.findViewById(R.id.submit_container).performClick();
        PublishServiceEditImagesActivity images = next(chooser, PublishServiceEditImagesActivity.class);
        // Confirming the image editor opens the publish screen with the chosen gallery.
        images.findViewById(R.id.title_right_text).performClick();
        PublishServiceActivity publish = next(images, PublishServiceActivity.class);
        // The publish screen queues start commands for the upload services. Until
        // deliverServiceStarts hands them over, no gallery PUT reaches the server, and the later
        // upload waits would time out.
        deliverServiceStarts();
        return publish;
    }

    @Test
    public void publishANewService() throws Exception {
        // Signing in with no titles seeds a shop without services, so the only service of this
        // shop found later is the one published here.
        signInSeller("13700000021");
        PublishServiceActivity publish = startFromHomeAd("g1", "g2");
        // The gallery row shows the count of chosen photos, here the two picked from the home ad.
        assertEquals("2张图片", text(publish, R.id.service_gallery));

        pickCover(publish);
        chooseIndustry(publish);

        // The channel screen finishes as soon as online is chosen, so the result is returned
        // without save.
        PublishChannelActivity channel = edit(publish, R.id.channel_container, PublishChannelActivity.class);
        channel.findViewById(R.id.online_service_container).performClick();
        returnResult(publish, channel);

        // The title row opens RealNameActivity, and its nickname_edit_text is the field that
        // carries the service title.
        type(publish, R.id.title_container, RealNameActivity.class, R.id.nickname_edit_text, "品牌标志设计");
        type(publish, R.id.price_container, PublishServicePriceActivity.class, R.id.unit_edit, "880");
        type(publish, R.id.abstract_container, PublishServiceIntroActivity.class, R.id.nickname_edit_text, "三稿可选");
        type(publish, R.id.detail_container, PublishServiceDetailActivity.class, R.id.service_detail, "提供三个方案，修改到满意为止。");
        // Edited again, then left by back without saving: the detail stays as it was.
        PublishServiceDetailActivity detail = edit(publish, R.id.detail_container, PublishServiceDetailActivity.class);
        ((EditText) detail.findViewById(R.id.service_detail)).setText("只提供一个方案");
        detail.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_save_draft).performClick();
        returnResult(publish, detail);
        assertEquals("提供三个方案，修改到满意为止。", text(publish, R.id.detail_text));
        // The video is uploaded through the VOD path, so its upload does not count toward the PUT
        // requests awaited below.
        String videoId = pickVideo(publish);

        // Three PUTs are expected: the two gallery photos plus the cover. A logged PUT can come
        // before a service has finished its work, so uploadsFinished is also required before
        // submitting.
        waitUntil("gallery uploaded", () -> server.requests().stream().filter(r -> r.startsWith("PUT /evrolio-public/upload/srv/")).count() >= 3 && uploadsFinished());
        publish.findViewById(R.id.publish_service_submit).performClick();
        // The wait ends on the latest toast equal to the success text the app shows after
        // publishing.
        waitUntil("published", () -> "服务发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // findFirst is enough because this seller's shop had no seeded services.
        Catalog.Service s = server.catalog.services.values().stream().filter(x -> x.shopId == shop.id).findFirst().get();
        assertEquals("品牌标志设计", s.title);
        assertEquals(880.0, s.price, 0);
        assertEquals("三稿可选", s.slogan);
        assertEquals(videoId, s.videoId);
        assertNotNull(server.files.get(s.videoThumb));
        // The pick made in chooseIndustry, first entry then its first sub-entry, is stored as
        // industry 101.
        assertEquals(101, s.industryId);
        assertEquals("online", s.channel);
        assertEquals(2, s.gallery.size());
        // The cover is stored under the upload/srv folder named by the seller's id, and the file
        // must exist on the server.
        assertTrue(s.thumb.startsWith("/evrolio-public/upload/srv/" + seller.id + "/"));
        assertNotNull(server.files.get(s.thumb));
        assertEquals("onSale", s.state);
        // After a successful publish, the screen's next started activity is the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the row's editor, sets the text on the given input, then saves and hands the result
     * back to the publish screen.
     */
    private void type(PublishServiceActivity publish, int row, Class<? extends Activity> editor, int editId, String text) {
        Activity screen = edit(publish, row, editor);
        ((EditText) screen.findViewById(editId)).setText(text);
        save(publish, screen);
    }

    /** Cover: pick from the gallery, crop, upload. */
    private void pickCover(PublishServiceActivity publish) throws Exception {
        // The cover row starts an ACTION_PICK intent. The test answers it with a file Uri of a
        // freshly written JPEG, and the app replies with a crop intent.
        publish.findViewById(R.id.cover_container).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("cover"))));
        Intent crop = shadowOf(publish).getNextStartedActivity();
        // The crop intent names its output file in EXTRA_OUTPUT. Copying the photo there plays the
        // part of the crop screen. Files.copy without options throws if that file already exists.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo("cover").toPath(), new File(cropped.getPath()).toPath());
        shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The cover upload counts as done once the progress view is GONE.
        waitUntil("cover uploaded", () -> publish.findViewById(R.id.upload_image_progress).getVisibility() == View.GONE);
    }

    private void chooseIndustry(PublishServiceActivity publish) {

        PublishServiceIndustryActivity industry = edit(publish, R.id.industry_container, PublishServiceIndustryActivity.class);
        // Waits until the first-level industry fragment is attached. Clicking its first item
        // replaces it with the second level, and executePendingTransactions makes that replacement
        // happen now.
        waitUntil("industries", () -> industry.getSupportFragmentManager().getFragments().size() == 1);
        ListView first = industry.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        first.performItemClick(first.getChildAt(0), 0, 0);
        industry.getSupportFragmentManager().executePendingTransactions();
        // After the transaction, fragment index 0 is the second-level list. Clicking its position
        // 0 completes the choice and finishes the industry screen.
        ListView second = industry.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        second.performItemClick(null, 0, 0);
        returnResult(publish, industry);
        // The industry row shows both chosen levels joined with a hyphen.
        assertEquals("设计-平面设计", text(publish, R.id.industry_text));
    }

    @Test
    public void aMissingFieldIsRefusedAndTheDraftIsKeptOrDropped() throws Exception {
        // Only the title is filled, so the submit is refused with a toast and nothing is posted.
        signInSeller("13700000022");
        PublishServiceActivity publish = startFromHomeAd("g1");
        type(publish, R.id.title_container, RealNameActivity.class, R.id.nickname_edit_text, "旧草稿");
        publish.findViewById(R.id.publish_service_submit).performClick();
        assertEquals("请先完善服务信息", ShadowToast.getTextOfLatestToast());

        // Back: keep the draft; the next publish screen starts from it.
        publish.onBackPressed();
        // Keeping the draft finishes the publish screen. The next publish screen, reached from the
        // same home activity, shows the draft's title.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_draft).performClick();
        assertTrue(publish.isFinishing());
        PublishServiceActivity again = startFromHomeAd("g2");
        assertEquals("旧草稿", text(again, R.id.title_text));
        // The gallery count comes from the new pick, the single photo g2, not from the draft.
        assertEquals("1张图片", text(again, R.id.service_gallery));

        // Back: drop the draft.
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_save_draft).performClick();
        // After the draft is dropped, a fresh publish screen starts with an empty title.
        assertEquals("", text(startFromHomeAd("g3"), R.id.title_text));
        // None of the refused or abandoned screens ever sent the service POST.
        assertTrue(server.requests().stream().noneMatch(r -> r.equals("POST /app/v2/seller/service")));
    }

    @Test
    public void anOfflineServiceInACityWithDetailPictures() throws Exception {
        signInSeller("13700000023");
        // Both seeded photos go into the gallery. The same two photos are offered again later in
        // the detail-picture chooser.
        PublishServiceActivity publish = startFromHomeAd("g1", "d1");
        pickCover(publish);
        chooseIndustry(publish);
        type(publish, R.id.title_container, RealNameActivity.class, R.id.nickname_edit_text, "上门装修设计");
        type(publish, R.id.price_container, PublishServicePriceActivity.class, R.id.unit_edit, "1200");
        type(publish, R.id.abstract_container, PublishServiceIntroActivity.class, R.id.nickname_edit_text, "上门量房");

        // Offline, in Hangzhou: the city list, then the city itself ("全杭州市").
        PublishChannelActivity channel = edit(publish, R.id.channel_container, PublishChannelActivity.class);
        // Choosing offline opens the city list inside the channel screen. The channel screen stays
        // open until back is pressed below.
        channel.findViewById(R.id.offline_service_container).performClick();
        NewChooseServiceActivity cities = next(channel, NewChooseServiceActivity.class);
        RecyclerView list = cities.findViewById(R.id.recycler_view);
        // cityRow returns null until the list has been bound with a row showing that exact text,
        // so the wait also covers the region load.
        waitUntil("cities", () -> cityRow(list, "浙江 杭州市") != null);
        cityRow(list, "浙江 杭州市").performClick();
        cities.getSupportFragmentManager().executePendingTransactions();
        ListView districts = cities.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        waitUntil("districts", () -> districts.getCount() > districts.getHeaderViewsCount());
        // The first item after the list headers is picked. For example, with one header view that
        // is position 1.
        districts.performItemClick(null, districts.getHeaderViewsCount(), 0);
        returnResult(channel, cities);
        assertEquals("浙江 杭州市", text(channel, R.id.region_text));
        // Back finishes the channel screen with its result, which returnResult then passes to the
        // publish screen.
        channel.onBackPressed();
        returnResult(publish, channel);
        assertEquals("浙江 杭州市", text(publish, R.id.channel_text));

        // Detail pictures instead of a detail text.
        publish.findViewById(R.id.image_detail_container).performClick();
        PublishServiceEditImagesActivity detail = next(publish, PublishServiceEditImagesActivity.class);
        RecyclerView grid = detail.findViewById(R.id.recycler_view);
        // The grid is laid out in a 1080x1920 box so that child 0 exists. Clicking it opens the
        // image chooser.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        ChooseMultipleImagesActivity chooser = next(detail, ChooseMultipleImagesActivity.class);
        GridView photos = chooser.findViewById(R.id.grid_view);
        // Waits for both seeded photos to be listed, then selects only the entry at position 1.
        waitUntil("photos", () -> photos.getAdapter().getCount() == 2);
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.checkbox_container).performClick();
        chooser.findViewById(R.id.submit_container).performClick();
        returnResult(detail, chooser);
        detail.findViewById(R.id.title_right_text).performClick();
        returnResult(publish, detail);
        // Delivers the start command for the detail-picture upload that the publish screen queued
        // on return.
        deliverServiceStarts();
        assertEquals("1张图片", text(publish, R.id.image_detail_text));

        // Four PUTs are expected: the two gallery photos, the cover and the one detail picture.
        waitUntil("pictures uploaded", () -> server.requests().stream().filter(r -> r.startsWith("PUT /evrolio-public/upload/srv/")).count() >= 4 && uploadsFinished());
        publish.findViewById(R.id.publish_service_submit).performClick();
        waitUntil("published", () -> "服务发布成功".equals(ShadowToast.getTextOfLatestToast()));
        Catalog.Service s = server.catalog.services.values().stream().filter(x -> x.shopId == shop.id).findFirst().get();
        assertEquals("offline", s.channel);
        assertEquals(330100, s.regionId);
        assertEquals(1, s.images.size());
        // The detail text was never typed in this test, so the service's content is empty while
        // its images list holds the one picture.
        assertEquals("", s.content);
    }

    /**
     * Lays the list out 3000 pixels high so that many rows are bound. Returns the matching city
     * TextView itself, which the caller clicks, or null when no bound row shows that name.
     */
    private static View cityRow(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView city = list.getChildAt(i).findViewById(R.id.city_text);
            if (city != null && name.equals(city.getText().toString())) {
                return city;
            }
        }
        return null;
    }

    /** A service video: picked from the device's video folder, uploaded through the VOD upload; returns its id. */
    private String pickVideo(PublishServiceActivity publish) throws Exception {
        MediaFiles.install();
        // Registers the video's metadata with the shadow retriever: 64x48 pixels and 5000 ms long.
        File video = MediaFiles.addVideo("DCIM/Camera", "clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Registers a blank 64x48 frame at 2,500,000 µs, that is 2.5 s, half of the 5000 ms
        // duration. The later check that the video thumbnail exists on the server depends on a
        // frame being available.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 2500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        PublishServiceVideoActivity screen = edit(publish, R.id.video_container, PublishServiceVideoActivity.class);
        screen.findViewById(R.id.video_cover_container).performClick();
        ChooseImageAndVideoActivity chooser = next(screen, ChooseImageAndVideoActivity.class);
        GridView videos = chooser.findViewById(R.id.grid_view);
        ListView folders = chooser.findViewById(R.id.list_view);
        // The folder list gets its adapter when the media scan ends.
        waitUntil("media", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 2);
        chooser.findViewById(R.id.choose_dir).performClick();
        slide();
        // Folder 1 is chosen, and its grid must then show exactly the one seeded video.
        folders.performItemClick(folders.getAdapter().getView(1, null, folders), 1, 1);
        slide();
        waitUntil("videos", () -> videos.getAdapter().getCount() == 1);
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.checkbox_container).performClick();
        chooser.findViewById(R.id.submit_container).performClick();
        returnResult(screen, chooser);
        // The upload has succeeded when its progress view is gone and the failure view stays gone.
        waitUntil("video uploaded", () -> screen.findViewById(R.id.upload_video_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.upload_fail).getVisibility());
        save(publish, screen);
        assertEquals("已上传", text(publish, R.id.service_video));
        // The video id is read from the editor's result intent, and the server must hold the
        // uploaded file under /files/vod/ with that id.
        String videoId = shadowOf(screen).getResultIntent().getStringExtra("video_id");
        assertNotNull(server.files.get("/files/vod/" + videoId));
        return videoId;
    }

    @Test
    public void honourCertificatesGoUpFromTheirWall() throws Exception {
        signInSeller("13700000025");
        PublishServiceActivity publish = startFromHomeAd("g1");
        MediaFiles.install();
        MediaFiles.addImage("DCIM/Camera", "honour.png", 64, 48);
        // Opens the honour wall and lays out its grid so that the cell at the last adapter
        // position has a view holder to click.
        PublishServiceHonorActivity wall = edit(publish, R.id.honor_container, PublishServiceHonorActivity.class);
        RecyclerView grid = wall.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        ChooseImageAndVideoActivity chooser = next(wall, ChooseImageAndVideoActivity.class);
        GridView photos = chooser.findViewById(R.id.grid_view);
        waitUntil("photos", () -> photos.getAdapter().getCount() == 1);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.checkbox_container).performClick();
        chooser.findViewById(R.id.submit_container).performClick();
        // PUTs are counted before the result is returned so that the wait can expect exactly one
        // more. For example, 3 before the return means 4 are awaited.
        long puts = server.requests().stream().filter(r -> r.startsWith("PUT /evrolio-public/upload/srv/" + seller.id + "/")).count();
        returnResult(wall, chooser);
        // Lays the grid out again after the result arrives so that the adapter's new item is
        // bound.
        grid.layout(0, 0, 1080, 1920);
        HonorImageAdapter honours = (HonorImageAdapter) grid.getAdapter();
        // The upload is done when its PUT has been logged and the adapter no longer reports an
        // image still uploading.
        waitUntil("honour uploaded", () -> server.requests().stream().filter(r -> r.startsWith("PUT /evrolio-public/upload/srv/" + seller.id + "/")).count() == puts + 1
                && !honours.hasUploadingImage());

        save(publish, wall);
        assertEquals("1张图片", text(publish, R.id.honor_text));
    }

    /** The trade charge, linked from the publish page for the industry chosen there. */
    @Test
    public void thePublishPageShowsTheTradeChargeOfTheChosenIndustry() throws Exception {
        signInSeller("13700000026");
        PublishServiceActivity publish = startFromHomeAd("g1");
        chooseIndustry(publish);
        // The rate link must come after chooseIndustry, since the rate screen shows the charge for
        // the chosen industry.
        publish.findViewById(R.id.service_rate).performClick();
        ServiceRateActivity rate = next(publish, ServiceRateActivity.class);
        // The rate text stays empty until the server answers, so the wait ends on non-empty text.
        waitUntil("trade charge", () -> text(rate, R.id.rate_count).length() > 0);
        assertEquals("5%", text(rate, R.id.rate_count));
        assertEquals("平面设计服务费率", text(rate, R.id.rate_title));
    }
}
