// Stand-in for the host engine's HttpException (the platform's Web-Harvest fork, served by no registry).
package org.webharvest.exception;

public class HttpException extends RuntimeException {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
