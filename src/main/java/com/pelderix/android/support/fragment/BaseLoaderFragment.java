/*
 * Routes failed loader results by error type. A NetworkConnectionException re-queues the same
 * loader id and arguments as a request that waits for connectivity. Any other error schedules a
 * RetryDialogTask with the formatted message. onLoaderReset does nothing.
 */
package com.pelderix.android.support.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pelderix.android.support.exception.NetworkConnectionException;
import com.pelderix.android.support.task.RetryDialogTask;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.support.task.WebServiceTaskLoader;

public abstract class BaseLoaderFragment extends BaseInternetFragment implements LoaderManager.LoaderCallbacks<TaskLoaderResult> {
    protected void processLoaderError(int loaderId, Bundle args, TaskLoaderResult result) {
        assert result.isError();
        Exception error = result.getError();
        assert error != null;

        // The network case goes through the handler, so the internet check runs after tasks
        // already queued rather than inside the loader callback.
        if (error instanceof NetworkConnectionException) {
            scheduleRequestActionWithInternetTask(loaderId, args);
        } else {
            scheduleTask(RetryDialogTask.newInstance(loaderId, args, this, getFormattedErrorMessage(result)));
        }
    }

    protected void processLoaderError(WebServiceTaskLoader loader, TaskLoaderResult result) {
        processLoaderError(loader.getId(), loader.getArguments(), result);
    }

    /**
     * Override this to reword the text shown in the retry dialog; by default the result's own
     * message is used unchanged.
     */
    protected String getFormattedErrorMessage(TaskLoaderResult result) {
        assert result.isError();
        return result.getErrorMessage();
    }

    @Override
    public void onLoaderReset(Loader<TaskLoaderResult> tResultLoader) {
    }
}
