// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not served by any
// registry): an upload client that sends each queued file to the app's replacement server and
// hands back the video id the server gives.
//
// The app hands in only STS credentials, no upload address, so the file goes to the host in the
// system property "evrolio.host":
//   POST <evrolio.host>/vod/upload?title=<title>&cateId=<cateId>
//   headers: Content-Type: application/octet-stream, X-Vod-Access-Key-Id, X-Vod-Security-Token
//   body: the file's bytes
// and the answer must be 2xx with a JSON body whose field "videoId" holds the id. Files are sent
// one at a time on a background thread, which also runs the callbacks.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a queue of files, each with a state in an identity map, and at most one daemon worker
 * thread, which lives only while there is work. The worker takes the first WAITING file under the
 * lock, uploads it outside the lock, then records SUCCESS, FAILED or WAITING again, and it exits
 * once the client is paused or no file waits. pause, cancelFile and deleteFile stop a running
 * upload by disconnecting the shared connection, so the worker's stream throws.
 */
public class VODUploadClientImpl implements VODUploadClient {

    private enum State { WAITING, UPLOADING, SUCCESS, FAILED, CANCELED }

    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, State> states = new IdentityHashMap<>();
    private String accessKeyId;
    private String securityToken;
    private VODUploadCallback callback;
    private boolean paused;
    private Thread worker;
    private HttpURLConnection connection;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public synchronized void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback) {
        this.accessKeyId = accessKeyId;
        this.securityToken = securityToken;
        this.callback = callback;
    }

    @Override
    public synchronized void addFile(String filePath, VodInfo vodInfo) {
        UploadFileInfo info = new UploadFileInfo(filePath, vodInfo);
        files.add(info);
        states.put(info, State.WAITING);
    }

    @Override
    public synchronized void start() {
        paused = false;
        startWorker();
    }

    @Override
    public synchronized void pause() {
        paused = true;
        abortConnection();
    }

    @Override
    public synchronized void resume() {
        paused = false;
        startWorker();
    }

    @Override
    public synchronized void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        this.accessKeyId = accessKeyId;
        this.securityToken = securityToken;
        resume();
    }

    @Override
    public synchronized List<UploadFileInfo> listFiles() {
        return new ArrayList<>(files);
    }

    @Override
    public synchronized void cancelFile(int index) {
        if (index < 0 || index >= files.size()) {
            return;
        }
        UploadFileInfo info = files.get(index);
        if (states.get(info) == State.UPLOADING) {
            abortConnection();
        }
        states.put(info, State.CANCELED);
    }

    @Override
    public synchronized void deleteFile(int index) {
        if (index < 0 || index >= files.size()) {
            return;
        }
        UploadFileInfo info = files.remove(index);
        if (states.get(info) == State.UPLOADING) {
            abortConnection();
        }
        states.remove(info);
    }

    private void startWorker() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "vod-upload");
        worker.setDaemon(true);
        worker.start();
    }

    private void abortConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void work() {
        while (true) {
            UploadFileInfo info = null;
            VODUploadCallback cb;
            String keyId;
            String token;
            synchronized (this) {
                if (!paused) {
                    for (UploadFileInfo candidate : files) {
                        if (states.get(candidate) == State.WAITING) {
                            info = candidate;
                            break;
                        }
                    }
                }
                if (info == null) {
                    worker = null;
                    return;
                }
                states.put(info, State.UPLOADING);
                cb = callback;
                keyId = accessKeyId;
                token = securityToken;
            }
            if (cb != null) {
                cb.onUploadStarted(info);
            }
            String videoId = null;
            String errorCode = null;
            String errorMessage = null;
            try {
                videoId = upload(info, keyId, token, cb);
            } catch (UploadException e) {
                errorCode = e.code;
                errorMessage = e.getMessage();
            } catch (IOException e) {
                errorCode = "NetworkError";
                errorMessage = String.valueOf(e.getMessage());
            }
            boolean report;
            synchronized (this) {
                connection = null;
                State state = states.get(info);
                if (state != State.UPLOADING) {
                    // Cancelled or deleted meanwhile: nothing more is reported for it.
                    report = false;
                } else if (videoId == null && paused) {
                    // Paused in the middle: sent again from the start on resume().
                    states.put(info, State.WAITING);
                    report = false;
                } else {
                    states.put(info, videoId != null ? State.SUCCESS : State.FAILED);
                    report = true;
                }
            }
            if (report && cb != null) {
                if (videoId != null) {
                    cb.onUploadSucceed(info);
                    if (cb instanceof ResumableVODUploadCallback) {
                        ((ResumableVODUploadCallback) cb).onUploadFinished(info, new VodUploadResult(videoId));
                    }
                } else {
                    cb.onUploadFailed(info, errorCode, errorMessage);
                }
            }
        }
    }

    /**
     * Sends one file and returns the video id from the answer.
     */
    private String upload(UploadFileInfo info, String keyId, String token, VODUploadCallback cb) throws IOException {
        String host = System.getProperty("evrolio.host");
        if (host == null || host.isEmpty()) {
            throw new UploadException("NoEndpoint", "system property evrolio.host is not set");
        }
        File file = new File(info.getFilePath());
        if (!file.isFile()) {
            throw new UploadException("FileNotExist", "no such file: " + info.getFilePath());
        }
        VodInfo vodInfo = info.getVodInfo();
        // Only the title and cateId reach the request; the VodInfo tags are never sent, whereas
        // the SDK passes them on as video metadata.
        String title = vodInfo != null && vodInfo.getTitle() != null ? vodInfo.getTitle() : file.getName();
        StringBuilder url = new StringBuilder(host.endsWith("/") ? host.substring(0, host.length() - 1) : host)
                .append("/vod/upload?title=").append(URLEncoder.encode(title, "UTF-8"));
        if (vodInfo != null && vodInfo.getCateId() != null) {
            url.append("&cateId=").append(vodInfo.getCateId());
        }

        long total = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        synchronized (this) {
            if (states.get(info) != State.UPLOADING || paused) {
                throw new UploadException("Canceled", "upload stopped");
            }
            connection = conn;
        }
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (keyId != null) {
                conn.setRequestProperty("X-Vod-Access-Key-Id", keyId);
            }
            if (token != null) {
                conn.setRequestProperty("X-Vod-Security-Token", token);
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (!isStillUploading(info)) {
                        throw new UploadException("Canceled", "upload stopped");
                    }
                    out.write(buffer, 0, read);
                    sent += read;
                    if (cb != null) {
                        cb.onUploadProgress(info, sent, total);
                    }
                }
            }
            int status = conn.getResponseCode();
            String body = readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (status / 100 != 2) {
                throw new UploadException("HttpError" + status, body);
            }
            String videoId;
            try {
                videoId = new JSONObject(body).optString("videoId", "");
            } catch (JSONException e) {
                throw new UploadException("InvalidResponse", body);
            }
            if (videoId.isEmpty()) {
                throw new UploadException("InvalidResponse", body);
            }
            return videoId;
        } finally {
            conn.disconnect();
        }
    }

    private synchronized boolean isStillUploading(UploadFileInfo info) {
        return !paused && states.get(info) == State.UPLOADING;
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        }
    }

    private static class UploadException extends IOException {
        final String code;

        UploadException(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
