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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stored files: what clients upload (OSS objects, chat files, videos), served back by path.
 * A seed image (/files/seed/NAME.png) is a plain coloured picture made on first request, 120x80
 * unless the name ends in _WIDTHxHEIGHT.
 * OSS: the app's OSS SDK asks for the bucket info and an STS token, then puts objects path-style
 * (PUT /<bucket>/<key>) on this server, which serves them back (GET, also presigned URLs).
 */
public class Files {
    private final Map<String, byte[]> stored = new LinkedHashMap<>();
    private final Map<String, String> types = new LinkedHashMap<>();

    Files(ReplacementServer server) {
        server.routePrefix("GET", "/files/", request -> {
            byte[] bytes = get(request.path);
            if (bytes == null) {
                throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "no such file");
            }
            return new ReplacementServer.RawReply(bytes, type(request.path));
        });
        server.route("POST", "/api/app/v1/upload/bucket_info", request -> bucket(server));
        server.route("POST", "/api/app/v1/upload/sts_token", request -> {
            request.requireUser();
            JsonObject sts = new JsonObject();
            sts.addProperty("accessKeyId", "STS." + Long.toHexString(System.nanoTime()));
            sts.addProperty("accessKeySecret", Long.toHexString(Double.doubleToLongBits(Math.random())));
            sts.addProperty("securityToken", Long.toHexString(Double.doubleToLongBits(Math.random())));
            sts.addProperty("expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString());
            return sts;
        });
        for (String bucket : new String[]{"/evrolio-public/", "/evrolio-private/"}) {
            server.routePrefix("PUT", bucket, request -> {
                put(request.path, request.body, request.header("Content-Type"));
                return new JsonObject();
            });
            server.routePrefix("GET", bucket, request -> {
                byte[] bytes = get(request.path);
                if (bytes == null) {
                    throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "no such object");
                }
                return new ReplacementServer.RawReply(bytes, type(request.path));
            });
        }
    }

    /** The OSS bucket: this server is the endpoint, so objects are put here. */
    private static JsonObject bucket(ReplacementServer server) {
        JsonObject bucket = new JsonObject();
        bucket.addProperty("endpoint", server.baseUrl());
        bucket.addProperty("public_bucket", "evrolio-public");
        bucket.addProperty("private_bucket", "evrolio-private");
        bucket.addProperty("public_domain", server.baseUrl() + "/evrolio-public");
        bucket.addProperty("private_domain", server.baseUrl() + "/evrolio-private");
        return bucket;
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
