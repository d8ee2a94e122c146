/*
 * Downloads one image on whichever thread runs it and writes it to the cache path held in an
 * ImageDownload. run makes a blocking call through CoreClient, streams a successful body to disk,
 * records in isSavedInCache whether the write worked, and reports to the CallBack. success is
 * called even when writing fails, so receivers must check isSavedInCache. A failed response or
 * null body goes to responseFailure, and an IOException from the call goes to connectionFailure.
 */
package com.mitabex.util.threadPool;

import com.mitabex.service.CoreClient;
import com.mitabex.util.CallBack;
import com.mitabex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadCarImageRunnable implements Runnable {

    private ImageDownload imageInfo;
    private CoreClient apiManager;
    private CallBack<ImageDownload> callBack;

    public DownloadCarImageRunnable(ImageDownload imageInfo, CoreClient apiManager, CallBack<ImageDownload> callBack) {
        this.imageInfo = imageInfo;
        this.apiManager = apiManager;
        this.callBack = callBack;
    }

    // Streams the body into the given file; returns false on any I/O error
    private boolean writeResponseBodyToDisk(ResponseBody body, String uri) {
        try {
            File file = new File(uri);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];
                // contentLength can be -1 when the size is unknown; it is used only in the log
                // line.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                // Copies in 4096-byte chunks until read returns -1. Only read bytes are written,
                // because the last chunk is usually partial.
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        Logger.e("file download", fileSizeDownloaded + " of " + fileSize);
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    fileSizeDownloaded += read;
                }
                outputStream.flush();
                return true;
            } catch (IOException ignored) {
                return false;
            } finally {
                // Both streams are closed whether the copy succeeded or failed. If close throws,
                // the outer catch returns false, even after the copy itself finished.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException ignored) {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            // execute blocks this thread, so run must not be called on the UI thread.
            Response<ResponseBody> response = apiManager.downloadFileWithDynamicUrlSync(imageInfo.downloadedUrl).execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    Logger.e("Image:" + imageInfo.modelId, "Download:" + imageInfo.localCacheUri);
                    imageInfo.isSavedInCache = writeResponseBodyToDisk(response.body(), imageInfo.localCacheUri);
                    callBack.success(imageInfo);
                } else
                    callBack.responseFailure(imageInfo);
            } else
                callBack.responseFailure(imageInfo);
        } catch (IOException e) {
            callBack.connectionFailure(e);
        }
    }
}
