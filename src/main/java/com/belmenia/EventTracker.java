/*
 * Tracks app sessions and message interactions from activity lifecycle callbacks, and routes
 * in-app message broadcasts to the activity in front. startTracking registers callbacks that count
 * started activities in stackCount and treat a configuration change as a rotation rather than a
 * leave. The first counted start posts a start event, and the stop or destroy that brings the
 * count back to zero posts an end event with the elapsed seconds. Session events go straight to
 * the Carnival request queue, or wait for a device-ID broadcast when no device is cached. Message
 * impressions and taps are appended to a JSON array kept in shared preferences. currentActivity is
 * shared by the callbacks and both local receivers; it is set on start or resume and cleared on
 * pause.
 */
package com.belmenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belmenia.handlers.CarnivalMessagesHandler;
import com.belmenia.objects.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@TargetApi(14)
class EventTracker {
	private static final String TAG = EventTracker.class.getSimpleName();

	/**
	 * Created lazily by getInstance; the constructor reads Carnival's context, so Carnival must
	 * have one before the first call.
	 */
	protected static EventTracker event;
	private Application.ActivityLifecycleCallbacks callback;

	/**
	 * Activities started but not yet stopped, with rotations excluded; reaching zero ends the
	 * session.
	 */
	private int stackCount = 0;
	/**
	 * Set when an activity stops for a configuration change, so that the matching
	 * onActivityStarted neither counts it again nor opens a new session.
	 */
	private boolean isRotating = false;
	/**
	 * Reset to true whenever a session ends, so that the next counted start posts a new start
	 * event.
	 */
	private boolean firstAppOpen = true;
	/**
	 * Zero means no open session, which makes setEndEvent do nothing. For example, a start at
	 * 10000 ms and an end at 75500 ms give (75500 - 10000) / 1000 = 65 seconds, because integer
	 * division drops the half second.
	 */
	private long eventStartTime = 0;

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private Activity currentActivity = null;

	protected EventTracker() {
		appSharedPrefs = Carnival.getInstance().getContext().getSharedPreferences("CorePushPrefs", 0);
		prefsEditor = appSharedPrefs.edit();
	}

	protected static EventTracker getInstance() {
		if (event == null)
			event = new EventTracker();

		return event;
	}

	/**
	 * Posts at once instead of caching; notificationID is null when the opening intent had no
	 * "_nid" extra.
	 */
	private void setStartEvent(long time, String notificationID) {
		eventStartTime = time;

		Event startEvent = new Event("1100");
		startEvent.setNotificationId(notificationID);

		postEvent(startEvent);
	}

	private void setEndEvent(long time, boolean backgrounded) {
		long eventEndTime = time;

		// Clearing eventStartTime afterwards ensures one end event per start, even if the stopped
		// and destroyed callbacks both reach zero.
		if (eventStartTime != 0) {
			long appTime = (eventEndTime - eventStartTime) / 1000;

			Event newEvent = new Event("1000", appTime);
			this.postEvent(newEvent, backgrounded);
			eventStartTime = 0;
		}
	}

	/**
	 * Builds one "2000" event per ID and saves them in a single cacheEvents call, so the
	 * preferences are read and written once.
	 */
	protected void trackMessageImpressionBatch(List<String> messageIDs) {
		ArrayList<Event> eventBatch = new ArrayList<Event>(messageIDs.size());

		for(String messageID : messageIDs) {
			Event impression = new Event("2000");
			impression.setMessageId(messageID);

			eventBatch.add(impression);
		}

		cacheEvents(eventBatch);
	}

	/**
	 * The notification ID is attached only when it is non-null.
	 */
	protected void trackMessageImpression(String messageId, String notificationId) {
		Event impression = new Event("2000");
		impression.setMessageId(messageId);

		if (notificationId != null) {
			impression.setNotificationId(notificationId);
		}

		ArrayList<Event> batch = new ArrayList<Event>(1);
		batch.add(impression);

		cacheEvents(batch);
	}

	/**
	 * Same path as trackMessageImpression, but the event code is "2001".
	 */
	protected void trackMessageTap(String messageId, String notificationId) {
		Event messageTap = new Event("2001");
		messageTap.setMessageId(messageId);

		if (notificationId != null) {
			messageTap.setNotificationId(notificationId);
		}

		ArrayList<Event> batch = new ArrayList<Event>(1);
		batch.add(messageTap);

		cacheEvents(batch);
	}

	/**
	 * Each call registers another callback object, so calling it twice would count every lifecycle
	 * step twice.
	 */
	protected void startTracking(Context context) {
		callback = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// The back-press path: the stopped callback skips a finishing activity at zero, so
				// the end event is posted here.
				if (stackCount == 0 && activity.isFinishing()) {
					Log.d(TAG, "event is finishing for ondestroy");

					setEndEvent(System.currentTimeMillis(), false);
					Log.d(TAG, "Tracking stopped");
					firstAppOpen = true;
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if(currentActivity != null) {
					// Unregistering a receiver that is not registered throws
					// IllegalArgumentException; it is ignored so that such a pause does not crash.
					try {
						LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(carnivalMessageReceiver);
						LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(carnivalInterfaceReceiver);
					} catch (IllegalArgumentException e) {
						// do nothing
					}
					
					currentActivity = null;
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;

				// Registered while the activity is in front, as onActivityPaused unregisters them;
				// in-process only, so no other app can send them these actions.
				IntentFilter idIntentFilter = new IntentFilter("com.belmenia.MessageIntent");
				LocalBroadcastManager.getInstance(currentActivity).registerReceiver(carnivalMessageReceiver, idIntentFilter);

				IntentFilter idIntentFilter2 = new IntentFilter(
						"com.carnivalmobile.DISPLAY_STREAM");
				LocalBroadcastManager.getInstance(currentActivity).registerReceiver(carnivalInterfaceReceiver, idIntentFilter2);
				
				if (!isRotating) {
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				currentActivity = activity;

				// The "_nid" extra links the session start to the notification that opened the
				// activity.
				String notificationId = activity.getIntent().getStringExtra("_nid");

				if (!isRotating) {
					if (firstAppOpen) {
						firstAppOpen = false;

						checkForNewMessages();

						// new tracking session
						setStartEvent(System.currentTimeMillis(), notificationId);
						
						// The location update is requested only at a session start, and only when
						// getLocationAuth returns 3.
						if(Carnival.getInstance().getLocationAuth() == 3) {
							LocationManager lm = (LocationManager) Carnival.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
							
							Carnival.getInstance().requestGeoPushLocationUpdate(lm);
						}
					}

					// Not counted after a rotation, because the rotated activity was not
					// decremented when it stopped, so the count stays balanced.
					stackCount++;
				} else {
					Log.d(TAG, "event is being recreated from rotation");

					isRotating = false;
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (activity.isChangingConfigurations()) {
					isRotating = true;

					Log.d(TAG, "event is just rotating");
				} else {
					stackCount--;

					// A non-finishing stop at zero, such as the Home button, ends the session
					// here; a finishing activity is left to onActivityDestroyed.
					if (stackCount == 0 && !activity.isFinishing()) {
						Log.d(TAG, "event is finishing for onstopped");

						setEndEvent(System.currentTimeMillis(), false);
						Log.d(TAG, "Tracking stopped");
						firstAppOpen = true;
					}
				}
			}
		};

		Application app = (Application) context.getApplicationContext();
		app.registerActivityLifecycleCallbacks(callback);
	}

	/**
	 * Handles "com.belmenia.MessageIntent" broadcasts from checkForNewMessages by cancelling all
	 * of this app's notifications and showing the message over the current activity's decor view.
	 * It is ignored when no activity is in front.
	 */
	private final BroadcastReceiver carnivalMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(currentActivity != null) {
				String jsonMessage = intent.getStringExtra("com.carnivalmobile.jsonMessage");
				
				MessageViewController messageView = new MessageViewController(currentActivity.getWindow().getDecorView());
	
				try {
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancelAll();
					
					CarnivalMessage message = new CarnivalMessage(jsonMessage);
	
					messageView.setMessage(message);
					messageView.show();
				} catch (JSONException e) {
					Log.e(TAG, "Error building Carnival Message from broadcast: " + e.getLocalizedMessage());
				}
			}
		}
	};

	/**
	 * With a "com.carnivalmobile.messageId" extra it opens MessageActivity for that ID under "_m";
	 * otherwise it opens CarnivalStreamActivity.
	 */
	private final BroadcastReceiver carnivalInterfaceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(currentActivity != null) {
				String messageId = intent.getStringExtra("com.carnivalmobile.messageId");
				
				if (messageId != null) {
					Intent i = new Intent(currentActivity.getApplicationContext(), MessageActivity.class);
					i.putExtra("_m", messageId);

					currentActivity.startActivity(i);
				} else {
					Intent i = new Intent(currentActivity.getApplicationContext(), CarnivalStreamActivity.class);

					currentActivity.startActivity(i);
				}
			}
		}
	};

	private void checkForNewMessages() {
		Carnival.getMessages(new CarnivalMessagesHandler() {
			@Override
			public void resultOK(ArrayList<CarnivalMessage> result, int code) {
				// Sorting and then reversing walks the messages in reverse natural order, so the
				// first unread one in that order is the one shown.
				Collections.sort(result);
				Collections.reverse(result);

				CarnivalMessage firstMessage = null;

				for(Iterator<CarnivalMessage> i = result.iterator(); i.hasNext(); ) {
				    CarnivalMessage carnivalMessage = i.next();

				    if(!carnivalMessage.isRead()) {
				    	firstMessage = carnivalMessage;

				    	break;
				    }
				}

				// When an unread message is found, every message in the result is marked read
				// locally, not only the one shown; when none is unread, nothing changes.
				if(firstMessage != null) {
					Intent i = new Intent("com.belmenia.MessageIntent");
					i.putExtra("com.carnivalmobile.jsonMessage", firstMessage.toJSON().toString());

					// The local broadcast reaches carnivalMessageReceiver only while some activity
					// is resumed.
					LocalBroadcastManager.getInstance(Carnival.getInstance().getContext()).sendBroadcast(i);

					for(Iterator<CarnivalMessage> iterator = result.iterator(); iterator.hasNext(); ) {
					    CarnivalMessage carnivalMessage = iterator.next();

					    carnivalMessage.setAsRead(true);
					}
				}
			}

			@Override
			public void resultError(int errorCode) {
				// do nothing
			}
		});
	}

	private void cacheEvents(ArrayList<Event> minorEvents) {
		// Read, append, write under "CarnivalEvents". An empty stored string starts a new array;
		// an unparseable one is logged and replaced by the new events alone.
		String eventsBacklog = appSharedPrefs.getString("CarnivalEvents", "");
		JSONArray events = new JSONArray();

		try {
			if (!eventsBacklog.equalsIgnoreCase(""))
				events = new JSONArray(eventsBacklog);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for (Event event : minorEvents) {
			events.put(event.toJSON());
		}

		prefsEditor.putString("CarnivalEvents", events.toString());
		// commit writes synchronously, so the backlog is stored before the method returns.
		prefsEditor.commit();
	}

	private void postEvent(Event newEvent) {
		postEvent(newEvent, false);
	}

	private void postEvent(Event newEvent, boolean backgrounded) {
		List<Event> batch = new ArrayList<Event>(1);
		batch.add(newEvent);

		postEventBatch(batch, backgrounded);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void postEventBatch(final List<Event> batch, boolean backgrounded) {
		try {
			// Without a cached device, the batch waits for the device-ID broadcast on a receiver
			// registered on Carnival's context. That receiver unregisters itself after its first
			// delivery, so the batch is queued once.
			if(Carnival.getInstance().getCachedDevice() != null) {
				Carnival.getInstance().getQueue().put(new QueueableHttpPostEvents(null, batch));
			} else {
				IntentFilter idIntentFilter = new IntentFilter("com.carnivallabs.corepush.HAS_RECEIVED_DEVICE_ID_ACTION");

				BroadcastReceiver receiver = new BroadcastReceiver() {
				    @SuppressWarnings("unchecked")
					@Override
				    public void onReceive(Context context, Intent intent) {
				    	try {
							Carnival.getInstance().getQueue().put(new QueueableHttpPostEvents(null, batch));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						context.unregisterReceiver(this);
				    }
				};

				Carnival.getInstance().getContext().registerReceiver(receiver, idIntentFilter);
			}
		} catch (InterruptedException e) {
			// An interrupted put is logged and the batch is not queued.
			Log.e(TAG, "Error running Event POST: " + e.getLocalizedMessage());
		}
	}
}
