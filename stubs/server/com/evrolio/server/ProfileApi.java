// Part of the app's replacement REST server (ReplacementServer): the profile and avatar endpoints.
package com.evrolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's profile and avatar: view and edit the profile, the industry and region lists and the
 * IP location its editors use; for the avatar upload the OSS bucket info and STS credentials, and
 * the upload callback that makes the uploaded face the user's.
 */
public class ProfileApi {
    private final ReplacementServer server;

    ProfileApi(ReplacementServer server) {
        this.server = server;
        server.route("GET", "/app/v2/user/profile", request -> server.accounts.userJson(request.requireUser(), false));
        server.route("PATCH", "/app/v2/user/profile", this::updateProfile);
        server.route("POST", "/api/app/v1/app/industry_list", this::industryList);
        server.route("POST", "/api/app/v1/app/region_list", this::regionList);
        server.route("POST", "/api/app/v1/app/ip2location", this::locate);
        server.route("POST", "/api/app/v1/upload/bucket_info", this::bucketInfo);
        server.route("POST", "/api/app/v1/upload/sts_token", request -> server.files.stsCredentials(request.requireUser()));
        server.route("POST", "/api/open/alioss/upload_face_callback", this::faceUploaded);
    }

    private static ReplacementServer.Failure refuse(String msg) {
        return new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, msg);
    }

    /** Changes the fields the JSON body names; every value is checked before any is kept. */
    private Object updateProfile(ReplacementServer.Request request) {
        Accounts.Account user = request.requireUser();
        String nickname = request.param("nickname");
        String skill = request.param("skill");
        String email = request.param("email");
        String birthday = request.param("birthday");
        String sex = request.param("sex");
        if (nickname != null && !nickname.matches("^[\u4e00-\u9fa50-9a-zA-Z_]{2,15}$")) {
            throw refuse("昵称为2-15个汉字、字母、数字或下划线");
        }
        if (skill != null && (skill.trim().isEmpty() || skill.length() > 30)) {
            throw refuse("技能为1-30个字");
        }
        if (email != null && !email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
            throw refuse("邮箱格式不正确");
        }
        if (birthday != null && !isPastDate(birthday)) {
            throw refuse("生日不正确");
        }
        if (sex != null && !sex.matches("male|female|unknown")) {
            throw refuse("性别不正确");
        }
        JsonObject industry = request.param("industry_id") == null ? null : findIndustry(request.intParam("industry_id", 0));
        if (industry == null && request.param("industry_id") != null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "行业不存在");
        }
        JsonObject region = request.param("region_id") == null ? null : findRegion(request.intParam("region_id", 0));
        if (region == null && request.param("region_id") != null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "地区不存在");
        }
        user.nickname = nickname != null ? nickname : user.nickname;
        user.skill = skill != null ? skill : user.skill;
        user.email = email != null ? email : user.email;
        user.birthday = birthday != null ? birthday : user.birthday;
        user.sex = sex != null ? sex : user.sex;
        user.industry = industry != null ? industry : user.industry;
        user.region = region != null ? region : user.region;
        return server.accounts.userJson(user, false);
    }

    private static boolean isPastDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return !format.parse(text).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private JsonObject industryJson(JsonElement seed) {
        JsonObject o = seed.getAsJsonObject().deepCopy();
        o.addProperty("icon", server.url(o.get("icon").getAsString()));
        o.remove("child");
        return o;
    }

    private JsonObject findIndustry(int id) {
        for (JsonElement top : server.seed.getAsJsonArray("industries")) {
            if (top.getAsJsonObject().get("industry_id").getAsInt() == id) {
                return industryJson(top);
            }
            for (JsonElement child : top.getAsJsonObject().getAsJsonArray("child")) {
                if (child.getAsJsonObject().get("industry_id").getAsInt() == id) {
                    return industryJson(child);
                }
            }
        }
        return null;
    }

    /** Top industries with their children, or (nav 2) the children of parent_id. */
    private Object industryList(ReplacementServer.Request request) {
        int parent = request.intParam("nav", 1) == 2 ? request.intParam("parent_id", 0) : 0;
        JsonArray list = new JsonArray();
        for (JsonElement top : server.seed.getAsJsonArray("industries")) {
            JsonObject industry = industryJson(top);
            JsonArray children = new JsonArray();
            for (JsonElement child : top.getAsJsonObject().getAsJsonArray("child")) {
                children.add(industryJson(child));
            }
            if (parent == 0) {
                industry.add("child", children);
                list.add(industry);
            } else if (industry.get("industry_id").getAsInt() == parent) {
                list.addAll(children);
            }
        }
        return list;
    }

    private static JsonObject regionJson(JsonObject seed) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"region_id", "name", "info", "letter"}) {
            o.add(key, seed.get(key));
        }
        return o;
    }

    private JsonObject findRegion(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            JsonObject province = e.getAsJsonObject();
            if (province.get("region_id").getAsInt() == id) {
                return regionJson(province);
            }
            for (JsonElement city : province.has("cities") ? province.getAsJsonArray("cities") : new JsonArray()) {
                if (city.getAsJsonObject().get("region_id").getAsInt() == id) {
                    return regionJson(city.getAsJsonObject());
                }
            }
        }
        return null;
    }

    /** Parent 0: the whole country and the provinces; 1 (the whole country): its provinces; a province: its cities. */
    private Object regionList(ReplacementServer.Request request) {
        int parent = request.intParam("parent_id", 0);
        JsonArray list = new JsonArray();
        boolean found = parent <= 1;
        for (JsonElement e : server.seed.getAsJsonArray("regions")) {
            JsonObject region = e.getAsJsonObject();
            int id = region.get("region_id").getAsInt();
            if (parent == 0 || (parent == 1 && id != 1)) {
                list.add(regionJson(region));
            } else if (id == parent && region.has("cities")) {
                found = true;
                for (JsonElement city : region.getAsJsonArray("cities")) {
                    list.add(regionJson(city.getAsJsonObject()));
                }
            }
        }
        if (!found) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "地区不存在");
        }
        return list;
    }

    /** The place of the caller's address, from the IP table that DiscoveryApi keeps. */
    private Object locate(ReplacementServer.Request request) {
        Integer regionId = server.discovery.ipRegions.get(request.clientAddress());
        if (regionId == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "无法获取当前位置");
        }
        return findRegion(regionId);
    }

    /** The OSS bucket: this server is the endpoint, so objects are put here (Files). */
    private Object bucketInfo(ReplacementServer.Request request) {
        JsonObject bucket = new JsonObject();
        bucket.addProperty("endpoint", server.baseUrl());
        bucket.addProperty("public_bucket", Files.PUBLIC_BUCKET);
        bucket.addProperty("private_bucket", Files.PRIVATE_BUCKET);
        bucket.addProperty("public_domain", server.baseUrl() + "/" + Files.PUBLIC_BUCKET);
        bucket.addProperty("private_domain", server.baseUrl() + "/" + Files.PRIVATE_BUCKET);
        return bucket;
    }

    /**
     * OSS calls this after storing an uploaded face (EDIT_FACE_CALLBACK_URL). The body is signed
     * by the app (HttpManager.computeSign of time, key and token); the face becomes the user's.
     */
    private Object faceUploaded(ReplacementServer.Request request) throws Exception {
        String face = request.required("face", "缺少头像");
        String token = request.param("token");
        if (!server.sign(request.param("current_time") + "&" + face + "&" + token).equals(request.param("sign"))) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_SIGN, "签名错误");
        }
        Accounts.Account user = server.accounts.byToken(token);
        if (user == null) {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_TOKEN, "登录已失效，请重新登录");
        }
        String path = "/" + Files.PUBLIC_BUCKET + "/" + face;
        if (!face.startsWith("face/" + user.id + "/") || server.files.get(path) == null) {
            throw refuse("头像文件不存在");
        }
        user.face = path;
        JsonObject result = new JsonObject();
        result.addProperty("face", server.url(path));
        return result;
    }
}
