package com.dorsadex.utils;

/**
 * Hands out S3 clients.
 */
public interface S3ClientManager {

    S3Client getDefaultS3ClientInstance();
}
