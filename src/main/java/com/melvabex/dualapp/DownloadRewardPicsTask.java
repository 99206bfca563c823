/*
 * Downloads each configured reward picture into the taskRewardPics folder under the app's files
 * dir, naming each file after its reward id. Each saved path is cached under that id.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.common.CommonService;

import java.io.File;
import java.util.Map;

/**
 * Downloads the reward pictures that the app config names (taskRewardPics, reward id to address)
 * and keeps each local file in CommonService.stringCache, where the celebration screen looks.
 */
public class DownloadRewardPicsTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        try {
            File dir = new File(MyApp.getApp().getFilesDir(), "taskRewardPics");
            for (Map.Entry<String, String> pic : ConfigStore.getConfig().getData().getTaskRewardPics().entrySet()) {
                File file = FileDownloads.downloadFile(pic.getValue(), dir.getPath(), pic.getKey());
                // A failed download leaves any path cached earlier for that id in place.
                if (file != null) {
                    CommonService.stringCache.put(pic.getKey(), file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the whole shared cache, including entries from earlier runs. An exception stops
        // the loop but keeps the paths cached before it.
        return CommonService.stringCache;
    }
}
