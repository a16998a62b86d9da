/*
 * Checks that TikaUtils extracts text from an HTML page. Plain auto-detected extraction keeps all
 * the text and no markup. A Boilerpipe handler keeps the navigation links unless an extractor
 * class is given, and with DefaultExtractor it keeps only the article text.
 */
package com.dorsadex.utils.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.l3s.boilerpipe.extractors.DefaultExtractor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.tika.parser.html.JSoupParser;
import org.apache.tika.sax.boilerpipe.BoilerpipeContentHandler;
import org.junit.jupiter.api.Test;

class TikaUtilsTest {

    /**
     * The paragraph is long running prose so that it reads as main content, unlike the short link
     * labels.
     */
    private static final String MAIN = "The river that runs through the old town has been cleaned this year, and fish have "
            + "come back to it after a long absence. Volunteers gathered every weekend to collect rubbish from its banks, "
            + "and the council planted trees along the water so that the shade keeps it cool in summer.";
    /**
     * The page has a navigation list of short links, a heading, the paragraph twice and a footer
     * div; the link list is the boilerplate expected to be dropped.
     */
    private static final byte[] PAGE = ("<html><body><ul><li><a href='/'>Home</a></li><li><a href='/news'>News</a></li></ul>"
            + "<h1>River news</h1><p>" + MAIN + "</p><p>" + MAIN + "</p>"
            + "<div>Copyright 2026 Town Paper</div></body></html>").getBytes(StandardCharsets.UTF_8);

    @Test
    void autoDetectedTextHasNoMarkup() throws Exception {
        String text = TikaUtils.extractText(new ByteArrayInputStream(PAGE));

        assertTrue(text.contains(MAIN));
        assertFalse(text.contains("<p>"));
        // The stream overload and the byte-array overload with null parser, handler and extractor
        // give identical text.
        assertEquals(text, TikaUtils.extractText(PAGE, null, null, null));
    }

    @Test
    void boilerpipeGivesMainTextWithoutBoilerplate() throws Exception {
        // With BoilerpipeContentHandler but a null extractor class, the navigation label "Home"
        // still appears.
        String whole = TikaUtils.extractText(PAGE, JSoupParser.class, BoilerpipeContentHandler.class, null);
        // DefaultExtractor drops the link list and keeps the paragraph text.
        String main = TikaUtils.extractText(PAGE, JSoupParser.class, BoilerpipeContentHandler.class, DefaultExtractor.class);

        assertTrue(whole.contains("Home") && whole.contains(MAIN), whole);
        assertTrue(main.contains(MAIN), main);
        assertFalse(main.contains("Home"), main);
    }
}
