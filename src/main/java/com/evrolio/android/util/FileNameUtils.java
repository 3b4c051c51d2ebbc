/*
 * Makes file names and turns names and Uris into local file paths, picking the cache or save
 * directory by storage state each time it is asked. getPath resolves a Uri step by step: file
 * scheme, then document providers, then a MediaStore _data query. Only when none of these gives an
 * existing file does it copy a content Uri into the app cache. The size, clearing and formatting
 * helpers work on any path given. The only shared state is the Random behind generated names.
 */
package com.evrolio.android.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.evrolio.android.application.EvroLio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 文件工具: 生成文件名, 缓存/保存目录, Uri 转路径, 目录大小和清理, 文件大小格式化.
 */
public class FileNameUtils {

    /**
     * 保存到相册时用的子目录名.
     */
    private static final String SAVE_DIR_NAME = "evrolio";

    /**
     * This Random is used only for the four-digit suffix of generateFileName.
     */
    private static final Random RANDOM = new Random();

    // ------------------------------------------------------------------ 文件名

    /**
     * 新的 jpg 文件名, 由时间到毫秒加 4 位随机数组成, 例如 "IMG_20170512_143022_123_0042.jpg".
     */
    public static String generateFileName() {
        // Locale.US keeps the digits ASCII on any device locale. Two names made in the same
        // millisecond clash only if the random suffix also matches, a 1 in 10000 chance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
        return "IMG_" + sdf.format(new Date()) + "_" + String.format(Locale.US, "%04d", RANDOM.nextInt(10000)) + ".jpg";
    }

    /**
     * 把 name 的扩展名换成 extension, 例如 ("2017_05_12_ab12.jpg", "jpg") -> "2017_05_12_ab12.jpg",
     * ("a1b2c3", "jpg") -> "a1b2c3.jpg". name 为空时用 generateFileName 的名字.
     */
    public static String buildFileName(String name, String extension) {
        // Any old extension is dropped before the new one is added, so ("a.b.c", "png") gives
        // "a.b.png". A generated name loses its ".jpg" first.
        String base = StringUtils2.isEmpty(name) ? removeExtension(generateFileName()) : removeExtension(name);
        if (StringUtils2.isEmpty(extension)) {
            // An empty extension gives the base with no dot, so ("photo.jpg", "") gives "photo".
            return base;
        }
        return base + "." + extension;
    }

    /**
     * 路径的最后一段, 例如 "/a/b/c.jpg" -> "c.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        // A path with no slash is returned whole, and a trailing slash gives "", as in "/a/b/" to
        // "".
        return index >= 0 ? path.substring(index + 1) : path;
    }

    private static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character, so ".nomedia" is unchanged.
        // A name with no dot also comes back as it was.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ------------------------------------------------------------------ 目录和路径

    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts, so read-only mounted storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 缓存文件目录: SD 卡可用时用外部缓存目录, 否则(或取不到时)用内部 files 目录.
     * ChatActivity 录像时按同样的规则放文件.
     */
    private static File getCacheDirectory() {
        File dir = null;
        if (isSdCardAvailable()) {
            // getExternalCacheDir can still return null while storage is mounted, and the check
            // below then falls back to internal storage.
            dir = EvroLio.application.getExternalCacheDir();
        }
        if (dir == null) {
            dir = EvroLio.application.getFilesDir();
        }
        return dir;
    }

    /**
     * 文件名转成缓存目录下的完整路径; 已是绝对路径的原样返回.
     */
    public static String toFilePath(String fileName) {
        if (fileName == null) {
            return null;
        }
        // A leading "/" is taken as already resolved, even if it points outside the cache
        // directory.
        if (fileName.startsWith("/")) {
            return fileName;
        }
        // For example, "a.jpg" becomes "<cache dir>/a.jpg". The directory is chosen again on every
        // call, so the result can change when storage is mounted or removed.
        return getCacheDirectory() + "/" + fileName;
    }

    /**
     * 去掉路径里的 "." 和 ".." 段以及重复的 "/", 不访问文件系统.
     * 例如 "/sdcard/pkg/nim/file/../x" -> "/sdcard/pkg/nim/x".
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        // The leading slash must be noted here, because split turns "/a" into "" and "a", and
        // empty parts are skipped below.
        boolean absolute = path.startsWith("/");
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                // A ".." removes the last real segment. For "a/../../b", the first ".." removes
                // "a" and the second is kept because nothing is left in a relative path, giving
                // "../b".
                if (!parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
                    parts.remove(parts.size() - 1);
                } else if (!absolute) {
                    parts.add(part);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        // "/" or "///" gives "/" because no parts remain, while "" or "." gives "".
        if (absolute) {
            sb.append('/');
        }
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /**
     * 保存图片到相册的目录: 外部存储可用时为公共 Pictures/evrolio, 否则为应用自己的
     * Pictures 目录. 目录建不出来时返回 null.
     */
    public static String getSaveDirectory() {
        File dir = null;
        if (isSdCardAvailable()) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_DIR_NAME);
            // If mkdirs fails, dir is set to null so the app-specific fallback below is tried.
            if (!dir.exists() && !dir.mkdirs()) {
                dir = null;
            }
        }
        if (dir == null) {
            // getExternalFilesDir can return null, and the method then returns null.
            dir = EvroLio.application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                dir = null;
            }
        }
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * 把缩略图以 jpg 存到缓存目录下的 fileName, 返回完整路径; bitmap 为 null 或写失败时返回 null.
     */
    public static String saveThumbnail(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        // A relative name lands in the cache directory, and an absolute one is written where it
        // points.
        File file = new File(toFilePath(fileName));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The file is JPEG at quality 100 whatever extension fileName has, and an existing
            // file is truncated and overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A write failure returns null. The finally block still closes the stream on both
            // paths.
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ------------------------------------------------------------------ Uri 转路径

    /**
     * Uri 对应的本地文件路径. file Uri 直接取路径; content Uri 先查 MediaStore 的 _data,
     * 查不到时把内容复制到缓存目录, 返回副本的路径. 都不行时返回 null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // The path is returned without checking that a file exists there.
            return uri.getPath();
        }
        String path = null;
        // The document-provider calls exist from API 19, so the version is checked before
        // DocumentsContract is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        }
        // A path from the lookups is used only if a file exists there. Otherwise a content Uri
        // goes on to be copied.
        if (path != null && new File(path).exists()) {
            return path;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return copyToCache(context, uri);
        }
        // This is reached only when no existing file was found and the Uri is not content, so the
        // result is null or a path with no file behind it.
        return path;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String docId = DocumentsContract.getDocumentId(uri);
        // For example, the id "primary:DCIM/a.jpg" becomes "<external storage>/DCIM/a.jpg". An id
        // for any other volume falls through to null.
        if ("com.android.externalstorage.documents".equals(authority)) {
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                // A "raw:" id carries the file path directly after its four-character prefix.
                return docId.substring(4);
            }
            try {
                // A numeric id is appended to the public downloads Uri and its _data is queried. A
                // non-numeric id throws NumberFormatException and gives null.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            String[] split = docId.split(":");
            // For example, "image:42" queries the Images table where _id=42. A type other than
            // image, video or audio leaves contentUri null, which returns null.
            if (split.length < 2) {
                return null;
            }
            Uri contentUri = null;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri != null) {
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    // getColumnIndex gives -1 when the provider has no _data column, and that case
                    // returns null.
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any exception from the provider is logged and turns into null, so getPath moves on
            // to copying.
            Logger.debug("file_path", "query _data failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * content Uri 的内容复制到缓存目录下的 uri 子目录, 文件名取显示名.
     */
    private static String copyToCache(Context context, Uri uri) {
        // Using the display name keeps the original name and extension on the copy. A generated
        // jpg name is used when none is found.
        String name = queryDisplayName(context, uri);
        if (StringUtils2.isEmpty(name)) {
            name = generateFileName();
        }
        // Copies go under "uri" in the internal cache from context, not under getCacheDirectory. A
        // second Uri with the same display name overwrites the earlier copy.
        File dir = new File(context.getCacheDir(), "uri");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, and the method then returns before any output file
            // is created.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            // The content is copied in 10 KB chunks until read returns -1.
            byte[] buffer = new byte[1024 * 10];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            // A SecurityException, such as one thrown when read permission on the Uri is missing,
            // also gives null.
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every exit, including the early null return.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    // Only the last segment is kept, so a name cannot leave the copy folder.
                    return getFileName(cursor.getString(index));
                }
            }
        } catch (Exception e) {
            Logger.debug("file_path", "query display name failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // A failure to close is only printed and never reaches the caller.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------ 目录大小和清理

    /**
     * 目录(含子目录)下所有文件的总字节数; null 或不存在时为 0, 普通文件返回它自己的大小.
     */
    public static long getDirectorySize(File dir) {
        // A plain file passed in returns its own length.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable directory, which then counts as 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are summed recursively: a 100-byte file plus a subdirectory
                // holding a 50-byte file gives 150.
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * 删除目录下的全部内容; deleteSelf 为 true 时连目录本身一起删. path 为空时什么都不做.
     */
    public static void clearDirectory(String path, boolean deleteSelf) {
        if (StringUtils2.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are always removed along with their contents, whatever
                    // deleteSelf is.
                    clearDirectory(file.getAbsolutePath(), true);
                } else {
                    // The delete result is ignored, so a file that cannot be deleted is left
                    // behind without notice.
                    file.delete();
                }
            }
        }
        if (deleteSelf) {
            // File.delete removes a directory only when it is empty, so leftovers keep the
            // directory too.
            dir.delete();
        }
    }

    // ------------------------------------------------------------------ 大小格式化

    /**
     * 字节数格式化, 最多两位小数: 0 -> "0B", 1536 -> "1.5KB", 5242880 -> "5MB".
     */
    public static String formatSize(long size) {
        // Negative sizes also give "0B".
        if (size <= 0) {
            return "0B";
        }
        // The US symbols keep "." as the decimal separator on every locale, and "0.##" drops
        // trailing zeros.
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (size < 1024) {
            // Bytes are shown as a whole number, for example 1023 gives "1023B".
            return size + "B";
        } else if (size < 1024L * 1024) {
            // For example, 1536 gives 1.5 and "1.5KB", and 1000000 gives 976.5625, shown as
            // "976.56KB".
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            // Each bound is exclusive, so exactly 1048576 is shown as "1MB" and not in KB.
            return format.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }
}
