/*
 * Collects the plugin list for one package. The package's own registry plugins come first, marked
 * type 2, followed by three fixed built-ins with ids 1 to 3, marked type 3. loadInBackground
 * delegates to loadPlugins, which starts a new list on every call, so repeated loads never
 * accumulate entries.
 */
package com.melvabex.dualapp;

import android.content.Context;

import com.melvabex.dualapp.base.ResultLoader;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PluginListLoader extends ResultLoader {
    /**
     * Replaced on each loadPlugins call, so a list already returned is not changed by later loads.
     */
    List<LocalPluginInfo> plugins = new ArrayList();
    String packageName;

    public PluginListLoader(Context context, String pkgName) {
        super(context);
        packageName = pkgName;
    }

    /**
     * The three built-ins share the same author, auth level 2, type 3 and status 1. Their
     * descriptions come from string resources, so getContext must be usable.
     */
    private void addBuiltinPlugins() {
        LocalPluginInfo inputAssistant = new LocalPluginInfo();
        inputAssistant.setPluginName("按键机器人");
        inputAssistant.setAuthLevel(2);
        inputAssistant.setPluginId(String.valueOf(1));
        inputAssistant.setType(3);
        inputAssistant.setAuthor("示例工作室");
        inputAssistant.setDesc(getContext().getString(R.string.game_launcher_input_assistant_desc));
        inputAssistant.setStatus(1);
        plugins.add(inputAssistant);

        LocalPluginInfo memorySearcher = new LocalPluginInfo();
        memorySearcher.setPluginId(String.valueOf(2));
        memorySearcher.setPluginName("内存搜索器");
        memorySearcher.setAuthLevel(2);
        memorySearcher.setType(3);
        memorySearcher.setAuthor("示例工作室");
        memorySearcher.setDesc(getContext().getString(R.string.game_launcher_memory_info_desc));
        memorySearcher.setStatus(1);
        plugins.add(memorySearcher);

        LocalPluginInfo speedChanger = new LocalPluginInfo();
        speedChanger.setPluginId(String.valueOf(3));
        speedChanger.setPluginName("时间变速器");
        speedChanger.setAuthLevel(2);
        speedChanger.setType(3);
        speedChanger.setAuthor("示例工作室");
        speedChanger.setDesc(getContext().getString(R.string.game_launcher_speed_change_desc));
        speedChanger.setStatus(1);
        plugins.add(speedChanger);
    }

    private void addHostPlugins() {
        // An unknown package or a null plugin map adds nothing, leaving only the built-ins.
        LocalPackageInfo localPackageInfo = LocalPackageRegistry.getPackage(packageName);
        if (localPackageInfo != null) {
            Map<String, LocalPluginInfo> pluginInfoMap = localPackageInfo.getLocalPluginInfoMap();
            if (pluginInfoMap != null) {
                for (Map.Entry<String, LocalPluginInfo> entry : pluginInfoMap.entrySet()) {
                    LocalPluginInfo info = entry.getValue();
                    // Sets the type on the object held in the package's plugin map itself.
                    info.setType(2);
                    plugins.add(info);
                }
            }
        }
    }

    public List<LocalPluginInfo> loadPlugins() {
        // Host plugins are added before built-ins, which fixes their order in the result.
        plugins = new ArrayList();
        addHostPlugins();
        addBuiltinPlugins();
        return plugins;
    }

    @Override
    public Object loadInBackground() {
        return loadPlugins();
    }
}
