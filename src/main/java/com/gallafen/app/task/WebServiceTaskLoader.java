/*
 * App-wide base that extends the library WebServiceTaskLoader. After each result is delivered, it
 * logs failures that are not ordinary web service errors. Subclasses supply onRequest.
 */
package com.gallafen.app.task;

import android.content.Context;
import android.os.Bundle;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.util.Logger;
import com.gallafen.app.exception.ResponseFormatWebServiceException;
import com.gallafen.app.exception.WebServiceException;

import java.text.MessageFormat;

public abstract class WebServiceTaskLoader<T> extends com.pelderix.android.support.task.WebServiceTaskLoader<T> {
    private static final String LOG_TAG = "WebServiceTaskLoader";

    protected WebServiceTaskLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void deliverResult(TaskLoaderResult<T> data) {
        super.deliverResult(data);

        // Logging runs only while the loader is started or reset, and only after
        // super.deliverResult has passed on the result. Parse errors are checked first. Other
        // WebServiceException errors are not logged, and any remaining exception is logged as
        // unhandled.
        if (data.isError() && (isStarted() || isReset())) {
            Exception error = data.getError();
            if (error instanceof ResponseFormatWebServiceException) {
                Logger.error(
                    LOG_TAG,
                    MessageFormat.format("{0} failed with response parse error", getClass().getSimpleName()),
                    error
                );
            } else if (!(error instanceof WebServiceException)) {
                Logger.error(
                    LOG_TAG,
                    MessageFormat.format("{0} failed with unhandled error", getClass().getSimpleName()),
                    error
                );
            }
        }
    }
}
