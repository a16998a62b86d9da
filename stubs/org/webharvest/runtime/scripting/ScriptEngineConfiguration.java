// Stand-in for the host engine's ScriptEngineConfiguration (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.runtime.scripting;

import java.util.ArrayList;
import java.util.List;

public class ScriptEngineConfiguration {

    private final List<String> additionalClasspaths;

    private ScriptEngineConfiguration(List<String> additionalClasspaths) {
        this.additionalClasspaths = List.copyOf(additionalClasspaths);
    }

    public List<String> getAdditionalClasspaths() {
        return additionalClasspaths;
    }

    public static class Builder {

        private final List<String> additionalClasspaths = new ArrayList<>();

        /**
         * @return a new builder with the classpaths added; this one stays as it was
         */
        public Builder withAdditionalClasspaths(List<String> classpaths) {
            Builder builder = new Builder();
            builder.additionalClasspaths.addAll(additionalClasspaths);
            builder.additionalClasspaths.addAll(classpaths);
            return builder;
        }

        public ScriptEngineConfiguration build() {
            return new ScriptEngineConfiguration(additionalClasspaths);
        }
    }
}
