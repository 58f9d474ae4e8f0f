/*
 * Web service error that carries a string id and a description; the description is stored as the
 * exception message and returned by getDescription.
 */
package com.gallafen.app.exception;

public class ValidationWebServiceException extends WebServiceException {

    private final String id;

    public ValidationWebServiceException(String id, String description) {
        super(description);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return getMessage();
    }
}
