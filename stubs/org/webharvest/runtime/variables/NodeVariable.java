// Stand-in for the host engine's NodeVariable (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.variables;

public class NodeVariable extends Variable {

    private final Object value;

    public NodeVariable(Object value) {
        this.value = value;
    }

    @Override
    public Object getWrappedObject() {
        return value;
    }
}
