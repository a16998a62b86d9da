/*
 * Web-harvest plugin for the configuration element. It runs the element's body and saves the
 * result as the task configuration context variable, where later steps can read it. The element
 * itself returns nothing.
 */
package com.zallero.crowdcontrol.webharvest.plugin.configuration;

import com.zallero.crowdcontrol.webharvest.WebHarvestConstants;

import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.Variable;

public class ConfigurationPlugin  extends WebHarvestPlugin {
    private static final String PLUGIN_NAME = "configuration";
    private static final String ATTRIBUTE_TEMPLATE = "template";

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    /**
     * The template attribute is accepted during validation, but executePlugin never reads it.
     */
    @Override
    public String[] getValidAttributes() {
        return new String[]
                {
                        ATTRIBUTE_TEMPLATE
                };

    }
    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        // The body must run before the store, because the stored value is the body's result.
        Variable bodyResult = executeBody(scraper, context);
        context.setVar(WebHarvestConstants.TASK_CONFIGURATION, bodyResult);

        // The configuration goes only into the context; the element's own output is empty.
        return EmptyVariable.INSTANCE;
    }
}
