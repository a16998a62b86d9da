package com.dorsadex.utils.test;

public final class ContractUtils {

    private ContractUtils() {
    }

    /**
     * @throws IllegalArgumentException with the message when the condition is false
     */
    public static void assertArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
