package com.melvabex.dualapp.plugin.inner;

import java.io.Serializable;

/**
 * The app config's pluginUpgradeInfo. Nothing reads its members, so it has none.
 */
public class PluginUpgradeInfo implements Serializable {
}
