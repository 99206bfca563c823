package com.melvabex.dualapp.download;

import com.download.DownloadManager;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.MyApp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHelper {
    public static DownloadTask getTask(String taskId) {
        return DownloadDao.queryTask(MyApp.getApp(), taskId);
    }

    public static void addGlobalListener(DownloadListener2 listener) {
        DownloadManager.getInstance().addListener(listener);
    }

    public static void addListener(String taskId, DownloadListener2 listener) {
        DownloadManager.getInstance().addTaskListener(taskId, listener);
    }

    /**
     * Builds a download task whose extra JSON is what DownloadCompleteHandler reads back when the
     * download finishes.
     */
    public static void enqueueTask(String downloadUrl, String localPackageName, String name, String gameName, int verCode, String extId, int extType, boolean wifiAutoRetry, String authorName,int isBuy,int isTrial,int price,int status,int authLevel,String desc,List<String> icons){
        try {
            // Any stored record for the same extension is removed first, so a repeated call
            // replaces it rather than adding a second task for that extension.
            DownloadDao.deleteTask(MyApp.getApp().getApplicationContext(),extId);
            DownloadTask task = new DownloadTask();
            // Keyed by the extension id, which callers look the task up by.
            task.setId(extId);
            task.setUrl(downloadUrl);
            task.setName(name);
            task.setGameName(gameName);
            task.setWifiAutoRetry(wifiAutoRetry);
            // "packageName" must be set for type 1 and 3 tasks to be registered on completion.
            // "extId" holds the extension id and "extName" the game name.
            JSONObject extJson = new JSONObject();
            extJson.put("packageName",localPackageName);
            extJson.put("verCode",verCode);
            extJson.put("extId",extId);
            extJson.put("extName",gameName);
            extJson.put("status",status);
            extJson.put("authLevel",authLevel);
            extJson.put("desc",desc);
            // "images" is left out entirely when icons is null or empty.
            if(icons != null && icons.size() > 0){
                JSONArray array = new JSONArray();
                for(String icon : icons){
                    array.put(icon);
                }
                extJson.put("images",array);
            }
            extJson.put("isBuy",isBuy);
            extJson.put("isTrial",isTrial);
            extJson.put("price",price);
            extJson.put("author",authorName);
            task.setExtra(extJson.toString());
            // extType picks the completion branch in DownloadCompleteHandler.onComplete.
            task.setType(extType);
            DownloadManager.getInstance().download(task);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
