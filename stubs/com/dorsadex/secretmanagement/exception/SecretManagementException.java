// Stand-in for the secret-management client's SecretManagementException, which no registry serves.
package com.dorsadex.secretmanagement.exception;

public class SecretManagementException extends Exception {

    public SecretManagementException(String message) {
        super(message);
    }

    public SecretManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
