/*
 * Runs two JSON arrays through JsonClient.getObjectFromJSON under the mapper keys "Event" and
 * "Timeline", then reads the stored rows back through the shared DaoSession. The map helper blocks
 * until either callback fires, and keeps any ClientError in a field so the test can check that
 * none occurred. A second pass maps the same event with a new title and scoreboard period. It then
 * clears the session cache before reloading, so the counts show whether the update rewrote
 * existing rows or added new ones. startSdk runs before each test so that getSharedInstance has a
 * DAO session to read.
 */
package com.sydetec.android.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.internal.client.base.JsonClient;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** JSON through the mapper workers and MergerTask into the database, and back through the DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelPipelineTest {

    /**
     * Single-quoted strings are accepted by org.json's JSONArray parser. The event carries two
     * participants, an event type with two periods, a scoreboard whose period id is h1, and one
     * trivia template with two choices.
     */
    private static final String EVENT = "[{'id':'ev1','title':'Lions vs Tigers','state':'live',"
            + "'start_time':'2026-12-15T19:30:00Z',"
            + "'participants':[{'id':'pa','name':'Lions','abbreviation':'LIO','artwork':{}},"
            + "{'id':'pb','name':'Tigers','abbreviation':'TIG','artwork':{}}],"
            + "'event_type':{'id':'soccer','title':'Soccer','periods':[{'id':'h1','period':'1st half','duration':45},"
            + "{'id':'h2','period':'2nd half','duration':45}]},"
            + "'scoreboard':{'scores':{'pa':1,'pb':0},'period':'h1'},"
            + "'templates':[{'id':'tt1','type':'trivia','title':'Trivia','subtype':{'title':'Trivia'},"
            + "'question':'Who scored first?','points':10,'credits':2,"
            + "'choices':[{'id':'c1','value':'Lions'},{'id':'c2','value':'Tigers'}]}]}]";
    /**
     * The game names its template only by the id tt1, and its answer counts add up to 3 + 1 = 4,
     * the total the test expects.
     */
    private static final String TIMELINE = "[{'id':'ev1','state':'live','games':[{'id':'g1','type':'trivia',"
            + "'triggered':'2026-12-15T19:40:00Z','template':{'id':'tt1'},'answers':{'c1':3,'c2':1}}]}]";

    /**
     * Set only by onError in map, so it stays null as long as every mapping succeeds.
     */
    private ClientError error;

    @Before
    public void startSdk() {
        SdkTestSupport.startSdk();
    }

    @Test
    public void eventWithParticipantsPeriodsAndGamesIsStoredAndAnUpdateChangesTheSameRows() throws Exception {
        // The event goes first because the timeline's game refers to template tt1 by id, while the
        // question and choices the test reads come only from the event JSON.
        map(EVENT, "Event");
        map(TIMELINE, "Timeline");

        DaoSession session = Sydetec.getSharedInstance().getDaoSession();
        Event event = session.getEventDao().load("ev1");
        assertEquals("Lions vs Tigers", event.getTitle());
        assertEquals(2, event.getParticipants().size());
        // The scoreboard's period id h1 must resolve to the event type's period with that id,
        // whose name is "1st half".
        assertEquals("1st half", event.getEventPeriod().getName());
        assertEquals(2, event.getEventType().getEventPeriodList().size());
        Trivia trivia = event.getTriviaList().get(0);
        assertEquals("Who scored first?", trivia.getTriviaTemplate().getQuestionTitle());
        assertEquals(2, trivia.getTriviaTemplate().getTriviaTemplateChoiceList().size());
        // 3 answers for c1 plus 1 for c2.
        assertEquals(4, trivia.getTotalAnswerCount());
        assertNull(error);

        // The same ids with a changed title and period h2; the update has to change the stored
        // rows in place.
        map(EVENT.replace("Lions vs Tigers", "Lions v Tigers").replace("'period':'h1'", "'period':'h2'"), "Event");

        // DaoSession.clear empties the identity cache, so load reads from the database instead of
        // returning the Event object already held in memory.
        session.clear();
        event = session.getEventDao().load("ev1");
        assertEquals("Lions v Tigers", event.getTitle());
        assertEquals("2nd half", event.getEventPeriod().getName());
        // Every count matches the first pass (one event, two participant links, two participants,
        // two periods, two choices); a higher count would mean the update inserted duplicates.
        assertEquals(1, session.getEventDao().count());
        assertEquals(2, session.getEventParticipantDao().count());
        assertEquals(2, session.getParticipantDao().count());
        assertEquals(2, session.getEventPeriodDao().count());
        assertEquals(2, session.getTriviaTemplateChoiceDao().count());
    }

    /**
     * Parses the JSON, starts the mapping and returns only when a callback has fired; the mapped
     * objects are ignored because the test checks the database instead.
     */
    private void map(String json, String mapperKey) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // poll, since the callback can capture only final locals.
        final boolean[] done = {false};
        JsonClient.getObjectFromJSON(new JSONArray(json), mapperKey, new ClientCallback<List<Object>>() {
            @Override
            public void onSuccess(List<Object> result) {
                done[0] = true;
            }

            @Override
            public void onError(ClientError clientError) {
                error = clientError;
                done[0] = true;
            }
        });
        // Polls until either callback has set the flag.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }
}
