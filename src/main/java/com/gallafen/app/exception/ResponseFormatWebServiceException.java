/*
 * Both constructors use the localized webservice_unknown_result text as the message. Only the
 * second keeps a cause, so without one getLogMessage falls back to this text.
 */
package com.gallafen.app.exception;

import com.gallafen.app.App;
import com.gallafen.app.R;

public class ResponseFormatWebServiceException extends WebServiceException {

    public ResponseFormatWebServiceException() {
        super(App.getResourceString(R.string.webservice_unknown_result));
    }

    public ResponseFormatWebServiceException(Throwable throwable) {
        super(App.getResourceString(R.string.webservice_unknown_result), throwable);
    }
}
