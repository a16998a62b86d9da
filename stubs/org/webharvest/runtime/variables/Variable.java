// Stand-in for the host engine's Variable (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.variables;

/**
 * A value of the scraper run.
 */
public abstract class Variable {

    public abstract Object getWrappedObject();

    @Override
    public String toString() {
        Object value = getWrappedObject();
        return value == null ? "" : value.toString();
    }
}
