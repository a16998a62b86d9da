package com.dorsadex.utils;

import com.amazonaws.services.s3.AmazonS3;

import java.io.Closeable;
import java.io.IOException;

import lombok.Getter;

/**
 * An S3 client for the child elements of an s3 element; close() shuts the AWS client down.
 */
public class S3Client implements Closeable {

    @Getter
    private final AmazonS3 amazonS3;

    public S3Client(AmazonS3 amazonS3) {
        this.amazonS3 = amazonS3;
    }

    @Override
    public void close() throws IOException {
        amazonS3.shutdown();
    }
}
