/*
 * Static helpers used across the SDK: running work on the main thread, filling text placeholders
 * from an Event and game data, and expanding string resources that reference other resources.
 * Others describe durations in words, compute an age, resolve a gallery image path, validate and
 * join strings, and check connectivity. The resource-key lookup, the gallery resolver and the
 * connectivity check reach the Android context through Sydetec.getSharedInstance(), so they need
 * the SDK to have been started first.
 */
package com.sydetec.android.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.sydetec.android.sdk.model.AbstractGameTemplate;
import com.sydetec.android.sdk.model.AbstractGameTemplateChoice;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Participant;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SydetecUtils
{
	private static final String EVENT_TITLE_REPLACE_FORMAT = "{{event_title}}";
	private static final String QUESTION_TITLE_REPLACE_FORMAT = "{{question}}";
	private static final String QUESTION_CHOICE_REPLACE_FORMAT = "{{mypick}}";
	/**
	 * Filled with a zero-based participant index, e.g. {{participant_0}} for the first participant
	 * of the event.
	 */
	private static final String PARTICIPANT_REPLACE_STRING_FORMAT = "{{participant_%d}}";
	/**
	 * Passed to getNameSmallerThen for every participant name put into a text.
	 */
	private static final int REPLACE_PARTICIPANT_MAX_LENGTH = 10;

	private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("[A-Za-z0-9 ]+"); 
	/**
	 * Because matches() is used, the whole string must be a local part, an @, a domain and a dot
	 * followed by 2 to 4 letters.
	 */
	private final static Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"); 

	public static void runOnUIThread(Runnable r)
	{
		if (r != null)
		{
			// On the main thread the runnable runs at once, before this method returns; from any
			// other thread it is posted and runs later.
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				r.run();
			}
			else
			{
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(r);
			}
		}
	}

	public static void runOnUIThread(Runnable r, long delayMillis)
	{
		if (r != null)
		{
			Handler handler = new Handler(Looper.getMainLooper());
			// This overload always posts, even from the main thread, so the runnable never runs
			// synchronously.
			handler.postDelayed(r, delayMillis);
		}
	}
	
	public static String getReplacedString(String str,Event event)
	{
		return getReplacedString(str, event, null, null);
	}

	public static String getReplacedString(String str,Event event, AbstractGameTemplate game,AbstractGameTemplateChoice gameChoice)
	{
		// Returns str unchanged when str or event is null. Participant placeholders are replaced
		// first, then the event title, question and choice. With participants A and B,
		// "{{participant_0}} wins" becomes "A wins".
		if(str != null && event != null)
		{
			List<Participant> participants = event.getParticipants();
			for(int i=0; i<participants.size();i++)
			{
				Participant participant = participants.get(i);
				str = str.replace(String.format(PARTICIPANT_REPLACE_STRING_FORMAT,i) ,participant.getNameSmallerThen(REPLACE_PARTICIPANT_MAX_LENGTH));
			}
			
			// With fewer than two participants {{event_title}} stays in the text.
			if(str.contains(EVENT_TITLE_REPLACE_FORMAT) && participants.size()>1)
			{
				str = str.replace(EVENT_TITLE_REPLACE_FORMAT, String.format("%s vs %s",participants.get(0).getNameSmallerThen(REPLACE_PARTICIPANT_MAX_LENGTH),participants.get(1).getNameSmallerThen(REPLACE_PARTICIPANT_MAX_LENGTH)));
			}
			if(game != null && str.contains(QUESTION_TITLE_REPLACE_FORMAT))
			{
				str = str.replace(QUESTION_TITLE_REPLACE_FORMAT, game.getTitle());
			}
			
			if(gameChoice != null && str.contains(QUESTION_CHOICE_REPLACE_FORMAT))
			{
				// The choice title is itself expanded, but only with event placeholders, since
				// game and choice are passed as null.
				str = str.replace(QUESTION_CHOICE_REPLACE_FORMAT, getReplacedString(gameChoice.getTitle(), event));
			}
		}
		return str;
	}

	/**
	 * The group captures the key between the double braces and cannot contain braces itself.
	 */
	private static final Pattern STRING_REPLACE_PATTERN = Pattern.compile("\\{{2}([^}{]+)\\}{2}"); // matches {{id_name}}
	public static String getFinalStringFromResource(android.content.res.Resources res, int resource_id)
	{
		String resource = "";
		try
		{
			// A missing resource id yields an empty string rather than an exception.
			resource = res.getString(resource_id);
		}
		catch(Resources.NotFoundException e)
		{
			return resource;
		}
		
		Matcher matcher = STRING_REPLACE_PATTERN.matcher(resource);
		StringBuilder result = new StringBuilder();
		int last_start = 0;
		// Each {{key}} is replaced by the string resource named key, expanded recursively. If
		// app_name is "Foo", "Hello {{app_name}}!" becomes "Hello Foo!".
		while(matcher.find())
		{
			result.append(resource.substring(last_start, matcher.start()))
				  .append(getFinalStringFromResource(res, matcher.group(1)));
			last_start = matcher.end();
		}
		// Every match ends past position zero, so last_start is non-zero only when at least one
		// placeholder was found; otherwise the resource is returned as read.
		if(last_start != 0)
		{
			result.append(resource.substring(last_start));
			resource = result.toString();
		}
		
		return resource;
	}

	public static String getFinalStringFromResource(android.content.res.Resources res, String key)
	{
		// Keys are looked up as string resources in the package of the SDK context; an unknown key
		// is logged and yields an empty string.
		int resource_id = res.getIdentifier(key, "string", Sydetec.getSharedInstance().getContext().getPackageName());
		if(resource_id == 0)
		{
			Log.w("SydetecUtils.getFinalStringFromResource", "Invalid resource: " + key);
			return "";
		}
		return getFinalStringFromResource(res, resource_id);
	}

	public static String timeInWords(Resources res, long timeInSeconds,boolean includeSeconds)
	{
		return timeInWords(res, timeInSeconds, includeSeconds, null);
	}
	public static String timeInWords(Resources res, long timeInSeconds,boolean includeSeconds, TimeInWordsFormat format)
	{
		if(format == null) 
		{
			format = TimeInWordsFormat.ABOUT;
		}
		// Past and future durations are treated alike. Integer division truncates, so 119 seconds
		// counts as 1 minute.
		timeInSeconds = Math.abs(timeInSeconds);
		long timeInMinutes = timeInSeconds/60;
		if(timeInMinutes>=0 && timeInMinutes<=1)
		{
			// Without seconds, under 60 seconds reads as less than a minute and 60 to 119 seconds
			// as one minute.
			if(!includeSeconds)
			{
				if(timeInMinutes<=0)
				{
					return res.getString(format.lessThenMinute);
				}
				else
				{
					return res.getString(format.oneMinute);
				}
			}
			else  if(timeInSeconds>=0 && timeInSeconds<5)
			{
				// With seconds the bands are: 0–4 and 5–9 seconds as less than 5 and 10, 10–19 as
				// 20 seconds, 20–39 as half a minute, 40–59 as less than a minute, 60–119 as one
				// minute.
				return res.getString(format.lessThenDSeconds, 5);
			}
			else if(timeInSeconds>=5 && timeInSeconds<10)
			{
				return res.getString(format.lessThenDSeconds, 10);
			}
			else if(timeInSeconds>=10 && timeInSeconds<20)
			{
				return res.getString(format.dSeconds, 20);
			}
			else if(timeInSeconds>=20 && timeInSeconds<40)
			{
				return res.getString(format.halfMinute);
			}
			else if(timeInSeconds>=40 && timeInSeconds<60)
			{
				return res.getString(format.lessThenMinute);
			}
			else
			{
				return res.getString(format.oneMinute);
			}
		}
		else if(timeInMinutes>=2 && timeInMinutes<=44)
		{
			return res.getString(format.dMinutes, timeInMinutes);

		}
		else if(timeInMinutes>44 && timeInMinutes<=89)
		{
			return res.getString(format.oneHour);

		}
		else if(timeInMinutes>89 && timeInMinutes<=1439)
		{
			// 90 to 1439 minutes are shown as rounded hours, e.g. 150 minutes is 2.5, which rounds
			// to 3 hours.
			return res.getString(format.dHours, Math.round((float)timeInMinutes/(float)60));

		}
		else if(timeInMinutes>1439&& timeInMinutes<=2879)
		{
			return res.getString(format.oneDay);

		}
		else if(timeInMinutes>2879 && timeInMinutes<=43199)
		{
			// Days are rounded from 1440-minute units, e.g. 3600 minutes is 2.5, which gives 3
			// days.
			return res.getString(format.dDays, Math.round((float)timeInMinutes/(float)(60*24)));

		}
		else if(timeInMinutes>43199 && timeInMinutes<=86399)
		{
			return res.getString(format.oneMonth);

		}
		else if(timeInMinutes>86399 && timeInMinutes<=525599)
		{
			// Months are counted as 30 days, so 100800 minutes gives round(2.33) = 2 months.
			return res.getString(format.dMonths, Math.round((float)timeInMinutes/(float)(60*24*30)));

		}
		else if(timeInMinutes>525599 && timeInMinutes<=1051199)
		{
			return res.getString(format.oneYear);

		}
		else
		{
			// Years are counted as 365 days, e.g. 1051200 minutes is exactly 2 years.
			return res.getString(format.dYears, Math.round((float)timeInMinutes/(float)(60*24*365)));

		}
	}
	/**
	 * Return the age of the birth date given.
	 */
	public static int getAge(Date dateOfBirth)
	{
		GregorianCalendar birthCal = new GregorianCalendar();
		birthCal.setTime(dateOfBirth);
		
		GregorianCalendar todayCal = new GregorianCalendar();
		
		// The year difference is reduced by one when today's day of the year comes before the
		// birthday's. Born on day 200 of 1990, on day 150 of 2020 this gives 29.
		int years = todayCal.get(Calendar.YEAR)-birthCal.get(Calendar.YEAR);
		if(todayCal.get(Calendar.DAY_OF_YEAR)<birthCal.get(Calendar.DAY_OF_YEAR))
		{
			years--;
		}
		
		return years;
	}
	
	/**
	 * Resolves a gallery content URI to the file path of the image.
	 */
	public static Uri getFullUriFromLocalGalleryUri(Uri imageUri)
	{
		String[] filePathColumn =
		{ MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row. The result is null when the query returns no
		// cursor, no row or a null path.
		Cursor cursor = Sydetec.getSharedInstance().getContext().getContentResolver().query(imageUri, filePathColumn, null, null, null);
		if (null != cursor)
		{
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String selectedImagePath = null;
			if (cursor.moveToFirst())
			{
				selectedImagePath = cursor.getString(columnIndex);
			}
			cursor.close();
			if(selectedImagePath != null)
			{
				// The stored path is parsed as is, so the returned Uri is the plain file path.
				return Uri.parse(selectedImagePath);
			}
		}

		return null;
	}
	
	/*
	 * String Management 
	 */
	
	public static boolean checkEmail(String email)
	{
		// Null is rejected before matching.
		return email !=null && EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	public static boolean checkAlphanumeric(String val)
	{
		// Only letters, digits and spaces are allowed, and at least one character is required.
		return val !=null && ALPHANUMERIC_PATTERN.matcher(val).matches();
	}
	
	
	/**
	 * Check for Null Values in vargs of any type
	 * @param objects list of objects to check
	 * @return true if null 
	 */
	public static boolean containsNull(Object... objects)
	{
		// A null array counts as containing no null.
		if(objects != null)
		{
			for(Object o : objects)
			{
				if(o == null)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * check for null and empty String value in vargs of String
	 * @param objects list of strings to check
	 * @return true if null or empty
	 */
	public static boolean containsNullOrEmpty(String... objects)
	{
		for(String o : objects)
		{
			// A string of only whitespace counts as empty.
			if(o == null || o.trim().length() == 0)
			{
				return true;
			}
		}

		return false;
	}


	public static String join(Collection<String> s, String delimiter)
	{
		// Null gives null, an empty collection gives an empty string, and one element is returned
		// alone; ["a","b"] with "," gives "a,b".
		if (s == null)
			return null;
		if (s.size() == 0)
			return "";
		Iterator<String> iter = s.iterator();
		String buffer = iter.next();
		while (iter.hasNext())
		{
			buffer += delimiter + iter.next();
		}
		return buffer;
	}
	
	public static boolean isOnline()
	{
		ConnectivityManager cm =
		        (ConnectivityManager) Sydetec.getSharedInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// no active network
		if (netInfo == null)
		{
			return false;
		}

		// MMS and dummy connections are not considered as online
		if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS
		        || netInfo.getType() == ConnectivityManager.TYPE_DUMMY)
		{
			return false;
		}

		return netInfo.isConnectedOrConnecting();

	}

	/**
	 * Get Log Tag to use in Log.*() logging method
	 * 
	 * @param target
	 * @return log tag
	 */
	
	public static String getLogTag(Object target)
	{
		// Uses the runtime class, so a subclass gets its own tag.
		return "sydetec." + target.getClass().getName();
	}
}
