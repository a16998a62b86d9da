/*
 * Lazily creates one shared factory that caches a StatefulRestTemplate for each service URL, so
 * callers asking with the same URL get the same template back.
 */
package com.dorsadex.service;

import com.zallero.crowdcontrol.webharvest.connection.StatefulRestTemplate;
import com.zallero.crowdcontrol.webharvest.web.WebServiceConnectionProperties;

import java.util.concurrent.ConcurrentHashMap;

public class CachedRestTemplatesFactory {

	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully built
	 * instance.
	 */
	private static volatile CachedRestTemplatesFactory instance = null;
	private ConcurrentHashMap<String, StatefulRestTemplate> restTemplates = new ConcurrentHashMap<>();

	private CachedRestTemplatesFactory() {
	}

	public static CachedRestTemplatesFactory getInstance() {
		CachedRestTemplatesFactory localInstance = instance;
		if (localInstance == null) {
			synchronized (CachedRestTemplatesFactory.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new CachedRestTemplatesFactory();
				}
			}
		}
		return localInstance;
	}

	public StatefulRestTemplate getRestTemplate(WebServiceConnectionProperties connectionProperties) {
		// Only the service URL forms the key, so properties that differ in anything else still
		// share one template.
		String key = "K" + connectionProperties.getServiceUrl();
		return restTemplates.computeIfAbsent(key, k -> new StatefulRestTemplate(connectionProperties.getServiceUrl()));
	}

}
