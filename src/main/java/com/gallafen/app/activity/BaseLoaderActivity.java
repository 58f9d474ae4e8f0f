/*
 * Adds loader callbacks to the internet-aware base and sorts loader errors by exception type.
 * Connection errors go back through the internet request queue, validation errors become a message
 * dialog, and every other error becomes a retry dialog; each carries the loader id and args.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.exception.NetworkConnectionWebServiceException;
import com.gallafen.app.exception.ValidationWebServiceException;
import com.gallafen.app.task.WebServiceTaskLoader;

public abstract class BaseLoaderActivity extends BaseInternetActivity implements LoaderManager.LoaderCallbacks<TaskLoaderResult> {

    /**
     * Every path is posted through the handler, so the retry or dialog happens on a later loop
     * pass while the activity is valid; the text comes from result.getErrorMessage().
     */
    protected void processLoaderError(final int loaderId, final Bundle args, final TaskLoaderResult result) {
        final Exception exception = result.getError();
        if (exception instanceof NetworkConnectionWebServiceException) {
            scheduleRequestActionWithInternetTask(loaderId, args);
        }
        else if (exception instanceof ValidationWebServiceException){
            scheduleMessageDialogTask(loaderId, args, null, result.getErrorMessage());
        }
        else {
            scheduleRetryDialogTask(loaderId, args, null, result.getErrorMessage());
        }
    }

    protected void processLoaderError(final WebServiceTaskLoader loader, final TaskLoaderResult result) {
        // Takes the id and arguments from the loader itself, so callers need only the loader and
        // its result.
        final int loaderId = loader.getId();
        final Bundle args = loader.getArguments();

        processLoaderError(loaderId, args, result);
    }

    @Override
    public void onLoaderReset(Loader<TaskLoaderResult> loader) {

    }
}
