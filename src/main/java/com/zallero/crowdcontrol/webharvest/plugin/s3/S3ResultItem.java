/*
 * Holds one uploaded file's name, its direct and signed URLs, and an optional future for an upload
 * that may still be running.
 */
package com.zallero.crowdcontrol.webharvest.plugin.s3;

import java.util.concurrent.CompletableFuture;

/**
 * Represents result item of executed S3 web harvest element. Holds two different urls for accessing the file.
 */
public class S3ResultItem {

    private CompletableFuture<Boolean> asyncUpload;
    private String directUrl;
    private String signedUrl;
    private String filename;

    public String getDirectUrl() {
        return directUrl;
    }

    public void setDirectUrl(String directUrl) {
        this.directUrl = directUrl;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public CompletableFuture<Boolean> getAsyncUpload() {
        return asyncUpload;
    }

    public void setAsyncUpload(CompletableFuture<Boolean> asyncUpload) {
        this.asyncUpload = asyncUpload;
    }

    /**
     * True when there is no future, meaning nothing is pending, or when the future has completed,
     * normally or exceptionally.
     */
    public boolean isAsyncUploaded() {
        return asyncUpload == null || asyncUpload.isDone();
    }

    /**
     * Renders as the direct URL, so a list of items prints as those URLs; it is null if the URL
     * was never set.
     */
    @Override
    public String toString() {
        return directUrl;
    }
}
