/*
 * Lets Picasso load thumbnails of video files by filesystem path, carried URL-encoded in a
 * VideoPath URI with an optional quality query giving the thumbnail kind.
 */
package com.evrolio.android.network.image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class VideoPathRequestHandler extends RequestHandler {

  public static String buildVideoUri(String path) {
    // Encoding turns slashes into %2F, so the whole path stays one segment after the host.
    return "VideoPath://evrolio/" + URLEncoder.encode(path);
  }

  public static String buildVideoUri(String path, int kind) {
    return "VideoPath://evrolio/" + URLEncoder.encode(path) + "?quality=" + kind;
  }


  @Override public boolean canHandleRequest(Request data) {
    return data.uri != null && data.uri.getScheme() != null
        && data.uri.getScheme().equals("VideoPath");
  }

  @Override public Result load(Request data, int networkPolicy) throws IOException {
    // Example: "/sdcard/a b.mp4" is built as "%2Fsdcard%2Fa+b.mp4"; the encoded path drops its
    // leading slash and decodes back to "/sdcard/a b.mp4". A missing or empty quality falls back
    // to MICRO_KIND.
    String path = URLDecoder.decode(data.uri.getEncodedPath().substring(1));
    int quality = !StringUtils2.isEmpty(data.uri.getQueryParameter("quality")) ? Integer.valueOf(data.uri.getQueryParameter("quality")) : MediaStore.Video.Thumbnails.MICRO_KIND;
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, quality);
    return new Result(bitmap, Picasso.LoadedFrom.DISK);
  }
}
