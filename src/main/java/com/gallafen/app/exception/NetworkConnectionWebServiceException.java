/*
 * Wraps a throwable as its cause and uses the localized webservice_internet_unavailable string
 * resource as the WebServiceException message.
 */
package com.gallafen.app.exception;

import com.gallafen.app.App;
import com.gallafen.app.R;

public class NetworkConnectionWebServiceException extends WebServiceException {

    public NetworkConnectionWebServiceException(Throwable throwable) {
        super(App.getResourceString(R.string.webservice_internet_unavailable), throwable);
    }
}
