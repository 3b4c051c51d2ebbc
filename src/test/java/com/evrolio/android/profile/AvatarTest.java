/*
 * Checks changing the avatar from the profile screen: a gallery photo is picked, cropped with
 * android-crop, uploaded and shown, and a camera shot is handed to the cropper. Both tests reach
 * the avatar screen through ProfileTest.openProfile and open its photo dialog. They then play the
 * system's part by reading the started intent and feeding a result back with receiveResult.
 */
package com.evrolio.android.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.activity.UserAvatarActivity;
import com.evrolio.android.ui.activity.UserDataActivity;
import com.evrolio.server.Accounts;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvatarTest extends AppTest {

    @Test
    public void aGalleryPhotoIsCroppedUploadedAndBecomesTheFace() throws Exception {
        MediaFiles.install();
        // An 800 by 600 photo; its 600 px short side sets the crop size checked below.
        File photo = MediaFiles.addImage("DCIM/Camera", "me.png", 800, 600);
        Accounts.Account me = signIn("13800000003");
        UserDataActivity profile = ProfileTest.openProfile();

        profile.findViewById(R.id.user_avatar_container).performClick();
        UserAvatarActivity avatar = next(profile, UserAvatarActivity.class);
        avatar.findViewById(R.id.right_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        // The gallery is asked for with ACTION_PICK on the external images URI.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Returns the photo's content URI as the pick result, as a gallery app would.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaFiles.imageUri(photo)));

        CropImageActivity crop = next(avatar, CropImageActivity.class);
        // Done acts once android-crop has set up its frame, which it does off the main thread.
        waitUntil("cropped", () -> {
            // Earlier clicks have no effect, so Done is clicked again on every poll until the
            // cropper finishes.
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        // The cropper's own result code and data go back to the avatar screen, keyed by the intent
        // that started the cropper.
        shadowOf(avatar).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The face changes to a path containing /face/ only once the upload has been answered.
        waitUntil("new face", () -> UserManager.getInstance().getFace().contains("/face/"));
        assertTrue(me.face.startsWith("/evrolio-public/face/" + me.id + "/"));
        // The app keeps the full URL that server.url builds from the stored key.
        assertEquals(server.url(me.face), UserManager.getInstance().getFace());
        // Decodes the bytes the server stored under the face key.
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.files.get(me.face)));
        // The crop is square, at most 500 px: android-crop's frame is 4/5 of the 600 px side.
        assertEquals(480, stored.getWidth());
        assertEquals(480, stored.getHeight());
        ImageView shown = avatar.findViewById(R.id.image_view);
        // The shown bitmap is also 480 px wide, so the screen shows the cropped image, not the 800
        // px original.
        assertEquals(480, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // The profile, told by UserAvatarChangedEvent, loads the new face from the bucket.
        waitUntil("face loaded", () -> server.requests().contains("GET " + me.face));
    }

    @Test
    public void aCameraPhotoGoesToTheCropper() throws Exception {
        signIn("13800000004");
        UserDataActivity profile = ProfileTest.openProfile();
        profile.findViewById(R.id.user_avatar_container).performClick();
        UserAvatarActivity avatar = next(profile, UserAvatarActivity.class);
        // Grants CAMERA before the dialog opens so the take-photo choice goes on to the capture
        // intent.
        shadowOf(avatar.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        avatar.findViewById(R.id.right_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();

        Intent capture = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI goes through the app's FileProvider authority, not a file URI.
        assertEquals("com.evrolio.android.fileprovider", output.getAuthority());
        File shot = new File(avatar.getExternalCacheDir(), "images/user_avatar.jpg");
        // Writes a 640x480 JPEG where the capture was told to save, playing the camera's part.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The capture result carries no data intent; the app has to read the file it named.
        shadowOf(avatar).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(avatar).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper is given the plain file URI of the shot, not the FileProvider one.
        assertEquals(Uri.fromFile(shot), crop.getData());
    }
}
