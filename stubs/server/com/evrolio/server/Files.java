// Part of the app's replacement REST server (ReplacementServer): stored files, served back by path.
package com.evrolio.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stored files: what clients upload (OSS objects, chat files, videos), served back by path.
 * A seed image (/files/seed/NAME.png) is a plain coloured picture made on first request, 120x80
 * unless the name ends in _WIDTHxHEIGHT.
 * The OSS buckets are served here too, path-style (/BUCKET/KEY), as the OSS SDK addresses an IP
 * endpoint: PUT needs a security token handed out by the sts_token endpoint, an upload callback
 * (x-oss-callback) is posted to its URL after the object is stored, and its answer goes back.
 */
public class Files {
    public static final String PUBLIC_BUCKET = "evrolio-public";
    public static final String PRIVATE_BUCKET = "evrolio-private";
    /** Seconds the OSS credentials of sts_token live. */
    public static final long STS_LIFE = 3600;

    private final ReplacementServer server;
    private final Map<String, byte[]> stored = new LinkedHashMap<>();
    private final Map<String, String> types = new LinkedHashMap<>();

    Files(ReplacementServer server) {
        this.server = server;
        server.routePrefix("GET", "/files/", request -> {
            byte[] bytes = get(request.path);
            if (bytes == null) {
                throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "no such file");
            }
            return new ReplacementServer.RawReply(bytes, type(request.path));
        });
        for (String bucket : new String[]{PUBLIC_BUCKET, PRIVATE_BUCKET}) {
            server.routePrefix("PUT", "/" + bucket + "/", this::putObject);
            server.routePrefix("GET", "/" + bucket + "/", this::getObject);
        }
        server.route("POST", "/vod/upload", this::vodUpload);
    }

    /**
     * The VOD upload stand-in posts the video here (with its upload credentials); it is kept as
     * /files/vod/ID and the id goes back as {"videoId": ID}.
     */
    private Object vodUpload(ReplacementServer.Request request) {
        if (request.header("X-Vod-Access-Key-Id") == null || request.body.length == 0) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "no upload credentials or no file");
        }
        String videoId = java.util.UUID.randomUUID().toString().replace("-", "");
        put("/files/vod/" + videoId, request.body, "video/mp4");
        return new ReplacementServer.RawReply(("{\"videoId\":\"" + videoId + "\"}").getBytes(StandardCharsets.UTF_8),
                "application/json");
    }

    /**
     * Temporary OSS credentials of a user, as OssSecret reads them. The security token carries
     * its expiry and the server's sign, so it is checked without being kept.
     */
    public JsonObject stsCredentials(Accounts.Account user) throws Exception {
        long expire = System.currentTimeMillis() / 1000 + STS_LIFE;
        String keyId = "STS." + user.id + "." + expire;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject secret = new JsonObject();
        secret.addProperty("accessKeyId", keyId);
        secret.addProperty("accessKeySecret", server.sign("secret:" + keyId));
        secret.addProperty("securityToken", keyId + ":" + server.sign("token:" + keyId));
        secret.addProperty("expiration", iso.format(new Date(expire * 1000)));
        return secret;
    }

    private boolean validToken(String token) throws Exception {
        int colon = token == null ? -1 : token.lastIndexOf(':');
        if (colon < 0) {
            return false;
        }
        String keyId = token.substring(0, colon);
        try {
            long expire = Long.parseLong(keyId.substring(keyId.lastIndexOf('.') + 1));
            return expire > System.currentTimeMillis() / 1000 && token.substring(colon + 1).equals(server.sign("token:" + keyId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private Object putObject(ReplacementServer.Request request) throws Exception {
        if (!validToken(request.header("x-oss-security-token"))) {
            return ossError(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        }
        put(request.path, request.body, request.header("Content-Type"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(request.body)) {
            md5.append(String.format("%02X", b & 0xff));
        }
        String callback = request.header("x-oss-callback");
        ReplacementServer.RawReply reply = callback == null
                ? new ReplacementServer.RawReply(new byte[0], "application/octet-stream") : callback(callback);
        return reply.header("ETag", "\"" + md5 + "\"").header("x-oss-request-id", Long.toHexString(System.nanoTime()));
    }

    /** Posts the callback body to the callback URL; its answer is the answer of the PUT. */
    private ReplacementServer.RawReply callback(String header) {
        JsonObject param = new JsonParser().parse(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(param.get("callbackUrl").getAsString()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", param.has("callbackBodyType")
                    ? param.get("callbackBodyType").getAsString() : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(param.get("callbackBody").getAsString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() == 200) {
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        answer.write(buffer, 0, n);
                    }
                    return new ReplacementServer.RawReply(answer.toByteArray(), "application/json");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ossError(203, "CallbackFailed", "The callback server did not answer.");
    }

    /** Private objects need a valid security token (a presigned URL carries it). */
    private Object getObject(ReplacementServer.Request request) throws Exception {
        // An OSS image style ("key!style") is served as the stored picture itself.
        String path = request.path.replaceFirst("(%21|!).*$", "");
        byte[] bytes = get(path);
        if (request.path.startsWith("/" + PRIVATE_BUCKET + "/") && !validToken(request.param("security-token"))) {
            return ossError(403, "AccessDenied", "You have no right to access this object.");
        }
        if (bytes == null) {
            return ossError(404, "NoSuchKey", "The specified key does not exist.");
        }
        return new ReplacementServer.RawReply(bytes, type(path));
    }

    private static ReplacementServer.RawReply ossError(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>";
        return new ReplacementServer.RawReply(xml.getBytes(StandardCharsets.UTF_8), "application/xml").status(status);
    }

    public synchronized void put(String path, byte[] bytes, String contentType) {
        stored.put(path, bytes);
        types.put(path, contentType == null ? "application/octet-stream" : contentType);
    }

    public synchronized byte[] get(String path) {
        byte[] bytes = stored.get(path);
        if (bytes == null && path.startsWith("/files/seed/") && path.endsWith(".png")) {
            bytes = placeholder(path);
            put(path, bytes, "image/png");
        }
        return bytes;
    }

    public synchronized String type(String path) {
        return types.get(path);
    }

    private static byte[] placeholder(String path) {
        Matcher size = Pattern.compile("_(\\d+)x(\\d+)\\.png$").matcher(path);
        boolean sized = size.find();
        int width = sized ? Integer.parseInt(size.group(1)) : 120;
        int height = sized ? Integer.parseInt(size.group(2)) : 80;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int hash = path.hashCode();
        g.setColor(new Color(80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
