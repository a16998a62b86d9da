package com.zallero.crowdcontrol.webharvest.extractor.language;

import org.apache.tika.language.detect.LanguageDetector;
import org.apache.tika.language.detect.LanguageResult;
import org.apache.tika.langdetect.optimaize.OptimaizeLangDetector;
import org.webharvest.runtime.Scraper;

/**
 * Detects the language of a text with Tika's Optimaize detector, whose models are loaded once.
 */
public final class LanguageExtractor {

    private static final LanguageExtractor INSTANCE = new LanguageExtractor();

    private final LanguageDetector detector = new OptimaizeLangDetector().loadModels();

    private LanguageExtractor() {
    }

    public static LanguageExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * The detector keeps the text it is given, so one detection runs at a time.
     */
    public synchronized Language extract(String text, Scraper scraper) {
        LanguageResult result = detector.detect(text);
        return new Language(result.getLanguage(), result.getRawScore());
    }
}
