package com.melvabex.dualapp;

import android.content.Context;

import com.melvabex.dualapp.base.ResultLoader;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the plugins for one package in the background: first the package's own plugins, then the
 * fixed built-in ones.
 */
public class PluginListLoader extends ResultLoader {
    List<LocalPluginInfo> plugins = new ArrayList();
    String packageName;

    public PluginListLoader(Context context, String pkgName) {
        super(context);
        packageName = pkgName;
    }

    /**
     * Adds three built-in plugins with ids 1, 2 and 3, type 3 and auth level 2. These ids are the
     * ones MoreExtensionFragment excludes from its download list.
     */
    private void addBuiltinPlugins() {
        LocalPluginInfo pluginInfo = new LocalPluginInfo();
        pluginInfo.setPluginName("按键机器人");
        pluginInfo.setAuthLevel(2);
        pluginInfo.setPluginId(String.valueOf(1));
        pluginInfo.setType(3);
        pluginInfo.setAuthor("示例工作室");
        pluginInfo.setDesc(getContext().getString(R.string.game_launcher_input_assistant_desc));
        pluginInfo.setStatus(1);
        plugins.add(pluginInfo);

        LocalPluginInfo pluginInfo1 = new LocalPluginInfo();
        pluginInfo1.setPluginId(String.valueOf(2));
        pluginInfo1.setPluginName("内存搜索器");
        pluginInfo1.setAuthLevel(2);
        pluginInfo1.setType(3);
        pluginInfo1.setAuthor("示例工作室");
        pluginInfo1.setDesc(getContext().getString(R.string.game_launcher_memory_info_desc));
        pluginInfo1.setStatus(1);
        plugins.add(pluginInfo1);

        LocalPluginInfo pluginInfo2 = new LocalPluginInfo();
        pluginInfo2.setPluginId(String.valueOf(3));
        pluginInfo2.setPluginName("时间变速器");
        pluginInfo2.setAuthLevel(2);
        pluginInfo2.setType(3);
        pluginInfo2.setAuthor("示例工作室");
        pluginInfo2.setDesc(getContext().getString(R.string.game_launcher_speed_change_desc));
        pluginInfo2.setStatus(1);
        plugins.add(pluginInfo2);
    }

    private void addHostPlugins() {
        // If the package is unregistered or has no plugin map, no host plugins are added.
        LocalPackageInfo localPackageInfo = LocalPackageRegistry.getPackage(packageName);
        if (localPackageInfo != null) {
            Map<String, LocalPluginInfo> pluginInfoMap = localPackageInfo.getLocalPluginInfoMap();
            if (pluginInfoMap != null) {
                for (Map.Entry<String, LocalPluginInfo> entry : pluginInfoMap.entrySet()) {
                    LocalPluginInfo info = entry.getValue();
                    // Every plugin taken from the package is marked as type 2 before it is
                    // returned.
                    info.setType(2);
                    plugins.add(info);
                }
            }
        }
    }

    public List<LocalPluginInfo> loadPlugins() {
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
