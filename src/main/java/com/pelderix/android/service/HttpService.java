/*
 * Builds and runs Apache HttpClient requests for subclasses. createRequest picks the request class
 * from RequestType and puts parameters into a UTF-8 form body for POST and PUT, or into the query
 * string for the rest. It then adds default headers and, when debugging, logs the URL, body
 * parameters and headers. executeRequest gets a client from the overridable createHttpClient and
 * runs it through the New Relic instrumentation helper. Parameter values become strings through
 * toString, except string arrays, which become repeated key[] entries.
 */
package com.pelderix.android.service;

import com.pelderix.android.util.Logger;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base class for all HTTP remote service access based classes.
 */
@SuppressWarnings({"deprecation", "UnusedDeclaration"})
public abstract class HttpService
{

	public enum RequestType
	{
		GET, POST, PUT, DELETE, HEAD, TRACE, OPTIONS;

		public boolean isEntityBased()
		{
			// Only POST and PUT carry a form body; every other type puts its parameters in the
			// URL.
			return this == POST || this == PUT;
		}
	}

	protected static final String LOG_TAG = "WebService";

	// Read once per instance at construction, so a later change of log level does not affect an
	// existing service.
	protected final boolean IS_DEBUG = Logger.isDebugEnabled();

	protected HttpService()
	{
	}

	/**
	 * Encode value for use in request/response as url parameter value.
	 *
	 * @param value the not encoded value
	 * @return encoded value
	 */
	@Deprecated
	public static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException encEx)
		{
		}
		// Reached only if UTF-8 is reported unsupported; the one-argument form uses the platform
		// default charset.
		return URLEncoder.encode(value);
	}

	/**
	 * Decode value from response or request url parameter.
	 *
	 * @param value in url encoded value
	 * @return decoded original value
	 */
	@Deprecated
	public static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException encEx)
		{
		}
		// Same fallback to the platform default charset as encode.
		return URLDecoder.decode(value);
	}

	protected HttpResponse executeRequest(String url, RequestType type) throws IOException
	{
		HttpRequestBase request = createRequest(url, type, null);
		return executeRequest(request);
	}

	protected HttpResponse executeRequest(String url, RequestType type, Map<String, Object> params) throws IOException
	{
		HttpRequestBase request = createRequest(url, type, params);
		return executeRequest(request);
	}

	// With the default createHttpClient, each call gets a new client, so connections are not
	// shared between calls.
	protected HttpResponse executeRequest(HttpRequestBase request) throws IOException
	{
		HttpClient client = createHttpClient(request);
		// The instanceof test fails only for a null client, so any non-null client runs through
		// the instrumentation helper.
		return !(client instanceof HttpClient) ? client.execute(request) : HttpInstrumentation.execute(client, request);
	}

	protected HttpClient createHttpClient(HttpRequestBase httpRequestBase)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		return httpClient;
	}

	protected HttpRequestBase createRequest(String url, RequestType requestType) throws IOException
	{
		return createRequest(url, requestType, null);
	}

	protected HttpRequestBase createRequest(String url, RequestType requestType, Map<String, Object> params) throws IOException
	{
		HttpRequestBase request;
		// Entity-based types get their parameters as a form body; the rest have them appended to
		// the URL before the request object is built.
		if (requestType.isEntityBased())
		{
			switch (requestType)
			{
				case POST:
					request = new HttpPost(url);
					break;
				case PUT:
					request = new HttpPut(url);
					break;
				default:
					// Unreachable with the current enum, since only POST and PUT pass
					// isEntityBased.
					throw new IllegalArgumentException("Unsupported entity based request type");
			}
			List<NameValuePair> requestParams = buildNamedParams(params);
			// buildNamedParams returns an empty list rather than null, so a request without
			// parameters gets no entity.
			if (requestParams != null && requestParams.size() != 0)
			{
				// If the UTF-8 entity cannot be built, the request is sent without a body.
				try
				{
					((HttpEntityEnclosingRequestBase)request).setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
				}
				catch (UnsupportedEncodingException ex)
				{
				}
			}
		}
		else
		{
			url = buildUrlParams(url, params);
			switch (requestType)
			{
				case GET:
					request = new HttpGet(url);
					break;
				case DELETE:
					request = new HttpDelete(url);
					break;
				case HEAD:
					request = new HttpHead(url);
					break;
				case TRACE:
					request = new HttpTrace(url);
					break;
				case OPTIONS:
					request = new HttpOptions(url);
					break;
				default:
					throw new IllegalArgumentException("Unsupported url based request type");
			}
		}

		// Headers are added once the request exists, so an overriding setupRequestHeaders sees the
		// final URL.
		setupRequestHeaders(requestType, request);

		if (IS_DEBUG)
		{
			Logger.debug(LOG_TAG, MessageFormat.format("Request [{0}] {1}", requestType.name(), request.getURI().toString()));
			// Body parameters are logged separately, because only URL-based requests already show
			// them in the logged URI.
			if (request instanceof HttpEntityEnclosingRequest && params != null && params.size() != 0)
			{
				StringBuilder log = new StringBuilder(params.size() * 64);
				log.append("Params [").append(params.size()).append("]: ");
				String key;
				Object value;
				for (Iterator<String> i = params.keySet().iterator(); i.hasNext(); )
				{
					key = i.next();
					value = params.get(key);
					log.append(key).append(value instanceof String[] ? "[]=" : "=").append(value).append('&');
				}
				// Drops the trailing ampersand; params is non-empty here, so at least one entry
				// was appended.
				log.setLength(log.length() - 1);
				Logger.debug(LOG_TAG, log.toString());
			}
			if (Logger.isVerboseEnabled())
			{
				Header[] headers = request.getAllHeaders();
				StringBuilder logs = new StringBuilder(headers.length * 64);
				logs.append("Headers: ").append(headers.length);
				for (Header header : headers)
				{
					logs.append("\nHeader: ").append(header.getName()).append(": ").append(header.getValue());
				}
				Logger.verbose(LOG_TAG, logs.toString());
			}
		}
		return request;
	}

	// Overridable hook; the default adds a keep-alive header and a UTF-8 content encoding header
	// to every request.
	protected void setupRequestHeaders(RequestType requestType, HttpRequestBase request)
	{
		request.addHeader("Connection", "Keep-Alive");
		request.addHeader("Content-Encoding", "UTF-8");
	}

	protected List<NameValuePair> buildNamedParams(Map<String, Object> params)
	{
		List<NameValuePair> nvps;
		if (params != null && params.size() != 0)
		{
			nvps = new ArrayList<NameValuePair>(params.size());
			String key;
			Object value;
			for (Iterator<String> i = params.keySet().iterator(); i.hasNext(); )
			{
				key = i.next();
				value = params.get(key);
				// A String[] value expands to one pair per element under key[]. For example, ids →
				// ["1", null] gives ids[]=1 and ids[]= with an empty value.
				if (value instanceof String[])
				{
					key += "[]";
					for (String v : (String[])value)
						nvps.add(new BasicNameValuePair(key, v != null ? v : ""));
				}
				else
				{
					nvps.add(new BasicNameValuePair(key, value != null ? value.toString() : ""));
				}
			}
		}
		else
		{
			// An immutable empty list, so callers must not add to the result.
			nvps = Collections.emptyList();
		}
		return nvps;
	}

	protected String buildUrlParams(String url, Map<String, Object> params)
	{
		if (params != null && params.size() != 0)
		{
			StringBuilder body = new StringBuilder(url.length() + params.size() * 64);
			// Joins with '?' or '&' depending on whether the URL already has a query. For example,
			// "/find?x=1" with q="a b" becomes "/find?x=1&q=a+b".
			body.append(url).append(url.indexOf('?') == -1 ? '?' : '&');
			String key;
			Object value;
			for (Iterator<String> i = params.keySet().iterator(); i.hasNext(); )
			{
				key = i.next();
				value = params.get(key);
				if (value instanceof String[])
				{
					key += "[]";
					for (String v : (String[])value)
						body.append(key).append('=').append(v != null ? URLEncoder.encode(v) : "").append('&');
				}
				else
				{
					// Values are URL-encoded with the platform default charset; keys are appended
					// unencoded.
					body.append(key).append('=').append(value != null ? URLEncoder.encode(value.toString()) : "").append('&');
				}
			}
			// Removes the last ampersand; parameter order follows the map's iteration order.
			body.setLength(body.length() - 1);
			url = body.toString();
		}
		return url;
	}
}
