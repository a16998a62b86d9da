/*
 * Checks that CachedRestTemplatesFactory is a singleton and that it hands back a template whose
 * HTTP client keeps the session cookie between calls to the same service URL. It also checks that
 * WebHarvestUtil builds the service URL and the Basic Authorization header from scraper context
 * variables. A local HttpServer records the path, Cookie and Authorization of each request and
 * sets a session cookie on every reply.
 */
package com.dorsadex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dorsadex.utils.security.Credentials;
import com.sun.net.httpserver.HttpServer;
import com.zallero.crowdcontrol.webharvest.connection.StatefulRestTemplate;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;
import com.zallero.crowdcontrol.webharvest.web.WebServiceConnectionProperties;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.NodeVariable;

class CachedRestTemplatesFactoryTest {

    @Test
    void oneTemplatePerServiceKeepsSessionAndCallsBotPluginApiWithBasicAuth() throws Exception {
        // The handler runs on the server's thread while the test thread reads the list, hence a
        // thread-safe list.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 binds a free ephemeral port; backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Cookie")
                    + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            // Every reply sets the cookie, so the Cookie header on the next request shows whether
            // the client kept it.
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=s1; Path=/");
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ScraperContext context = new ScraperContext();
        // The "/api" prefix shows how relative URIs resolve under the service URL: "/login" is
        // requested as "/api/login".
        context.setVar("ctIntegrationBotPluginApiUrl", new NodeVariable("http://localhost:" + server.getAddress().getPort() + "/api"));
        // getHeaderWithAuthorization reads these credentials to build the Basic header sent on
        // both requests.
        context.setVar("userInternalCredentials", new NodeVariable(new Credentials("bot", "secret")));
        CachedRestTemplatesFactory factory = CachedRestTemplatesFactory.getInstance();
        try {
            StatefulRestTemplate template = factory.getRestTemplate(WebHarvestUtil.createBaseConnectionProperties(context));
            HttpEntity<Void> request = new HttpEntity<>(WebHarvestUtil.getHeaderWithAuthorization(context));

            // No cookie has been received yet, so this request is logged with Cookie "null".
            template.exchange("/login", HttpMethod.GET, request, String.class);
            // The properties are built anew, yet the template returned carries the first reply's
            // cookie, so the lookup goes by property values rather than by object identity.
            String body = factory.getRestTemplate(WebHarvestUtil.createBaseConnectionProperties(context))
                    .exchange("/tasks", HttpMethod.GET, request, String.class).getBody();

            assertEquals("ok", body);
            // Both requests carry the same Basic value; only the second carries SESSION=s1.
            assertEquals(List.of("/api/login null Basic Ym90OnNlY3JldA==", "/api/tasks SESSION=s1 Basic Ym90OnNlY3JldA=="), requests);
            assertSame(factory, CachedRestTemplatesFactory.getInstance());
            // Properties with no service URL map to a different template.
            assertNotSame(template, factory.getRestTemplate(new WebServiceConnectionProperties()));
        } finally {
            server.stop(0);
        }
    }
}
