/*
 * Exercises the static WebHarvestUtil helpers that read values from a scraper context, build API
 * URLs and an Authorization header, convert web-harvest variables into plain lists and maps, read
 * the proxy of a scraper, create scrapers and scraper configurations from several sources, and
 * register execution-finish listeners. Each test starts with a fresh ScraperContext and with a
 * shared script-engine builder reset to one classpath, "shared.jar". The configuration factories
 * are expected to apply that builder to every configuration they create.
 */
package com.zallero.crowdcontrol.webharvest.util;

import static com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.utils.PropertyUtils;
import com.dorsadex.utils.security.Credentials;
import com.zallero.crowdcontrol.webharvest.WebHarvestConstants;
import com.zallero.crowdcontrol.webharvest.config.PoolableScraperConfiguration;
import com.zallero.crowdcontrol.webharvest.executor.BotExecutionFinishListener;
import com.zallero.crowdcontrol.webharvest.plugin.configuration.ConfigurationPlugin;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.webharvest.definition.ScraperConfiguration;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.plugins.DbRowVariable;
import org.webharvest.runtime.scripting.BeanShellScriptEngine;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.NodeVariable;
import org.xml.sax.InputSource;

class WebHarvestUtilTest {

    /**
     * A new context per test instance, so variables set in one test are not seen by another.
     */
    private final ScraperContext context = new ScraperContext();

    @BeforeEach
    void sharedScriptEngineBuilder() {
        // Static state of WebHarvestUtil, set again before each test. The factory tests expect
        // "shared.jar" to be the first classpath of every configuration built afterwards.
        setScriptEngineConfigurationBuilder(new ScriptEngineConfiguration.Builder().withAdditionalClasspaths(List.of("shared.jar")));
    }

    @Test
    void propertyValuesFromContext() {
        context.setVar("url", new NodeVariable("http://localhost/api"));
        // A variable holding the NOT_DEFINED marker must read back as null, the same as a variable
        // that was never set.
        context.setVar("undefined", new NodeVariable(PropertyUtils.NOT_DEFINED));
        context.setVar("limit", new NodeVariable(42));
        context.setVar("empty", EmptyVariable.INSTANCE);
        // The scraper has its own context, separate from the field. Setting limit to 7 there shows
        // that the Scraper overload of getWrappedObjFromContext reads the scraper's context and
        // not this one.
        Scraper scraper = createScraperFromContent("<config/>");
        scraper.getContext().setVar("limit", new NodeVariable(7));

        assertEquals("http://localhost/api", getPropertyValue(context, "url"));
        assertNull(getPropertyValue(context, "undefined"));
        assertNull(getPropertyValue(context, "missing"));
        // getTypedPropertyValue keeps the wrapped Integer, whereas getPropertyValue yields a
        // String. An EmptyVariable gives null.
        assertEquals(42, (Integer) getTypedPropertyValue(context, "limit"));
        assertNull(getTypedPropertyValue(context, "empty"));
        assertEquals(42, getWrappedObjFromContext(context, "limit"));
        assertEquals(7, getWrappedObjFromContext(scraper, "limit"));
        assertNull(getWrappedObjFromContext(context, "missing"));
    }

    @Test
    void apiUrlsAndAuthorization() {
        // Before any variables are set, a missing ctAppApiUrl must throw with the variable's name
        // in the message.
        assertEquals("'ctAppApiUrl' variable is not defined",
                assertThrows(RuntimeException.class, () -> getRestBasePath(context)).getMessage());
        // An empty string is wrapped in a NodeVariable, yet getUserCredentials must still report
        // it as null, so a blank value counts as absent.
        context.setVar("userInternalCredentials", new NodeVariable(""));
        assertEquals("'userInternalCredentials' is null",
                assertThrows(RuntimeException.class, () -> getUserCredentials(context)).getMessage());

        context.setVar("ctAppApiUrl", new NodeVariable("http://localhost/app"));
        context.setVar("ctIntegrationBotPluginApiUrl", new NodeVariable("http://localhost/bot"));
        context.setVar("userInternalCredentials", new NodeVariable(new Credentials("bot", "secret")));

        assertEquals("http://localhost/app", getRestBasePath(context));
        assertEquals("http://localhost/bot", getCtBotPluginApiUrl(context));
        // The connection properties take the bot plugin URL, not ctAppApiUrl.
        assertEquals("http://localhost/bot", createBaseConnectionProperties(context).getServiceUrl());
        // The expected header value is a fixed literal built from the Credentials set above, so
        // any change in how the header is encoded breaks this check.
        assertEquals("Basic Ym90OnNlY3JldA==", getHeaderWithAuthorization(context).getFirst("Authorization"));
    }

    @Test
    void nullAndEmptyVariables() {
        // isNull is true for a null reference and for EmptyVariable, but false for a NodeVariable
        // holding an empty string. isNullOrEmpty also counts that empty string.
        assertTrue(isNull(null));
        assertTrue(isNull(EmptyVariable.INSTANCE));
        assertFalse(isNull(new NodeVariable("")));
        assertTrue(isNullOrEmpty(new NodeVariable("")));
        assertFalse(isNullOrEmpty(new NodeVariable("x")));
    }

    @Test
    void variablesConvertToPlainObjects() {
        // One database row with the columns id and name. It is expected to convert into a map of
        // column name to value.
        DbRowVariable row = new DbRowVariable(new String[]{"id", "name"}, new Object[]{1, "first"});
        ListVariable nested = new ListVariable(List.of(new NodeVariable("x"), new ListVariable(List.of(row)),
                new ListVariable(List.of(new NodeVariable("y"), EmptyVariable.INSTANCE))));

        // Traced: "x" stays "x"; a list holding only the row unwraps to the row's map; the list of
        // "y" and EmptyVariable becomes ["y", null]. Arrays.asList is used because List.of rejects
        // null.
        assertEquals(List.of("x", Map.of("id", 1, "name", "first"), Arrays.asList("y", null)), variableConvertToObject(nested));
        // A one-element list unwraps to its element, but an empty list stays an empty list. A
        // value that is not a variable passes through unchanged.
        assertEquals("x", variableConvertToObject(new ListVariable(List.of(new NodeVariable("x")))));
        assertEquals(List.of(), variableConvertToObject(new ListVariable(List.of())));
        assertNull(variableConvertToObject(EmptyVariable.INSTANCE));
        assertEquals("plain", variableConvertToObject("plain"));
    }

    @Test
    void proxyInfoFromScraper() {
        Scraper scraper = createScraperFromContent("<config/>");
        // A null scraper, a scraper without a proxy, and a proxy port of -1 must all give null.
        assertNull(getProxyInfo(null));
        assertNull(getProxyInfo(scraper));
        scraper.getHttpClientManager().setHttpProxy(new HttpHost("proxy.local", -1));
        assertNull(getProxyInfo(scraper));

        // Without proxy credentials, user and password become empty strings. Username-password
        // credentials and NT credentials must both yield their user and password.
        scraper.getHttpClientManager().setHttpProxy(new HttpHost("proxy.local", 3128));
        assertEquals(new ProxyInfo("proxy.local", 3128, "", ""), getProxyInfo(scraper));
        scraper.getHttpClientManager().setHttpProxyCredentials(new UsernamePasswordCredentials("user", "pw".toCharArray()));
        assertEquals(new ProxyInfo("proxy.local", 3128, "user", "pw"), getProxyInfo(scraper));
        scraper.getHttpClientManager().setHttpProxyCredentials(new NTCredentials("user", "nt".toCharArray(), null, null));
        assertEquals(new ProxyInfo("proxy.local", 3128, "user", "nt"), getProxyInfo(scraper));
    }

    @Test
    void scraperAndConfigurationFactories(@TempDir Path dir) throws Exception {
        // The body of the <configuration> element is the value that each created scraper must
        // leave in its context.
        String config = "<config><configuration>configured</configuration></config>";
        Path file = Files.writeString(dir.resolve("config.xml"), config);

        // The configuration is built five ways: from content, a file path, a file URL, a stream
        // and a classpath resource. The resource webharvest/config.xml must therefore also produce
        // "configured".
        for (ScraperConfiguration configuration : List.of(createScraperConfigurationFromContent(config),
                createScraperConfigurationFromFile(file.toString()), createScraperConfigurationFromUrl(file.toUri().toString()),
                createScraperConfigurationFromStream(Files.newInputStream(file)),
                createScraperConfigurationFromResource("webharvest/config.xml"))) {
            assertEquals(List.of("shared.jar"), configuration.getScriptEngineConfiguration().getAdditionalClasspaths());
            Scraper scraper = createScraper(configuration);
            // Registered before execute, so the <configuration> element has a plugin to handle it.
            scraper.registerPlugin(ConfigurationPlugin.class);
            scraper.execute();
            assertEquals("configured", scraper.getContext().getVar(WebHarvestConstants.TASK_CONFIGURATION).toString());
        }
        // A missing classpath resource must throw IllegalArgumentException naming the resource.
        assertEquals("Cannot find resource: none.xml",
                assertThrows(IllegalArgumentException.class, () -> createScraperFromResource("none.xml")).getMessage());
    }

    @Test
    void poolableConfigurationKeepsEngineVariablesAndClasspaths() {
        // The pooled configuration must keep the very engine and variables-map instances passed
        // in, not copies.
        BeanShellScriptEngine engine = new BeanShellScriptEngine();
        Map<String, Object> variables = Map.of("workers", 2);
        ScriptEngineConfiguration given = new ScriptEngineConfiguration.Builder().build();

        PoolableScraperConfiguration pooled = (PoolableScraperConfiguration) createPoolableScraperConfiguration(
                engine, new InputSource(new StringReader("<config/>")), List.of("bot.jar"), variables);

        assertSame(engine, pooled.getScriptEngine());
        assertSame(variables, pooled.getScraperRuntimeConfigVariables());
        // Traced: the shared builder gives ["shared.jar"] and the call adds ["bot.jar"], giving
        // ["shared.jar", "bot.jar"]. The following check shows the shared builder itself still
        // holds only "shared.jar" afterwards.
        assertEquals(List.of("shared.jar", "bot.jar"), pooled.getScriptEngineConfiguration().getAdditionalClasspaths());
        assertEquals(List.of("shared.jar"),
                createScraperConfigurationFromContent("<config/>").getScriptEngineConfiguration().getAdditionalClasspaths());
        // When an explicit ScriptEngineConfiguration is passed, that exact instance must be used
        // and the shared builder is bypassed.
        assertSame(given, createPoolableScraperConfiguration(engine, new InputSource(new StringReader("<config/>")),
                given, variables).getScriptEngineConfiguration());
    }

    @Test
    void finishListenersShareOneListInContext() {
        // Two distinct instances, so the order check can tell them apart.
        BotExecutionFinishListener first = new BotExecutionFinishListener() { };
        BotExecutionFinishListener second = new BotExecutionFinishListener() { };

        // The second call must append to the same list stored under VAR_EXECUTION_FINISH_LISTENERS
        // instead of replacing it, keeping insertion order.
        addExecutionFinishListener(context, first);
        addExecutionFinishListener(context, second);

        assertEquals(List.of(first, second),
                context.getVar(WebHarvestConstants.VAR_EXECUTION_FINISH_LISTENERS).getWrappedObject());
    }
}
