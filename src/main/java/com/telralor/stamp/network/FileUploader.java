/*
 * Sends one multipart POST that carries every added file plus signed form params, and reports once
 * when it ends. upload checks each file, compresses any file over maxSize, builds the signed form
 * fields, attaches the files under their field names, and queues the request on
 * NetUtil.RequestRunner. The network callbacks set httpCode, message and success, and finish
 * clears uploading and hands the result to the listener if it is active. message and httpCode are
 * not reset by start, so values from an earlier run stay until they are overwritten.
 */
package com.telralor.stamp.network;

import com.telralor.jiyou.chongnengbase.PathUtil;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.jiyou.chongnengbase.net.NetUtil;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.account.LoginManager;
import com.telralor.stamp.services.image.ImageCompressor;
import com.telralor.stamp.user.UserInfo;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

// 等待所有的文件都传输完毕后，再回调
public class FileUploader {

    /**
     * isActive is asked before each delivery; when it returns false the result is dropped, but
     * uploading is still cleared.
     */
    public interface UploadCallback {
        void onResult(Object sender, boolean success, String errmsg);
        boolean isActive();
    }

    private UploadCallback listener;
    private String url;
    private String message = "";

    private ArrayList<String> files = new ArrayList<String>();
    private ArrayList<String> fieldNames = new ArrayList<String>();
    private NamePairsList params = new NamePairsList();
    private boolean requireLogin = true;
    private boolean success = false;
    private boolean uploading = false;
    private int httpCode = 0;
    /**
     * -1 turns compression off; otherwise the value is compared with File.length(), in bytes.
     */
    private int maxSize = -1;  // 最大尺寸（如果文件大于此尺寸，则压缩）

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean addFile(String path) {
        return addFile(path, "userfile");
    }

    /**
     * Field names must be unique: a second file under the same name is rejected even if its path
     * differs. With the default name only one file can be added. files and fieldNames grow
     * together, so index i in one matches index i in the other.
     */
    public boolean addFile(String path, String fieldName) {
        if (path != null) {
            int size = fieldNames.size();
            int i;
            for (i=0; i<size; i++) {
                String tmp = fieldNames.get(i);
                if (tmp.equals(fieldName)) {
                    return false;
                }
            }
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            files.add(path);
            fieldNames.add(fieldName);

            return true;
        }

        return false;
    }

    public void addParam(String name, String value) {
        params.add(name, value);
    }

    public void setRequireLogin(boolean val) {
        requireLogin = val;
    }

    /**
     * Ignored while an upload is running. Each run starts with success false.
     */
    public void start() {
        if (!uploading) {
            uploading = true;
            success = false;
            upload();
        }
    }

    /**
     * A null listener keeps whichever listener was set before.
     */
    public void startWith(UploadCallback listener) {
        if (listener != null) {
            this.listener = listener;
        }
        start();
    }

    /**
     * A failure with no message gets "upload failed, httpcode : N", where N is the last HTTP code
     * seen, or 0 if none came back.
     */
    private void finish() {
        uploading = false;
        if (listener != null && listener.isActive()) {
            if (!success && message.isEmpty()) {
                message = "upload failed, httpcode : " + httpCode;
            }
            listener.onResult(this, success, message);
        }
    }

    /**
     * Returns null when login is required but the user is not logged in; the upload then ends with
     * an empty message. The login, common params and sign go into a copy, so a later start signs
     * only the params that were added.
     */
    private MultipartBuilder buildBody() {
        NamePairsList params = new NamePairsList();
        for (NameValuePair pair : this.params) {
            params.add(pair.getName(), pair.getValue());
        }
        if (requireLogin) {
            if (ServiceLocator.getDataService().getLoginState() != LoginManager.LoginState.LOGIN) {
                return null;
            }
            UserInfo u = ServiceLocator.getPayService().getUserInfo();
            params.add("accid",  u.getEncodedSid());
            params.add("sid", u.getUserId());
        }

        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

        // Common params and the sign are added after the session params, so the sign covers them
        // too. All of these become text form fields placed before the file parts.
        ApiRequest.addCommonParams(params);
        ApiRequest.signParams(params);

        for (NameValuePair pair : params) {
            builder.addFormDataPart(pair.getName(), pair.getValue());
        }

        return builder;
    }

    /**
     * Files are checked in order, and the first missing, empty or uncompressible file ends the run
     * before anything is sent.
     */
    private void upload() {
        int i, size = files.size();
        ArrayList<File> fileList = new ArrayList<File>();

        for (i=0; i<size; i++) {
            String path = files.get(i);
            File file = new File(path);
            boolean exist = file.exists();
            long len = file.length();
            if (!exist || len == 0) {
                message = "文件不存在或者为大小为0!";
                finish();
                return;
            }

            file = compressIfNeeded(file, path);
            if (file == null) {
                message = "文件大小不符合要求!";
                finish();
                return;
            }

            fileList.add(file);
        }

        MultipartBuilder builder = buildBody();
        // With no body, finish sees success false and an empty message, so the listener gets the
        // "upload failed, httpcode" text.
        if (builder == null) {
            finish();
            return;
        }

        MediaType mediaType = MediaType.parse("application/octet-stream");
        size = fileList.size();
        for (i=0; i<size; i++) {
            File file = fileList.get(i);
            RequestBody requestBody = RequestBody.create(mediaType, file);
            // The index here is the one from the files loop, so each file keeps the field name it
            // was added with.
            builder.addFormDataPart(fieldNames.get(i), file.getName(), requestBody);
        }

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // onFailure and onFinished each call finish. onResponse only records the code and, for
        // 200, the body and its status.
        NetUtil.RequestRunner.enqueue(GameApp.getContext(), request, new NetUtil.RequestRunner.Callback() {
            @Override
            public void onFailure(Request request) {
                finish();
            }

            @Override
            public void onFinished(Response response) {
                finish();
            }

            @Override
            public void onResponse(Response response) {
                httpCode = response.code();
                // Any other code leaves success false. For example, a 500 with an empty message is
                // reported as "upload failed, httpcode : 500".
                if (httpCode == 200) {
                    try {
                        String body = response.body().string();
                        message = body;
                        success = ApiRequest.isSuccess(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    /**
     * Returns the file unchanged when it is within maxSize or maxSize is -1. Otherwise it returns
     * the compressed copy, or null when compression fails, which upload reports as a size error.
     */
    private File compressIfNeeded(File file, String path) {
        if (!file.exists()) {
            return null;
        }

        if (maxSize != -1 && file.length() > maxSize) {
            // 超过最大尺寸时压缩
            String tempPath = PathUtil.getDirPath("/tmp");
            String filename = file.getName();
            // "photo.png" becomes "photo.jpg", and a name with no dot or a leading dot, such as
            // ".hidden", is kept whole, giving ".hidden.jpg".
            int dotPos = filename.lastIndexOf(".");
            String prefix = dotPos > 0 ? filename.substring(0, dotPos) : filename;
            String destPath = tempPath + "/" + prefix + ".jpg";

            File destFile = new File(destPath);
            // Any earlier file at the target path is removed first, so two uploads whose names
            // share a prefix overwrite the same temp file.
            if (destFile.exists()) {
                destFile.delete();
            }

            String srcPath = file.getAbsolutePath();

            if (!ImageCompressor.compress(path, destPath, 512)) {
                return null;
            } else {
                // check again
                file = new File(destPath);
                long len = file.length();
            }
        }

        return file;
    }
}
