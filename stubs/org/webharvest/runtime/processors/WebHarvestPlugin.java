// Stand-in for the host engine's WebHarvestPlugin (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.processors;

import java.util.List;

import org.w3c.dom.Element;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.Variable;

/**
 * A custom element of the configuration. The host makes one instance per element.
 */
public abstract class WebHarvestPlugin {

    private Element element;

    public abstract String getName();

    public abstract Variable executePlugin(Scraper scraper, ScraperContext context);

    public String[] getValidAttributes() {
        return new String[0];
    }

    public String[] getRequiredAttributes() {
        return new String[0];
    }

    public Class[] getDependantProcessors() {
        return new Class[0];
    }

    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * @return the attribute's literal value, or null when the element does not have it
     */
    protected String evaluateAttribute(String attributeName, Scraper scraper) {
        return element.hasAttribute(attributeName) ? element.getAttribute(attributeName) : null;
    }

    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        List<Variable> results = scraper.executeChildren(element);
        return switch (results.size()) {
            case 0 -> EmptyVariable.INSTANCE;
            case 1 -> results.get(0);
            default -> new ListVariable(results);
        };
    }
}
