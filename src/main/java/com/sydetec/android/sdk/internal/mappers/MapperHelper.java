package com.sydetec.android.sdk.internal.mappers;

import android.util.Log;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.R;
import com.sydetec.android.sdk.internal.client.mapper.MapperWorker;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.BadgeDao;
import com.sydetec.android.sdk.model.BadgeTemplate;
import com.sydetec.android.sdk.model.BadgeTemplateDao;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.sdk.model.PollDao;
import com.sydetec.android.sdk.model.PollTemplate;
import com.sydetec.android.sdk.model.PollTemplateDao;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.QuestionDao;
import com.sydetec.android.sdk.model.QuestionTemplate;
import com.sydetec.android.sdk.model.QuestionTemplateDao;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.model.RatingDao;
import com.sydetec.android.sdk.model.RatingTemplate;
import com.sydetec.android.sdk.model.RatingTemplateDao;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.sdk.model.TriviaDao;
import com.sydetec.android.sdk.model.TriviaTemplate;
import com.sydetec.android.sdk.model.TriviaTemplateDao;

import de.greenrobot.dao.Property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class will provide helper methods that can be used amoung multiple workers.
 *
 */
public class MapperHelper {

	private static final String TAG = MapperHelper.class.getSimpleName();
	
	/**
	 * Skin name whose artwork is used when no entry matches the client id.
	 */
	private static String ARTWORK_DEFAULT_SKIN = "default";
	
	// Preferred order to parse the variants of the artwork for a resource
	private static String[] artworkPreferences;
	
	/**
	 * Returns the first non-blank variant in the configured preference order, or null if none is
	 * non-blank. optString returns an empty string for a missing key, so absent variants fail the
	 * blank check and are skipped.
	 */
	public static String getArtworkFromArtworkVariant(JSONObject artwork) {
		
		String result = null;
		
		// make sure we have a list of items to use to parse the given match artwork variant
		String[] artworkPrefs = getArtworkPreferences();
		if(artworkPrefs == null) {
			// There is no configuration to define which variants are important
			return null;
		}
				
		for(String key : artworkPrefs) {
			String s = artwork.optString(key);
			if(s!=null && s.trim().length() > 0) {
				result = s;
				break;
			}
		}
		
		return result;
		
	}
	
	/**
	 * Read once from the artwork_order resource and kept for the life of the process. The shared
	 * Sydetec context must therefore be available on first use.
	 */
	private static String[] getArtworkPreferences() {
		if(artworkPreferences == null) {
			artworkPreferences = Sydetec.getSharedInstance().getContext().getResources().getStringArray(R.array.artwork_order);
		}

		return artworkPreferences;
	}
        
	/*
	 * This is a helper method that will be used by many mappers.  The artworkarray
	 * field will house url(s) that will be different depending on the requesting 
	 * client id.  This returns the proper URL to use for the images.
	 */
	public static String getArtworkFromSkinnedArtworkVariant(JSONArray artwork) {
		String result = null;
		String defaultResult = null;
		String clientId = Sydetec.getSharedInstance().getClientId();
		if(artwork != null) {
			for(int i = 0; i< artwork.length(); i++) {
				JSONObject jsonObject = artwork.optJSONObject(i);
				if(jsonObject != null) { // no info to parse was sent back so no artwork to map
					if(ARTWORK_DEFAULT_SKIN.equals(jsonObject.optString(MapperWorker.SKIN, null))) {
						JSONObject artworkObject = jsonObject.optJSONObject(MapperWorker.ARTWORK);
						if(artworkObject != null) {
							defaultResult = getArtworkFromArtworkVariant(artworkObject);
						}
					} else if(clientId != null && clientId.equals(jsonObject.optString(MapperWorker.SKIN, null))) {
						JSONObject artworkObject = jsonObject.optJSONObject(MapperWorker.ARTWORK);
						if(artworkObject != null) {
							result = getArtworkFromArtworkVariant(artworkObject);
						}
					}
				}			
			}
		}
		// A client-specific skin wins over the default. If several entries share a skin, the last
		// one read is kept.
		if(result == null) {
			result = defaultResult;
		}
		
		return result;
	}

	/*
	 * This will convert the ISO 8601 format in which the server
	 * is returning the date on am object.
	 */ 
	public static Date getDateFromISOFormatedString(String iso8601string) {
		Date result = null;
		if(iso8601string != null && iso8601string.trim().length() != 0) { 
			// SimpleDateFormat's "Z" pattern reads offsets only in the form "+0000". So the UTC
			// "Z" and the offset colon are rewritten first, and fractional seconds are removed.
			// For example, "12:30:45.123Z" becomes "12:30:45.123+00:00" and then "12:30:45+0000".
			String s = iso8601string.replace("Z", "+00:00");
			try {
				if(s.contains(".")) {
					s = s.replaceFirst("^(.*)(\\.[0-9]+)(\\+[0-9]*)\\:(.*)$", "$1$3$4");
				} else {
					s = s.replaceFirst("^(.*)(\\+[0-9]*)\\:(.*)$", "$1$2$3");
				}
				// A new formatter is made per call, as SimpleDateFormat is not thread-safe.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
				result = formatter.parse(s);
			} catch (IndexOutOfBoundsException e) {
				Log.d(TAG, "Failed to parse: " + iso8601string, e);
			} catch (ParseException e) {
				Log.d(TAG, "Failed to parse: " + iso8601string, e);
			}
		}
		return result;

	}
	
	/**
	 * Maps a game type to the name its mapper is registered under; unknown types give null.
	 */
	public static String getMappeForGameType(String gameType) {
		String result = null;
		if(MapperWorker.QUESTION.equals(gameType)) {
			result = "Question";
		} else if(MapperWorker.POLL.equals(gameType)) {
			result = "Poll";
		} else if(MapperWorker.TRIVIA.equals(gameType)) {
			result = "Trivia";
		} else if(MapperWorker.BADGE.equals(gameType)) {
			result = "Badge";
		} else if(MapperWorker.RATING.equals(gameType)) {
			result = "Rating";
		}
		return result;
	}
	
	/**
	 * Maps a game type to the name its template mapper is registered under; unknown types give
	 * null.
	 */
	public static String getTemplateMapperForGameType(String gameType) {
		String result = null;
		if(MapperWorker.QUESTION.equals(gameType)) {
			result = "QuestionTemplate";
		} else if(MapperWorker.POLL.equals(gameType)) {
			result = "PollTemplate";
		} else if(MapperWorker.TRIVIA.equals(gameType)) {
			result = "TriviaTemplate";
		} else if(MapperWorker.BADGE.equals(gameType)) {
			result = "BadgeTemplate";
		} else if(MapperWorker.RATING.equals(gameType)) {
			result = "RatingTemplate";
		}
		return result;
	}
	
	/**
	 * Matches exact classes only; subclasses and any other class give null.
	 */
	public static Property getEventIdPropertyForTemplate(Class<?> clss) {
		Property result = null;
		
		if(QuestionTemplate.class.equals(clss)) {
			result = QuestionTemplateDao.Properties.EventId;
		} else if(PollTemplate.class.equals(clss)) {
			result = PollTemplateDao.Properties.EventId;
		} else if(TriviaTemplate.class.equals(clss)) {
			result = TriviaTemplateDao.Properties.EventId;
		} else if(BadgeTemplate.class.equals(clss)) {
			result = BadgeTemplateDao.Properties.EventId;
		} else if(RatingTemplate.class.equals(clss)) {
			result = RatingTemplateDao.Properties.EventId;
		}
		
		return result;
	}
	
	/**
	 * Matches exact classes only; subclasses and any other class give null.
	 */
	public static Property getEventIdPropertyForGame(Class<?> clss) {
		Property result = null;
		
		if(Question.class.equals(clss)) {
			result = QuestionDao.Properties.EventId;
		} else if(Poll.class.equals(clss)) {
			result = PollDao.Properties.EventId;
		} else if(Trivia.class.equals(clss)) {
			result = TriviaDao.Properties.EventId;
		} else if(Badge.class.equals(clss)) {
			result = BadgeDao.Properties.EventId;
		} else if(Rating.class.equals(clss)) {
			result = RatingDao.Properties.EventId;
		}
		
		return result;
	}

}
