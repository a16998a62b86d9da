/*
 * Builds a new AWS SDK S3 client from one fixed S3ClientConfiguration on every call. The client
 * uses static credentials, an optional signer override, and either a custom endpoint or the SDK
 * default region. The caller owns each returned S3Client and closes it, which shuts the AWS client
 * down.
 */
package com.dorsadex.utils.impl;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorsadex.utils.S3Client;
import com.dorsadex.utils.S3ClientConfiguration;
import com.dorsadex.utils.S3ClientManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds AWS SDK clients from the configuration; without an endpoint, the SDK's default region is
 * used.
 */
public class S3ClientManagerImpl implements S3ClientManager {

    /**
     * Kept for the manager's whole life and read again on each call, so every client gets the same
     * settings.
     */
    private final S3ClientConfiguration configuration;

    public S3ClientManagerImpl(S3ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public S3Client getDefaultS3ClientInstance() {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // A blank signature type leaves the SDK's default signer in place. In S3PluginTest the
        // default signs with "AWS4-HMAC-SHA256 Credential=<key>/...", while "S3SignerType" gives
        // an "AWS <key>:" header.
        if (StringUtils.isNotBlank(configuration.getSignatureType())) {
            clientConfiguration.setSignerOverride(configuration.getSignatureType());
        }
        AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
                .withClientConfiguration(clientConfiguration)
                .withCredentials(new AWSStaticCredentialsProvider(
                        new BasicAWSCredentials(configuration.getAccessKey(), configuration.getSecretKey())));
        // The endpoint and region branches exclude each other because the SDK builder rejects
        // having both set. The endpoint is passed with a null signing region.
        if (StringUtils.isNotBlank(configuration.getEndpointUrl())) {
            builder.withEndpointConfiguration(new EndpointConfiguration(configuration.getEndpointUrl(), null));
        } else {
            builder.withRegion(Regions.DEFAULT_REGION);
        }
        // A new client is built on every call; nothing is cached or shared between callers.
        return new S3Client(builder.build());
    }
}
