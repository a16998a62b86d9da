/*
 * Runs HTTP GET requests through the web-harvest client manager and packs body, status and URL
 * into a ValidationResponse. Listed client-side failures come back as a response object rather
 * than being thrown. A separate method opens a raw stream through a small URL factory.
 */
package com.zallero.crowdcontrol.webharvest.connection;

import com.dorsadex.utils.validator.web.ValidationResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.webharvest.exception.HttpException;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.web.HttpClientManager;
import org.webharvest.runtime.web.HttpResponseWrapper;

public class WebHarvestHttpConnector {

    /**
     * Every caught failure reports this code, the same code as a real not-found reply, so only the
     * message tells the two apart.
     */
    private final static Integer ERROR_CODE = 404;

    private final WebharvestUrlFactory webharvestUrlFactory = new WebharvestUrlFactory();

    public ValidationResponse performGetHttpRequest(Scraper scraper, String url) {
        // Forwards with null headers.
        return performGetHttpRequest(scraper, url, null);
    }

    public ValidationResponse performGetHttpRequest(Scraper scraper, String url, Map<String, String> headers) {
        try {
            // With no scraper, a fresh manager is built for this single call, so state held by a
            // scraper's manager is not used.
            HttpClientManager httpClientManager = (scraper != null ? scraper.getHttpClientManager() : new HttpClientManager());
            HttpResponseWrapper responseWrapper = httpClientManager.execute("GET", true, false, url, null, null, null, Collections.emptyMap(), headers);
            ValidationResponse response = new ValidationResponse();
            // The body is always decoded as UTF-8, whatever charset the server declared.
            response.setContent(new String(responseWrapper.getBody(), StandardCharsets.UTF_8));
            response.setCode(responseWrapper.getStatusCode());
            response.setMessage(responseWrapper.getStatusText());
            response.setUrl(url);
            return response;
        } catch (IllegalArgumentException | IllegalStateException | HttpException e) {
            return constructErrorResponse(url, e);
        }
    }

    /**
     * The error response has no content, so callers reading the content must allow for it being
     * unset.
     */
    private ValidationResponse constructErrorResponse(String url, Exception e) {
        ValidationResponse response = new ValidationResponse();
        response.setCode(ERROR_CODE);
        response.setMessage(e.getMessage());
        response.setUrl(url);
        return response;
    }

    /**
     * Opens a connection to {@code url} and returns a readable input stream that reads from the connection.
     */
    public InputStream getInputStream(String url) throws IOException {
        // A malformed URL string fails here with MalformedURLException, which is an IOException,
        // before any connection is tried.
        return webharvestUrlFactory.create(url).openStream();
    }

    /**
     * Non-static inner class, so it can only be built through an enclosing connector instance.
     */
    public class WebharvestUrlFactory {

        public URL create(String url) throws IOException {
            return new URL(url);
        }
    }
}
