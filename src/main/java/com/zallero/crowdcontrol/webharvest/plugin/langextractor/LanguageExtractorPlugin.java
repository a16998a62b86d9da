/*
 * Web-Harvest plugin that downloads the page at its required url attribute, converts it to text
 * and detects the language of that text. executePlugin reads the attribute, hands it to the retry
 * loop, and wraps the single result item in a ListVariable. Each attempt opens a fresh HTTP
 * stream, extracts text from it, closes the stream, and then runs the shared language extractor
 * with the scraper.
 */
package com.zallero.crowdcontrol.webharvest.plugin.langextractor;

import com.zallero.crowdcontrol.webharvest.connection.WebHarvestHttpConnector;
import com.zallero.crowdcontrol.webharvest.extractor.language.Language;
import com.zallero.crowdcontrol.webharvest.extractor.language.LanguageExtractor;
import com.dorsadex.utils.text.TikaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.Variable;

public class LanguageExtractorPlugin extends WebHarvestPlugin {

    private static final Logger logger = LoggerFactory.getLogger(LanguageExtractorPlugin.class);
    private static final int RETRY_MAX_COUNT = 5;
    private static final String URL = "url";


    @Override
    public String getName() {
        return "language-extractor";
    }

    /**
     * Extraction failures do not escape from here; after the retries run out, the returned
     * one-element list holds an error item instead.
     */
    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext scraperContext) {
        logger.debug("language-extractor plugin started...");
        String url = evaluateAttribute(URL, scraper);
        LanguageResultItem languageResultItem = extractLanguageWithRetries(url, scraper);
        List<LanguageResultItem> list = new ArrayList<>();
        list.add(languageResultItem);
        return new ListVariable(list);
    }

    /**
     * Makes up to RETRY_MAX_COUNT (5) attempts back to back with no pause. Any Exception from
     * download, text conversion or detection costs one attempt. The success item also gets its
     * error field set, so that field is non-null on both paths.
     */
    private LanguageResultItem extractLanguageWithRetries(String url, Scraper scraper) {
        int i = 0;
        while (i < RETRY_MAX_COUNT) {
            try {
                Language language = extractLanguage(url, scraper);
                LanguageResultItem resultItem = new LanguageResultItem();
                resultItem.setLanguage(language);
                resultItem.setError("No errors occur");
                return resultItem;
            } catch (Exception e) {
                // Attempts are logged 1-based: the first failure reports "at 1 time" and the fifth
                // reports "at 5 time".
                logger.warn("Got exception while trying to execute language-extractor web harvest element (at " +
                        (i + 1) + " time): " + e.getLocalizedMessage(), e);
                i++;
            }
        }
        String error = "Fail to extract language from " + url + " after " + RETRY_MAX_COUNT
                + " times repeat. See logs for details";
        logger.error(error);
        return constructErrorResultItem(error);
    }

    private LanguageResultItem constructErrorResultItem(String errorMessage) {
        LanguageResultItem resultItem = new LanguageResultItem();
        // The item carries a Language built from the error text and 0.0 rather than null, so
        // callers that read the language still receive an object.
        Language language = new Language(errorMessage, 0.0);
        resultItem.setError(errorMessage);
        resultItem.setLanguage(language);
        return resultItem;
    }

    private Language extractLanguage(String url, Scraper scraper) throws Exception {
        WebHarvestHttpConnector httpConnector = new WebHarvestHttpConnector();
        InputStream inputStream = null;
        String resultText;
        try {
            inputStream = httpConnector.getInputStream(url);
            resultText = TikaUtils.extractText(inputStream); //NOSONAR
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) { //NOSONAR
                }
            }
        }
        // Detection runs only after the stream is closed, on the fully extracted text.
        return LanguageExtractor.getInstance().extract(resultText, scraper);
    }

    @Override
    public String[] getValidAttributes() {
        return new String[]{URL};
    }

    @Override
    public String[] getRequiredAttributes() {
        return new String[]{URL};
    }
}
