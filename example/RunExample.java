/*
 * Runs the Web-Harvest configuration file named by the first command-line argument with the
 * configuration, language-extractor and S3 plugins registered, then prints every result and the
 * task configuration variable. The script engine builder is set before the scraper is created, and
 * the plugins are registered before execute(), the same order the plugin tests follow.
 */
import com.zallero.crowdcontrol.webharvest.WebHarvestConstants;
import com.zallero.crowdcontrol.webharvest.plugin.configuration.ConfigurationPlugin;
import com.zallero.crowdcontrol.webharvest.plugin.langextractor.LanguageExtractorPlugin;
import com.zallero.crowdcontrol.webharvest.plugin.s3.S3Plugin;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;

import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;
import org.webharvest.runtime.variables.Variable;

/**
 * Does the host's part: runs the configuration named on the command line with the plugins.
 */
public class RunExample {

    public static void main(String[] args) throws Exception {
        WebHarvestUtil.setScriptEngineConfigurationBuilder(new ScriptEngineConfiguration.Builder());
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException before any scraper is
        // built.
        Scraper scraper = WebHarvestUtil.createScraper(WebHarvestUtil.createScraperConfigurationFromFile(args[0]));
        scraper.registerPlugin(ConfigurationPlugin.class);
        scraper.registerPlugin(LanguageExtractorPlugin.class);
        scraper.registerPlugin(S3Plugin.class);
        // The plugin tests get one result per top-level element, in element order.
        for (Variable result : scraper.execute()) {
            System.out.println("result: " + WebHarvestUtil.variableConvertToObject(result));
        }
        // This is the variable the configuration element fills with its body text, as
        // ConfigurationPluginTest checks.
        System.out.println(WebHarvestConstants.TASK_CONFIGURATION + ": "
                + scraper.getContext().getVar(WebHarvestConstants.TASK_CONFIGURATION));
    }
}
