package com.evrolio.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stored files: what clients upload (OSS objects, chat files, videos), served back by path.
 * A seed image (/files/seed/NAME.png) is a plain coloured picture made on first request.
 */
public class Files {
    private final Map<String, byte[]> stored = new LinkedHashMap<>();
    private final Map<String, String> types = new LinkedHashMap<>();

    Files(ReplacementServer server) {
        // OSS: the bucket info names this server as endpoint, so the app's OSS SDK puts objects
        // here path-style (/<bucket>/<key>) with the STS token it was given; they are served back
        // by the same path.
        server.route("POST", "/api/app/v1/upload/bucket_info", request -> AppApi.bucketJson(server));
        server.route("POST", "/api/app/v1/upload/sts_token", request -> {
            request.requireUser();
            JsonObject sts = new JsonObject();
            sts.addProperty("accessKeyId", "STS." + UUID.randomUUID().toString().substring(0, 8));
            sts.addProperty("accessKeySecret", UUID.randomUUID().toString());
            sts.addProperty("securityToken", UUID.randomUUID().toString());
            sts.addProperty("expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString());
            return sts;
        });
        for (String bucket : new String[]{"/evrolio-public/", "/evrolio-private/"}) {
            server.routePrefix("PUT", bucket, request -> {
                put(request.path, request.body, request.header("Content-Type"));
                ReplacementServer.RawReply reply = new ReplacementServer.RawReply(new byte[0], "application/xml");
                reply.headers.put("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(request.body)) + "\"");
                return reply;
            });
            server.routePrefix("GET", bucket, this::serve);
        }
        server.routePrefix("GET", "/files/", this::serve);
    }

    private Object serve(ReplacementServer.Request request) {
        // An OSS image style ("key!style") is served as the stored picture itself.
        String path = request.path.replaceFirst("(%21|!).*$", "");
        byte[] bytes = get(path);
        if (bytes == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "no such file");
        }
        return new ReplacementServer.RawReply(bytes, type(path));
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
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int hash = path.hashCode();
        g.setColor(new Color(80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f)));
        g.fillRect(0, 0, 120, 80);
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
