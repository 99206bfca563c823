package com.melvabex.dualapp.mine.beans;

import java.io.Serializable;

/**
 * Answer of the version check, kept in CommonService.checkVersionInfo. Nothing reads its fields, so
 * it has none.
 */
public class CheckVersionBean implements Serializable {
}
