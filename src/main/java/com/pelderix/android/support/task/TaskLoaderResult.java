/*
 * Holds either a loaded value or the exception that ended the load; each constructor sets one
 * field and nulls the other, so success means only that error is null.
 */
package com.pelderix.android.support.task;

/**
 * Holds the result or error of a {@link com.pelderix.android.support.task.TaskLoader} instance
 * @param <T> Data type returned
 */
public class TaskLoaderResult<T> {
	private final T data;

	private final Exception error;

	public TaskLoaderResult(T data) {
		this.data = data;
		this.error = null;
	}

	public TaskLoaderResult(Exception error) {
		this.error = error;
		this.data = null;
	}

	public boolean isSuccess() {
		return error == null;
	}

	public boolean isError() {
		return error != null;
	}

	public Exception getError() {
		return error;
	}

	/**
	 * Returns null on success, and falls back to the exception's toString when its message is null
	 * or empty.
	 */
	public String getErrorMessage() {
		String result = null;
		if (error != null) {
			result = error.getMessage();
			if (result == null || result.length() <= 0) {
				result = error.toString();
			}
		}
		return result;
	}

	public T getData() {
		return data;
	}
}
