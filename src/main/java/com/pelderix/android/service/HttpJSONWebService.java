/*
 * Adds JSON parsing on top of HttpWebService: a response stream is read fully into a string,
 * optionally logged, then parsed into an object or array. The typed getters read fields from
 * parsed data and turn each JSONException into the subclass's ERROR through
 * buildError(JSONException), while read failures go through the request-aware buildError. Getters
 * without a default, apart from getString, throw when the key is missing or has the wrong type.
 * Getters with a default return it when the key is absent or explicitly null.
 */
package com.pelderix.android.service;

import com.pelderix.android.util.Logger;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all HTTP based remote web services which uses JSON format responses.
 *
 * @param <ERROR> Exception type which may be thrown by this service
 */
public abstract class HttpJSONWebService<ERROR extends Exception> extends HttpWebService<ERROR>
{

	/**
	 * The whole body is read before parsing, and the finally block closes the stream even when
	 * reading or parsing fails.
	 */
	protected JSONObject doJSONRequest(String uri, RequestType requestType, Map<String, Object> params) throws ERROR
	{
		InputStream response = doResponseRequest(uri, requestType, params);
		try
		{
			String responseString = IOUtils.toString(response);
			if (IS_DEBUG)
				Logger.debug(LOG_TAG, formatLogMessage(uri, responseString));
			return JSONObjectInstrumentation.init(responseString);
		}
		catch (IOException ex)
		{
			throw buildError(uri, requestType, params, ex);
		}
		catch (JSONException ex)
		{
			// Malformed JSON is reported through the JSON-only buildError, without the request
			// details.
			throw buildError(ex);
		}
		finally
		{
			IOUtils.closeQuietly(response);
		}
	}

	/**
	 * Same flow as doJSONRequest, but the body must parse as a JSON array.
	 */
	protected JSONArray doJSONArrayRequest(String uri, RequestType requestType, Map<String, Object> params) throws ERROR
	{
		InputStream response = doResponseRequest(uri, requestType, params);
		try
		{
			String responseString = IOUtils.toString(response);
			if (IS_DEBUG)
				Logger.debug(LOG_TAG, formatLogMessage(uri, responseString));
			return JSONArrayInstrumentation.init(responseString);
		}
		catch (IOException ex)
		{
			throw buildError(uri, requestType, params, ex);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
		finally
		{
			IOUtils.closeQuietly(response);
		}
	}

	protected String getString(JSONObject data, String key) throws ERROR
	{
		try
		{
			// isNull is true for both a missing key and an explicit null, so either case yields
			// null rather than an error.
			return data.isNull(key) ? null : data.getString(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected String getString(JSONObject data, String key, String defaultValue) throws ERROR
	{
		try
		{
			// A missing key gives defaultValue and an explicit null gives null. For example,
			// {"a":null} with default "x" returns null for "a" and "x" for "b".
			return data.has(key) ? (data.isNull(key) ? null : data.getString(key)) : defaultValue;
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	/**
	 * Throws through buildError when the key is missing, null or not convertible to a boolean.
	 */
	protected boolean getBoolean(JSONObject data, String key) throws ERROR
	{
		try
		{
			return data.getBoolean(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected boolean getBoolean(JSONObject data, String key, boolean defaultValue) throws ERROR
	{
		// Only a present, non-null value can fail conversion; absent or null keys fall back to the
		// default. The int, long, double and float variants follow the same pattern.
		if (data.has(key) && !data.isNull(key))
		{
			try
			{
				defaultValue = data.getBoolean(key);
			}
			catch (JSONException ex)
			{
				throw buildError(ex);
			}
		}
		return defaultValue;
	}

	protected int getInt(JSONObject data, String key) throws ERROR
	{
		try
		{
			return data.getInt(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected int getInt(JSONObject data, String key, int defaultValue) throws ERROR
	{
		if (data.has(key) && !data.isNull(key))
		{
			try
			{
				defaultValue = data.getInt(key);
			}
			catch (JSONException ex)
			{
				throw buildError(ex);
			}
		}
		return defaultValue;
	}

	protected long getLong(JSONObject data, String key) throws ERROR
	{
		try
		{
			return data.getLong(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected long getLong(JSONObject data, String key, long defaultValue) throws ERROR
	{
		if (data.has(key) && !data.isNull(key))
		{
			try
			{
				defaultValue = data.getLong(key);
			}
			catch (JSONException ex)
			{
				throw buildError(ex);
			}
		}
		return defaultValue;
	}

	protected double getDouble(JSONObject data, String key) throws ERROR
	{
		try
		{
			return data.getDouble(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected double getDouble(JSONObject data, String key, double defaultValue) throws ERROR
	{
		if (data.has(key) && !data.isNull(key))
		{
			try
			{
				defaultValue = data.getDouble(key);
			}
			catch (JSONException ex)
			{
				throw buildError(ex);
			}
		}
		return defaultValue;
	}

	protected float getFloat(JSONObject data, String key) throws ERROR
	{
		try
		{
			// Read as a double and narrowed, so large or very precise values lose precision.
			return (float)data.getDouble(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected float getFloat(JSONObject data, String key, float defaultValue) throws ERROR
	{
		if (data.has(key) && !data.isNull(key))
		{
			try
			{
				defaultValue = (float)data.getDouble(key);
			}
			catch (JSONException ex)
			{
				throw buildError(ex);
			}
		}
		return defaultValue;
	}

	protected JSONObject getJSONObject(JSONObject data, String key) throws ERROR
	{
		try
		{
			// A JSON null is turned into a JSONException whose message names the key.
			if (data.isNull(key))
				throw new JSONException("JSON data object must not be null: " + key);
			return data.getJSONObject(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected JSONObject getJSONObject(JSONArray data, int index) throws ERROR
	{
		try
		{
			// Throws through buildError when the index is out of range or the element is not an
			// object.
			return data.getJSONObject(index);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	protected JSONArray getJSONArray(JSONObject data, String key) throws ERROR
	{
		try
		{
			if (data.isNull(key))
				throw new JSONException("JSON data array must not be null: " + key);
			return data.getJSONArray(key);
		}
		catch (JSONException ex)
		{
			throw buildError(ex);
		}
	}

	/**
	 * Callers throw whatever this returns, so it must return a non-null exception.
	 */
	protected abstract ERROR buildError(JSONException ex);

}
