/*
 * Reuses the parent's Bundle-to-JSON posting unchanged and only swaps the endpoint path.
 */
package com.melvabex.dualapp;

/**
 * Reports that an advertised app was installed for a reward task: the bundle's adSource, taskId
 * and pkgName (the ad plugin's package).
 */
public class ReportAdInstallTask extends ReportAdCountTask {

    @Override
    protected String path() {
        return "/freespace/ad/report_install";
    }
}
