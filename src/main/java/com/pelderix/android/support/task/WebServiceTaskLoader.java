package com.pelderix.android.support.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Runs one request in the background and wraps its data, or the exception it threw, in a
 * {@link TaskLoaderResult}. The result is kept and delivered again when the loader restarts, until
 * the loader is reset.
 *
 * @param <T> Data type returned
 */
public abstract class WebServiceTaskLoader<T> extends AsyncTaskLoader<TaskLoaderResult<T>> {
	private final Bundle arguments;

	private TaskLoaderResult<T> result;

	private boolean cancelled = false;

	protected WebServiceTaskLoader(Context context, Bundle arguments) {
		super(context);
		this.arguments = arguments;
	}

	public Bundle getArguments() {
		return arguments;
	}

	/**
	 * True once a running load was cancelled, until the next load starts.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public TaskLoaderResult<T> loadInBackground() {
		try {
			return new TaskLoaderResult<T>(onRequest(arguments));
		} catch (Exception e) {
			return new TaskLoaderResult<T>(e);
		}
	}

	protected abstract T onRequest(Bundle arguments) throws Exception;

	@Override
	public void deliverResult(TaskLoaderResult<T> data) {
		// A reset loader drops late results.
		if (isReset()) {
			return;
		}
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		}
		if (result == null || takeContentChanged()) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		// Set after super, which cancels the load in progress first.
		cancelled = false;
	}

	@Override
	protected boolean onCancelLoad() {
		final boolean running = super.onCancelLoad();
		if (running) {
			cancelled = true;
		}
		return running;
	}

	@Override
	protected void onReset() {
		onStopLoading();
		result = null;
	}
}
