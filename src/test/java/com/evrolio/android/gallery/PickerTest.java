/*
 * Checks four media pickers against a store filled before each test with nine camera photos, then
 * a camera video, then one screenshot added last. Each test opens a picker, either from the home
 * ad or through its startForResult from a bare caller activity. It then ticks grid positions, may
 * switch folders through the folder list, and reads what submit passes on. The expected orders
 * follow from the pickers listing the newest files first. Position 0 of the all-photos grid is
 * therefore the screenshot, and the next position is the last camera photo.
 */
package com.evrolio.android.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.ui.activity.ChooseMultipleImagesActivity;
import com.evrolio.android.ui.activity.ChooseServiceEvaluateImagesActivity;
import com.evrolio.android.ui.activity.ChooseSkillProofsActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pickers read the media store: two photo folders and a video. The publish picker opens from
 * the home page's ad; the others are opened by their callers' own startForResult (their screens
 * are tested with selling, verification and orders).
 */
public class PickerTest extends AppTest {
    /**
     * Rebuilt before each test by media; caller is a bare Activity used only as the parent that
     * startForResult launches from.
     */
    private final List<File> camera = new ArrayList<>();
    private File screenshot;
    private File video;
    private Activity caller;

    @Before
    public void media() throws Exception {
        MediaFiles.install();
        for (int i = 0; i < 9; i++) {
            camera.add(MediaFiles.addImage("DCIM/Camera", "c" + i + ".png", 40, 30));
        }
        video = MediaFiles.addVideo("DCIM/Camera", "v.mp4");
        screenshot = MediaFiles.addImage("Pictures/Screenshots", "s.png", 40, 30);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static GridView grid(Activity picker, int count) {
        GridView grid = picker.findViewById(R.id.grid_view);
        // Pickers load the store asynchronously, so the count is awaited before any position is
        // used.
        waitUntil(count + " items", () -> grid.getAdapter().getCount() == count);
        return grid;
    }

    private static void tick(GridView grid, int... positions) {
        for (int i : positions) {
            // Each position's checkbox is clicked on a row view built from the adapter; ticks
            // beyond a picker's limit are still clicked, and the picker decides whether to take
            // them.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkbox_container).performClick();
        }
    }

    /** The folder names the list shows, and a tap on one of them. */
    private static List<String> folders(Activity picker, String open) {
        picker.findViewById(R.id.choose_dir).performClick();
        slide();
        ListView list = picker.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are map entries keyed by a folder path or label; only the last path
            // part is kept, so a label with no slash stays whole.
            names.add(new File(((Map.Entry<?, ?>) list.getAdapter().getItem(i)).getKey().toString()).getName());
            // Passing null as open lists the names without tapping any.
            if (names.get(i).equals(open)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                slide();
            }
        }
        return names;
    }

    private static String count(Activity picker) {
        return ((TextView) picker.findViewById(R.id.select_image_count)).getText().toString();
    }

    @Test
    public void thePublishPickerFromTheHomeAdTakesAtMostNinePhotos() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView page = home.findViewById(R.id.recycler_view);
        // The ad only exists once the list is measured and laid out, so each poll lays it out at
        // 1080 by 6000 pixels before looking for it.
        waitUntil("home ad", () -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 6000);
            return home.findViewById(R.id.ad_image) != null;
        });
        home.findViewById(R.id.ad_image).performClick();
        ChooseMultipleImagesActivity picker = next(home, ChooseMultipleImagesActivity.class);
        // Ten items: nine camera photos and the screenshot; the video is not listed by this
        // picker.
        GridView grid = grid(picker, 10);
        picker.findViewById(R.id.submit_container).performClick();
        // Submitting with nothing ticked shows a toast and starts nothing.
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

        assertEquals(Arrays.asList("所有图片", "Screenshots", "Camera"), folders(picker, "Screenshots"));
        // The screenshot folder holds one photo; ticking it there and nine more under all photos
        // shows that a pick survives a folder switch.
        tick(grid(picker, 1), 0);
        folders(picker, "所有图片");
        // Position 0 is skipped because it is the screenshot already ticked, so the counter
        // reaches (9/9).
        tick(grid(picker, 10), 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals("(9/9)", count(picker));
        picker.findViewById(R.id.submit_container).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(PublishServiceEditImagesActivity.class.getName(), edit.getComponent().getClassName());
        List<ServiceImage> chosen = edit.getParcelableArrayListExtra("selected_images");
        assertEquals(9, chosen.size());
        // The chosen list follows grid order: the screenshot, then the newest camera photo.
        assertEquals(screenshot.getPath(), chosen.get(0).getUrlOrPath());
        assertEquals(camera.get(8).getPath(), chosen.get(1).getUrlOrPath());
    }

    @Test
    public void theImagePickerLeavesOutWhatTheCallerHasAndStopsAtItsCount() {
        ArrayList<ImageOrVideo> had = new ArrayList<>(Collections.singletonList(ImageOrVideo.createImage(screenshot.getPath())));
        // The caller already has the screenshot, so it is left out and the grid shows 9; with a
        // limit of 2, ticking positions 0 to 2 keeps only camera photos 8 and 7.
        ChooseImageAndVideoActivity.startForResult(caller, had, 2, ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE, 7);
        ChooseImageAndVideoActivity picker = next(caller, ChooseImageAndVideoActivity.class);
        tick(grid(picker, 9), 0, 1, 2);
        assertEquals("(2/2)", count(picker));
        // The folder list still names Screenshots even though its only photo is left out of the
        // grid.
        assertEquals(Arrays.asList("所有图片", "Screenshots", "Camera"), folders(picker, null));
        picker.findViewById(R.id.submit_container).performClick();
        List<ImageOrVideo> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selected_images");
        assertEquals(Arrays.asList(camera.get(8).getPath(), camera.get(7).getPath()),
                Arrays.asList(chosen.get(0).getPath(), chosen.get(1).getPath()));
    }

    @Test
    public void skillProofsMayBeVideos() {
        ArrayList<SkillProof> had = new ArrayList<>(Collections.singletonList(SkillProof.createImageProof(camera.get(0).getPath())));
        ChooseSkillProofsActivity.startForResult(caller, had, 2, 8);
        ChooseSkillProofsActivity picker = next(caller, ChooseSkillProofsActivity.class);
        // With camera photo 0 already held, the all-photos grid shows 9, and the folder list gains
        // a video entry that is opened here.
        grid(picker, 9);
        assertEquals(Arrays.asList("所有图片", "视频", "Screenshots", "Camera"), folders(picker, "视频"));
        tick(grid(picker, 1), 0);
        folders(picker, "Screenshots");
        tick(grid(picker, 1), 0);
        picker.findViewById(R.id.submit_container).performClick();
        List<SkillProof> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selected_images");
        assertEquals(video.getPath(), chosen.get(0).getPath());
        // A picked video comes back as a skill proof whose isImage is false, ahead of the
        // screenshot picked after it.
        assertEquals(false, chosen.get(0).isImage());
        assertEquals(screenshot.getPath(), chosen.get(1).getPath());
    }

    @Test
    public void evaluationPhotosCountWhatTheOrderAlreadyHas() {
        ArrayList<String> had = new ArrayList<>();
        // Seven photos are already on the order and the picker is given 9, leaving room for two;
        // the grid hides the seven, so the screenshot and camera photos 8 and 7 remain, and
        // ticking all three returns only the first two.
        for (File f : camera.subList(0, 7)) {
            had.add(f.getPath());
        }
        ChooseServiceEvaluateImagesActivity.startForResult(caller, had, 9);
        ChooseServiceEvaluateImagesActivity picker = next(caller, ChooseServiceEvaluateImagesActivity.class);
        tick(grid(picker, 3), 0, 1, 2);
        picker.findViewById(R.id.submit_container).performClick();
        assertEquals(Arrays.asList(screenshot.getPath(), camera.get(8).getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_images"));
    }
}
