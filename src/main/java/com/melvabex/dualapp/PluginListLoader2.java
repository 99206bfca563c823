/*
 * Builds the extension list for one package by combining locally registered plugins and scripts
 * with metadata fetched from the server. loadPlugins drives the order. buildExtsRequest sends the
 * package, version and every known extension id, and parseExtsResponse indexes the reply into
 * extsByType. The apply methods then overwrite local plugin and script fields from that index,
 * three built-in entries are appended, and the updated package is written back to
 * LocalPackageRegistry. pluginInfos and extsByType are instance state rebuilt by each load, so the
 * apply steps only see data from the latest response.
 */
package com.melvabex.dualapp;

import android.content.Context;

import com.melvabex.dualapp.base.ResultLoader;
import com.melvabex.dualapp.packagelauncher.bean.ExtensionListResponseInfo;
import com.melvabex.dualapp.packagelauncher.bean.ExtsBean;
import com.melvabex.dualapp.plugin.PluginUpgrader;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginListLoader2 extends ResultLoader {
    private final String extsPath = "/freespace/apps/get_exts";
    private String pkgName;
    private int verCode;

    /**
     * Result list: local plugins come first, whether or not the server matched them, followed by
     * the three built-ins; it is replaced at the start of every load.
     */
    List<LocalPluginInfo> pluginInfos = new ArrayList<LocalPluginInfo>();
    /**
     * Server entries grouped by their type as a string: type "2" maps plugin package name to
     * entry, and every other type maps ext id to entry.
     */
    Map<String, Map<String, ExtsBean>> extsByType = new HashMap<String, Map<String, ExtsBean>>();

    public PluginListLoader2(Context context, String pkgName, int verCode) {
        super(context);
        this.pkgName = pkgName;
        this.verCode = verCode;
    }

    @Override
    public Object loadInBackground() {
        return loadPlugins();
    }

    /**
     * Returns the rebuilt list, or null if any step throws. The registry package is read after
     * parsing, and both apply steps mutate it in place before replacePackage stores it. A package
     * absent from the registry makes applyExtsToPlugins throw, so the result is then null and
     * nothing is stored.
     */
    public List<LocalPluginInfo> loadPlugins() {
        List<LocalPluginInfo> localPluginInfos;
        // A fresh list keeps entries from an earlier load from being repeated.
        pluginInfos = new ArrayList<LocalPluginInfo>();
        try {
            String response =  ApiClient.request(extsPath, buildExtsRequest());
            parseExtsResponse(response);

            LocalPackageInfo localPackageInfo = LocalPackageRegistry.getPackage(pkgName);
            applyExtsToPlugins(localPackageInfo);
            applyExtsToScripts(localPackageInfo);
            // Built-ins go last, after parsing, because their fields depend on the type "3"
            // entries.
            addBuiltInPlugins();
            LocalPackageRegistry.replacePackage(localPackageInfo);
            localPluginInfos = pluginInfos;
        } catch (Exception e) {
            e.printStackTrace();
            localPluginInfos = null;
        }
        return localPluginInfos;
    }

    /**
     * 添加自带的三个外挂
     */
    private void addBuiltInPlugins() {
        // Each built-in starts with local defaults (type 3, auth level 2, status 1, a fixed id 1,
        // 2 or 3) and is then overridden by the type "3" server entry whose ext id equals that
        // fixed id. E.g. if the reply holds a type 3 entry with ext id 2, the second built-in
        // takes its title, description, status, auth level, author and id. A missing entry, or a
        // reply with no type 3 at all, leaves the defaults.
        LocalPluginInfo inputAssistant = new LocalPluginInfo();
        inputAssistant.setPluginName("按键机器人");
        inputAssistant.setAuthLevel(2);
        inputAssistant.setType(3);
        inputAssistant.setPluginId("1");
        inputAssistant.setAuthor("示例工作室");
        inputAssistant.setDesc(getContext().getString(R.string.game_launcher_input_assistant_desc));
        inputAssistant.setStatus(1);

        if (extsByType.containsKey("3")) {
            ExtsBean extsBean = extsByType.get("3").get("1");
            if (extsBean != null) {
                inputAssistant.setPluginName(extsBean.getTitle());
                inputAssistant.setAuthLevel(extsBean.getAuthLevel());
                inputAssistant.setDesc(extsBean.getDesc());
                inputAssistant.setStatus(extsBean.getStatus());
                inputAssistant.setAuthor(extsBean.getAuthor());
                inputAssistant.setPluginName(extsBean.getTitle());
                inputAssistant.setPluginId("" + extsBean.getExtId());
            }
        }

        pluginInfos.add(inputAssistant);

        LocalPluginInfo memorySearcher = new LocalPluginInfo();
        memorySearcher.setPluginId(String.valueOf(2));
        memorySearcher.setPluginName("内存搜索器");
        memorySearcher.setAuthLevel(2);
        memorySearcher.setAuthor("示例工作室");
        memorySearcher.setDesc(getContext().getString(R.string.game_launcher_memory_info_desc));
        memorySearcher.setStatus(1);
        memorySearcher.setType(3);

        if (extsByType.containsKey("3")) {
            ExtsBean extsBean = extsByType.get("3").get("2");
            if (extsBean != null) {
                memorySearcher.setPluginName(extsBean.getTitle());
                memorySearcher.setAuthLevel(extsBean.getAuthLevel());
                memorySearcher.setDesc(extsBean.getDesc());
                memorySearcher.setStatus(extsBean.getStatus());
                memorySearcher.setPluginName(extsBean.getTitle());
                memorySearcher.setAuthor(extsBean.getAuthor());
                memorySearcher.setPluginId("" + extsBean.getExtId());
            }
        }

        pluginInfos.add(memorySearcher);

        LocalPluginInfo speedChanger = new LocalPluginInfo();
        speedChanger.setPluginId(String.valueOf(3));
        speedChanger.setPluginName("时间变速器");
        speedChanger.setAuthLevel(2);
        speedChanger.setAuthor("示例工作室");
        speedChanger.setDesc(getContext().getString(R.string.game_launcher_speed_change_desc));
        speedChanger.setStatus(1);
        speedChanger.setType(3);

        if (extsByType.containsKey("3")) {
            ExtsBean extsBean = extsByType.get("3").get("3");
            if (extsBean != null) {
                speedChanger.setPluginName(extsBean.getTitle());
                speedChanger.setAuthLevel(extsBean.getAuthLevel());
                speedChanger.setDesc(extsBean.getDesc());
                speedChanger.setStatus(extsBean.getStatus());
                speedChanger.setAuthor(extsBean.getAuthor());
                speedChanger.setPluginId("" + extsBean.getExtId());
                speedChanger.setPluginName(extsBean.getTitle());
            }
        }

        pluginInfos.add(speedChanger);
    }

    /**
     * 使用请求结果内容替换
     */
    private void applyExtsToPlugins(LocalPackageInfo localPackageInfo) {
        // Every registered plugin is marked type 2 and added to pluginInfos whether or not the
        // server knows it. Only plugins whose package name appears under type "2" get the server's
        // title, images, status, description, author, price, auth level and ext id.
        Map<String, LocalPluginInfo> localPluginInfoMap = localPackageInfo.getLocalPluginInfoMap();
        if (localPluginInfoMap != null) {
            for (Map.Entry<String, LocalPluginInfo> entry : localPluginInfoMap.entrySet()) {
                LocalPluginInfo localPluginInfo = entry.getValue();
                localPluginInfo.setType(2);
                if (extsByType.containsKey("2") && extsByType.get("2") != null
                        && extsByType.get("2").containsKey(localPluginInfo.getPluginPkgName())) {
                    ExtsBean extsBean = extsByType.get("2").get(localPluginInfo.getPluginPkgName());
                    if (extsBean != null) {
                        localPluginInfo.setPluginName(extsBean.getTitle());
                        localPluginInfo.setImages(extsBean.getPics());
                        localPluginInfo.setStatus(extsBean.getStatus());
                        localPluginInfo.setDesc(extsBean.getDesc());
                        localPluginInfo.setAuthor(extsBean.getAuthor());
                        localPluginInfo.setPluginPrice(extsBean.getPrice());
                        localPluginInfo.setAuthLevel(extsBean.getAuthLevel());
                        localPluginInfo.setPluginId("" + extsBean.getExtId());
                        // Each matched plugin is also handed to PluginUpgrader with the server's
                        // version code and ext id.
                        PluginUpgrader.checkUpgrade(localPackageInfo.getPackageName(),
                                localPluginInfo.getPluginPkgName(), extsBean.getVerCode(), extsBean.getExtId());
                    }
                }
                pluginInfos.add(localPluginInfo);
            }
        }
    }


    /**
     * Scripts are updated in place but never added to pluginInfos. They reach storage only through
     * replacePackage in loadPlugins.
     */
    private void applyExtsToScripts(LocalPackageInfo localPackageInfo) {
        // Scripts are keyed first by a string and then by an Integer id. The lookup compares each
        // script's own id field against the type "1" map, which is keyed by ext id.
        Map<String, Map<Integer, LocalScriptInfo>> localScriptInfoMap = localPackageInfo.getLocalScriptInfoMap();
        if (localScriptInfoMap != null) {
            Set<String> scriptUserCodeIds = localScriptInfoMap.keySet();
            for (String scriptUserCodeId : scriptUserCodeIds) {
                Map<Integer, LocalScriptInfo> localScriptInfos = localScriptInfoMap.get(scriptUserCodeId);
                if (localScriptInfos != null) {
                    Set<Integer> scriptIds = localScriptInfos.keySet();
                    for (Integer scriptId : scriptIds) {
                        LocalScriptInfo localScriptInfo = localScriptInfos.get(scriptId);
                        if (extsByType.containsKey("1") && extsByType.get("1") != null
                                && extsByType.get("1").containsKey(localScriptInfo.getId())) {
                            ExtsBean extsBean = extsByType.get("1").get(localScriptInfo.getId());
                            if (extsBean != null) {
                                localScriptInfo.setAuthLevel(extsBean.getAuthLevel());
                                localScriptInfo.setAuthor(extsBean.getAuthor());
                                localScriptInfo.setDesc(extsBean.getDesc());
                                // The id field becomes the server ext id, while the Integer key in
                                // the inner map stays as it was.
                                localScriptInfo.setId("" + extsBean.getExtId());
                                localScriptInfo.setPrice(extsBean.getPrice());
                                localScriptInfo.setName(extsBean.getTitle());
                                localScriptInfo.setStatus(extsBean.getStatus());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds extsByType from the reply and returns that same map, so callers share the field.
     * Any reply other than rc 0 with non-null data, or one with a null ext list, leaves the map
     * empty. E.g. a type 2 entry with package name p lands at extsByType["2"]["p"], and a type 1
     * entry with ext id 7 at extsByType["1"]["7"].
     */
    public Map<String, Map<String, ExtsBean>> parseExtsResponse(String response) {
        extsByType.clear();
        ExtensionListResponseInfo extensionListResponseInfo = JsonParser.fromJson(response, ExtensionListResponseInfo.class);
        if (extensionListResponseInfo != null) {
            if (extensionListResponseInfo.getRc() == 0 && extensionListResponseInfo.getData() != null) {
                List<ExtsBean> exts = extensionListResponseInfo.getData().getExts();
                if (exts == null) {
                    return extsByType;
                }
                for (ExtsBean extsBean : exts) {
                    // The type is turned into a string so it matches the string lookups used by
                    // the apply steps.
                    String extcType = "" + extsBean.getExtCType();
                    Map<String, ExtsBean> beanMap = extsByType.get(extcType);
                    if (beanMap == null) {
                        beanMap = new HashMap<String, ExtsBean>();
                        extsByType.put(extcType, beanMap);
                    }
                    // 插件以包名为键，脚本以id为键
                    if (2 == extsBean.getExtCType()) {
                        // String concatenation turns a null package name into the key "null".
                        beanMap.put("" + extsBean.getPkgName(), extsBean);
                    } else {
                        beanMap.put("" + extsBean.getExtId(), extsBean);
                    }
                }
            }
        }
        return extsByType;
    }

    /**
     * Builds the request body: pkgName and verCode always, plus extIds only when the package is
     * registered. Each put has its own catch, so one failure does not drop the other field.
     */
    public String buildExtsRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkgName", pkgName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("verCode", verCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalPackageInfo localPackageInfo = LocalPackageRegistry.getPackage(pkgName);
        if (localPackageInfo == null) {
            return jsonObject.toString();
        } else {
            // E.g. one plugin with id 57 and one script with id 80 give extIds ["57", "80", "1",
            // "2", "3"]; nothing removes duplicates.
            JSONArray extIds = new JSONArray();
            Map<String, LocalPluginInfo> localPluginMap = localPackageInfo.getLocalPluginInfoMap();
            if (localPluginMap != null) {
                Set<String> pkgs = localPluginMap.keySet();
                for (String pkg : pkgs) {
                    // Plugin ids come from the map values, not from the package-name keys.
                    extIds.put(localPluginMap.get(pkg).getPluginId());
                }
            }
            Map<String, Map<Integer, LocalScriptInfo>> localScriptInfoMap = localPackageInfo.getLocalScriptInfoMap();
            if (localScriptInfoMap != null) {
                Set<String> scriptCodeUsers = localScriptInfoMap.keySet();
                for (String scriptCodeUser : scriptCodeUsers) {
                    Map<Integer, LocalScriptInfo> scriptInfoMap = localScriptInfoMap.get(scriptCodeUser);
                    if (scriptInfoMap != null) {
                        Set<Integer> scriptIds = scriptInfoMap.keySet();
                        for (Integer scriptId : scriptIds) {
                            // Script ids come from each script's id field, not from its Integer
                            // key.
                            extIds.put(scriptInfoMap.get(scriptId).getId());
                        }
                    }
                }
            }
            // 附加三个额外的外接外挂到请求
            extIds.put("1");
            extIds.put("2");
            extIds.put("3");
            // The appended ids are the same fixed ids that addBuiltInPlugins looks up under type
            // "3".
            try {
                jsonObject.put("extIds", extIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }
}
