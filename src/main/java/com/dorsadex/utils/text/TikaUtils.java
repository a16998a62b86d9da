/*
 * Extracts plain text from documents with Apache Tika, either through the auto-detecting Tika
 * facade or through a caller-chosen parser and content handler, optionally wrapped with a
 * Boilerpipe extractor. The byte-array entry point picks the path by whether a parser class is
 * given, builds the parser and extractor through their no-arg constructors, and closes its own
 * stream.
 */
package com.dorsadex.utils.text;

import de.l3s.boilerpipe.BoilerpipeExtractor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.IOUtils;
import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.sax.boilerpipe.BoilerpipeContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public final class TikaUtils {

    /**
     * 100 * 1024 * 1024 = 104,857,600, used as a character count both by setMaxStringLength and by
     * the BodyContentHandler write limit.
     */
    private static final int MAXIMUM_CONTENT_SIZE = 100 * 1024 * 1024; // 100 MB

    private TikaUtils() {
    }

    public static String extractText(final InputStream responseStream) throws IOException, TikaException {
        Tika tika = new Tika();
        tika.setMaxStringLength(MAXIMUM_CONTENT_SIZE);
        return tika.parseToString(responseStream);
    }

    public static String extractText(
            final byte[] content,
            final Class<? extends Parser> parserClass,
            final Class<? extends ContentHandler> contentHandlerClass,
            final Class<? extends BoilerpipeExtractor> extractorBaseClass)
            throws NoSuchMethodException, IllegalAccessException,
            InstantiationException, InvocationTargetException, IOException, TikaException, SAXException {
        String text;
        InputStream inputStream = null;
        try {
            // Without a parser class, the handler and extractor arguments are ignored and the
            // facade detects the type itself.
            if (null != parserClass) {
                inputStream = new ByteArrayInputStream(content);
                ContentHandler handler = new BodyContentHandler(MAXIMUM_CONTENT_SIZE);
                if (extractorBaseClass != null) {
                    BoilerpipeExtractor extractorBase = extractorBaseClass.newInstance();
                    // Wrapping happens only when the requested handler class is
                    // BoilerpipeContentHandler or one of its supertypes, and the constructor is
                    // then looked up on that requested class; contentHandlerClass must be non-null
                    // here.
                    if (contentHandlerClass.isAssignableFrom(BoilerpipeContentHandler.class)) {
                        handler = contentHandlerClass
                                .getConstructor(ContentHandler.class, BoilerpipeExtractor.class)
                                .newInstance(handler, extractorBase);
                    }

                }
                Parser parser = parserClass.newInstance();
                text = extractText(inputStream, parser, handler);
            } else {
                text = extractText(content);
            }
        } finally {
            // closeQuietly accepts the null stream left by the fallback path.
            IOUtils.closeQuietly(inputStream);
        }

        return text;
    }

    private static String extractText(
            final InputStream responseStream,
            final Parser parser,
            final ContentHandler contentHandler) throws TikaException, SAXException, IOException {

        parser.parse(responseStream, contentHandler, new Metadata(), new ParseContext());

        // A Boilerpipe handler's kept text is read from its TextDocument, while other handlers
        // such as BodyContentHandler return their collected text from toString.
        if (contentHandler instanceof BoilerpipeContentHandler) {
            return ((BoilerpipeContentHandler) contentHandler).getTextDocument().getContent();
        }
        return contentHandler.toString();
    }

    private static String extractText(final byte[] content) throws IOException, TikaException {
        InputStream inputStream = new ByteArrayInputStream(content);
        return extractText(inputStream);


    }
}
