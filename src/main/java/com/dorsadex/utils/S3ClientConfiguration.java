package com.dorsadex.utils;

import lombok.Builder;
import lombok.Value;

/**
 * What an S3 client is built from: endpoint, static keys, signer type and stream read limit.
 */
@Value
@Builder(setterPrefix = "with")
public class S3ClientConfiguration {
    String endpointUrl;
    String accessKey;
    String secretKey;
    String signatureType;
    int streamReadLimit;
}
