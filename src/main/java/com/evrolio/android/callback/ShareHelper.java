/*
 * Sends share requests to QQ, Qzone, WeChat and Weibo, copies a link or shows it as a QR code, and
 * reports share outcomes to a ShareListener. One lazily created instance holds the single pending
 * listener. Share methods that take a listener store it, and the first result path to fire calls
 * one callback and clears it. Those paths are qqListener for QQ and Qzone, onMessage for WeChat
 * results posted as ShareResultEvent, and an unsent WeChat request. WeChat and Weibo first load
 * the icon with Picasso on an io thread, then build and send the message on the main thread. QQ
 * and Qzone results arrive through onActivityResult.
 */
package com.evrolio.android.callback;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.squareup.picasso.Picasso;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.share.ShareResultEvent;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.dialog.QrCodeDialog;
import com.evrolio.android.ui.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareHelper {

    /**
     * Used both to create the WeChat API object and to register the app on each shareToWechat
     * call.
     */
    private static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID";

    /**
     * The one listener waiting for a result. The QQ, Qzone and WeChat share methods set it,
     * shareToWeibo clears it, and every path that delivers an outcome sets it back to null. A new
     * share replaces a pending listener without notifying it.
     */
    private ShareListener listener = null;
    /**
     * Passed to the Tencent SDK for both QQ and Qzone shares and for forwarded activity results.
     * Each of its callbacks reaches the matching ShareListener method only while a listener is
     * pending.
     */
    private IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            Logger.debug("tag", "tag");
            if (ShareHelper.this.listener != null) {
                ShareHelper.this.listener.onCancel2();
                ShareHelper.this.listener = null;
            }
        }

        @Override
        public void onComplete(Object response) {
            Logger.debug("tag", "tag");
            if (ShareHelper.this.listener != null) {
                ShareHelper.this.listener.onSuccess();
                ShareHelper.this.listener = null;
            }
        }

        @Override
        public void onError(UiError e) {
            Logger.debug("tag", "tag");
            if (ShareHelper.this.listener != null) {
                ShareHelper.this.listener.onFailure();
                ShareHelper.this.listener = null;
            }
        }

    };

    public IUiListener getQqListener() {
        return qqListener;
    }

    /**
     * Dispatches on item: each case code calls one method on the singleton, and any other value
     * does nothing. Only the QQ, Qzone and WeChat branches pass listener on. The Weibo, copy and
     * QR branches ignore it, and only the Weibo branch uses weibotext.
     */
    public static void share(Activity activity, int item, String title, String desc, String url, String iconUrl, String
            weibotext, ShareListener listener) {
        switch (item) {
            // 微信
            case 4097:
                ShareHelper.getInstance().shareToWechat(activity, title, desc, url, iconUrl, false, listener);
                break;
            // 朋友圈
            case 4098:
                ShareHelper.getInstance().shareToWechat(activity, title, desc, url, iconUrl, true, listener);
                break;
            // QQ好友
            case 4099:
                ShareHelper.getInstance().shareToQq(activity, title, desc, url, iconUrl, listener);
                break;
            // 空间
            case 4100:
                ShareHelper.getInstance().shareToQzone(activity, title, desc, url, iconUrl, listener);
                break;
            // 微博
            case 4101:
                ShareHelper.getInstance().shareToWeibo(activity, title, desc, url, iconUrl, weibotext);
                break;
            // 复制外链
            case 4102:
                ShareHelper.getInstance().copyText(activity, url);
                break;
            case 4103:
                ShareHelper.getInstance().showQrCode(activity, url);
                break;
        }
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the constructor and its
     * EventBus registration run once, lazily.
     */
    private static class InstanceHolder {
        private static final ShareHelper instance = new ShareHelper();
    }

    public static ShareHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Hands an activity result to the Tencent SDK with qqListener, so QQ and Qzone outcomes reach
     * the pending ShareListener. For request code 10100 with result code 10103, 10104 or 11103,
     * the data also goes to Tencent.handleResultData.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.getInstance().getQqListener());
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, ShareHelper.getInstance().getQqListener());
        }
    }

    /**
     * Registration lets onMessage receive each posted ShareResultEvent.
     */
    private ShareHelper() {
        EventBus.getDefault().register(this);
    }

    /**
     * Puts text on the system clipboard and confirms with a toast; no ShareListener is notified.
     */
    public void copyText(Activity activity, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context
                .CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        UiUtils.showToast(activity, "已复制到剪贴板");
    }

    /**
     * Stores listener before the SDK call so qqListener can deliver the outcome. The Bundle
     * carries the icon as a single URL string.
     */
    public void shareToQq(Activity activity, String title, String desc, String url, String iconUrl,
                          ShareListener listener) {
        this.listener = listener;
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", iconUrl);
        params.putString("appName", "分杰");
        EvroLio.tencentApi.shareToQQ(activity, params, qqListener);
    }

    /**
     * Unlike shareToQq, imageUrl here is a one-element string list holding iconUrl, and the SDK
     * call is shareToQzone.
     */
    public void shareToQzone(Activity activity, String title, String desc, String url, String iconUrl,
                             ShareListener listener) {
        this.listener = listener;
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(iconUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", "分杰");
        EvroLio.tencentApi.shareToQzone(activity, params, qqListener);
    }

    /**
     * Takes no listener and clears any pending one, so a Weibo share reports no outcome through
     * ShareListener. Without an installed client it only shows a toast. Otherwise the text and
     * webpage objects are built now and sent once the thumbnail is ready.
     */
    public void shareToWeibo(final Activity activity, final String title, final String desc,
                             final String url, final String iconUrl, final String text) {
        listener = null;
        if (!StringUtils2.isWeiboInstalled(activity)) {
            UiUtils.showToast(activity, "请先安装微博客户端");
        } else {
            final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
            TextObject textObject = new TextObject();
            textObject.text = text;
            weiboMessage.textObject = textObject;
            final WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = Utility.generateGUID();
            webpageObject.actionUrl = url;
            webpageObject.description = desc;
            webpageObject.title = title;
            webpageObject.defaultText = title;
            // load the thumbnail in the background, then share with it
            rx.Observable.create(new rx.Observable.OnSubscribe<byte[]>() {
                @Override
                public void call(rx.Subscriber<? super byte[]> subscriber) {
                    try {
                        // Picasso's get() loads synchronously, which is why this runs on the io
                        // scheduler. Scaling to width 50 and JPEG encoding also happen off the
                        // main thread.
                        Bitmap bitmap = Picasso.with(activity).load(iconUrl).get();
                        Bitmap thumb = ImageUtil.scaleToWidth(bitmap, 50);
                        byte[] thumbData = ImageUtil.toJpegBytes(thumb);
                        subscriber.onNext(thumbData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed load emits null, and onNext then sends nothing.
                        subscriber.onNext(null);
                    }
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<byte[]>() {
                        @Override
                        public void onNext(byte[] bytes) {
                            if (bytes != null) {
                                try {
                                    webpageObject.thumbData = bytes;
                                    weiboMessage.mediaObject = webpageObject;
                                    // The share handler is created, registered and used on the
                                    // main thread because of observeOn. A RuntimeException from
                                    // any of these steps shows the same toast as the install
                                    // check.
                                    WbShareHandler shareHandler = new WbShareHandler(activity);
                                    shareHandler.registerApp();
                                    shareHandler.shareMessage(weiboMessage, false);
                                } catch (java.lang.RuntimeException e) {
                                    UiUtils.showToast(activity, "请先安装微博客户端");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Creates and registers a WeChat API object on each call using the application context, and
     * builds a webpage message that is sent after the thumbnail loads. The outcome arrives later
     * through onMessage, or at once as onFailure when the request is not sent.
     */
    public void shareToWechat(final Activity activity, final String title, final String desc,
                              final String url, final String iconUrl,
                              final boolean isFriendCircle, final ShareListener listener) {
        this.listener = listener;
        final IWXAPI api = WXAPIFactory.createWXAPI(EvroLio.application, WECHAT_APP_KEY, true);
        api.registerApp(WECHAT_APP_KEY);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // load the thumbnail in the background, then send the request with it
        rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(rx.Subscriber<? super Bitmap> subscriber) {
                try {
                    // The load blocks on the io scheduler. The scaled bitmap is JPEG-encoded
                    // later, on the main thread.
                    Bitmap bitmap = Picasso.with(activity).load(iconUrl).get();
                    Bitmap thumb = ImageUtil.scaleToWidth(bitmap, 50);
                    // A failed load emits null, and onNext then sends no request and reports failure.
                    subscriber.onNext(thumb);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onNext(null);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Bitmap>() {

                    @Override
                    public void onNext(Bitmap bitmap) {
                        boolean sent = false;
                        if (bitmap != null) {
                            byte[] bytes = ImageUtil.toJpegBytes(bitmap);
                            msg.thumbData = bytes;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "txxxxxxxest";
                            req.message = msg;
                            // isFriendCircle true targets the timeline scene; false sends to a
                            // single chat session.
                            req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
                                    : SendMessageToWX.Req.WXSceneSession;
                            // When sendReq returns true, the listener stays pending for onMessage.
                            // When it returns false, the failure branch below runs.
                            sent = api.sendReq(req);
                        }
                        // A missing icon or a request WeChat refused fails the listener still
                        // waiting for this share.
                        if (!sent && listener != null && ShareHelper.this.listener == listener) {
                            listener.onFailure();
                            ShareHelper.this.listener = null;
                        }
                    }
                });
    }

    /**
     * Encodes content as a QR bitmap with the bundled logo resource and shows it in a
     * QrCodeDialog; no listener is involved.
     */
    public void showQrCode(Activity activity, String content) {
        Bitmap logoImg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.qrcode_logo);
        final Bitmap bitmap = com.google.zxing.util.Util.createQRImage(content, logoImg);
        final QrCodeDialog dialog = new QrCodeDialog(activity, bitmap);
        dialog.show();
    }

    /**
     * EventBus delivers each ShareResultEvent on the main thread. With a pending listener, ERR_OK
     * maps to onSuccess, ERR_USER_CANCEL to onCancel2 and any other code to onFailure, and the
     * listener is then cleared. For example, a cancel event calls onCancel2 once, and a second
     * event finds listener null and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShareResultEvent event) {
        if (listener != null) {
            switch (event.errorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    listener.onSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onCancel2();
                    break;
                default:
                    listener.onFailure();
                    break;
            }
            listener = null;
        }
    }

    /**
     * Outcome callbacks. ShareHelper calls at most one of them each time a listener is stored,
     * then drops it.
     */
    public static interface ShareListener {
        public void onSuccess();

        public void onCancel2();

        public void onFailure();
    }
}
