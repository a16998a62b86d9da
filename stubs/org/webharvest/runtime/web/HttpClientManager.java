// Stand-in for the host engine's HttpClientManager (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.web;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.webharvest.exception.HttpException;

/**
 * Does the scraper's HTTP requests with Apache HttpClient 5, through the proxy when one is set.
 */
public class HttpClientManager {

    private HttpHost httpProxy;
    private Credentials httpProxyCredentials;

    /**
     * @param multipart not supported here: parameters are sent in the query (GET) or as a form
     */
    public HttpResponseWrapper execute(String methodType, boolean followRedirects, boolean multipart, String url,
                                       String charset, String username, String password,
                                       Map<String, String> params, Map<String, String> headers) {
        ClassicRequestBuilder request = ClassicRequestBuilder.create(methodType).setUri(url)
                .setCharset(charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
        params.forEach(request::addParameter);
        if (headers != null) {
            headers.forEach(request::addHeader);
        }
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        if (username != null) {
            credentialsProvider.setCredentials(new AuthScope(null, -1),
                    new UsernamePasswordCredentials(username, password == null ? new char[0] : password.toCharArray()));
        }
        if (httpProxy != null && httpProxyCredentials != null) {
            credentialsProvider.setCredentials(new AuthScope(httpProxy), httpProxyCredentials);
        }
        try (CloseableHttpClient client = HttpClients.custom()
                .setProxy(httpProxy)
                .setDefaultCredentialsProvider(credentialsProvider)
                .setDefaultRequestConfig(RequestConfig.custom().setRedirectsEnabled(followRedirects).build())
                .build()) {
            return client.execute(request.build(), response -> new HttpResponseWrapper(
                    response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity()),
                    response.getCode(), response.getReasonPhrase()));
        } catch (IOException e) {
            throw new HttpException("HTTP " + methodType + " " + url + " failed: " + e.getMessage(), e);
        }
    }

    public Optional<HttpHost> getHttpProxy() {
        return Optional.ofNullable(httpProxy);
    }

    public void setHttpProxy(HttpHost httpProxy) {
        this.httpProxy = httpProxy;
    }

    public Optional<Credentials> getHttpProxyCredentials() {
        return Optional.ofNullable(httpProxyCredentials);
    }

    public void setHttpProxyCredentials(Credentials httpProxyCredentials) {
        this.httpProxyCredentials = httpProxyCredentials;
    }
}
