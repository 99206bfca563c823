/*
 * Uploads one local file to Qiniu cloud storage and returns its public URL. upload first asks the
 * app server for an upload token and host URL, then builds a dated, random object key. uploadFile
 * hands the file to QiniuUploader and blocks the worker thread until the completion callback
 * fires. The key from a successful callback, joined to the host URL, is the result.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.ConditionVariable;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.melvabex.dualapp.extension.bean.QiNiuTokenBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class QiniuUploadLoader extends AsyncTaskLoader {

    /**
     * Gives the day segment of the object key.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private QiniuUploadConfig config;
    private String filePath;
    private String hostUrl;
    private String keyPrefix;
    private String fileSuffix;
    /**
     * Set only by a successful upload callback. upload reads it afterwards to choose between a URL
     * and an empty string.
     */
    private String uploadedKey;

    public QiniuUploadLoader(Context context, String filePath, String keyPrefix, String fileSuffix) {
        super(context);
        config = new QiniuUploadConfig.QiniuUploadConfigBuilder().build();
        this.filePath = filePath;
        this.fileSuffix = fileSuffix;
        this.keyPrefix = keyPrefix;
        this.hostUrl = null;
        this.uploadedKey = null;
        forceLoad();
    }

    //生成文件在七牛服务器中的KEY:keyPrefix日期/UUID后缀
    private String buildObjectKey(String keyPrefix, String fileSuffix) {
        String date = dateFormat.format(new Date());
        UUID uuid = UUID.randomUUID();
        // The random UUID keeps uploads made on the same day apart. fileSuffix is appended as
        // given, with no separator added.
        String objectKey = keyPrefix + date + "/" + uuid +  fileSuffix;
        return objectKey;
    }

    /**
     * Returns hostUrl/key on success. It returns an empty string when there is no file path or the
     * upload failed, and null when the token request fails.
     */
    public String upload(){
        String resultUrl = "";
        try{
            String json = ApiClient.request("/freespace/common/qiniu/get_upload_token", null);
            QiNiuTokenBean qiNiuTokenBean = JsonParser.fromJson(json, QiNiuTokenBean.class);
            // A token reply with no body or no data section throws here, and the catch turns that
            // into a null result.
            String token = qiNiuTokenBean.getData().getToken();
            hostUrl = qiNiuTokenBean.getData().getHostUrl();

            if (!TextUtils.isEmpty(filePath)){
                String objectKey;
                objectKey = buildObjectKey(keyPrefix, fileSuffix);
                uploadFile(token, filePath, objectKey);
            }
            if (uploadedKey != null){
                resultUrl = hostUrl + "/" + uploadedKey;
            }
        }catch (Exception e){
            e.printStackTrace();
            resultUrl = null;
        }
        return resultUrl;
    }

    public void uploadFile(String token, String path, String key){
        // Starts closed, so block() below waits until the callback opens it.
        final ConditionVariable completed = new ConditionVariable(false);
        QiniuUploader qiniuUploader = new QiniuUploader(config);
        qiniuUploader.upload(path, key, token, new UploadCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                // A failed upload leaves uploadedKey as it was, null on a first call, but still
                // releases the wait.
                if (info.isOK()){
                    uploadedKey = key;
                }
                completed.open();
            }
        }, null);
        // Waits until the callback fires, which it does on success and on failure alike.
        completed.block();
    }

    @Override
    public Object loadInBackground() {
        return upload();
    }
}
