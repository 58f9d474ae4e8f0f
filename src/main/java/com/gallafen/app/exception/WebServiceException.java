/*
 * Abstract base of the web service errors; each subclass supplies a message and may supply a
 * cause.
 */
package com.gallafen.app.exception;

public abstract class WebServiceException extends Exception {

    protected WebServiceException(String message) {
        super(message);
    }

    protected WebServiceException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Returns the cause's message if it is non-empty, otherwise the cause's toString. With no
     * cause, returns its own non-empty message, otherwise toString. For example, a cause with the
     * message "timeout" yields "timeout".
     */
    public String getLogMessage() {
        return getCause() != null
                ? (getCause().getMessage() != null && getCause().getMessage().length() > 0) ? getCause().getMessage() : getCause().toString()
                : (getMessage() != null && getMessage().length() > 0)
                        ? getMessage() : toString();
    }
}
