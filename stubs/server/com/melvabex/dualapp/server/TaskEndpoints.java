package com.melvabex.dualapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

/**
 * Replaces the app's backend: the /freespace/task/ endpoints (reward tasks, MOD unlocks, invite
 * codes), from the seed's "taskTypes", "modGifts" and "invite". Each user's progress is kept in the
 * state's "taskUsers": what the user did ("did", e.g. login, edit, invite_bind, which make the seed's
 * tasks with that "doneBy" claimable), the tasks whose reward was paid ("received"), the MODs left
 * to unlock ("modCount") and unlocked ("unlocked"), the own invite code and the code bound.
 */
public class TaskEndpoints {
    private static final int MOD_PAGE_SIZE = 5;
    private static final Random random = new Random();

    static void register(BackendServer server) {
        server.handle("/freespace/task/get_task_list", TaskEndpoints::getTaskList);
        server.handle("/freespace/task/get_reward", TaskEndpoints::getReward);
        server.handle("/freespace/task/get_mod_list", TaskEndpoints::getModList);
        server.handle("/freespace/task/unlock_mod", TaskEndpoints::unlockMod);
        server.handle("/freespace/task/get_invite_page", TaskEndpoints::getInvitePage);
        server.handle("/freespace/task/bind_invite_code", TaskEndpoints::bindInviteCode);
    }

    /**
     * Records that a user did something the seed's tasks may be done by ("login", "edit", ...).
     * The other areas' endpoints call it, under the server's lock, after the change they make.
     */
    public static void userDid(BackendServer server, String userId, String what) {
        JsonArray did = user(server, userId).getAsJsonArray("did");
        if (!did.contains(new JsonPrimitive(what))) {
            did.add(what);
        }
    }

    /** The same for the caller, when logged in. */
    public static void callerDid(BackendServer.Call call, String what) {
        String userId = userOf(call);
        if (userId != null) {
            userDid(call.server, userId, what);
        }
    }

    /** The id of the user the call's token belongs to, null when logged out. */
    static String userOf(BackendServer.Call call) {
        JsonObject user = AccountEndpoints.user(call);
        return user == null ? null : user.get("id").getAsString();
    }

    /** The user's task record, made on first use. */
    private static JsonObject user(BackendServer server, String userId) {
        JsonObject users = server.state.getAsJsonObject("taskUsers");
        JsonObject user = users.getAsJsonObject(userId);
        if (user == null) {
            user = new JsonObject();
            user.add("did", new JsonArray());
            user.add("received", new JsonArray());
            user.addProperty("modCount", 0);
            user.add("unlocked", new JsonArray());
            user.addProperty("since", System.currentTimeMillis());
            users.add(userId, user);
        }
        return user;
    }

    /** Every task type with its tasks' state for the caller; logged out, nothing is done yet. */
    static JsonObject getTaskList(BackendServer.Call call) {
        String userId = userOf(call);
        JsonObject user = userId == null ? null : user(call.server, userId);
        JsonArray taskList = new JsonArray();
        for (JsonElement element : call.server.state.getAsJsonArray("taskTypes")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject type = seed.deepCopy();
            JsonArray tasks = new JsonArray();
            boolean claimable = false;
            boolean allReceived = true;
            for (JsonElement taskElement : seed.getAsJsonArray("tasks")) {
                JsonObject task = taskElement.getAsJsonObject();
                boolean done = user != null && user.getAsJsonArray("did").contains(task.get("doneBy"));
                boolean received = user != null && user.getAsJsonArray("received").contains(task.get("taskId"));
                claimable |= done && !received;
                allReceived &= received;
                JsonObject shown = new JsonObject();
                shown.add("taskId", task.get("taskId"));
                shown.add("desc", task.get("desc"));
                shown.addProperty("done", done);
                shown.addProperty("received", received);
                shown.addProperty("currentSchedule", (done ? 1 : 0) + "/1");
                shown.add("rewards", rewards(call.server, task));
                StringBuilder rewardDesc = new StringBuilder();
                for (JsonElement reward : task.getAsJsonArray("rewards")) {
                    rewardDesc.append(rewardDesc.length() > 0 ? "、" : "").append(reward.getAsJsonObject().get("desc").getAsString());
                }
                shown.addProperty("rewardDesc", rewardDesc.toString());
                tasks.add(shown);
            }
            type.add("tasks", tasks);
            // 2 can be claimed, 3 all paid, 5 something is still to do.
            type.addProperty("status", claimable ? 2 : allReceived ? 3 : 5);
            taskList.add(type);
        }
        JsonObject data = new JsonObject();
        data.add("taskList", taskList);
        data.addProperty("modCount", user == null ? 0 : user.get("modCount").getAsInt());
        data.add("testRewardText", call.server.state.get("taskTestRewardText"));
        return BackendServer.ok(data);
    }

    private static JsonArray rewards(BackendServer server, JsonObject task) {
        JsonArray rewards = new JsonArray();
        for (JsonElement element : task.getAsJsonArray("rewards")) {
            JsonObject reward = element.getAsJsonObject();
            JsonObject shown = new JsonObject();
            shown.add("id", reward.get("id"));
            shown.add("desc", reward.get("desc"));
            shown.addProperty("picUrl", server.fileUrl(reward.get("pic").getAsString()));
            rewards.add(shown);
        }
        return rewards;
    }

    /**
     * Pays the rewards of a done task once: the task taskId of the type taskTypeId, or without
     * taskId the type's first done task not yet paid. MOD rewards add to the user's modCount.
     */
    static JsonObject getReward(BackendServer.Call call) {
        String userId = userOf(call);
        if (userId == null) {
            return BackendServer.fail(2, "请先登录");
        }
        JsonObject user = user(call.server, userId);
        int typeId = call.body.has("taskTypeId") ? call.body.get("taskTypeId").getAsInt() : -1;
        String taskId = call.body.has("taskId") ? call.body.get("taskId").getAsString() : "";
        for (JsonElement element : call.server.state.getAsJsonArray("taskTypes")) {
            if (element.getAsJsonObject().get("taskTypeId").getAsInt() != typeId) {
                continue;
            }
            for (JsonElement taskElement : element.getAsJsonObject().getAsJsonArray("tasks")) {
                JsonObject task = taskElement.getAsJsonObject();
                boolean done = user.getAsJsonArray("did").contains(task.get("doneBy"));
                boolean received = user.getAsJsonArray("received").contains(task.get("taskId"));
                if (taskId.isEmpty() ? !done || received : !taskId.equals(task.get("taskId").getAsString())) {
                    continue;
                }
                if (!done) {
                    return BackendServer.fail(3, "任务还没有完成");
                }
                if (received) {
                    return BackendServer.fail(4, "奖励已经领取过了");
                }
                user.getAsJsonArray("received").add(task.get("taskId"));
                for (JsonElement reward : task.getAsJsonArray("rewards")) {
                    JsonElement mods = reward.getAsJsonObject().get("modCount");
                    if (mods != null) {
                        user.addProperty("modCount", user.get("modCount").getAsInt() + mods.getAsInt());
                    }
                }
                JsonObject data = new JsonObject();
                data.add("rewards", rewards(call.server, task));
                return BackendServer.ok(data);
            }
        }
        return BackendServer.fail(3, "没有可以领取的奖励");
    }

    /** The MOD gifts the user has not unlocked, MOD_PAGE_SIZE a page from pageNum 0. */
    static JsonObject getModList(BackendServer.Call call) {
        String userId = userOf(call);
        if (userId == null) {
            return BackendServer.fail(2, "请先登录");
        }
        JsonArray unlocked = user(call.server, userId).getAsJsonArray("unlocked");
        int first = (call.body.has("pageNum") ? call.body.get("pageNum").getAsInt() : 0) * MOD_PAGE_SIZE;
        JsonArray gifts = new JsonArray();
        int index = 0;
        for (JsonElement element : call.server.state.getAsJsonArray("modGifts")) {
            JsonObject seed = element.getAsJsonObject();
            if (unlocked.contains(seed.get("gameId"))) {
                continue;
            }
            if (index >= first && index < first + MOD_PAGE_SIZE) {
                JsonObject gift = seed.deepCopy();
                gift.remove("icon");
                gift.addProperty("gameIconUrl", call.server.fileUrl(seed.get("icon").getAsString()));
                gifts.add(gift);
            }
            index++;
        }
        JsonObject data = new JsonObject();
        data.add("gifts", gifts);
        return BackendServer.ok(data);
    }

    /** Unlocks the listed games' MODs if the user has that many left, and spends them. */
    static JsonObject unlockMod(BackendServer.Call call) {
        String userId = userOf(call);
        if (userId == null) {
            return BackendServer.fail(2, "请先登录");
        }
        JsonObject user = user(call.server, userId);
        JsonArray unlocked = user.getAsJsonArray("unlocked");
        JsonArray ids = new JsonArray();
        for (String id : (call.body.has("gameIds") ? call.body.get("gameIds").getAsString() : "").split(",")) {
            JsonObject gift = null;
            for (JsonElement element : call.server.state.getAsJsonArray("modGifts")) {
                if (element.getAsJsonObject().get("gameId").getAsString().equals(id.trim())) {
                    gift = element.getAsJsonObject();
                }
            }
            if (gift == null || unlocked.contains(gift.get("gameId")) || ids.contains(gift.get("gameId"))) {
                return BackendServer.fail(5, "MOD不存在或已解锁");
            }
            ids.add(gift.get("gameId"));
        }
        int left = user.get("modCount").getAsInt();
        if (ids.size() > left) {
            return BackendServer.fail(6, "可解锁的MOD数量不足");
        }
        unlocked.addAll(ids);
        user.addProperty("modCount", left - ids.size());
        JsonObject data = new JsonObject();
        data.addProperty("surplusModCount", left - ids.size());
        data.add("showMsg", BackendServer.showMsg(true, "解锁成功"));
        return BackendServer.ok(data);
    }

    /** The user's own invite code (made on first visit), what to share, and whether a code is bound. */
    static JsonObject getInvitePage(BackendServer.Call call) {
        String userId = userOf(call);
        if (userId == null) {
            return BackendServer.fail(2, "请先登录");
        }
        JsonObject user = user(call.server, userId);
        JsonObject invite = call.server.state.getAsJsonObject("invite");
        if (!user.has("inviteCode")) {
            JsonObject codes = call.server.state.getAsJsonObject("inviteCodes");
            String code;
            do {
                code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
            } while (codes.has(code));
            codes.addProperty(code, userId);
            user.addProperty("inviteCode", code);
        }
        String code = user.get("inviteCode").getAsString();
        JsonObject target = new JsonObject();
        target.add("title", invite.get("title"));
        target.addProperty("desc", invite.get("desc").getAsString().replace("{code}", code));
        target.addProperty("shareUrl", call.server.getBaseUrl() + "/invite?code=" + code);
        target.addProperty("iconUrl", call.server.fileUrl(invite.get("icon").getAsString()));
        JsonObject imgUrls = new JsonObject();
        for (String name : new String[] {"bg", "reward", "btn1", "btn2"}) {
            imgUrls.addProperty(name, call.server.fileUrl(invite.getAsJsonObject("imgs").get(name).getAsString()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("inviteCode", code);
        data.addProperty("hasSetInviteCode", user.has("boundCode"));
        data.addProperty("setInviteExpire", expired(user, invite));
        data.add("target", target);
        data.add("imgUrls", imgUrls);
        return BackendServer.ok(data);
    }

    /** A code may be bound within the seed's bindDays after the user first came. */
    private static boolean expired(JsonObject user, JsonObject invite) {
        return System.currentTimeMillis() - user.get("since").getAsLong() > invite.get("bindDays").getAsLong() * 86400000L;
    }

    /** Binds another user's code once; both users' invite tasks become claimable. */
    static JsonObject bindInviteCode(BackendServer.Call call) {
        String userId = userOf(call);
        if (userId == null) {
            return BackendServer.fail(2, "请先登录");
        }
        JsonObject user = user(call.server, userId);
        String code = call.body.has("inviteCode") ? call.body.get("inviteCode").getAsString().trim().toUpperCase() : "";
        JsonElement inviter = call.server.state.getAsJsonObject("inviteCodes").get(code);
        if (user.has("boundCode")) {
            return BackendServer.fail(7, "你已经填写过邀请码了");
        }
        if (expired(user, call.server.state.getAsJsonObject("invite"))) {
            return BackendServer.fail(8, "填写邀请码的期限已过");
        }
        if (inviter == null || inviter.getAsString().equals(userId)) {
            return BackendServer.fail(9, "邀请码无效");
        }
        user.addProperty("boundCode", code);
        userDid(call.server, userId, "invite_bind");
        userDid(call.server, inviter.getAsString(), "invited");
        JsonObject data = new JsonObject();
        data.add("showMsg", BackendServer.showMsg(true, "邀请码填写成功"));
        return BackendServer.ok(data);
    }
}
