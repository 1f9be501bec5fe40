/*
 * Holds the outcome of one HTTP call: the parsed JSON body and an integer error id, where 0 means
 * success. HttpsConnectionManager fills it through setData and setErrorID. Callers read it
 * directly or pass a handler to a returnHandler overload, which turns it into a Message with the
 * error id in arg1. The overload is chosen by the handler's declared type.
 */
package com.belmenia;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.belmenia.handlers.CarnivalEventsHandler;
import com.belmenia.handlers.CarnivalHandler;
import com.belmenia.handlers.CarnivalMessagesHandler;
import com.belmenia.handlers.CarnivalTagsHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class HttpResponseManager
{
	private static final String TAG = HttpResponseManager.class.getSimpleName();

	private JSONObject  httpData  = null;
	private int         errorID   = 0;

	/**
	 * On success a message is sent only if the body parses as a Device, so a handler can get no
	 * reply at all. On error, arg1 carries the id.
	 */
	protected void returnHandler(CarnivalHandler handler)
	{
		if (handler != null)
		{
			Message msg = Message.obtain();
			Device device = null;
			
			if (errorID == 0)
			{
				device = Device.parse(httpData);
				if (device != null)
				{
					msg.arg1 = errorID;
					handler.sendMessage(msg);
				}
			}
			else
			{
				msg.arg1 = errorID;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Does not check errorID. A parsed device with a non-null tag list gets a "tags" message with
	 * arg1 0, a device with null tags gets nothing, and an unparseable body gets the stored error
	 * id.
	 */
	protected void returnHandler(CarnivalTagsHandler handler)
	{
		if (handler != null)
		{
			Message msg = Message.obtain();
			Device device = Device.parse(httpData);
			if (device != null)
			{
				ArrayList<String> tags = device.getTags();
				if (tags != null)
				{
					Bundle data = new Bundle();
					msg.arg1 = 0;
					data.putStringArrayList("tags", tags);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			else
			{
				msg.arg1 = errorID;
				handler.sendMessage(msg);
			}
		}
	}

	protected void returnHandler(CarnivalEventsHandler handler)
	{
		// currently not necessary
	}

	/**
	 * On success the Bundle carries "count", which is 0 when "total_message_count" is missing, and
	 * each message as a JSON string. Success with no body only logs, and the handler hears
	 * nothing.
	 */
	protected void returnHandler(CarnivalMessagesHandler handler)
	{
		Log.d(TAG, "returnHandler(CarnivalMessagesHandler " + handler + ") ");
		if (handler != null)
		{
			Message msg = Message.obtain();

			if (errorID == 0)
			{
				if (httpData != null)
				{
					Bundle data = new Bundle();
					msg.arg1 = 0;
					data.putInt("count", 
								httpData.optInt(
										"total_message_count",
										0));

					/* parse json */
					/* get the list of messages */
					ArrayList<String> messages = new ArrayList<String>();
					JSONArray messageListJSON = httpData.optJSONArray("messages");
					if (messageListJSON != null)
					{
						for(int i = 0; i < messageListJSON.length(); i++)
						{
							messages.add(messageListJSON.optJSONObject(i).toString());
						}
					}
					data.putStringArrayList("messages", messages);
					msg.setData(data);
					handler.sendMessage(msg);
				}
				else
				{
					Log.e(TAG, "returnHandler Error: httpData is null");
				}
			}
			else
			{
				Log.e(TAG, "returnHandler Error: " + errorID);
				msg.arg1 = errorID;
				handler.sendMessage(msg);
			}
		}
	}

	protected JSONObject getData()
	{
		return httpData;
	}

	protected void setData(JSONObject data)
	{
		httpData = data;
	}

	protected void setErrorID(int id)
	{
		errorID = id;
	}

	protected int getErrorID()
	{
		return errorID;
	}
}
