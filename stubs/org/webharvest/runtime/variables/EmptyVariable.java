// Stand-in for the host engine's EmptyVariable (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.variables;

/**
 * The result of an element that yields nothing; it wraps null.
 */
public class EmptyVariable extends Variable {

    public static final EmptyVariable INSTANCE = new EmptyVariable();

    private EmptyVariable() {
    }

    @Override
    public Object getWrappedObject() {
        return null;
    }
}
