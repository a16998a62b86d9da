/*
 * Checks how the s3 element finds its bucket, keys, endpoint and signer. A local HttpServer
 * answers every request with an empty bucket listing and records the Authorization header. A
 * plugin subclass makes a real listBuckets call through the plugin's client and adds a slow
 * pending upload. The tests then see which key signed the request and which signer was used, that
 * execution waits for the upload, and that the client is closed afterwards. Keys come from
 * attributes, from context variables, or from the key map entry named by s3-keys-type, which wins
 * over the context variables.
 */
package com.zallero.crowdcontrol.webharvest.plugin.s3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.utils.S3Client;
import com.dorsadex.utils.client.S3ContextKeyDTO;
import com.sun.net.httpserver.HttpServer;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.NodeVariable;
import org.webharvest.runtime.variables.Variable;

class S3PluginTest {

    /**
     * This is a minimal bucket listing that the SDK can parse, with no buckets.
     */
    private static final String LIST_BUCKETS = "<ListAllMyBucketsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
            + "<Owner><ID>owner</ID></Owner><Buckets></Buckets></ListAllMyBucketsResult>";

    /**
     * The server thread writes and the test thread reads, hence a thread-safe list.
     */
    private final List<String> authorizations = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String endpoint;

    /** A body child: lists the buckets through the plugin's client and adds a pending upload. */
    public static class ListingS3Plugin extends S3Plugin {
        /**
         * The client is kept static so that it stays reachable after execute(), which lets a test
         * check that it was closed.
         */
        static S3Client client;

        @Override
        protected Variable executeBody(Scraper scraper, ScraperContext context) {
            client = getS3Client(scraper);
            // The call sends one signed request to the local server, whose Authorization header
            // the tests inspect.
            client.getAmazonS3().listBuckets();
            S3ResultItem item = new S3ResultItem();
            // The upload finishes only after 300 ms on another thread, so isDone() right after
            // execute() shows that the element waited for it.
            item.setAsyncUpload(CompletableFuture.supplyAsync(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored because the exception cleared it.
                    Thread.currentThread().interrupt();
                }
                return true;
            }));
            // The item is added before the parent body runs, so it ends up in the element's result
            // list.
            getResultList().add(item);
            // The parent body produces the result; the first test shows that by the time execute()
            // returns, the upload is done and the client is closed.
            return super.executeBody(scraper, context);
        }
    }

    @BeforeEach
    void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = LIST_BUCKETS.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        endpoint = "http://localhost:" + server.getAddress().getPort();
        // The script engine builder is set before any scraper is created.
        WebHarvestUtil.setScriptEngineConfigurationBuilder(new ScriptEngineConfiguration.Builder());
    }

    @AfterEach
    void stopServer() {
        // Each test gets its own server and port, which are released here.
        server.stop(0);
    }

    private Scraper scraper(String s3Element) {
        Scraper scraper = WebHarvestUtil.createScraperFromContent("<config>" + s3Element + "</config>");
        // The subclass is registered in place of S3Plugin, so s3 elements run the listing body.
        scraper.registerPlugin(ListingS3Plugin.class);
        return scraper;
    }

    @Test
    void keysFromAttributesSignRequestsAndPendingUploadIsAwaitedBeforeClientCloses() {
        List<Variable> results = scraper("<s3 bucket='b' access-key='attrKey' secret-key='s' endpoint-url='" + endpoint + "'/>")
                .execute();

        List<Object> items = ((ListVariable) results.get(0)).toList();
        // The single item is the one the subclass added.
        assertEquals(1, items.size());
        // The upload is done when execute() returns, so the pending upload was awaited.
        assertTrue(((S3ResultItem) items.get(0)).getAsyncUpload().isDone());
        // Without a signer type the request uses AWS4-HMAC-SHA256, and its credential starts with
        // the access-key attribute.
        assertTrue(authorizations.get(0).startsWith("AWS4-HMAC-SHA256 Credential=attrKey/"), authorizations.get(0));
        // The client was shut down after execution, so a further call fails.
        assertThrows(Exception.class, () -> ListingS3Plugin.client.getAmazonS3().listBuckets());
    }

    @Test
    void keysAndEndpointFromContextAndSignerType() {
        Scraper scraper = scraper("<s3 bucket='b'/>");
        // With no key or endpoint attributes, the plugin reads these context variables instead.
        scraper.getContext().setVar("s3AccessKey", new NodeVariable("contextKey"));
        scraper.getContext().setVar("s3SecretKey", new NodeVariable("s"));
        scraper.getContext().setVar("s3EndpointUrl", new NodeVariable(endpoint));
        // This signer type switches the header to the "AWS <key>:" form checked below.
        scraper.getContext().setVar("s3SignerType", new NodeVariable("S3SignerType"));
        scraper.execute();

        assertTrue(authorizations.get(0).startsWith("AWS contextKey:"), authorizations.get(0));
    }

    @Test
    void keysAndEndpointFromKeyMapCopy() {
        S3ContextKeyDTO keys = new S3ContextKeyDTO();
        keys.setPublicKey("mapKey");
        keys.setPrivateKey("s");
        keys.setEndpointURL(endpoint);
        // s3-keys-type selects the "archive" entry of the s3KeyMap variable.
        Scraper scraper = scraper("<s3 bucket='b' s3-keys-type='archive'/>");
        scraper.getContext().setVar("s3AccessKey", new NodeVariable("contextKey"));
        scraper.getContext().setVar("s3KeyMap", new NodeVariable(Map.of("archive", keys)));
        scraper.execute();

        // The map entry's key signs the request, even though s3AccessKey is also set in the
        // context.
        assertTrue(authorizations.get(0).startsWith("AWS4-HMAC-SHA256 Credential=mapKey/"), authorizations.get(0));
    }

    @Test
    void missingBucketOrKeysFail() {
        // A blank bucket counts as missing, not only a null one.
        assertEquals("Bucket param is not set in plugin. You must provide it",
                assertThrows(RuntimeException.class, () -> scraper("<s3 bucket=' ' access-key='a' secret-key='s'/>").execute())
                        .getMessage());
        // The access key is reported as missing when neither an attribute nor the context supplies
        // it.
        assertEquals("S3 Access Key is not defined",
                assertThrows(RuntimeException.class, () -> scraper("<s3 bucket='b' secret-key='s'/>").execute()).getMessage());
        // A missing secret key fails in the same way, with its own message.
        assertEquals("S3 Secret Key is not defined",
                assertThrows(RuntimeException.class, () -> scraper("<s3 bucket='b' access-key='a'/>").execute()).getMessage());
    }
}
