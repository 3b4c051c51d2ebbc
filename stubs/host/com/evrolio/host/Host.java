// The host side of running the app under Robolectric (which stands in for the Android device):
// starts the replacement server once per JVM on a free port and points the app at it, sets up the
// native drawing runtime's buffer classes on the main thread, and takes screenshots of what an
// activity shows.
package com.evrolio.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evrolio.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class Host {
    private static ReplacementServer server;

    private Host() {
    }

    /**
     * The replacement server, started on first use. The app reads evrolio.host when it starts, so
     * this must run before the application is created (a JUnit @BeforeClass does).
     */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("evrolio.host", server.baseUrl());
        }
        return server;
    }

    /**
     * Makes the native drawing runtime look up the java.nio buffer classes on the calling thread.
     * It does this on its first buffer call, and when that call comes from one of the app's worker
     * threads the lookup fails and the JVM aborts; a device sets this up when the process starts.
     * Call it on the main thread once the application is set up (Bitmap needs it).
     */
    public static void prepareNativeBuffers() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
