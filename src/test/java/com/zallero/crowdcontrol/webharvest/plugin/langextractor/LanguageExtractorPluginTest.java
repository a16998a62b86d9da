/*
 * Runs language-extractor elements through a scraper and checks the results. Pages served over
 * HTTP and read from file: URIs come back as their detected languages. An unreadable URL yields an
 * error item after retries, and an element without a url attribute is rejected. The pages are read
 * from example/ relative to the working directory.
 */
package com.zallero.crowdcontrol.webharvest.plugin.langextractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.Variable;

class LanguageExtractorPluginTest {

    /**
     * Each top-level element yields one result, a ListVariable whose first entry is that element's
     * LanguageResultItem; the helper returns those items in element order.
     */
    private static List<LanguageResultItem> run(String elements) {
        WebHarvestUtil.setScriptEngineConfigurationBuilder(new ScriptEngineConfiguration.Builder());
        Scraper scraper = WebHarvestUtil.createScraperFromContent("<config>" + elements + "</config>");
        scraper.registerPlugin(LanguageExtractorPlugin.class);
        return scraper.execute().stream()
                .map(result -> (LanguageResultItem) ((ListVariable) result).get(0))
                .toList();
    }

    @Test
    void pagesOverHttpAndFromFilesComeBackAsTheirLanguages() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is mapped onto the example/ directory, so "/de.html" serves
            // example/de.html.
            byte[] page = Files.readAllBytes(Path.of("example" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String http = "http://localhost:" + server.getAddress().getPort();
        try {
            // The sources are mixed in a de, en, en, de order so that the assertion checks element
            // order regardless of whether a page came over HTTP or from a file.
            List<LanguageResultItem> items = run("<language-extractor url='" + http + "/de.html'/>"
                    + "<language-extractor url='" + http + "/en.html'/>"
                    + "<language-extractor url='" + Path.of("example/en.html").toUri() + "'/>"
                    + "<language-extractor url='" + Path.of("example/de.html").toUri() + "'/>");

            assertEquals(List.of("de", "en", "en", "de"), items.stream().map(item -> item.getLanguage().getName()).toList());
            // A successful item carries the text "No errors occur" rather than a null error.
            assertEquals("No errors occur", items.get(0).getError());
            // The confidence is the detector's raw score.
            assertTrue(items.get(0).getLanguage().getConfidence() > 0.5);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void unreadableUrlGivesErrorItemAfterRetries() {
        // The file URI points to a file that does not exist, so every read attempt fails.
        String url = Path.of("example/missing.html").toUri().toString();

        LanguageResultItem item = run("<language-extractor url='" + url + "'/>").get(0);

        // After 5 failed attempts the element returns an item instead of throwing.
        assertEquals("Fail to extract language from " + url + " after 5 times repeat. See logs for details", item.getError());
        // The failed item still holds a Language, whose name is the error text and whose
        // confidence is 0.0.
        assertEquals(item.getError(), item.getLanguage().getName());
        assertEquals(0.0, item.getLanguage().getConfidence());
    }

    @Test
    void urlIsRequired() {
        // The missing attribute fails with IllegalArgumentException whose message names 'url'.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> run("<language-extractor/>"))
                .getMessage().contains("'url'"));
    }
}
