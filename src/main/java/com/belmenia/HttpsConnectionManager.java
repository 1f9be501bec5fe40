/*
 * Sends JSON requests over HttpURLConnection with a Basic Authorization header built from the app
 * key. Each of get, post and put opens a connection, writes the body for non-GET verbs, reads and
 * parses the response into the given HttpResponseManager, and then checks for a 404. A 404 clears
 * the cached device id before the connection is closed. Error id 3 marks I/O failures and id 4
 * marks a body that is not a JSON object; the same response object is returned.
 */
package com.belmenia;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create https connections.
 * 
 *
 */
class HttpsConnectionManager
{
	private static final String TAG = HttpsConnectionManager.class.getSimpleName();
		
	protected HttpsConnectionManager()
	{
		// dissalow instantiation outside of package
	}
	
	protected HttpResponseManager get(String urlString, HttpResponseManager response)
	{
		// openConnection does not contact the server; the request is actually sent when the
		// response is read.
		HttpURLConnection urlConnection = getHttpsConection(urlString, "GET");
		if (urlConnection != null)
		{
			response = getResponseFromConnection(urlConnection, response);

			// check for 404 code
			checkStatusCode(urlConnection);
			urlConnection.disconnect();
		}
		else
		{
			response.setErrorID(3);
		}
		
		return response;
	}

	protected HttpResponseManager post(String urlString, String jsonDataString, HttpResponseManager response)
	{
		HttpURLConnection urlConnection = getHttpsConection(urlString, "POST");
		if (urlConnection != null)
		{
			// The body must be written before getInputStream, because reading the response commits
			// the request.
			response = writeDataToConnection(urlConnection, jsonDataString, response);
			response = getResponseFromConnection(urlConnection, response);

			// check for 404 code
			checkStatusCode(urlConnection);
			urlConnection.disconnect();
		}
		else
		{
			response.setErrorID(3);
		}
		
		return response;
	}

	protected HttpResponseManager put(String urlString, String jsonDataString, HttpResponseManager response)
	{
		HttpURLConnection urlConnection = getHttpsConection(urlString, "PUT");
		if (urlConnection != null)
		{
			response = writeDataToConnection(urlConnection, jsonDataString, response);
			response = getResponseFromConnection(urlConnection, response);

			// check for 404 code
			checkStatusCode(urlConnection);
			urlConnection.disconnect();
		}
		else
		{
			response.setErrorID(3);
		}
		
		return response;
	}
	
	/**
	 * Returns null on a malformed URL or any other IOException; callers then set error id 3.
	 */
	private HttpURLConnection getHttpsConection(String urlString, String type)
	{
		HttpURLConnection urlConnection = null;
		
		try 
		{
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod(type);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Authorization", getBasicAuth());
			if (!type.equalsIgnoreCase("GET")) 
			{
				// Only non-GET requests enable an output body.
				urlConnection.setDoOutput(true);
			}
			urlConnection.setDoInput(true);
		} 
		catch (IOException e)
		{
			Log.e(TAG, "getHttpsConection: " + e.getLocalizedMessage());
			urlConnection = null;
		}
		
		return urlConnection;
	}

	/**
	 * Splits the app key after 12 characters: a 16-character key gives its first 12 as user and
	 * its last 4 as password. A key of 12 characters or fewer gives the credentials ":".
	 */
	private String getBasicAuth() 
	{
		String appKey = Carnival.getInstance().getAppKey();
		String appKeyUser = "";
		String appKeyPass = "";
		
		if (appKey.length() > 12)
		{
			appKeyUser = appKey.substring(0, 12);
			appKeyPass = appKey.substring(12);
		}
		
		String userAuth = appKeyUser + ":" + appKeyPass;
		byte[] byteArrayAuth = null;
		try
		{
			byteArrayAuth = Base64.encode(userAuth.getBytes("UTF-8"), Base64.DEFAULT);
		}
		catch (UnsupportedEncodingException e)
		{
			// Doubtful to ever hit this, and if we do it will be fatal as we will be unable
			// to authenticate the application 
		}
		
		String base64Auth = new String(byteArrayAuth);
		// Base64.DEFAULT inserts line breaks, which are not allowed inside a header value, so they
		// are removed.
		return "Basic " + base64Auth.replace("\n", "");
	}

	private HttpResponseManager writeDataToConnection(HttpURLConnection con, String jsonString, HttpResponseManager response) 
	{
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(con.getOutputStream());
			out.print(jsonString);
		}
		catch (IOException e)
		{
			Log.e(TAG, "writeDataToConnection: " + e.getLocalizedMessage());
			// A failed write sets error id 3 but does not stop the caller, which still tries to
			// read a response.
			response.setErrorID(3);
		}
		finally
		{
			if (out != null)
			{
				// Closing the PrintWriter flushes the buffered body and closes the connection's
				// output stream.
				out.close();
			}
		}
		
		return response;
	}

	private HttpResponseManager getResponseFromConnection(HttpURLConnection con, HttpResponseManager response)
    {
		InputStream in;
		String jsonString = null;
		try
		{
			in = con.getInputStream();
			jsonString = convertStreamToString(in);
		}
		catch (IllegalStateException e)
		{
			// ignored
		}
		catch (IOException e)
		{
			// An error status such as 404 makes getInputStream throw, so the body is never parsed
			// and error id 3 is set.
			Log.e(TAG, "getResponseFromConnection: " + e);
			response.setErrorID(3);
			return response;
		}
		
		JSONObject jsonData = null;
		try
		{
			// Anything that is not a JSON object, such as an array or an empty body, sets error id
			// 4 and leaves the data unchanged.
			jsonData = new JSONObject(jsonString);
		}
		catch (JSONException e) 
		{
			response.setErrorID(4);
			return response;
		}
		
		response.setData(jsonData);

		return response;
    }
	 
	private void checkStatusCode(HttpURLConnection urlConnection)
	{
		try
		{
			// check for 404 code
			if (urlConnection.getResponseCode() == 404)
			{
				Device device = Carnival.getInstance().getCachedDevice();
				if (device != null)
				{
					Carnival.getInstance().getCachedDevice().clearId();	
				}
			}
		}
		catch (IOException e)
		{
		}
	}
	private String convertStreamToString(InputStream is)
    {
		// Reads line by line with a 2000-character buffer, adding a newline after every line, and
		// always closes the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2000);
		StringBuilder sb = new StringBuilder();
		try 
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		finally
		{
			try 
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return sb.toString();
    } 
}
