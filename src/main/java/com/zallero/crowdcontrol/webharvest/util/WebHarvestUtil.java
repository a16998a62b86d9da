package com.zallero.crowdcontrol.webharvest.util;

import com.zallero.crowdcontrol.webharvest.WebHarvestConstants;
import com.zallero.crowdcontrol.webharvest.config.PoolableScraperConfiguration;
import com.zallero.crowdcontrol.webharvest.executor.BotExecutionFinishListener;
import com.zallero.crowdcontrol.webharvest.web.WebServiceConnectionProperties;
import com.dorsadex.utils.PropertyUtils;
import com.dorsadex.utils.security.Credentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.core5.http.HttpHost;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.webharvest.definition.ScraperConfiguration;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.plugins.DbRowVariable;
import org.webharvest.runtime.scripting.BeanShellScriptEngine;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.NodeVariable;
import org.webharvest.runtime.variables.Variable;
import org.webharvest.runtime.web.HttpClientManager;
import org.xml.sax.InputSource;

/**
 * Helper class for WebHarvest-based bots.
 */
public class WebHarvestUtil {
	private static final Logger logger = LoggerFactory.getLogger(WebHarvestUtil.class);

	/**
	 * Shared by all configuration factories, which call build() on it. It must be set before any
	 * of them runs, or they fail with NullPointerException.
	 */
	private static ScriptEngineConfiguration.Builder scriptEngineConfigurationBuilder;

	public static void setScriptEngineConfigurationBuilder(ScriptEngineConfiguration.Builder scriptEngineConf) {
		scriptEngineConfigurationBuilder = scriptEngineConf;
	}

	/**
	 * Returns value of given property name from the scraper context
	 *
	 * @param context     {@link ScraperContext} to process the WH definition file
	 * @param property    parameter/property name
	 * @return property value, null if doesn't exist
	 */
	public static String getPropertyValue(ScraperContext context, String property) {
		Variable nodeVariable = context.getVar(property);
		if (nodeVariable != null) {
			// A wrapped value that is not a String throws ClassCastException. A value rejected by
			// isPropertyDefined is returned as null.
			String resultValue = (String) nodeVariable.getWrappedObject();
			if (PropertyUtils.isPropertyDefined(resultValue)) {
				return resultValue;
			}
		}
		return null;
	}

	/**
	 * Returns value of given property name from the scraper context
	 *
	 * @param <T>         target return type
	 * @param context     {@link ScraperContext} to process the WH definition file
	 * @param property    parameter/property name
	 * @return property value, null if doesn't exist
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getTypedPropertyValue(ScraperContext context, String property) {
		Variable nodeVariable = context.getVar(property);
		// An EmptyVariable counts as absent. The cast is unchecked, so a type mismatch only
		// surfaces where the caller assigns the result.
		if (nodeVariable != null && !(nodeVariable instanceof EmptyVariable)) {
			return (T) nodeVariable.getWrappedObject();
		}
		return null;
	}
	
	/**
	 * Gets CT base URL from context and returns URL for REST call.
	 *
	 * @param context {@link ScraperContext} to process the WH definition file
	 * @return The REST CT base URL
	 */
	public static String getRestBasePath(ScraperContext context) {
		Variable urlVariable = context.getVar(WebHarvestConstants.CT_APP_API_URL);
		// Fails both when the variable is missing and when it wraps null.
		if (isNull(urlVariable))
			throw new RuntimeException(String.format("'%s' variable is not defined", WebHarvestConstants.CT_APP_API_URL));

		return urlVariable.getWrappedObject().toString();
	}

	/**
	 * Gets CT Bot plugin api URL from context.
	 *
	 * @param context {@link ScraperContext} to process the WH definition file
	 * @return The CT Bot plugin api URL
	 */
	public static String getCtBotPluginApiUrl(ScraperContext context) {
		return getPropertyValue(context, WebHarvestConstants.CT_BOT_PLUGIN_API_URL);
	}

	/**
	 * @param context {@link ScraperContext} to process the WH definition file
	 * @return http headers with values for authorization
	 */
	public static HttpHeaders getHeaderWithAuthorization(ScraperContext context) {
		HttpHeaders headers = new HttpHeaders();

		Credentials credentials = getUserCredentials(context);
		// HTTP Basic form "user:password". For example, "bot:secret" encodes to
		// "Ym90OnNlY3JldA==". getBytes() uses the platform default charset.
		String plainCreds = credentials.getUsername() + ":" + credentials.getPassword();
		byte[] plainCredsBytes = plainCreds.getBytes();
		byte[] base64CredsBytes = Base64.encodeBase64(plainCredsBytes);
		String base64Creds = new String(base64CredsBytes);
		headers.add("Authorization", "Basic " + base64Creds);

		return headers;
	}

	/**
	 * Gets user credentials for authorization from context.
	 * @param context {@link ScraperContext} to process the WH definition file
	 * @return user credentials for authorization in the CT API
	 */
	public static Credentials getUserCredentials(ScraperContext context) {
		Variable credentialsVariable = context.getVar(WebHarvestConstants.USER_INTERNAL_CREDENTIALS);
		// Also rejects a variable whose string form is empty, not just a null one.
		if (isNullOrEmpty(credentialsVariable))
			throw new RuntimeException(String.format("'%s' is null", WebHarvestConstants.USER_INTERNAL_CREDENTIALS));

		return (Credentials) credentialsVariable.getWrappedObject();
	}

	/**
	 * Creates {@link WebServiceConnectionProperties} and sets base CT Bot plugin api URL to serviceUrl property.
	 * 
	 * @param context {@link ScraperContext} to process the WH definition file
	 * @return base connection properties
	 */
	public static WebServiceConnectionProperties createBaseConnectionProperties(ScraperContext context) {
		WebServiceConnectionProperties connectionProperties = new WebServiceConnectionProperties();
		connectionProperties.setServiceUrl(WebHarvestUtil.getCtBotPluginApiUrl(context));
		return connectionProperties;
	}

	/**
	 * Unlike isNullOrEmpty, a variable with an empty string form passes as non-null.
	 */
	public static boolean isNull(Variable variable) {
		return variable == null || variable.getWrappedObject() == null;
	}

	public static boolean isNullOrEmpty(Variable variable) {
		return variable == null || variable.getWrappedObject() == null || variable.toString().isEmpty();
	}

	/**
	 * @param context The context to get object from
	 * @param key Key to be used to get object from the context
	 * @return The object or null
	 */
	public static Object getWrappedObjFromContext(ScraperContext context, String key) {
		Variable var = context.getVar(key);
		return var != null ? var.getWrappedObject() : null;
	}

	public static Object getWrappedObjFromContext(Scraper scraper, String key) {
		return getWrappedObjFromContext(scraper.getContext(), key);
	}

	/**
	 * Convert object to some object that can be processes by JSR223 scripting engine.
	 * If object is {@link ListVariable} of single value, returns the value of this ListVariable. 
	 * For other case, if the object 1) is instance of {@link DbRowVariable}, returns a map of column names
	 * to values. 2) is instance of {@link ListVariable}, we reuse 
	 * {@link #listConvert(ListVariable)} method to return objects from inside of the ListVariable. 
	 * 3) is instance of {@link NodeVariable} or {@link EmptyVariable}, returns its wrapped object.
	 * 4) Otherwise returns the original object
	 * @param var Object to be converted, the object generate from web harvest can not be convert by JSR223 engine directly, 
	 * like the ListVariable and NodeVariable
	 * @return The converted Object
	 */
	public static Object variableConvertToObject(Object var) {
		Object res;
		// Branch order decides which conversion an object gets; the first matching type wins.
		if (var instanceof DbRowVariable) {
			res = dbrowConvert((DbRowVariable) var);
		} else if (var instanceof ListVariable) {
			// A one-element list is unwrapped to its converted element, so scripts cannot tell it
			// from a single value. An empty list becomes an empty ArrayList.
			if (((ListVariable) var).toList().size() == 1) {
				res = variableConvertToObject(((ListVariable) var).get(0));
			} else {
				res = listConvert((ListVariable) var);
			}
		} else if (var instanceof NodeVariable) {
			res = nodeConvert((NodeVariable) var);
		} else if (var instanceof EmptyVariable) {
			res = emptyConvert((EmptyVariable) var);
		} else {
			res = var;
		}
		return res;
	}

	private static List<Object> listConvert(ListVariable list) {
		if (list == null) {
			return Collections.emptyList();
		}

		List<Object> result = new ArrayList<>();
		List<Object> variables = list.toList();
		// "variables" are all kinds of objects, in most case it is a string,
		// however we should find other non-string object by recursively
		// variableConvertToObject, to avoid error when later the script engine
		// try to convert Object to non-string data types.
		for (Object var : variables) {
			// Recurses, so nested lists, rows and nodes are converted at every depth.
			Object res = variableConvertToObject(var);
			result.add(res);
		}
		return result;
	}

	public static Map<String, Object> dbrowConvert(DbRowVariable row) {
		if (row == null) {
			return Collections.emptyMap();
		}

		// HashMap does not keep column order. A repeated column name keeps only the value read
		// last.
		Map<String, Object> res = new HashMap<>();
		for (int i = 0; i < row.getColumnCount(); i++) {
			String columnName = row.getColumnName(i);
			Variable value = row.get(columnName);
			res.put(columnName, value.getWrappedObject());
		}
		return res;
	}

	private static Object nodeConvert(NodeVariable node) {
		if (node == null) {
			return null;
		}
		return node.getWrappedObject();
	}

	private static Object emptyConvert(EmptyVariable emptyVariable) {
		if (emptyVariable == null) {
			return null;
		}
		return emptyVariable.getWrappedObject();
	}

	/**
	 * From the scraper getting http proxy info
	 * @return http proxy info to intend through the proxy to connect to another server, or null if there is no proxy
	 */
	public static ProxyInfo getProxyInfo(Scraper scraper) {
		if (scraper == null) {
			return null;
		}

		final HttpClientManager httpClientManager = scraper.getHttpClientManager();
		Optional<HttpHost> httpProxy = httpClientManager.getHttpProxy();
		// Yields null when there is no proxy, when the host name is empty, or when the port is not
		// positive (for example -1 for an unspecified port).
		if (httpProxy.isEmpty() ||
				httpProxy.map(HttpHost::getHostName).filter(Predicate.not(String::isEmpty)).isEmpty() ||
				httpProxy.map(HttpHost::getPort).filter(port -> port > 0).isEmpty()) {
			return null;
		}

		// Without proxy credentials, login and password both become empty strings.
		final String proxyLogin = httpClientManager.getHttpProxyCredentials()
				.map(credentials -> credentials.getUserPrincipal().getName())
				.orElse("");
		final String proxyPassword = httpClientManager.getHttpProxyCredentials()
				.flatMap(credentials ->
						switch (credentials) {
							// A password is read only from these two credential types; any other
							// type gives an empty password.
							case UsernamePasswordCredentials c -> Optional.of(new String(c.getUserPassword()));
							case NTCredentials c -> Optional.of(new String(c.getPassword()));
							default -> Optional.empty();
				}).orElse("");
		return new ProxyInfo(
				httpProxy.map(HttpHost::getHostName).orElse(""),
				httpProxy.map(HttpHost::getPort).orElse(0),
				proxyLogin,
				proxyPassword);
	}

	public static Scraper createScraperFromContent(String configCode) {
		return createScraper(createScraperConfigurationFromContent(configCode));
	}

	public static Scraper createScraperFromResource(String resourceName) {
		return createScraper(createScraperConfigurationFromResource(resourceName));
	}

	public static Scraper createScraper(ScraperConfiguration configuration) {
		// Uses "." as the scraper's working directory.
		return new Scraper(configuration, ".");
	}

	public static ScraperConfiguration createScraperConfigurationFromResource(String resourceName) {
		InputStream input = null;
		try {
			// A missing resource throws IllegalArgumentException instead of passing a null stream
			// on.
			input = WebHarvestUtil.class.getClassLoader().getResourceAsStream(resourceName);
			if (input == null) {
				throw new IllegalArgumentException("Cannot find resource: " + resourceName);
			}
			return createScraperConfigurationFromStream(input);
		}
		finally {
			// The stream is also closed in createScraperConfigurationFromStream; closing it twice
			// quietly has no further effect.
			IOUtils.closeQuietly(input);
		}
	}

	public static ScraperConfiguration createScraperConfigurationFromContent(String configCode) {
		return createScraperConfigurationFromSource(new InputSource(new StringReader(configCode)));
	}

	public static ScraperConfiguration createScraperConfigurationFromFile(String filePath) throws FileNotFoundException {
		// The file stream is closed by createScraperConfigurationFromStream, even when parsing
		// fails.
		return createScraperConfigurationFromStream(new FileInputStream(new File(filePath)));
	}

	public static ScraperConfiguration createScraperConfigurationFromUrl(String url) throws IOException {
		return createScraperConfigurationFromStream(new URL(url).openStream());
	}

	public static ScraperConfiguration createScraperConfigurationFromStream(InputStream is) {
		try {
			return createScraperConfigurationFromSource(new InputSource(is));
		}
		finally {
			// The caller's stream is always closed here, whether or not parsing succeeded.
			IOUtils.closeQuietly(is);
		}
	}

	public static ScraperConfiguration createScraperConfigurationFromSource(final InputSource source) {
		final ScraperConfiguration sc = new ScraperConfiguration(source);
		sc.setScriptEngineConfiguration(scriptEngineConfigurationBuilder.build());
		return sc;
	}

	public static ScraperConfiguration createPoolableScraperConfiguration(
			final BeanShellScriptEngine scriptEngine, final InputSource inputSource,
			final List<String> additionalClassPaths,
			final Map<String, Object> scraperRuntimeConfigVariables) {
		// Starts from the shared static builder, with the given classpaths added.
		var sec = scriptEngineConfigurationBuilder.withAdditionalClasspaths(additionalClassPaths).build();
		return createPoolableScraperConfiguration(scriptEngine, inputSource, sec, scraperRuntimeConfigVariables);
	}

	public static ScraperConfiguration createPoolableScraperConfiguration(
			final BeanShellScriptEngine scriptEngine, final InputSource inputSource,
			final ScriptEngineConfiguration scriptEngineConfiguration,
			final Map<String, Object> scraperRuntimeConfigVariables) {
		final ScraperConfiguration sc = new PoolableScraperConfiguration(
				inputSource, scriptEngine, scraperRuntimeConfigVariables);
		sc.setScriptEngineConfiguration(scriptEngineConfiguration);
		return sc;
	}

	public static void addExecutionFinishListener(ScraperContext context, BotExecutionFinishListener listener) {
		Variable var = context.getVar(WebHarvestConstants.VAR_EXECUTION_FINISH_LISTENERS);
		// The list is created on first use and stored under a system variable; later calls append
		// to that same list.
		if (var == null) {
			var = new NodeVariable(new ArrayList<>());
			context.setVar(WebHarvestConstants.VAR_EXECUTION_FINISH_LISTENERS, var);
		}
		//noinspection unchecked
		List<BotExecutionFinishListener> listeners = (List<BotExecutionFinishListener>) var.getWrappedObject();
		// Duplicates are not filtered, so adding the same listener twice registers it twice.
		listeners.add(listener);
        logger.debug("Added closing listener {}", listener);
	}
}
