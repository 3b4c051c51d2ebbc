/*
 * Serves media rows to the app through the content resolver once install has registered this
 * provider under the media authority. The add helpers write real files under external storage, a
 * PNG for images or zero bytes for videos, and insert a row for each through the resolver. Rows
 * live in an in-memory SQLite database with an images and a video table, picked by whether the URI
 * path contains video. Queries copy rows into a MatrixCursor and narrow item URIs to their id.
 * openFile opens read-only the file whose path the row stores. install must run before any add,
 * since record inserts through the resolver.
 */
package com.evrolio.android.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The device's media store in tests: a provider under MediaStore's "media" authority keeping the
 * image and video rows in SQLite, and real small files on the external storage they point to.
 */
public class MediaFiles extends ContentProvider {
    /**
     * Created in onCreate with SQLiteDatabase.create(null), so it is in memory and starts empty
     * for each provider instance.
     */
    private SQLiteDatabase db;

    /** Installs an empty media store. */
    public static void install() {
        Robolectric.setupContentProvider(MediaFiles.class, "media");
    }

    /** Writes a PNG of the given size in a folder of the external storage and records it. */
    public static File addImage(String folder, String name, int width, int height) throws IOException {
        File file = file(folder, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // The fill colour is the name's hash masked to 24 bits of RGB, so files with different
        // names usually differ in content.
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "png", file);
        return record(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/png");
    }

    /** Writes a small file standing for a video and records it. */
    public static File addVideo(String folder, String name) throws IOException {
        File file = file(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only 2048 zero bytes: enough for a file with a size on disk, not a playable video.
            out.write(new byte[2048]);
        }
        return record(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4");
    }

    /** The content URI of a recorded image. */
    public static Uri imageUri(File file) {
        // A null projection returns all columns in table order, so column 0 is _id.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{file.getPath()}, null);
        c.moveToFirst();
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        return uri;
    }

    private static File file(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // mkdirs lets callers name nested folders such as DCIM/Camera without creating them first.
        dir.mkdirs();
        return new File(dir, name);
    }

    private static File record(Uri uri, File file, String type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // System.nanoTime grows with each call, so a file recorded later has a larger date_added,
        // which gives pickers an order by when files were added.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.nanoTime());
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        return file;
    }

    private static String table(Uri uri) {
        // Any URI with a video path segment maps to the video table and every other URI to images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // Column names match the MediaStore constants that record and the app's queries use.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, date_added INTEGER)");
        }
        return true;
    }

    /** Rows go out in a MatrixCursor: a device's cross-process cursor finds columns ignoring case ("_ID"). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Collection URIs such as the external images URI end in media; any other last segment is
        // parsed as a row id and replaces the caller's selection and arguments.
        if (!"media".equals(uri.getLastPathSegment())) {
            selection = "_id=" + ContentUris.parseId(uri);
            args = null;
        }
        Cursor c = db.query(table(uri), projection, selection, args, null, null, sort);
        MatrixCursor rows = new MatrixCursor(c.getColumnNames());
        while (c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // Integer cells are copied as Long and all others as String, which covers the
                // INTEGER and TEXT columns of both tables.
                row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
            }
            rows.addRow(row);
        }
        c.close();
        return rows;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query so that an item URI resolves to its row's _data path.
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id SQLite returns is appended to the collection URI, giving the item URI the
        // caller receives.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
