// Stand-in for the host engine's ScraperConfiguration (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.definition;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.webharvest.runtime.scripting.ScriptEngineConfiguration;
import org.xml.sax.InputSource;

/**
 * A parsed scraper configuration: the root element {@code <config>} whose children the scraper runs.
 */
public class ScraperConfiguration {

    private final Element rootElement;
    private ScriptEngineConfiguration scriptEngineConfiguration;

    public ScraperConfiguration(InputSource source) {
        try {
            rootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot parse scraper configuration: " + e.getMessage(), e);
        }
        if (!"config".equals(rootElement.getTagName())) {
            throw new IllegalArgumentException("Root element must be <config>, not <" + rootElement.getTagName() + ">");
        }
    }

    public Element getRootElement() {
        return rootElement;
    }

    public ScriptEngineConfiguration getScriptEngineConfiguration() {
        return scriptEngineConfiguration;
    }

    public void setScriptEngineConfiguration(ScriptEngineConfiguration scriptEngineConfiguration) {
        this.scriptEngineConfiguration = scriptEngineConfiguration;
    }
}
