package com.melvabex.dualapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

/**
 * Replaces the app's backend: the account endpoints under /freespace/user/ and the upload token.
 * State (seed/account.json): "users" (id, telephone, wechat, qq, userInfo as the app reads it),
 * "tokens" (token to user id), "smsCodes" (the last code sent to each phone; no SMS can be sent, so
 * the code is shown through showMsg). WeChat and QQ can't be asked here, so their authCode stands
 * for the account's id on that service.
 */
public class AccountEndpoints {
    static final int RC_WRONG_PHONE = 10025;
    static final int RC_WRONG_CODE = 10110;
    static final int RC_NOT_LOGGED_IN = 10010;
    static final int RC_BOUND_ELSEWHERE = 10026;
    private static final Random random = new Random();

    static void register(BackendServer server) {
        server.handle("/freespace/user/send_code", AccountEndpoints::sendCode);
        server.handle("/freespace/user/login", AccountEndpoints::login);
        server.handle("/freespace/user/get_user_info", AccountEndpoints::getUserInfo);
        server.handle("/freespace/user/bind_account", AccountEndpoints::bindAccount);
        server.handle("/freespace/user/edit_info", AccountEndpoints::editInfo);
        server.handle("/freespace/common/qiniu/get_upload_token", AccountEndpoints::getUploadToken);
    }

    /** The user the call's token (header, else body "token") belongs to, or null. */
    public static JsonObject user(BackendServer.Call call) {
        String token = call.token != null ? call.token : string(call.body, "token");
        JsonElement id = call.server.state.getAsJsonObject("tokens").get(token == null ? "" : token);
        return id == null ? null : find(call.server, "id", id.getAsString());
    }

    static JsonObject sendCode(BackendServer.Call call) {
        String phone = string(call.body, "telephone");
        if (!validPhone(phone)) {
            return BackendServer.fail(RC_WRONG_PHONE, "手机号格式不正确");
        }
        String code = String.format("%04d", random.nextInt(10000));
        call.server.state.getAsJsonObject("smsCodes").addProperty(phone, code);
        JsonObject data = new JsonObject();
        data.add("showMsg", BackendServer.showMsg(true, "验证码：" + code));
        return BackendServer.ok(data);
    }

    static JsonObject login(BackendServer.Call call) {
        String type = string(call.body, "type");
        JsonObject user;
        if ("telephone".equals(type)) {
            String phone = string(call.body, "telephone");
            JsonObject refusal = checkCode(call, phone);
            if (refusal != null) {
                return refusal;
            }
            user = find(call.server, "telephone", phone);
            if (user == null) {
                user = newUser(call.server, "telephone", phone);
                user.getAsJsonObject("userInfo").addProperty("telephoneBinded", true);
            }
        } else if ("wechat".equals(type) || "qq".equals(type)) {
            String authCode = string(call.body, "authCode");
            if (authCode == null || authCode.isEmpty()) {
                return BackendServer.fail(1, "授权失败");
            }
            user = find(call.server, type, authCode);
            if (user == null) {
                user = newUser(call.server, type, authCode);
                user.getAsJsonObject("userInfo").addProperty(type + "Binded", true);
            }
        } else {
            return BackendServer.fail(1, "不支持的登录方式");
        }
        String token = UUID.randomUUID().toString();
        call.server.state.getAsJsonObject("tokens").add(token, user.get("id"));
        TaskEndpoints.userDid(call.server, user.get("id").getAsString(), "login");
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("userInfo", user.get("userInfo").deepCopy());
        return BackendServer.ok(data);
    }

    static JsonObject getUserInfo(BackendServer.Call call) {
        JsonObject user = user(call);
        if (user == null) {
            return BackendServer.fail(RC_NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", user.get("userInfo").deepCopy());
        return BackendServer.ok(data);
    }

    /** bindType 1 WeChat, 2 QQ (by authCode), 3 phone (by telephone and verCode). */
    static JsonObject bindAccount(BackendServer.Call call) {
        JsonObject user = user(call);
        if (user == null) {
            return BackendServer.fail(RC_NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        int bindType = call.body.has("bindType") ? call.body.get("bindType").getAsInt() : 0;
        String service = bindType == 1 ? "wechat" : bindType == 2 ? "qq" : bindType == 3 ? "telephone" : null;
        if (service == null) {
            return BackendServer.fail(1, "不支持的绑定方式");
        }
        String account = string(call.body, bindType == 3 ? "telephone" : "authCode");
        if (bindType == 3) {
            JsonObject refusal = checkCode(call, account);
            if (refusal != null) {
                return refusal;
            }
        } else if (account == null || account.isEmpty()) {
            return BackendServer.fail(1, "授权失败");
        }
        JsonObject owner = find(call.server, service, account);
        if (owner != null && owner != user) {
            return BackendServer.fail(RC_BOUND_ELSEWHERE, "该帐号已绑定其他用户");
        }
        user.addProperty(service, account);
        user.getAsJsonObject("userInfo").addProperty(service + "Binded", true);
        return BackendServer.ok(null);
    }

    /** Saves the fields given: iconUrl (as headerImg), nickname, gender, birthday. */
    public static JsonObject editInfo(BackendServer.Call call) {
        JsonObject user = user(call);
        if (user == null) {
            return BackendServer.fail(RC_NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        JsonObject body = call.body;
        if (body.has("nickname") && string(body, "nickname").trim().isEmpty()) {
            return BackendServer.fail(1, "昵称不能为空");
        }
        JsonObject info = user.getAsJsonObject("userInfo");
        if (body.has("iconUrl")) {
            info.add("headerImg", body.get("iconUrl"));
        }
        for (String key : new String[]{"nickname", "gender", "birthday"}) {
            if (body.has(key)) {
                info.add(key, body.get(key));
            }
        }
        TaskEndpoints.userDid(call.server, user.get("id").getAsString(), "edit");
        return BackendServer.ok(null);
    }

    /** Where uploads are served: POST /upload (which asks for no token) serves a file at hostUrl/key. */
    static JsonObject getUploadToken(BackendServer.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("token", UUID.randomUUID().toString());
        data.addProperty("hostUrl", call.server.getBaseUrl() + "/files");
        return BackendServer.ok(data);
    }

    /** Null when the code matches the last one sent to the phone (it is then used up), else the refusal. */
    private static JsonObject checkCode(BackendServer.Call call, String phone) {
        if (!validPhone(phone)) {
            return BackendServer.fail(RC_WRONG_PHONE, "手机号格式不正确");
        }
        JsonObject codes = call.server.state.getAsJsonObject("smsCodes");
        String code = string(call.body, "verCode");
        if (!codes.has(phone) || !codes.get(phone).getAsString().equals(code)) {
            return BackendServer.fail(RC_WRONG_CODE, "验证码错误");
        }
        codes.remove(phone);
        return null;
    }

    private static JsonObject newUser(BackendServer server, String service, String account) {
        JsonArray users = server.state.getAsJsonArray("users");
        int id = 1;
        for (JsonElement element : users) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty(service, account);
        JsonObject info = new JsonObject();
        info.addProperty("nickname", "用户" + id);
        info.addProperty("gender", 2);
        info.addProperty("regTime", (int) (System.currentTimeMillis() / 1000));
        info.addProperty("lv", 1);
        user.add("userInfo", info);
        users.add(user);
        return user;
    }

    private static JsonObject find(BackendServer server, String key, String value) {
        for (JsonElement element : server.state.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
