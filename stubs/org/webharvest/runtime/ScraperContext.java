// Stand-in for the host engine's ScraperContext (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime;

import java.util.HashMap;
import java.util.Map;

import org.webharvest.runtime.variables.Variable;

/**
 * The variables of one scraper run, by name.
 */
public class ScraperContext {

    private final Map<String, Variable> variables = new HashMap<>();

    public Variable getVar(String name) {
        return variables.get(name);
    }

    public void setVar(String name, Variable value) {
        variables.put(name, value);
    }
}
