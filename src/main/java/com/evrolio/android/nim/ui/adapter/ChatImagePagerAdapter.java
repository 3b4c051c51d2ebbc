/*
 * Pages through image messages inside a viewer dialog. Each page inflates a layout holding a
 * zoomable PhotoView, a tiled LargeImageView and a loading indicator. instantiateItem loads the
 * attachment from its local file, or downloads it through the NIM message service first; loadImage
 * then picks the view and scaling from the image's decoded bounds. Tapping an image dismisses the
 * dialog given to the constructor. A long press opens a bottom sheet whose save action copies the
 * file into the save directory and notifies the media scanner. setItems must supply the list
 * before any page can be built.
 */
package com.evrolio.android.nim.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.shizhefei.view.largeimage.LargeImageView;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.nim.message2.ImageMessage;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ChatImagePagerAdapter extends PagerAdapter {
    /**
     * Null until setItems is called, which getCount reports as zero pages. Every element must
     * carry an ImageAttachment, since instantiateItem casts to it without checking.
     */
    List<ImageMessage> items;
    /**
     * The viewer hosting this pager; any tap on a displayed image dismisses it.
     */
    private Dialog dialog;

    public ChatImagePagerAdapter(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Builds a fresh bottom-aligned, transparent sheet on every long press. The local dialog
     * shadows the field, so both buttons close only this sheet, not the viewer. Save dismisses the
     * sheet first and then copies lastImagePath.
     */
    private Dialog createSaveDialog(final Context context, final String lastImagePath) {
        final Dialog dialog = new Dialog(context, com.evrolio.android.R.style.dialog);
        dialog.setContentView(R.layout.dialog_save_chat_images);
        UiUtils.setupTransparentDialog(dialog);
        UiUtils.setBottomGravityDialog(dialog);

        dialog.getWindow().setWindowAnimations(R.style.bottomDialogAnim);
        TextView saveImageView = (TextView) dialog.findViewById(R.id.save_image);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_text);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveImage(context, lastImagePath);
            }
        });
        return dialog;
    }

    /**
     * Reads only the file's bounds to choose a display path. Images taller than
     * EvroLio.largeImageThreshold go to the tiled LargeImageView. Images wider than the screen are
     * resized by Picasso into PhotoView. All others load at full size into PhotoView, with a base
     * matrix that fits them to the screen width. The long-press and tap listeners are attached to
     * both views whichever branch runs.
     */
    private void loadImage(final PhotoView photoView, final String path, final LargeImageView largeImageView, final Context context, final LoadingProgressView loadingView) {

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                createSaveDialog(photoView.getContext(), path).show();
                return true;
            }
        });
        // Uses photoView's context and the same path as the PhotoView handler, so saving behaves
        // the same whichever view is visible.
        largeImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                createSaveDialog(photoView.getContext(), path).show();
                return true;
            }
        });

        // Taken before decoding, so each onSuccess log reports the whole load time in
        // milliseconds.
        final long startTime = System.currentTimeMillis();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // LargeImageView decodes regions of the file on demand. No completion callback is used
        // here, so the loading indicator is stopped as soon as the image is set.
        if (options.outHeight > EvroLio.largeImageThreshold) {
            photoView.setVisibility(View.GONE);
            largeImageView.setVisibility(View.VISIBLE);
            // 设置图片
            largeImageView.setImage(new com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory(path));
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView.stop();
            }
        } else if (options.outWidth > StringUtils2.getScreenWidth()) {
            // 隐藏LargeImageView, 使用PhotoView加载图片
            largeImageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);

            // Fits the displayed width to the screen. For an EXIF rotation of 90 or 270 the stored
            // height becomes the shown width, so the scale divides by outHeight. Example: a
            // 4000x3000 file rotated 90 on a 1080x1920 screen gives a scale of 0.36 and a target
            // of 1080x1440. maxScale is then max(1920/1440, 3) = 3.
            float maxScale;
            int degree = ImageUtil.readExifRotation(path);
            int width, height;
            if (degree == 90 || degree == 270) {
                float scale = ((float) StringUtils2.getScreenWidth()) / options.outHeight;
                maxScale = Math.max(StringUtils2.getScreenHeight() / (options.outWidth * scale), (float) 3);
                width = (int) (options.outHeight * scale);
                height = (int) (options.outWidth * scale);
            } else {
                float scale = ((float) StringUtils2.getScreenWidth()) / options.outWidth;
                maxScale = Math.max(StringUtils2.getScreenHeight() / (options.outHeight * scale), (float) 3);
                width = (int) (options.outWidth * scale);
                height = (int) (options.outHeight * scale);
            }
            // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving the
            // bitmap's memory.
            if (EvroLio.isLowMemory()) {
                // Resizing to the computed on-screen size keeps wide images from being decoded at
                // full resolution.
                Picasso.with(context).load(new File(path))
                        .resize(width, height)
                        .config(Bitmap.Config.RGB_565)
                        .into(photoView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.GONE);
                                    loadingView.stop();
                                }
                                Logger.debug("nim_image", "" + (System.currentTimeMillis() - startTime));
                            }

                            @Override
                            public void onError() {

                            }
                        });

            } else {
                Picasso.with(context).load(new File(path))
                        .resize(width, height)
                        .into(photoView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.GONE);
                                    loadingView.stop();
                                }
                                Logger.debug("nim_image", "" + (System.currentTimeMillis() - startTime));
                            }

                            @Override
                            public void onError() {

                            }
                        });

            }

            // Sets the zoom steps to fit, half of maxScale, and maxScale. Because maxScale is at
            // least 3, the middle step is at least 1.5, which keeps the three levels strictly
            // increasing as PhotoView's setScaleLevels requires.
            photoView.setScaleLevels(1.0f, maxScale / 2, maxScale);

        } else {
            // 隐藏LargeImageView, 使用PhotoView加载图片
            largeImageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);

            // Images no wider than the screen are decoded at full size; the base matrix scales
            // them up to the screen width instead of Picasso resizing them.
            int degree = ImageUtil.readExifRotation(path);
            if (degree == 90 || degree == 270) {
                Matrix matrix = new Matrix();
                float scale = ((float) StringUtils2.getScreenWidth()) / options.outHeight;
                matrix.postScale(scale, scale);
                // Centres the image vertically only when its scaled height is shorter than the
                // view. Example: a rotated 480x720 file on a 1080-wide screen gives a scale of 1.5
                // and a shown height of 720. In a 1600-high view that shifts it down by 440.
                // Before layout getHeight is 0, so no shift is applied.
                if (options.outWidth * scale < photoView.getHeight()) {
                    matrix.postTranslate(0, (photoView.getHeight() - options.outWidth * scale) / 2);
                }
                photoView.setBaseMatrix(matrix);
                // Same zoom rule as the resized branch: reaching full screen height, but never
                // less than 3x.
                float maxScale = Math.max(StringUtils2.getScreenHeight() / (options.outWidth * scale), (float) 3);
                photoView.setScaleLevels(1.0f, maxScale / 2, maxScale);
                if (EvroLio.isLowMemory()) {
                    Picasso.with(context).load(new File(path))
                            .config(Bitmap.Config.RGB_565)
                            .into(photoView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.GONE);
                                        loadingView.stop();
                                    }
                                    Logger.debug("nim_image", "" + (System.currentTimeMillis() - startTime));
                                }

                                @Override
                                public void onError() {

                                }
                            });

                } else {
                    Picasso.with(context).load(new File(path)).into(photoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                            }
                            Logger.debug("nim_image", "" + (System.currentTimeMillis() - startTime));
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } else {
                Matrix matrix = new Matrix();
                // Unrotated case: scale from outWidth. For example, a 720x480 image on a 1080-wide
                // screen scales by 1.5 to a height of 720, and is centred if the view is taller.
                float scale = ((float) StringUtils2.getScreenWidth()) / options.outWidth;
                matrix.postScale(scale, scale);
                if (options.outHeight * scale < photoView.getHeight()) {
                    matrix.postTranslate(0, (photoView.getHeight() - options.outHeight * scale) / 2);
                }
                photoView.setBaseMatrix(matrix);
                float maxScale = Math.max(StringUtils2.getScreenHeight() / (options.outHeight * scale), (float) 3);
                photoView.setScaleLevels(1.0f, maxScale / 2, maxScale);
                if (EvroLio.isLowMemory()) {
                    Picasso.with(context).load(new File(path))
                            .config(Bitmap.Config.RGB_565)
                            .into(photoView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    if (loadingView != null) {
                                        loadingView.setVisibility(View.GONE);
                                        loadingView.stop();
                                    }
                                    Logger.debug("nim_image", "" + (System.currentTimeMillis() - startTime));
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {
                    Picasso.with(context).load(new File(path)).into(photoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                            }
                            Logger.debug("nim_image", "" + (System.currentTimeMillis() - startTime));
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        }
        // A tap on either view closes the whole viewer, not just this page.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                dialog.dismiss();
            }
        });
        largeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the source file byte for byte, in 10 KB chunks, into the save directory. The new
     * file's name comes from the source's file name with a jpg extension; the content is not
     * re-encoded. An existing file with the same name is overwritten. If there is no directory, or
     * any stream error occurs, it shows a failure toast and returns before the media scan. The
     * finally block closes whichever streams were opened.
     */
    private void saveImage(Context context, String lastImagePath) {
        String photoName = FileNameUtils.buildFileName(FileNameUtils.getFileName(lastImagePath), "jpg");

        String directory = FileNameUtils.getSaveDirectory();
        if (directory == null) {
            UiUtils.showToast(context, "保存失败");
            return;
        }

        String imagePath = directory + "/" + photoName;
        File imageFile = new File(imagePath);
        FileOutputStream out = null;
        FileInputStream inputStream = null;
        try {
            out = new FileOutputStream(imageFile);
            inputStream = new FileInputStream(lastImagePath);
            byte[] buffer = new byte[1024 * 10];
            int count = 0;
            /**
             * 循环读取输入流中的内容，然后写到输出流中
             */
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            UiUtils.showToast(context, "保存失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            UiUtils.showToast(context, "保存失败");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a complete copy, so the gallery is told about the file only when it
        // is whole.
        ImageUtil.notifyMediaScanner(context, imageFile);
        UiUtils.showToast(context, "保存成功");
    }

    /**
     * Adds the inflated page to the container itself and returns that same view as the page key.
     * isViewFromObject matches the key by identity, and destroyItem removes it. The loading
     * indicator is started on both paths; each branch of loadImage or showLoadFailed stops it.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.dialog_image_view_item, container, false);
        container.addView(rootView);
        final PhotoView pv = (PhotoView) rootView.findViewById(R.id.photo_view);
        final LargeImageView largeImageView = (LargeImageView) rootView.findViewById(R.id.large_image);
        IMMessage message = items.get(position).getMessage();
        final ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        final LoadingProgressView loadingView = (LoadingProgressView) rootView.findViewById(R.id.loading_view);
        if (StringUtils2.isFileExists(attachment.getPath())) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            loadImage(pv, attachment.getPath(), largeImageView, container.getContext(), loadingView);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // Posting to the container makes loadImage run on the UI thread whatever thread the
            // callback arrives on. After the download, loadImage re-reads attachment.getPath()
            // instead of using the path checked above.
            NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object param) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            String downloadedPath = attachment.getPath();
                            loadImage(pv, downloadedPath, largeImageView, container.getContext(), loadingView);
                        }
                    });

                    Logger.debug("nim", "success");
                }

                @Override
                public void onFailed(int code) {
                    Logger.debug("nim", "success");
                    // Both failure callbacks share showLoadFailed, which hides the indicator and
                    // shows a toast.
                    showLoadFailed(container, loadingView);
                }

                @Override
                public void onException(Throwable exception) {
                    Logger.debug("nim", "success");
                    showLoadFailed(container, loadingView);
                }
            });
        }

        return rootView;
    }

    /**
     * Posts to the container so the view changes and the toast run on the UI thread.
     */
    private void showLoadFailed(final ViewGroup container, final LoadingProgressView loadingView) {
        container.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                loadingView.stop();
                UiUtils.showToast(container.getContext(), "加载失败");
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Stores the given list as is and refreshes the pager; null yields no pages.
     */
    public void setItems(List<ImageMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches the exact view returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
