/*
 * Checks that the configuration element stores its body text unchanged as the TASK_CONFIGURATION
 * context variable, and that it returns the empty variable as its own result.
 */
package com.zallero.crowdcontrol.webharvest.plugin.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zallero.crowdcontrol.webharvest.WebHarvestConstants;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.Variable;

class ConfigurationPluginTest {

    @Test
    void bodyBecomesTaskConfigurationAndResultIsEmpty() {
        WebHarvestUtil.setScriptEngineConfigurationBuilder(new ScriptEngineConfiguration.Builder());
        Scraper scraper = WebHarvestUtil.createScraperFromContent(
                "<config><configuration template='t'>{\"retries\": 3}</configuration></config>");
        scraper.registerPlugin(ConfigurationPlugin.class);

        List<Variable> results = scraper.execute();

        // assertSame checks identity with the shared EmptyVariable instance, not just an empty
        // value.
        assertSame(EmptyVariable.INSTANCE, results.get(0));
        assertEquals("{\"retries\": 3}", scraper.getContext().getVar(WebHarvestConstants.TASK_CONFIGURATION).toString());
    }
}
