/*
 * Carries one image's source URL, cache path, save result, model id and type.
 */
package com.mitabex.util.threadPool;

public class ImageDownload {
    public String downloadedUrl;
    public String localCacheUri;
    public boolean isSavedInCache;
    public int modelId;
    public int imageType;

}
