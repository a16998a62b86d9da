package com.dorsadex.utils.client;

import java.io.Serializable;

import lombok.Data;

/**
 * S3 keys and endpoint of one key type, as kept in the scraper context.
 */
@Data
public class S3ContextKeyDTO implements Serializable {
    private String publicKey;
    private String privateKey;
    private String endpointURL;
}
