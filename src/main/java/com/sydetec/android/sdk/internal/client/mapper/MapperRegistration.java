/*
 * Finds the MapperWorker subclass that handles a given mapper key and creates a new instance of it
 * on demand. A lazily created singleton fills one static key-to-class map in its private
 * constructor, so the map exists only after getSharedInstance has run. getMapper is an instance
 * method, so callers reach it only through that singleton. MapperTask calls getMapper once per
 * JSON element, so each element gets its own worker object. Unknown, null or empty keys give null
 * rather than an exception, and MapperTask treats that null as a mapping failure.
 */
package com.sydetec.android.sdk.internal.client.mapper;

import android.util.Log;

import com.sydetec.android.sdk.internal.mappers.AchievementMapperWorker;
import com.sydetec.android.sdk.internal.mappers.ApplicationMapperWorker;
import com.sydetec.android.sdk.internal.mappers.CustomLobbyItemMapperWorker;
import com.sydetec.android.sdk.internal.mappers.EventMapperWorker;
import com.sydetec.android.sdk.internal.mappers.EventMasterEventMapperWorker;
import com.sydetec.android.sdk.internal.mappers.EventMasterMapperWorker;
import com.sydetec.android.sdk.internal.mappers.EventParticipantMapper;
import com.sydetec.android.sdk.internal.mappers.EventPeriodMapperWorker;
import com.sydetec.android.sdk.internal.mappers.EventTagMenuItemMapperWorker;
import com.sydetec.android.sdk.internal.mappers.EventTypeMapperWorker;
import com.sydetec.android.sdk.internal.mappers.GameTemplateApplicationMapperWorker;
import com.sydetec.android.sdk.internal.mappers.LeaderboardMapperWorker;
import com.sydetec.android.sdk.internal.mappers.LeaderboardTagMenuItemMapperWorker;
import com.sydetec.android.sdk.internal.mappers.LeaderboardUserMapperWorker;
import com.sydetec.android.sdk.internal.mappers.LobbyTagMenuItemMapperWorker;
import com.sydetec.android.sdk.internal.mappers.ParticipantMapperWorker;
import com.sydetec.android.sdk.internal.mappers.RewardMapperWorker;
import com.sydetec.android.sdk.internal.mappers.ScoreboardMapperWorker;
import com.sydetec.android.sdk.internal.mappers.TimelineMapperWorker;
import com.sydetec.android.sdk.internal.mappers.TrophyMapperWorker;
import com.sydetec.android.sdk.internal.mappers.TweetMapperWorker;
import com.sydetec.android.sdk.internal.mappers.TweetMediaMapperWorker;
import com.sydetec.android.sdk.internal.mappers.UserMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.BadgeMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.BadgeTemplateMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.GameCheckMapper;
import com.sydetec.android.sdk.internal.mappers.games.GameMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.GameStatusMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.GameTemplateMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.PollMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.PollTemplateChoiceMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.PollTemplateMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.QuestionMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.QuestionTemplateChoiceMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.QuestionTemplateMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.RatingMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.RatingTemplateMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.TriviaMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.TriviaTemplateChoiceMapperWorker;
import com.sydetec.android.sdk.internal.mappers.games.TriviaTemplateMapperWorker;

import java.util.HashMap;
import java.util.Map;

public class MapperRegistration {
    private static final String TAG = MapperRegistration.class.getSimpleName();

    /**
     * Created on the first getSharedInstance call and returned by every later call.
     */
    private static MapperRegistration sharedInstance = null;
    /**
     * Filled only by the private constructor. Keys are the exact, case-sensitive strings callers
     * pass as mapper keys. Values must be MapperWorker subclasses so getMapper can instantiate
     * them reflectively.
     */
    private static Map<String, Class<? extends MapperWorker>> registrationMap = null;

    /**
     * Creates the singleton on the first call only, so the registration map is built once and
     * later calls share it.
     */
    public static MapperRegistration getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MapperRegistration();
        }

        return sharedInstance;
    }

    private MapperRegistration() {
        registrationMap = new HashMap<String, Class<? extends MapperWorker>>();

        // Map from mapper key to the mapper class that handles it
        registrationMap.put("Badge", BadgeMapperWorker.class);
        registrationMap.put("BadgeTemplate", BadgeTemplateMapperWorker.class);
        // The class named here, like the one for the EventParticipant key, has no Worker suffix,
        // but the map's type still requires it to extend MapperWorker.
        registrationMap.put("GameCheck", GameCheckMapper.class);
        registrationMap.put("Game", GameMapperWorker.class);
        registrationMap.put("GameStatus", GameStatusMapperWorker.class);
        registrationMap.put("GameTemplate", GameTemplateMapperWorker.class);
        registrationMap.put("Question", QuestionMapperWorker.class);
        registrationMap.put("QuestionTemplate", QuestionTemplateMapperWorker.class);
        registrationMap.put("Poll", PollMapperWorker.class);
        registrationMap.put("PollTemplate", PollTemplateMapperWorker.class);
        registrationMap.put("Trivia", TriviaMapperWorker.class);
        registrationMap.put("TriviaTemplate", TriviaTemplateMapperWorker.class);
        registrationMap.put("Rating", RatingMapperWorker.class);
        registrationMap.put("RatingTemplate", RatingTemplateMapperWorker.class);
        registrationMap.put("Tweet", TweetMapperWorker.class);
        registrationMap.put("TweetMedia", TweetMediaMapperWorker.class);
        registrationMap.put("CustomLobbyItem", CustomLobbyItemMapperWorker.class);
        registrationMap.put("Event", EventMapperWorker.class);
        registrationMap.put("EventMasterEvent", EventMasterEventMapperWorker.class);
        registrationMap.put("EventMaster", EventMasterMapperWorker.class);
        registrationMap.put("EventParticipant", EventParticipantMapper.class);
        registrationMap.put("EventPeriod", EventPeriodMapperWorker.class);
        registrationMap.put("EventType", EventTypeMapperWorker.class);
        registrationMap.put("Leaderboard", LeaderboardMapperWorker.class);
        registrationMap.put("LeaderboardUser", LeaderboardUserMapperWorker.class);
        registrationMap.put("Participant", ParticipantMapperWorker.class);
        registrationMap.put("Reward", RewardMapperWorker.class);
        registrationMap.put("Scoreboard", ScoreboardMapperWorker.class);
        registrationMap.put("Timeline", TimelineMapperWorker.class);
        registrationMap.put("Trophy", TrophyMapperWorker.class);
        registrationMap.put("User", UserMapperWorker.class);
        registrationMap.put("QuestionTemplateChoice", QuestionTemplateChoiceMapperWorker.class);
        registrationMap.put("PollTemplateChoice", PollTemplateChoiceMapperWorker.class);
        registrationMap.put("TriviaTemplateChoice", TriviaTemplateChoiceMapperWorker.class);
        registrationMap.put("Application", ApplicationMapperWorker.class);
        registrationMap.put("LobbyTagMenuItem", LobbyTagMenuItemMapperWorker.class);
        // The key includes User while the worker class name does not; lookups must use the key
        // exactly as registered here.
        registrationMap.put("LeaderboardUserTagMenuItem", LeaderboardTagMenuItemMapperWorker.class);
        registrationMap.put("EventTagMenuItem", EventTagMenuItemMapperWorker.class);
        registrationMap.put("Achievement", AchievementMapperWorker.class);
        // Supporting a new key takes one entry in this list. Because HashMap.put replaces any
        // earlier value, a key registered twice would keep only the class given last.
        registrationMap.put("GameTemplateApplication", GameTemplateApplicationMapperWorker.class);
     }

    /**
     * Returns a new worker for the key. It returns null when the key is null, empty or
     * unregistered, or when the class cannot be instantiated. For example, "Poll" gives a new
     * PollMapperWorker, while "poll" finds no entry because lookups are case-sensitive, so it logs
     * and returns null.
     */
    public MapperWorker getMapper(String mapperKey) {
        // Null and empty keys are turned away before the map lookup and are not logged.
        if (mapperKey == null || mapperKey.length() == 0) {
            return null;
        }

        Class<? extends MapperWorker> mapperClass = registrationMap.get(mapperKey);
        // An unregistered key is logged at debug level and returned as null. MapperTask then fails
        // the batch whenever its input array has at least one element.
        if (mapperClass == null) {
            Log.d(TAG, "No registered mapper for mapper key: " + mapperKey);
            return null;
        }

        try {
            // Class.newInstance needs an accessible no-argument constructor in the worker class.
            // Each call builds a separate object, so instance fields of one returned worker are
            // never seen through another lookup.
            return (MapperWorker)mapperClass.newInstance();
        } catch (InstantiationException e) {
            // Reflection failures are printed and fall through to the null return below instead of
            // propagating.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }
}
