package com.zallero.crowdcontrol.webharvest.connection;

import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * A RestTemplate for one service: its HTTP client keeps the session's cookies between calls, and
 * relative URIs are resolved against the service URL (when there is one).
 */
public class StatefulRestTemplate extends RestTemplate {

    public StatefulRestTemplate(String serviceUrl) {
        super(new HttpComponentsClientHttpRequestFactory(HttpClients.custom().build()));
        if (serviceUrl != null) {
            setUriTemplateHandler(new DefaultUriBuilderFactory(serviceUrl));
        }
    }
}
