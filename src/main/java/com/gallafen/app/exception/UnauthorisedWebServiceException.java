/*
 * A subtype of the validation error with the same id and description, told apart only by its
 * class.
 */
package com.gallafen.app.exception;

public class UnauthorisedWebServiceException extends ValidationWebServiceException {

    public UnauthorisedWebServiceException(String id, String description) {
        super(id, description);
    }
}
