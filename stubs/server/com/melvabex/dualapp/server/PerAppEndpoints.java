package com.melvabex.dualapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replaces the app's backend for the per-app page: /freespace/apps/get_exts and get_more_exts,
 * answered from the seed's "exts" (seed/perapp.json). An extension there has extId, extCType
 * (1 script, 2 plugin, 3 built-in tool), appPkgName (the app it is for; the built-ins have none and
 * go with every app), pkgName (a plugin's own package), title, desc, author, authorIcon and pics
 * (seed file names), authLevel, status (0 = taken down), verCode, price and file (what its
 * download serves).
 */
class PerAppEndpoints {

    static void register(BackendServer server) {
        server.handle("/freespace/apps/get_exts", PerAppEndpoints::getExts);
        server.handle("/freespace/apps/get_more_exts", PerAppEndpoints::getMoreExts);
    }

    /** The app's extensions (and the built-ins) among the ids it has, as the app shows them. */
    static JsonObject getExts(BackendServer.Call call) {
        Set<String> ids = new HashSet<>();
        if (call.body.has("extIds")) {
            for (JsonElement id : call.body.getAsJsonArray("extIds")) {
                ids.add(id.getAsString());
            }
        }
        JsonArray exts = new JsonArray();
        for (JsonObject ext : extsFor(call, appOf(call), true)) {
            if (ids.contains(ext.get("extId").getAsString())) {
                exts.add(shown(call.server, ext));
            }
        }
        JsonObject data = new JsonObject();
        data.add("exts", exts);
        return BackendServer.ok(data);
    }

    /**
     * Every extension for the app, and two shown ones for other apps to recommend: the next two
     * on each call.
     */
    static JsonObject getMoreExts(BackendServer.Call call) {
        String app = appOf(call);
        JsonArray exts = new JsonArray();
        for (JsonObject ext : extsFor(call, app, false)) {
            exts.add(shown(call.server, ext));
        }
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject ext : extsFor(call, null, false)) {
            if (!app.equals(ext.get("appPkgName").getAsString()) && ext.get("status").getAsInt() != 0) {
                others.add(ext);
            }
        }
        int calls = call.server.state.has("moreExtsCalls") ? call.server.state.get("moreExtsCalls").getAsInt() : 0;
        call.server.state.addProperty("moreExtsCalls", calls + 1);
        JsonArray recommendExts = new JsonArray();
        for (int i = 0; i < Math.min(2, others.size()); i++) {
            recommendExts.add(shown(call.server, others.get((calls * 2 + i) % others.size())));
        }
        JsonObject data = new JsonObject();
        data.add("exts", exts);
        data.add("recommendExts", recommendExts);
        return BackendServer.ok(data);
    }

    private static String appOf(BackendServer.Call call) {
        return call.body.has("pkgName") ? call.body.get("pkgName").getAsString() : "";
    }

    /** The extensions for app (all apps' when app is null), with or without the built-ins. */
    private static List<JsonObject> extsFor(BackendServer.Call call, String app, boolean builtIns) {
        List<JsonObject> exts = new ArrayList<>();
        for (JsonElement element : call.server.state.getAsJsonArray("exts")) {
            JsonObject ext = element.getAsJsonObject();
            if (ext.has("appPkgName") ? app == null || app.equals(ext.get("appPkgName").getAsString()) : builtIns) {
                exts.add(ext);
            }
        }
        return exts;
    }

    /** An extension as the app reads it: its pictures as addresses on this server, not bought. */
    static JsonObject shown(BackendServer server, JsonObject ext) {
        JsonObject shown = ext.deepCopy();
        shown.remove("file");
        JsonArray pics = new JsonArray();
        for (JsonElement pic : ext.getAsJsonArray("pics")) {
            pics.add(server.fileUrl(pic.getAsString()));
        }
        shown.add("pics", pics);
        if (ext.has("authorIcon")) {
            shown.addProperty("authorIcon", server.fileUrl(ext.get("authorIcon").getAsString()));
        }
        shown.addProperty("hasBought", false);
        return shown;
    }
}
