package com.melvabex.dualapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Replaces the app's backend for the extension tab: the user's cloud of extensions (upload, list
 * paged by nextPageUrl, delete, storage), the state of local extensions and the discovery batches.
 * Extensions are the seed's "exts"; the seed's "exttab" gives the storage offers "containers",
 * "capacityMb" and "discoveryBatch". Each user (known by the caller's token) has a cloud; buying
 * storage is never paid here.
 */
class ExtTabEndpoints {
    static final String HISTORY = "/freespace/ext/get_upload_history";
    static final int PAGE_SIZE = 10;

    static void register(BackendServer server) {
        server.handle("/freespace/ext/get_local_info", ExtTabEndpoints::getLocalInfo);
        server.handle("/freespace/ext/upload_ext_cloud", ExtTabEndpoints::upload);
        server.handle("/freespace/ext/del_ext_cloud", ExtTabEndpoints::delete);
        server.handle(HISTORY, ExtTabEndpoints::history);
        server.handle("/freespace/ext/container_page", ExtTabEndpoints::containerPage);
        server.handle("/freespace/ext/container_buy", ExtTabEndpoints::containerBuy);
        server.handle("/freespace/discovery/get_list", ExtTabEndpoints::discovery);
    }

    private static JsonObject area(BackendServer.Call call) {
        return call.server.state.getAsJsonObject("exttab");
    }

    /** The caller's cloud: uploaded records {extId, seq, time}, oldest first; null when not logged in. */
    private static JsonArray cloud(BackendServer.Call call) {
        JsonObject user = AccountEndpoints.user(call);
        if (user == null) {
            return null;
        }
        JsonObject clouds = area(call).getAsJsonObject("clouds");
        String id = user.get("id").getAsString();
        if (!clouds.has(id)) {
            clouds.add(id, new JsonArray());
        }
        return clouds.getAsJsonArray(id);
    }

    private static int indexInCloud(JsonArray cloud, int extId) {
        for (int i = 0; i < cloud.size(); i++) {
            if (cloud.get(i).getAsJsonObject().get("extId").getAsInt() == extId) {
                return i;
            }
        }
        return -1;
    }

    /** The size of the extension's file on this server. */
    private static long size(BackendServer.Call call, JsonObject ext) {
        return call.server.fileSize(ext.get("file").getAsString());
    }

    private static double usedMb(BackendServer.Call call, JsonArray cloud) {
        long bytes = 0;
        for (JsonElement record : cloud) {
            bytes += size(call, DetailEndpoints.extension(call.server, record.getAsJsonObject().get("extId").getAsInt()));
        }
        return bytes / 1000000.0;
    }

    private static JsonObject containerInfo(BackendServer.Call call, JsonArray cloud) {
        JsonObject info = new JsonObject();
        info.addProperty("UsedContainer", usedMb(call, cloud));
        info.addProperty("hasContainer", area(call).get("capacityMb").getAsDouble());
        info.addProperty("hasBuyContainer", false);
        return info;
    }

    private static JsonObject notLoggedIn() {
        return BackendServer.fail(13, "请先登录");
    }

    /** {extIds:"12,15"}: per id its status (0 if unknown) and whether the caller's cloud holds it. */
    static JsonObject getLocalInfo(BackendServer.Call call) {
        JsonArray cloud = cloud(call);
        JsonArray infos = new JsonArray();
        for (String id : call.body.get("extIds").getAsString().split(",")) {
            int extId = Integer.parseInt(id.trim());
            JsonObject ext = DetailEndpoints.extension(call.server, extId);
            JsonObject info = new JsonObject();
            info.addProperty("extId", extId);
            info.addProperty("status", ext == null ? 0 : ext.get("status").getAsInt());
            info.addProperty("isUploadCloud", cloud != null && indexInCloud(cloud, extId) >= 0);
            infos.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("extsInfo", infos);
        return BackendServer.ok(data);
    }

    static JsonObject upload(BackendServer.Call call) {
        JsonArray cloud = cloud(call);
        if (cloud == null) {
            return notLoggedIn();
        }
        int extId = call.body.get("extId").getAsInt();
        JsonObject ext = DetailEndpoints.extension(call.server, extId);
        if (ext == null || !ext.has("file")) {
            return BackendServer.fail(1, "没有这个扩展");
        }
        if (indexInCloud(cloud, extId) < 0) {
            if (usedMb(call, cloud) + size(call, ext) / 1000000.0 > area(call).get("capacityMb").getAsDouble()) {
                return BackendServer.fail(2, "云空间不足");
            }
            int seq = area(call).has("seq") ? area(call).get("seq").getAsInt() + 1 : 1;
            area(call).addProperty("seq", seq);
            JsonObject record = new JsonObject();
            record.addProperty("extId", extId);
            record.addProperty("seq", seq);
            record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            cloud.add(record);
        }
        return BackendServer.ok(null);
    }

    static JsonObject delete(BackendServer.Call call) {
        JsonArray cloud = cloud(call);
        if (cloud == null) {
            return notLoggedIn();
        }
        int index = indexInCloud(cloud, call.body.get("extId").getAsInt());
        if (index < 0) {
            return BackendServer.fail(1, "云盘里没有这个扩展");
        }
        cloud.remove(index);
        return BackendServer.ok(null);
    }

    /**
     * Newest upload first, 10 a page; the next page holds the uploads older than the last one shown
     * (query "after", an upload's seq), so a delete in between skips nothing.
     */
    static JsonObject history(BackendServer.Call call) {
        JsonArray cloud = cloud(call);
        if (cloud == null) {
            return notLoggedIn();
        }
        int after = call.query.containsKey("after") ? Integer.parseInt(call.query.get("after")) : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        int i = cloud.size() - 1;
        for (; i >= 0 && page.size() < PAGE_SIZE; i--) {
            JsonObject record = cloud.get(i).getAsJsonObject();
            if (record.get("seq").getAsInt() >= after) {
                continue;
            }
            JsonObject ext = DetailEndpoints.extension(call.server, record.get("extId").getAsInt());
            JsonObject info = new JsonObject();
            info.addProperty("extId", ext.get("extId").getAsInt());
            info.addProperty("ctype", ext.get("extCType").getAsInt());
            info.addProperty("verCode", ext.get("verCode").getAsInt());
            info.addProperty("status", ext.get("status").getAsInt());
            info.addProperty("authLevel", ext.get("authLevel").getAsInt());
            info.addProperty("extTitle", ext.get("title").getAsString());
            info.addProperty("extAuthorName", ext.get("author").getAsString());
            info.addProperty("extAppIcon", call.server.fileUrl(ext.get("appPkgName").getAsString() + ".png"));
            info.addProperty("appPkgName", ext.get("appPkgName").getAsString());
            info.addProperty("pkgName", ext.has("pkgName") ? ext.get("pkgName").getAsString() : "");
            info.addProperty("extMaskFileSize", String.format("%.1fMB", size(call, ext) / 1000000.0));
            info.addProperty("extLastUsedTime", record.get("time").getAsString());
            page.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("uploadInfo", page);
        data.add("containerInfo", containerInfo(call, cloud));
        String next = i >= 0 ? call.server.getBaseUrl() + HISTORY + "?after=" + cloud.get(i + 1).getAsJsonObject().get("seq") : "";
        data.addProperty("nextPageUrl", next);
        return BackendServer.ok(data);
    }

    static JsonObject containerPage(BackendServer.Call call) {
        if (cloud(call) == null) {
            return notLoggedIn();
        }
        JsonObject data = new JsonObject();
        data.add("containers", area(call).getAsJsonArray("containers"));
        return BackendServer.ok(data);
    }

    /** Storage is paid for; nothing is paid here, so no purchase completes. */
    static JsonObject containerBuy(BackendServer.Call call) {
        if (cloud(call) == null) {
            return notLoggedIn();
        }
        int containerId = call.body.get("containerId").getAsInt();
        for (JsonElement container : area(call).getAsJsonArray("containers")) {
            if (container.getAsJsonObject().get("containerId").getAsInt() == containerId) {
                return BackendServer.fail(2, "未支付，购买没有完成");
            }
        }
        return BackendServer.fail(1, "没有这个容量");
    }

    /**
     * {isChange}: a batch of the published extensions; "change" moves on to the next batch.
     */
    static JsonObject discovery(BackendServer.Call call) {
        JsonObject area = area(call);
        JsonArray published = new JsonArray();
        for (JsonElement ext : call.server.state.getAsJsonArray("exts")) {
            if (ext.getAsJsonObject().get("status").getAsInt() == 1 && ext.getAsJsonObject().has("file")) {
                published.add(ext);
            }
        }
        int batch = area.get("discoveryBatch").getAsInt();
        int offset = area.has("discoveryOffset") ? area.get("discoveryOffset").getAsInt() : 0;
        if (call.body.has("isChange") && call.body.get("isChange").getAsBoolean()) {
            offset = (offset + batch) % published.size();
            area.addProperty("discoveryOffset", offset);
        }
        JsonArray recommend = new JsonArray();
        for (int i = 0; i < Math.min(batch, published.size()); i++) {
            recommend.add(PerAppEndpoints.shown(call.server, published.get((offset + i) % published.size()).getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("recommendExts", recommend);
        return BackendServer.ok(data);
    }
}
