/*
 * Wraps a throwable as its cause and uses the localized webservice_unavailable string resource as
 * the message.
 */
package com.gallafen.app.exception;

import com.gallafen.app.App;
import com.gallafen.app.R;

public class InternalWebServiceException extends WebServiceException {

    public InternalWebServiceException(Throwable throwable) {
        super(App.getResourceString(R.string.webservice_unavailable), throwable);
    }
}
