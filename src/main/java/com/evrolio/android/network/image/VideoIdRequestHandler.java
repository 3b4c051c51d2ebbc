package com.evrolio.android.network.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.evrolio.android.application.EvroLio;

import java.io.IOException;

public class VideoIdRequestHandler extends RequestHandler {

  public static String buildVideoUri(long id) {
    return "Video://evrolio/" + String.valueOf(id);
  }

  public static String buildVideoUri(long id, int kind) {
    return "Video://evrolio/" + String.valueOf(id) + "/" + String.valueOf(kind);
  }

  public static String buildVideoUri(String path) {return "Video://evrolio/" + path;}


  @Override public boolean canHandleRequest(Request data) {
    // The scheme check is a case-sensitive equals against "Video".
    return data.uri != null && data.uri.getScheme() != null
        && data.uri.getScheme().equals("Video");
  }

  @Override public Result load(Request data, int networkPolicy) throws IOException {
    ContentResolver contentResolver = EvroLio.application.getContentResolver();
    // Example: buildVideoUri(42, 1) gives path "/42/1", which splits into "42" and "1". Without a
    // kind segment MICRO_KIND is used, and a non-numeric first segment makes Long.valueOf throw
    // NumberFormatException.
    String[] firstAndLast = data.uri.getPath().substring(1).split("/");
    long videoId = Long.valueOf(firstAndLast[0]);
    int kind = firstAndLast.length > 1 ? Integer.valueOf(firstAndLast[1]): MediaStore.Video.Thumbnails.MICRO_KIND;
    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId, kind, null);
    return new Result(bitmap, Picasso.LoadedFrom.DISK);
  }
}
