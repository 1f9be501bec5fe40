/*
 * Turns an incoming cloud-messaging intent into a status-bar notification and always releases the
 * wake lock held for that intent. For a regular message with extras, the app's label becomes the
 * title. If the payload has a "_u" URL, a view intent for that URL is the tap target. Otherwise
 * the message list is fetched from the server, and the entry whose notification ids contain "_nid"
 * is broadcast in-process and opened in MessageActivity. When no entry matches or the fetch fails,
 * the tap target falls back to the static notificationResponder or the app's launch intent.
 * buildNotification then fills the notification from the bundle and publishNotification posts it.
 */
package com.belmenia;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends IntentService
{
    public static final int NOTIFICATION_ID                = 1;

    private static final String TAG                        = GCMIntentService.class.getSimpleName();

    // If the client app wants to override the responder activity specified in
    // the message, they set that here
    protected static Intent     notificationResponder      = null;

    NotificationCompat.Builder  builder;

    /**
     * Overwritten at the start of every buildNotification call from shared preferences, so it only
     * ever holds the icon of the notification currently being built.
     */
    private int notificationIcon = 0;

    public GCMIntentService()
    {
        // IntentService uses this string as the name of its worker thread.
        super("GcmIntentService");
        Log.d("GCMIntentService","made");
    }
    
    protected GCMIntentService(String senderId) 
    {
    	super("GcmIntentService");
        Log.d("GCMIntentService","made2");
	}

	@Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // With empty extras nothing is posted, but control still falls through to release the wake
        // lock.
        if (!extras.isEmpty())
        {
            // Only regular GCM messages are handled, everything else is ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                // Stays empty if the package lookup fails, giving a notification with a blank
                // title.
                String noteTitle = "";
                Context context = getApplicationContext();
                // The application label is used as the notification title
                try
                {
                	PackageManager pm = context.getPackageManager();
    	            PackageInfo appInfo;
    	
    				appInfo = pm.getPackageInfo(context.getPackageName(), 0);
    				noteTitle = String.valueOf(appInfo.applicationInfo.loadLabel(pm));
    			}
                catch (NameNotFoundException e)
                {
    				e.printStackTrace();
    			}
                
                // Both branches end in createAndPostNotification with the same arguments, so the
                // presence of "_mid" does not change what is posted.
                if (extras.containsKey("_mid")) 
                {
                    createAndPostNotification(context, extras, noteTitle);
                }
                else
                {
                    generateNotification(context, extras, noteTitle);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMCarnivalBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void generateNotification(Context context, Bundle bundle, String title)
    {
        createAndPostNotification(context, bundle, title);
    }

    /**
     * The "_u" key picks the route: a URL gives an ACTION_VIEW intent built and posted here, and
     * anything else goes through the server message lookup.
     */
    private void createAndPostNotification(Context context, Bundle bundle, String title)
    {
    	Log.d((getClass().getSimpleName()), "Bundle: " + bundle.toString());
    	
    	// Check if this is a full url notification  	
    	if (bundle.get("_u") != null)
    	{
    		String url = (String)bundle.get("_u");
    		
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // The raw string is parsed unchecked; which app opens it is decided by the system when
            // the notification is tapped.
            intent.setData(Uri.parse(url));
            
            // Build the notification where the intent it the resolved intent provided above
            Notification notification = buildNotification(context, bundle, title, intent);
            publishNotification(context, notification);    		
    	}
    	else
    	{
            handleCarnivalNotification(context, bundle, title);
    	}
    }

    private Notification buildNotification(Context context, Bundle bundle, String title, Intent intent) 
    {
    	Log.d(TAG, "building Notification \"" + title + "\" with bundle: " + bundle);
    	
    	// Mutates the intent it is given, so the tapped activity receives the whole push payload
    	// as extras, including any "_m" added earlier.
    	intent.putExtras(bundle);
    	intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // Masking keeps the low 28 bits, so the request code is never negative; for example
        // 0x18F3A2B4C5D becomes 0xA2B4C5D. A different request code per call keeps
        // FLAG_UPDATE_CURRENT from overwriting the extras of earlier pending intents.
        int id = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        
        Log.d(TAG, "intent.getComponent() = " + intent.getComponent());
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = getResources();
        
        String alert = (String) bundle.get("alert");
            		          
        SharedPreferences carnivalPrefs = context.getSharedPreferences("CorePushPrefs", 0);
        // A stored value of 0 means no icon has been configured.
        notificationIcon = carnivalPrefs.getInt("CarnivalNotificationIcon", 0);
        
        // No icon configured, fall back to a system icon.
        if (notificationIcon == 0)
        {
            notificationIcon = android.R.drawable.stat_notify_error;
        }
        // Set the values of the Android Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setContentText(alert);
        builder.setContentTitle(title);
        
    	if (bundle.get("badge") != null)
        {
    		String badge = (String) bundle.get("badge");
    		// The badge string is parsed as a decimal integer and shown as the notification's
    		// count.
    		builder.setNumber(Integer.parseInt(badge));
        }
    	
    	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	// A silent or vibrate ringer wins over the payload: only vibration and lights are used,
    	// and any "sound" key is ignored.
    	if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || // If device's ringer mode is currently set to silent
    		am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
    	{
    		builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS); // Vibrate and lights only
    	}
    	else if (bundle.get("sound") != null)
        {
            String sound = (String) bundle.get("sound");
            // "default" in any letter case turns on all default sound, vibration and lights.
            if (sound.equalsIgnoreCase("default"))
            {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            else
            {
                int soundID = res.getIdentifier(sound, "raw", getPackageName());
                if(soundID != 0)
                {
                	builder.setSound(Uri.parse("android.resource://" + 
                             getPackageName() + "/" + soundID));
                }
                else
                {
                	// Assume we have a URI
                	builder.setSound(Uri.parse(sound));
                }
            }
        }
        
        // When the ringer is normal and there is no "sound" key, no defaults are set, so the
        // notification makes no sound and no vibration.
        builder.setSmallIcon(notificationIcon);
        Notification notification = builder.build();
        
        return notification;
	}
    
    /**
     * Replaces the given intent with this app's launch intent. CLEAR_TOP plus SINGLE_TOP reuses an
     * activity already on the stack instead of stacking a new one. If the package lookup fails,
     * the passed intent is returned, which may be null.
     */
    private Intent getDefaultIntent(Intent intent, Context context, PackageManager pm)
	{
		try
		{
		    PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
		
		    intent = getPackageManager().getLaunchIntentForPackage(info.packageName);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		catch (NameNotFoundException e1)
		{
		    // Keep the intent that was passed in.
		}
		Log.d(TAG, "Loading default intent: " + intent);
		
		return intent;
	}

	private void publishNotification(Context context, Notification notification)
	{
		Log.d(TAG, "Publishing Notification: " + notification);
        
		SharedPreferences cTPPrefs = getSharedPreferences("CTP_PREFS", 0);
		// The id falls back to 123 when the preference is unset. Because every call posts under
		// this one id, each new notification replaces the previous one.
		int notificatonID = cTPPrefs.getInt("notificationID", 123);
		
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        nm.notify(notificatonID, notification);
	}

    private void handleCarnivalNotification(Context context, Bundle bundle, String title)
    {    	
        Log.d(TAG, "handleCarnivalNotification:" + title + " Bundle: " + bundle);
    	
    	HttpResponseManager response = new HttpResponseManager();
    	response = CarnivalAPIClient.getMessages(response);
    	int errorCode = response.getErrorID();
    	
    	Log.d(TAG, "HttpResponseManager errorCode:" + response.getErrorID() + " data: " + response.getData());
    	
    	if (errorCode == 0)
    	{
    		JSONObject jsonData = response.getData();  		
        	/* parse json */
            ArrayList<CarnivalMessage> messages = new ArrayList<CarnivalMessage>();
            JSONArray messageListJSON = jsonData.optJSONArray("messages");
            // If the response has no "messages" array, nothing is posted at all.
            if (messageListJSON != null)
            {	
                for (int i = 0; i < messageListJSON.length(); i++)
                {
                    messages.add(new CarnivalMessage(messageListJSON.optJSONObject(i)));
                }
            
                Log.d(TAG, "resultOK: " + messages.size());

                PackageManager pm = getApplicationContext().getPackageManager();
                Intent intent = null;
                String notificationId = (String)bundle.get("_nid");
                CarnivalMessage message = null;
                //	pull up the message
                for (CarnivalMessage carnivalMessage : messages)
                {
    				ArrayList<String> notifications = carnivalMessage.getNotifications();
    				for (String string : notifications)
    					if (notificationId != null && notificationId.equals(string))
    					{
    						message = carnivalMessage;
    						Log.d(TAG, "Message Found: " + message);
    						break;
    					}
                }
                
                // If we found the message
                if (message!=null)
                {
                	// Create and broadcast the intent with the message
                	Intent i = new Intent("com.belmenia.MessageIntent");
                	// Listeners in the same process receive the full message as a JSON string
                	// through the local broadcast.
                	i.putExtra("com.carnivalmobile.jsonMessage", message.toJSON().toString());
                	
                	LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                	    	
    				intent = new Intent();
    				// Explicit component, so the resolve check below tests whether MessageActivity
    				// is declared in the manifest.
    				intent.setClass(context, MessageActivity.class);

                	// Iterate through resolved activities to verify that this activity is addressable
    	            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
    	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        	// The message id is added to the bundle before buildNotification copies the
    	        	// bundle into the intent, so the tapped activity can find the message through
    	        	// "_m".
    	        	bundle.putCharSequence("_m", message.getMessageID());
    	            if (list.size() == 0)
    		        {
    		        	Log.w(TAG, "Cannot find com.belmenia.MessageActivity");
    		        	intent = getDefaultIntent(intent, context, pm);
    		        }
    	        }
                else if (notificationResponder == null)
            	{
            		intent = getDefaultIntent(intent, context, pm);
            	}
                else
                {
                	intent = notificationResponder;
                }
                if (intent == null)
        		{
                	Log.e(TAG, "Failed to get notification responder");
        		}
        		else
            	{
            		// Build the notification where the intent it the resolved intent provided above
        			Notification notification = buildNotification(context, bundle, title, intent);
    				publishNotification(context, notification);
            	}
            }
    	}
    	else
    	{
    		// On a failed fetch the tap target is chosen the same way as for an unmatched message,
    		// and the notification is still posted with the push's own text.
    		PackageManager pm = getApplicationContext().getPackageManager();
    		Log.e(TAG, "Error loading messages. Error code: " + errorCode);
    		Intent intent = null;
    		
        	if (notificationResponder == null)
        	{
        		intent = getDefaultIntent(intent, context, pm);
        	}
            else
            {
            	intent = notificationResponder;
            }
            if (intent == null)
    		{
            	Log.e(TAG, "Failed to get notification responder");
    		}
    		else
        	{
        		// Build the notification where the intent it the resolved intent provided above
    			Notification notification = buildNotification(context, bundle, title, intent);
				publishNotification(context, notification);
        	}
    	}
    }
    
}
