/*
 * Checks GET requests made by WebHarvestHttpConnector against a local server. The body, status
 * code, reason phrase and URL land in a ValidationResponse, extra headers are sent when given, and
 * getInputStream streams the body. A request that cannot be made, whether refused or malformed,
 * comes back as code 404 with no content instead of an exception.
 */
package com.zallero.crowdcontrol.webharvest.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorsadex.utils.validator.web.ValidationResponse;
import com.sun.net.httpserver.HttpServer;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;

class WebHarvestHttpConnectorTest {

    private final WebHarvestHttpConnector connector = new WebHarvestHttpConnector();

    @Test
    void getRequestGivesBodyStatusAndUrlWithOrWithoutScraper() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The handler echoes the X-Bot header, so the body shows whether the header was sent;
            // without it the body reads "hello null".
            byte[] body = ("hello " + exchange.getRequestHeaders().getFirst("X-Bot")).getBytes(StandardCharsets.UTF_8);
            // A non-200 status shows that the code is passed through unchanged, with its standard
            // reason phrase "Accepted".
            exchange.sendResponseHeaders(202, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/check";
        // The script engine builder is set before a scraper is created, as in the other scraper
        // tests.
        WebHarvestUtil.setScriptEngineConfigurationBuilder(new ScriptEngineConfiguration.Builder());
        try {
            // A null scraper is accepted.
            ValidationResponse plain = connector.performGetHttpRequest(null, url);
            // "<config/>" is enough to obtain a scraper; the map adds X-Bot=b1 to the request.
            ValidationResponse withHeaders = connector.performGetHttpRequest(
                    WebHarvestUtil.createScraperFromContent("<config/>"), url, Map.of("X-Bot", "b1"));

            assertEquals("hello null", plain.getContent());
            assertEquals(202, plain.getCode());
            assertEquals("Accepted", plain.getMessage());
            assertEquals(url, plain.getUrl());
            assertEquals("hello b1", withHeaders.getContent());
            try (InputStream input = connector.getInputStream(url)) {
                assertEquals("hello null", new String(input.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    void requestThatCannotBeMadeGives404() throws Exception {
        int port;
        // Opening and then closing a socket on port 0 gives a port with no listener, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }

        String url = "http://localhost:" + port + "/";
        ValidationResponse refused = connector.performGetHttpRequest(null, url);

        // A refused connection is reported as 404 with null content and the requested URL kept.
        assertEquals(404, refused.getCode());
        assertNull(refused.getContent());
        assertEquals(url, refused.getUrl());
        // A malformed URL also yields 404.
        assertEquals(404, connector.performGetHttpRequest(null, "not a url").getCode());
    }
}
