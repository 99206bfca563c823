package com.melvabex.dualapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Replaces the app's backend: the /freespace/apps/ endpoints, answered from the seed's "apps".
 */
class AppsEndpoints {

    static void register(BackendServer server) {
        server.handle("/freespace/apps/get_recommend", AppsEndpoints::getRecommend);
    }

    /** The apps to recommend, each with its download address and icon on this server. */
    static JsonObject getRecommend(BackendServer.Call call) {
        JsonArray apps = new JsonArray();
        for (JsonElement element : call.server.state.getAsJsonArray("apps")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject app = seed.deepCopy();
            app.remove("file");
            app.remove("icon");
            String file = seed.get("file").getAsString();
            app.addProperty("downloadUrl", call.server.fileUrl(file));
            app.addProperty("size", call.server.fileSize(file));
            app.addProperty("appIcon", call.server.fileUrl(seed.get("icon").getAsString()));
            apps.add(app);
        }
        JsonObject data = new JsonObject();
        data.add("apps", apps);
        return BackendServer.ok(data);
    }
}
