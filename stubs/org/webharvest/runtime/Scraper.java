// Stand-in for the host engine's Scraper (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.webharvest.definition.ScraperConfiguration;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.NodeVariable;
import org.webharvest.runtime.variables.Variable;
import org.webharvest.runtime.web.HttpClientManager;

/**
 * Runs a configuration: each element is handed to the plugin registered under its name, each
 * non-blank text becomes a {@link NodeVariable} of the trimmed text.
 */
public class Scraper {

    private final ScraperConfiguration configuration;
    private final ScraperContext context = new ScraperContext();
    private final HttpClientManager httpClientManager = new HttpClientManager();
    private final Map<String, Class<? extends WebHarvestPlugin>> plugins = new HashMap<>();

    /**
     * @param workingDir not used here: this stand-in reads and writes no files of its own
     */
    public Scraper(ScraperConfiguration configuration, String workingDir) {
        this.configuration = configuration;
    }

    public ScraperContext getContext() {
        return context;
    }

    public HttpClientManager getHttpClientManager() {
        return httpClientManager;
    }

    @SuppressWarnings("unchecked")
    public void registerPlugin(Class<? extends WebHarvestPlugin> pluginClass) {
        WebHarvestPlugin plugin = newPlugin(pluginClass);
        plugins.put(plugin.getName(), pluginClass);
        for (Class<?> dependant : plugin.getDependantProcessors()) {
            registerPlugin((Class<? extends WebHarvestPlugin>) dependant);
        }
    }

    public List<Variable> execute() {
        return executeChildren(configuration.getRootElement());
    }

    public List<Variable> executeChildren(Element parent) {
        List<Variable> results = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element) {
                results.add(executeElement(element));
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                String text = node.getNodeValue().trim();
                if (!text.isEmpty()) {
                    results.add(new NodeVariable(text));
                }
            }
        }
        return results;
    }

    private Variable executeElement(Element element) {
        Class<? extends WebHarvestPlugin> pluginClass = plugins.get(element.getTagName());
        if (pluginClass == null) {
            throw new IllegalArgumentException("Unknown element <" + element.getTagName() + ">");
        }
        WebHarvestPlugin plugin = newPlugin(pluginClass);
        for (String required : plugin.getRequiredAttributes()) {
            if (!element.hasAttribute(required)) {
                throw new IllegalArgumentException("Attribute '" + required + "' is required in <" + element.getTagName() + ">");
            }
        }
        List<String> valid = Arrays.asList(plugin.getValidAttributes());
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            String name = element.getAttributes().item(i).getNodeName();
            if (!valid.contains(name)) {
                throw new IllegalArgumentException("Attribute '" + name + "' is not valid in <" + element.getTagName() + ">");
            }
        }
        plugin.setElement(element);
        return plugin.executePlugin(this, context);
    }

    private static WebHarvestPlugin newPlugin(Class<? extends WebHarvestPlugin> pluginClass) {
        try {
            return pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create plugin " + pluginClass.getName(), e);
        }
    }
}
