/*
 * Runs a request through HttpService and turns the outcome into a response entity, stream or
 * string, or into the subclass's ERROR. doRequest accepts only status 200, 201 and 202 with a
 * non-null entity. doResponseRequest opens that entity's stream, and doStringRequest reads it
 * fully and closes it. IO failures go to the request-aware buildError and rejected statuses go to
 * the status-based one.
 */
package com.pelderix.android.service;

import com.pelderix.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Base class for all HTTP based remote web services.
 *
 * @param <ERROR> Exception type which may be thrown by this service
 */
public abstract class HttpWebService<ERROR extends Exception> extends HttpService
{

	protected String formatLogMessage(String uri, String response)
	{
		int i = uri.lastIndexOf('/');
		return MessageFormat.format("{0} response: {1}", i >= 0 ? uri.substring(i) : uri, response);
	}

	protected String doStringRequest(String uri, RequestType requestType, Map<String, Object> params) throws ERROR
	{
		InputStream response = doResponseRequest(uri, requestType, params);
		try
		{
			String responseString = IOUtils.toString(response);
			if (IS_DEBUG)
				Logger.debug(LOG_TAG, formatLogMessage(uri, responseString));
			return responseString;
		}
		catch (IOException ex)
		{
			throw buildError(uri, requestType, params, ex);
		}
		finally
		{
			IOUtils.closeQuietly(response);
		}
	}

	/**
	 * The returned stream belongs to the caller, who must close it as doStringRequest does.
	 */
	protected InputStream doResponseRequest(String uri, RequestType requestType, Map<String, Object> params) throws ERROR
	{
		HttpEntity entity = doRequest(uri, requestType, params);
		InputStream resultStream;
		try
		{
			resultStream = entity.getContent();
		}
		catch (IOException ex)
		{
			throw buildError(uri, requestType, params, ex);
		}
		// A null content stream is reported as an IOException through buildError rather than
		// returned.
		if(resultStream == null)
			throw buildError(uri, requestType, params, new IOException("Web service response required for this request"));
		return resultStream;
	}

	protected HttpEntity doRequest(String uri, RequestType requestType, Map<String, Object> params) throws ERROR
	{
		HttpResponse response;
		try
		{
			HttpRequestBase request = createRequest(uri, requestType, params);
			response = executeRequest(request);
		}
		catch (IOException ex)
		{
			throw buildError(uri, requestType, params, ex);
		}
		int statusCode = response.getStatusLine().getStatusCode();
		if (IS_DEBUG)
			Logger.verbose(LOG_TAG, "Response status code: " + statusCode);
		if (isResponseStatusAccepted(statusCode))
		{
			HttpEntity entity = response.getEntity();
			if (entity == null)
				throw buildError(uri, requestType, params, new IOException("Web service response entity required for this request"));
			return entity;
		}
		else
		{
			// Rejected statuses pass the whole response, including any body, to the subclass's
			// error builder.
			throw buildError(statusCode, response);
		}
	}

	/**
	 * Only 200, 201 and 202 pass; any other status, including 204 No Content, becomes an error.
	 */
	protected boolean isResponseStatusAccepted(int statusCode)
	{
		switch (statusCode)
		{
			case HttpStatus.SC_OK:          // Status 200
			case HttpStatus.SC_CREATED:     // Status 201
			case HttpStatus.SC_ACCEPTED:    // Status 202
				return true;
			default:
				return false;
		}
	}

	protected abstract ERROR buildError(int statusCode, HttpResponse response);

	protected abstract ERROR buildError(String uri, RequestType requestType, Map<String, Object> params, IOException ex);

}
