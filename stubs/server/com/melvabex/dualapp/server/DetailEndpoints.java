package com.melvabex.dualapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Replaces the app's backend: an extension's detail with its comments, a comment's replies, posting
 * comments and replies, and feedback. State: the seed's "exts" (the extensions) with "extDetails"
 * (what the detail page adds to an extension: its time and statement; the target app's icon, name
 * and download address come from the seed's "apps"), "extComments" (every comment and reply: a
 * reply carries the id of the comment it belongs under as rootId, and the author it answers as
 * sourceAuthor) and "extFeedback".
 */
class DetailEndpoints {
    static final int PAGE_SIZE = 10;

    static void register(BackendServer server) {
        server.handle("/freespace/comment/get_list", DetailEndpoints::getList);
        server.handle("/freespace/comment/get_detail", DetailEndpoints::getDetail);
        server.handle("/freespace/comment/post", DetailEndpoints::post);
        server.handle("/freespace/feedback/submit", DetailEndpoints::submitFeedback);
    }

    /** {"extId"} and ?page=N: the extension's detail and a page of its comments, newest first. */
    static JsonObject getList(BackendServer.Call call) {
        int extId = call.body.has("extId") ? call.body.get("extId").getAsInt() : 0;
        JsonObject ext = extension(call.server, extId);
        if (ext == null) {
            return BackendServer.fail(1, "拓展不存在");
        }
        List<JsonObject> roots = new ArrayList<>();
        for (JsonObject comment : comments(call.server)) {
            if (comment.get("extId").getAsInt() == extId && comment.get("rootId").getAsInt() == 0) {
                roots.add(0, comment);
            }
        }
        int page = page(call);
        JsonArray list = new JsonArray();
        for (JsonObject root : page(roots, page)) {
            JsonObject item = shown(call.server, root);
            JsonArray replies = new JsonArray();
            for (JsonObject reply : replies(call.server, root.get("commentId").getAsInt())) {
                JsonObject shownReply = new JsonObject();
                shownReply.add("author", reply.get("author"));
                shownReply.add("content", reply.get("content"));
                replies.add(shownReply);
            }
            item.add("replies", replies);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("baseInfo", baseInfo(call.server, ext));
        data.add("comments", list);
        data.addProperty("nextPageUrl", page * PAGE_SIZE < roots.size() ? "/freespace/comment/get_list?page=" + (page + 1) : "");
        return BackendServer.ok(data);
    }

    /** {"commentId"} and ?page=N: the comment and a page of its replies, oldest first. */
    static JsonObject getDetail(BackendServer.Call call) {
        JsonObject root = comment(call.server, call.body.has("commentId") ? call.body.get("commentId").getAsInt() : 0);
        if (root == null) {
            return BackendServer.fail(1, "评论不存在");
        }
        List<JsonObject> replies = replies(call.server, root.get("commentId").getAsInt());
        int page = page(call);
        JsonArray list = new JsonArray();
        for (JsonObject reply : page(replies, page)) {
            JsonObject item = shown(call.server, reply);
            item.add("sourceAuthor", reply.get("sourceAuthor"));
            list.add(item);
        }
        JsonObject baseInfo = shown(call.server, root);
        baseInfo.remove("commentId");
        JsonObject data = new JsonObject();
        data.add("baseInfo", baseInfo);
        data.add("comments", list);
        data.addProperty("nextPageUrl", page * PAGE_SIZE < replies.size() ? "/freespace/comment/get_detail?page=" + (page + 1) : "");
        return BackendServer.ok(data);
    }

    /**
     * {"extId","replyId","comment"} as strings, from a logged-in user: replyId -1 is a comment on the
     * extension; otherwise a reply, kept under the comment that replyId belongs to.
     */
    static JsonObject post(BackendServer.Call call) {
        JsonObject user = AccountEndpoints.user(call);
        if (user == null) {
            return BackendServer.fail(2, "请先登录");
        }
        String text = call.body.has("comment") ? call.body.get("comment").getAsString().trim() : "";
        if (text.isEmpty()) {
            return BackendServer.fail(1, "评论内容不能为空");
        }
        int extId = Integer.parseInt(call.body.get("extId").getAsString());
        int replyId = Integer.parseInt(call.body.get("replyId").getAsString());
        JsonObject comment = new JsonObject();
        if (replyId == -1) {
            if (extension(call.server, extId) == null) {
                return BackendServer.fail(1, "拓展不存在");
            }
            comment.addProperty("rootId", 0);
        } else {
            JsonObject target = comment(call.server, replyId);
            if (target == null) {
                return BackendServer.fail(1, "评论不存在");
            }
            int rootId = target.get("rootId").getAsInt();
            comment.addProperty("rootId", rootId == 0 ? replyId : rootId);
            comment.add("sourceAuthor", target.get("author"));
            extId = target.get("extId").getAsInt();
        }
        int commentId = 1;
        for (JsonObject other : comments(call.server)) {
            commentId = Math.max(commentId, other.get("commentId").getAsInt() + 1);
        }
        comment.addProperty("commentId", commentId);
        comment.addProperty("extId", extId);
        comment.add("author", user.getAsJsonObject("userInfo").get("nickname"));
        comment.add("authorIcon", user.getAsJsonObject("userInfo").get("headerImg"));
        comment.addProperty("showTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        comment.addProperty("content", text);
        call.server.state.getAsJsonArray("extComments").add(comment);
        JsonObject answer = BackendServer.ok(null);
        answer.addProperty("msg", replyId == -1 ? "评论成功" : "回复成功");
        return answer;
    }

    /** {"extId","desc"}: stores the feedback on an extension. */
    static JsonObject submitFeedback(BackendServer.Call call) {
        int extId = call.body.has("extId") ? call.body.get("extId").getAsInt() : 0;
        String desc = call.body.has("desc") ? call.body.get("desc").getAsString().trim() : "";
        if (extension(call.server, extId) == null) {
            return BackendServer.fail(1, "拓展不存在");
        }
        if (desc.isEmpty()) {
            return BackendServer.fail(1, "请输入内容");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("extId", extId);
        feedback.addProperty("desc", desc);
        call.server.state.getAsJsonArray("extFeedback").add(feedback);
        return BackendServer.ok(null);
    }

    /**
     * The extension as the per-app page shows it, with its description as content, its detail and
     * its target app's fields.
     */
    private static JsonObject baseInfo(BackendServer server, JsonObject ext) {
        JsonObject info = PerAppEndpoints.shown(server, ext);
        info.add("content", ext.get("desc"));
        for (JsonElement element : server.state.getAsJsonArray("extDetails")) {
            JsonObject detail = element.getAsJsonObject();
            if (detail.get("extId").getAsInt() == ext.get("extId").getAsInt()) {
                info.add("showTime", detail.get("showTime"));
                info.add("statement", detail.get("statement"));
                info.addProperty("statementUrl", server.fileUrl(detail.get("statementUrl").getAsString()));
            }
        }
        info.addProperty("isMarketApp", false);
        for (JsonElement element : server.state.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            if (app.get("pkgName").getAsString().equals(ext.get("appPkgName").getAsString())) {
                info.add("appName", app.get("appName"));
                info.addProperty("appIcon", server.fileUrl(app.get("icon").getAsString()));
                info.addProperty("appDownloadUrl", server.fileUrl(app.get("file").getAsString()));
                info.addProperty("isMarketApp", true);
            }
        }
        return info;
    }

    /** A comment as the app reads it: a seed comment's icon, a file name, as an address on this server. */
    private static JsonObject shown(BackendServer server, JsonObject comment) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"commentId", "author", "authorIcon", "showTime", "content"}) {
            item.add(key, comment.get(key));
        }
        String icon = comment.get("authorIcon").getAsString();
        if (!icon.isEmpty() && !icon.contains("://")) {
            item.addProperty("authorIcon", server.fileUrl(icon));
        }
        return item;
    }

    private static int page(BackendServer.Call call) {
        String page = call.query.get("page");
        return page == null ? 1 : Integer.parseInt(page);
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    static JsonObject extension(BackendServer server, int extId) {
        for (JsonElement element : server.state.getAsJsonArray("exts")) {
            if (element.getAsJsonObject().get("extId").getAsInt() == extId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> comments(BackendServer server) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement element : server.state.getAsJsonArray("extComments")) {
            comments.add(element.getAsJsonObject());
        }
        return comments;
    }

    private static JsonObject comment(BackendServer server, int commentId) {
        for (JsonObject comment : comments(server)) {
            if (comment.get("commentId").getAsInt() == commentId) {
                return comment;
            }
        }
        return null;
    }

    /** The replies kept under a comment, oldest first. */
    private static List<JsonObject> replies(BackendServer server, int rootId) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject comment : comments(server)) {
            if (comment.get("rootId").getAsInt() == rootId) {
                replies.add(comment);
            }
        }
        return replies;
    }
}
