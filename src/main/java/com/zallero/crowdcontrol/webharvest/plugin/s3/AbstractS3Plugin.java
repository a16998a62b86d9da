/*
 * Base Web-Harvest plugin for S3 elements that accepts only an optional endpoint-url attribute and
 * requires none; S3Plugin replaces both lists.
 */
package com.zallero.crowdcontrol.webharvest.plugin.s3;

import org.webharvest.runtime.processors.WebHarvestPlugin;

public abstract class AbstractS3Plugin extends WebHarvestPlugin {

    private static final String ATTRIBUTE_ENDPOINT_URL = "endpoint-url";

    @Override
    public String[] getValidAttributes() {
        return new String[]{ATTRIBUTE_ENDPOINT_URL};
    }

    @Override
    public String[] getRequiredAttributes() {
        return new String[]{};
    }
}
