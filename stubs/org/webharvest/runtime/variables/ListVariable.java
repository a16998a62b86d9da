// Stand-in for the host engine's ListVariable (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.variables;

import java.util.ArrayList;
import java.util.List;

public class ListVariable extends Variable {

    private final List<Object> list;

    public ListVariable(List<?> list) {
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public List<Object> toList() {
        return list;
    }

    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public Object getWrappedObject() {
        return list;
    }
}
