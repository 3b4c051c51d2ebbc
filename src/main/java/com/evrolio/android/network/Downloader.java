/*
 * Checks and fetches remote files by running blocking OkHttp calls inside RxJava Observables,
 * passing them through IoMainTransformer and reporting results to a DownloadCallback.
 * checkFileDownloaded sends a HEAD request and compares the server's Content-MD5 header with the
 * Base64 form of the local file's MD5 digest, using toDigestBytes to turn the hex digest into 16
 * bytes. download streams a GET body into the target file and reports progress for each chunk,
 * then success or failure. Each call builds its own OkHttpClient, and the two operations share no
 * state.
 */
package com.evrolio.android.network;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.alibaba.sdk.android.ams.common.util.Base64Util;
import com.alibaba.sdk.android.vod.upload.common.utils.MD5;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class Downloader {

    /**
     * Emits true only when the file exists, the HEAD response carries a non-empty Content-MD5, and
     * that header equals the encoded local digest. A missing file, an IOException, an absent
     * header or a mismatch all end in false, which becomes callback.onFailed().
     */
    public static void checkFileDownloaded(final String filePath, final String url, final DownloadCallback callback) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                File file = new File(filePath);
                //检查本地文件
                if (file.exists()) {

                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .build();
                    Request.Builder request = new Request.Builder();
                    request.url(url);
                    request.head();

                    Call call = okHttpClient.newCall(request.build());
                    Response response;
                    try {
                        response = call.execute();
                        // Content-MD5 is the Base64 of the raw 128-bit digest rather than of its
                        // hex text, so the local hex value is converted to bytes before it is
                        // compared.
                        String md5 = response.header("Content-MD5");
                        // A HEAD response has no body, so it is closed as soon as the header has
                        // been read.
                        response.close();
                        String localMd5 = MD5.calculateMD5(file);
                        Logger.debug("downloader", "md5=" + localMd5);
                        // The digest is always encoded as exactly 16 bytes, whatever its leading
                        // hex digits are.
                        String encoded = Base64Util.encode(toDigestBytes(localMd5));
                        if (!StringUtils2.isEmpty(md5)) {
                            if (md5.equals(encoded)) {
                                subscriber.onNext(true);
                                return;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Every path that does not match reaches this line, including the one after a
                // caught IOException.
                subscriber.onNext(false);
                return;
            }
        }).compose(new IoMainTransformer()).subscribe(new BaseSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                if (aBoolean) {
                    callback.onSuccess(filePath);
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error in the chain is handed to the parent as an IgnoreException, and the
                // caller sees only onFailed().
                super.onError(new IgnoreException());
                callback.onFailed();
            }
        });
    }

    /**
     * BigInteger.toByteArray gives the shortest two's-complement form, which need not be 16 bytes.
     * For example, a digest starting with "ff" yields 17 bytes with a leading 0x00 sign byte, so
     * n=16 and the copy starts at raw[1]. A digest starting with "0012" yields 15 bytes, so n=15,
     * they land in digest[1..15] and digest[0] stays 0.
     */
    private static byte[] toDigestBytes(String hex) {
        byte[] raw = new BigInteger(hex, 16).toByteArray();
        byte[] digest = new byte[16];
        int n = Math.min(raw.length, 16);
        System.arraycopy(raw, raw.length - n, digest, 16 - n, n);
        return digest;
    }

    /**
     * The file is opened, and so truncated, before the request runs. A non-2xx status or a read
     * error therefore leaves it empty or partly written.
     */
    public static void download(final String filePath, final String url, final DownloadCallback callback) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // onStart is called inside the subscription, before the client or the file is
                // touched.
                callback.onStart();
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                Request.Builder request = new Request.Builder();
                request.url(url);
                Call call = okHttpClient.newCall(request.build());
                FileOutputStream fos = null;
                Response response = null;
                try {
                    fos = new FileOutputStream(filePath);
                    response = call.execute();
                    // isSuccessful covers only 2xx codes. Any other code is reported through
                    // onError, and the finally block still closes the response and the stream.
                    if (!response.isSuccessful()) {
                        subscriber.onError(new IOException("Unexpected code " + response.code()));
                        return;
                    }
                    //获取总长度
                    byte[] buffer = new byte[1024 * 100];
                    int len;
                    int total = 0;
                    long responseLength = 0;
                    try {
                        // The body length, or -1 when unknown, becomes the max for every
                        // onProgress call.
                        responseLength = response.body().contentLength();
                        InputStream inputStream = response.body().byteStream();
                        while ((len = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            total += len;
                            // Called once per read, and each read returns at most 102400 bytes. A
                            // 250000-byte body therefore produces at least three calls, with
                            // current rising to 250000.
                            callback.onProgress(total, responseLength);
                        }
                        // Closed here on success. The second close in finally then has no effect.
                        fos.close();
                    } catch (IOException e) {
                        // Read or write failures end the subscription here, and the finally block
                        // still runs.
                        subscriber.onError(e);
                        e.printStackTrace();
                        return;
                    }
                    Logger.debug("downloader", "servcer=" + response.header("Content-MD5"));
                    // The path is emitted only after the whole body has been written and the file
                    // closed.
                    subscriber.onNext(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }).compose(new IoMainTransformer()).subscribe(new BaseSubscriber<String>() {
            @Override
            public void onError(Throwable e) {
                // As in checkFileDownloaded, the real error is replaced before it reaches the
                // parent, and onFailed() is the only signal.
                super.onError(new IgnoreException());
                callback.onFailed();
            }

            @Override
            public void onNext(String path) {
                super.onNext(path);
                callback.onSuccess(path);
            }
        });
    }

    /**
     * Receives the download lifecycle: onStart first, then onProgress per chunk with max set to -1
     * when the length is unknown, then exactly one of onSuccess or onFailed.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(long current, long max);

        void onSuccess(String filePath);

        void onFailed();
    }

    /**
     * Implements every method as a no-op, so a caller overrides only the events it needs.
     */
    public static class SimpleDownloadCallback implements DownloadCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(long current, long max) {

        }

        @Override
        public void onSuccess(String filePath) {

        }

        @Override
        public void onFailed() {

        }
    }
}
