/*
 * Web-Harvest plugin element that sets up S3 access, runs its child elements, then waits for the
 * uploads in its result list and returns that list. executePlugin first validates the bucket, then
 * resolves credentials and endpoint into s3ContextKeys. getS3Client builds the client lazily from
 * those keys and scraper-context settings, caches it in a field, and the client is closed when the
 * element finishes. Uploads are S3ResultItem entries in resultList, and some carry pending futures
 * that are joined before the list is returned. All of this state sits in instance fields that each
 * execution overwrites.
 */
package com.zallero.crowdcontrol.webharvest.plugin.s3;

import com.zallero.crowdcontrol.webharvest.WebHarvestConstants;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;
import com.dorsadex.utils.S3Client;
import com.dorsadex.utils.S3ClientConfiguration;
import com.dorsadex.utils.S3ClientManager;
import com.dorsadex.utils.client.S3ContextKeyDTO;
import com.dorsadex.utils.impl.S3ClientManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.Variable;
import org.webharvest.utils.CommonUtil;

/**
 * Plugin for download data to S3 and obtain links in result.
 */
public class S3Plugin extends AbstractS3Plugin {

    private static final Logger logger = LoggerFactory.getLogger(S3Plugin.class);
    /**
     * That is 52,428,800 bytes, used when the scraper context has no stream read limit property.
     */
    private static final int DEFAULT_S3_STREAM_READ_LIMIT_BYTES = 50 * 1024 * 1024; // 50 MB

    private static final String PLUGIN_NAME = "s3";

    private static final String ATTRIBUTE_ACCESS_KEY = "access-key";
    private static final String ATTRIBUTE_SECRET_KEY = "secret-key";
    private static final String ATTRIBUTE_BUCKET = "bucket";
    private static final String ATTRIBUTE_S3_KEYS_TYPE = "s3-keys-type";
    private static final String ATTRIBUTE_ENDPOINT_URL = "endpoint-url";

    private String bucket;
    private S3ContextKeyDTO s3ContextKeys; //Contains private key(secret), public and endpoint url
    /**
     * Created on the first getS3Client call and closed at the end of executePlugin.
     */
    private S3Client s3Client;
    /**
     * Created lazily by getResultList and returned by executePlugin.
     */
    private List<S3ResultItem> resultList;

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    /**
     * Result delivered in variable ListVariable with object {@link S3ResultItem}, http location available both direct
     * and signed
     */
    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {

        logger.trace(PLUGIN_NAME + " web harvest plugin started...");

        // A missing bucket attribute becomes "". checkBucket rejects that, along with
        // whitespace-only values, before any credentials are looked up.
        bucket = CommonUtil.nvl(this.evaluateAttribute(ATTRIBUTE_BUCKET, scraper), "");
        checkBucket();

        // Retrieve access and secret key
        s3ContextKeys = setupAWS(scraper);

        logger.trace(PLUGIN_NAME + " web harvest plugin is ready to execute child elements, and it have " +
                "access key = '{}' and bucket = '{}'", s3ContextKeys.getPublicKey(), bucket);

        try {
            // The children run after s3ContextKeys is set, so a getS3Client call made from them
            // reuses these keys instead of resolving them again.
            executeBody(scraper, context);
            // wait for pending asynchronous uploads
            for (S3ResultItem s3ResultItem : getResultList()) {
                // Calling getResultList in the loop also makes sure resultList is non-null for the
                // return even when no item was added. join blocks until a pending upload finishes
                // and rethrows its failure unchecked, which skips the remaining waits.
                if (!s3ResultItem.isAsyncUploaded()) {
                    s3ResultItem.getAsyncUpload().join();
                }

                logger.debug("File was uploaded : {}", s3ResultItem.getDirectUrl());
            }
        } finally {
            // Runs whether the body or a join threw, so the client is always released. A close
            // failure is only logged and does not replace the result or the original exception.
            try {
                if (null != s3Client) {
                    this.s3Client.close();
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return new ListVariable(resultList);
    }

    @Override
    public String[] getValidAttributes() {
        return new String[]{
                ATTRIBUTE_ACCESS_KEY, ATTRIBUTE_SECRET_KEY, ATTRIBUTE_BUCKET, ATTRIBUTE_S3_KEYS_TYPE, ATTRIBUTE_ENDPOINT_URL
        };
    }

    @Override
    public String[] getRequiredAttributes() {
        return new String[]{ATTRIBUTE_BUCKET};
    }

    @Override
    public Class[] getDependantProcessors() {
        return new Class[0];
    }

    public String getBucket() {
        return bucket;
    }

    public List<S3ResultItem> getResultList() {
        if (resultList == null) {
            resultList = new ArrayList<>();
        }
        return resultList;
    }

    /**
     * Builds one client from a fresh manager's default instance on first use and reuses it for the
     * rest of the execution.
     */
    public S3Client getS3Client(Scraper scraper) {
        if (null == s3Client) {
            s3Client = this.getS3ClientManager(scraper).getDefaultS3ClientInstance();
        }
        return s3Client;
    }

    private S3ClientManager getS3ClientManager(Scraper scraper) {
        // Resolves the keys first if this is called before executePlugin has set them.
        if (s3ContextKeys == null) {
            s3ContextKeys = setupAWS(scraper);
        }
        String s3SignerType = WebHarvestUtil.getPropertyValue(scraper.getContext(), WebHarvestConstants.S3_SIGNER_TYPE);
        // Signer type and stream limit come from scraper-context properties; a missing limit falls
        // back to the 50 MB default.
        Integer s3StreamReadLimitBytes = WebHarvestUtil
                .getTypedPropertyValue(scraper.getContext(), WebHarvestConstants.S3_STREAM_READ_LIMIT_BYTES);
        S3ClientConfiguration s3ClientConfiguration = S3ClientConfiguration.builder()
                .withEndpointUrl(s3ContextKeys.getEndpointURL())
                .withAccessKey(s3ContextKeys.getPublicKey())
                .withSecretKey(s3ContextKeys.getPrivateKey())
                .withSignatureType(s3SignerType)
                .withStreamReadLimit(
                        Optional.ofNullable(s3StreamReadLimitBytes).orElse(DEFAULT_S3_STREAM_READ_LIMIT_BYTES)
                )
                .build();
        return new S3ClientManagerImpl(s3ClientConfiguration);
    }

    /**
     * Resolves S3 credentials and endpoint url from plugin attributes or scraper context.
     */
    private S3ContextKeyDTO setupAWS(Scraper scraper) {
        ScraperContext context = scraper.getContext();

        // Set default value
        S3ContextKeyDTO contextKeys = new S3ContextKeyDTO();

        // Retrieve access and secret key
        String s3KeysType = CommonUtil.nvl(this.evaluateAttribute(ATTRIBUTE_S3_KEYS_TYPE, scraper), "");
        // There are two credential sources. With a non-blank s3-keys-type attribute, the keys come
        // from the named entry of the context's S3 key map. Otherwise the access and secret keys
        // come from the attributes, each falling back to its context property when empty.
        if (StringUtils.isNotBlank(s3KeysType)) {
            Map<String, S3ContextKeyDTO> s3ContextMap = WebHarvestUtil.getTypedPropertyValue(context,
                    WebHarvestConstants.S3_KEY_MAP);
            if (MapUtils.isNotEmpty(s3ContextMap)) {
                S3ContextKeyDTO s3ContextKey = s3ContextMap.get(s3KeysType);
                // Separate object; a key type absent from the map keeps the empty keys
                if (s3ContextKey != null) {
                    // Cloned so that setting the endpoint below does not change the shared entry
                    // in the context map.
                    contextKeys = SerializationUtils.clone(s3ContextKey);
                }
            }
        } else {
            String accessKey = CommonUtil.nvl(this.evaluateAttribute(ATTRIBUTE_ACCESS_KEY, scraper), "");
            if (StringUtils.isEmpty(accessKey)) {
                accessKey = WebHarvestUtil.getPropertyValue(context, WebHarvestConstants.S3_ACCESS_KEY);
            }
            contextKeys.setPublicKey(accessKey);

            String secretKey = CommonUtil.nvl(this.evaluateAttribute(ATTRIBUTE_SECRET_KEY, scraper), "");
            if (StringUtils.isEmpty(secretKey)) {
                secretKey = WebHarvestUtil.getPropertyValue(context, WebHarvestConstants.S3_SECRET_KEY);
            }
            contextKeys.setPrivateKey(secretKey);
        }
        // The endpoint is taken from the endpoint-url attribute first, then from the endpoint
        // already in the keys, then from the context property if still blank. For example, with no
        // attribute and a map entry that holds an endpoint, that endpoint is kept.
        String endpointUrl = CommonUtil.nvl(this.evaluateAttribute(ATTRIBUTE_ENDPOINT_URL, scraper),
                contextKeys.getEndpointURL());
        if (StringUtils.isBlank(endpointUrl)) {
            endpointUrl = WebHarvestUtil.getPropertyValue(context, WebHarvestConstants.S3_ENDPOINT_URL);
        }
        contextKeys.setEndpointURL(endpointUrl);
        // Fails here, before any client is built, if either key is empty; the endpoint itself is
        // not checked.
        checkS3Context(contextKeys);
        return contextKeys;
    }


    /**
     * Check Bucket variable
     */
    private void checkBucket() {
        // Throws for a null, empty or whitespace-only bucket.
        if (StringUtils.isBlank(bucket)) {
            logger.error("Bucket param is not set in plugin. You must provide it");
            throw new RuntimeException("Bucket param is not set in plugin. You must provide it");
        }
    }


    /**
     * Check S3 context Secret variables
     */
    private static void checkS3Context(S3ContextKeyDTO s3ContextKeys) {

        // Uses isEmpty, so a whitespace-only key passes. Each missing key is logged with its
        // attribute name, and then an exception is thrown.
        if (StringUtils.isEmpty(s3ContextKeys.getPublicKey())) {
            logger.error("{} - S3 param is not set in plugin and context. You must provide it(context is preferred)",
                    ATTRIBUTE_ACCESS_KEY);
            throw new RuntimeException("S3 Access Key is not defined");
        }

        if (StringUtils.isEmpty(s3ContextKeys.getPrivateKey())) {
            logger.error("{} - S3 param is not set in plugin and context. You must provide it(context is preferred)",
                    ATTRIBUTE_SECRET_KEY);
            throw new RuntimeException("S3 Secret Key is not defined");
        }
    }
}
