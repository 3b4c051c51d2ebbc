/*
 * Static bitmap helpers that callers can chain: decode a file with power-of-two sampling, read its
 * EXIF rotation, scale to a width or longest-side limit, rotate, then write the result as
 * quality-100 JPEG to the app cache, to a chosen file, to a byte array, or to the save directory
 * followed by a media-scanner broadcast. Some helpers recycle the bitmap they were given once they
 * make a new one (rotateAndScale, rotate) and others leave it to the caller, so check each one
 * before using the input again.
 */
package com.evrolio.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.evrolio.android.application.EvroLio;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.util.UiUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {


    /**
     * 计算图片缩放比例
     * @param target 目标的大小
     * @param current 当前大小
     * @return 采样比例
     */
    public static int computeInSampleSize(int target, int current) {
        // Doubles the step while halving once more still stays above target, so the result is a
        // power of two and never samples a larger side below target. For target 500 and current
        // 3000: 1500>500 gives 2, 750>500 gives 4, 375 stops, so 4 is returned and the decoded
        // side is 750.
        int inSampleSize = 1;
        while (current / inSampleSize / 2 > target) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 读取图片的角度
     * @param imagePath 图片的路径
     * @return 返回图片需要旋转的 角度 0 90 180 270
     */
    public static int readExifRotation(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = null;
            exifInterface = new ExifInterface(imagePath);
            // A missing tag reads as ORIENTATION_NORMAL, so it falls to the default case.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Normal, undefined and the flip or transpose orientations all map to 0; an
                // unreadable file also returns 0.
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static int getTwentyTwoPercentHeight() {
        // The pixel height times 0.22, truncated; a 1920 px screen gives 422.
        return (int) (EvroLio.application.getResources().getDisplayMetrics().heightPixels*0.22f);
    };

    /**
     * 将bitmap适配缩小到最大边等于maxSize，最大边小于maxSize时原样返回
     */
    public static Bitmap scaleBitmapToMax(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int photoW = bitmap.getWidth();
        int photoH = bitmap.getHeight();

        Bitmap resizedBitmap = null;

        // Returned as is only if both sides are strictly below maxSize; a side equal to maxSize
        // goes through scaling with factor 1.
        if (maxSize > photoW && maxSize > photoH) {
            return bitmap;
        }else{
            int h;
            if (photoW > photoH) {
                // The factor comes from the height so both sides shrink by the same amount: for
                // 4000x3000 and maxSize 1000, h=750, the factor is 0.25 and the result is
                // 1000x750; a 3000x4000 portrait gets h=1000 and the same factor.
                h = maxSize * photoH / photoW;
            } else {
                h = maxSize;
            }
            float scaleFactor = (h*1.0f)/photoH;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleFactor,scaleFactor);
            // A new bitmap is returned and the source is not recycled here.
            resizedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }
        return resizedBitmap;
    }

    /**
     * 宽度超过screenWidth时按比例缩小到该宽度并旋转，生成新图时回收原图
     */
    public static Bitmap rotateAndScale(Bitmap bitmap,int screenWidth,int degree) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap resizedBitmap = null;
        // Scaling and rotation happen only when the bitmap is wider than screenWidth; a narrower
        // one comes back as it was passed, without rotation.
        if (screenWidth< w) {
            int toWidth = screenWidth ;
            // For 2000x1500 and screenWidth 1080, h=810 and the factor is 0.54, giving 1080x810
            // before rotation.
            h = toWidth * h / w;
            float scaleFactor = (h*1.0f)/bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scaleFactor,scaleFactor);
            if(degree!=0){
                matrix.postRotate(degree);
            }
            resizedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            // The source is recycled only when createBitmap returned a different object, so
            // callers must use the returned bitmap, not the one they passed.
            if(resizedBitmap!=bitmap){
                bitmap.recycle();
                bitmap=resizedBitmap;
            }
        }
        return bitmap;
    }

    /**
     * 适配处理指定的图片路径，返回图片
     */
    public static Bitmap decodeSampledFile(String filePathName, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size can be picked before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePathName, options);
        // Sampling is based on width alone, so a tall narrow image is not reduced for its height.
        int inSampleSize = computeInSampleSize(maxSize, options.outWidth);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePathName, options);
    }

    /**
     * 取应用内缓存目录来缓存压缩图片
     */
    public static String saveToCache(Bitmap bitmap, Context context) {
        String imgName = FileNameUtils.generateFileName();
        // Stored under the app cache's image folder with a generated name; mkdir creates only that
        // one folder inside the cache directory.
        File tempFile = new File(context.getCacheDir() + "/image/" + imgName);
        File dirFile = new File(context.getCacheDir() + "/image/");
        try {
            if (!dirFile.exists())
                dirFile.mkdir();
            if (!tempFile.exists())
                tempFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells the caller nothing was written; on success the absolute path is returned.
            return null;
        }
        return tempFile.getAbsolutePath();
    }

    public static void saveToGallery(Context context, Bitmap bitmap) {
        // The name is a new object key plus a jpg extension.
        String fileName = FileNameUtils.buildFileName(OssManager.getInstance().generateObjectKey(), "jpg");
        String baseDir = FileNameUtils.getSaveDirectory();
        // With no save directory available the user sees a failure toast and nothing is written.
        if (baseDir == null) {
            UiUtils.showToast(context, "保存失败");
            return;
        }
        String destPath = baseDir + "/" + fileName;
        File photo = new File(destPath);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(photo);
            byte[] jpgBytes = toJpegBytes(bitmap);
            fos.write(jpgBytes, 0, jpgBytes.length);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            UiUtils.showToast(context, "保存失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            UiUtils.showToast(context, "保存失败");
            // The early returns in the catches still run the finally below, so the stream is
            // closed on every path.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // The scan broadcast and success toast come only after a write that did not throw.
        notifyMediaScanner(context, photo);
        UiUtils.showToast(context,"保存成功");
    }

    public static void notifyMediaScanner(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public static void saveJpeg(Bitmap inBitmap, File photoFile) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(photoFile));
            inBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        // The whole quality-100 JPEG is held in memory.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }



    /**
     * 将bitmap缩放到最长边为屏幕高度的22%
     */
    public static Bitmap scaleToScreenWidth(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Makes the longest side equal to 22% of screen height, enlarging small bitmaps as well:
        // with a 422 target, 800x600 gets toHeight=316 and a factor of 316/600, about 0.527,
        // giving roughly 421x316.
        int toHeight;
        if (w > h) {
            toHeight = getTwentyTwoPercentHeight() * h / w;
        } else {
            toHeight = getTwentyTwoPercentHeight();
        }
        float scaleFactor = (toHeight * 1.0f) / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);
        // Always a new bitmap; the original is not recycled.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * 适配缩小宽度不超出指定宽度
     */
    public static Bitmap scaleToWidth(Bitmap bitmap,int width) {
        if (bitmap == null) {
            return null;
        }
        Bitmap resizedBitmap = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Only shrinks: for 1600x1200 and width 800, h=600 and the factor is 0.5; bitmaps already
        // within the width are returned unchanged.
        if (width < w) {
            h = width * h / w;
            float scaleFactor = (h * 1.0f) / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scaleFactor, scaleFactor);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return resizedBitmap;
        }else{
            return  bitmap;
        }
    }

    public static Bitmap decodeSampledFileFit(String filePathName, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePathName, options);
        int inSampleSizeW = computeInSampleSize(maxSize, options.outWidth);
        int inSampleSizeH = computeInSampleSize(maxSize,options.outHeight);
        // Takes the smaller of the two sample sizes so neither side drops below maxSize: for
        // 4000x1000 and maxSize 800, width gives 4 and height gives 1, so the file is decoded at
        // full size.
        int targetInSample = inSampleSizeW > inSampleSizeH ? inSampleSizeH : inSampleSizeW;
        options.inJustDecodeBounds = false;
        options.inSampleSize = targetInSample;
        return BitmapFactory.decodeFile(filePathName, options);
    }

    public static Bitmap rotate(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        // Rotates about the origin; createBitmap places the result in a bounding box, and
        // filtering is off.
        matrix.preRotate(rotation);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // The source is recycled only when a new object came back, as with a rotation of 0 where
        // the same bitmap may be returned.
        if(bitmap!=newBitmap){
            bitmap.recycle();
        }
        return newBitmap;
    }
}
