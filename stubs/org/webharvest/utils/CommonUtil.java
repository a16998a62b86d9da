// Stand-in for the host engine's CommonUtil (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.utils;

public final class CommonUtil {

    private CommonUtil() {
    }

    public static <T> T nvl(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
