package com.melvabex.dualapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Replaces the app's backend: what CommonService's actions ask for (app config, ad configs,
 * version check, unclaimed rewards, extension download addresses) from the seed's "config",
 * "adConfig", "pluginAdConfig", "appVersion" and "exts" and the task state, and the two ad
 * reports, kept in the state's "adCountReports" and "adInstallReports".
 */
class CommonEndpoints {

    static void register(BackendServer server) {
        server.handle("/freespace/common/get_config", CommonEndpoints::getConfig);
        server.handle("/freespace/common/check_version", CommonEndpoints::checkVersion);
        server.handle("/freespace/ad/get_config", call -> BackendServer.ok(call.server.state.getAsJsonObject("adConfig").deepCopy()));
        server.handle("/freespace/ad/get_plugin_config", CommonEndpoints::getPluginConfig);
        server.handle("/freespace/ad/report_count", call -> report(call, "adCountReports"));
        server.handle("/freespace/ad/report_install", call -> {
            TaskEndpoints.callerDid(call, "ad_install");
            return report(call, "adInstallReports");
        });
        server.handle("/freespace/task/check_rewards", CommonEndpoints::checkRewards);
        server.handle("/freespace/ext/get_download_info", CommonEndpoints::getDownloadInfo);
    }

    /** The app config, its reward pictures (reward id to file name) as addresses on this server. */
    static JsonObject getConfig(BackendServer.Call call) {
        JsonObject data = call.server.state.getAsJsonObject("config").deepCopy();
        JsonObject pics = new JsonObject();
        for (Map.Entry<String, JsonElement> pic : data.getAsJsonObject("taskRewardPics").entrySet()) {
            pics.addProperty(pic.getKey(), call.server.fileUrl(pic.getValue().getAsString()));
        }
        data.add("taskRewardPics", pics);
        return BackendServer.ok(data);
    }

    /** Whether the caller's verCode is older than the seed's appVersion. */
    static JsonObject checkVersion(BackendServer.Call call) {
        int latest = call.server.state.getAsJsonObject("appVersion").get("verCode").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("hasUpdate", call.body.has("verCode") && call.body.get("verCode").getAsInt() < latest);
        data.addProperty("verCode", latest);
        return BackendServer.ok(data);
    }

    /** Per ad plugin package, the ad ids it shows. */
    static JsonObject getPluginConfig(BackendServer.Call call) {
        JsonObject data = new JsonObject();
        data.add("adExtend", call.server.state.getAsJsonObject("pluginAdConfig").deepCopy());
        return BackendServer.ok(data);
    }

    /** Keeps the request in the state's list of that name. */
    static JsonObject report(BackendServer.Call call, String name) {
        if (!call.server.state.has(name)) {
            call.server.state.add(name, new JsonArray());
        }
        call.server.state.getAsJsonArray(name).add(call.body);
        return BackendServer.ok(null);
    }

    /** The caller's rewards of done tasks not yet claimed, as the task list shows them. */
    static JsonObject checkRewards(BackendServer.Call call) {
        JsonArray unreceived = new JsonArray();
        for (JsonElement type : TaskEndpoints.getTaskList(call).getAsJsonObject("data").getAsJsonArray("taskList")) {
            for (JsonElement element : type.getAsJsonObject().getAsJsonArray("tasks")) {
                JsonObject task = element.getAsJsonObject();
                if (task.get("done").getAsBoolean() && !task.get("received").getAsBoolean()) {
                    for (JsonElement reward : task.getAsJsonArray("rewards")) {
                        JsonObject item = new JsonObject();
                        item.add("desc", reward.getAsJsonObject().get("desc"));
                        item.add("picId", reward.getAsJsonObject().get("id"));
                        unreceived.add(item);
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isReceive", unreceived.size() > 0);
        data.add("unreceivedList", unreceived);
        return BackendServer.ok(data);
    }

    /** The download address of the extension extId; a paid one is not bought, so it is refused. */
    static JsonObject getDownloadInfo(BackendServer.Call call) {
        JsonObject ext = DetailEndpoints.extension(call.server, call.body.has("extId") ? call.body.get("extId").getAsInt() : 0);
        if (ext == null) {
            return BackendServer.fail(1, "扩展不存在");
        }
        if (ext.has("price") && ext.get("price").getAsInt() > 0) {
            return BackendServer.fail(3, "该扩展需要购买后才能下载");
        }
        JsonObject data = new JsonObject();
        data.addProperty("downloadUrl", call.server.fileUrl(ext.get("file").getAsString()));
        data.add("appPkgName", ext.get("appPkgName"));
        data.add("verCode", ext.get("verCode"));
        return BackendServer.ok(data);
    }
}
