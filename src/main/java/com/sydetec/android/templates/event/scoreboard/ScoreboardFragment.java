/*
 * Shows a live scoreboard for one Event: the period name, two participants' scores, and either
 * their logos or abbreviations. An EventRealTimeController delegate keeps the shared `event` field
 * current and redraws parts of the ScoreboardView when one exists. The event can arrive before the
 * view does, through the constructor or setEvent, so onCreateView draws whatever event is already
 * held. Across recreation, only the event identifier is saved; onCreate reloads the event from the
 * DAO and passes it back through setEvent.
 */
package com.sydetec.android.templates.event.scoreboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventPeriod;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.android.sdk.timeline.AbstractEventRealTimeControllerDelegate;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.R;

import java.util.List;
import java.util.Map;

/**
 * Displays scores for an event
 */
public class ScoreboardFragment extends Fragment {

    /**
     * Bundle key for the event identifier, written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static String EVENT_ID = "scoreboard_eventId";

    /**
     * Set in onAttach and cleared in onDetach; onCreateView uses it as the Context for the new
     * ScoreboardView.
     */
    private Activity activity;
    public ScoreboardView scoreboardView;
    public Event event;

    private EventRealTimeController eventRealTimeController;

    /**
     * Each callback redraws only when the view has been created, but it always stores the event,
     * so a view created later starts from the latest data. Check-in callbacks redraw everything,
     * while the period and score callbacks redraw only their own part.
     */
    private AbstractEventRealTimeControllerDelegate ertcDelegate = new AbstractEventRealTimeControllerDelegate() {
        @Override
        public void willAttemptCheckinToEvent(EventRealTimeController eventRealTimeController, Event event) {
            if (scoreboardView != null) {
                updateWithEvent(event);
            }
            ScoreboardFragment.this.event = event;
        }

        @Override
        public void didCheckinToEvent(EventRealTimeController eventRealTimeController, Event event) {
            if (scoreboardView != null) {
                updateWithEvent(event);
            }
            ScoreboardFragment.this.event = event;
        }

        @Override
        public void didUpdatePeriodForEvent(EventRealTimeController eventRealTimeController, Event event) {
            if (scoreboardView != null) {
                updatePeriod(event);
            }
            ScoreboardFragment.this.event = event;
        }

        @Override
        public void didUpdateScoresForEvent(EventRealTimeController eventRealTimeController, Event event) {
            if (scoreboardView != null) {
                updateScores(event);
            }
            ScoreboardFragment.this.event = event;
        }
    };

    /**
     * The system uses this constructor on recreation, leaving the event null until onCreate
     * restores it from the saved identifier.
     */
    public ScoreboardFragment() {

    }

    public ScoreboardFragment(Event event) {
        setEvent(event);
    }

    public Event getEvent() {
        return event;
    }

    /**
     * A null event only clears the field; any controller obtained earlier stays registered. With a
     * non-null event, the delegate is added to that event's controller, and the event is drawn at
     * once if the view already exists.
     */
    public void setEvent(Event event) {
        this.event = event;
        if (event != null) {
            eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(event, true);
            eventRealTimeController.addDelegate(ertcDelegate);

            if (scoreboardView != null) {
                updateWithEvent(event);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String eventId;
        // The event is restored only when the bundle holds an identifier and the DAO finds a
        // stored event for it; otherwise the event stays as it was.
        if (savedInstanceState != null && (eventId = savedInstanceState.getString(EVENT_ID)) != null) {

            Event event;
            if ((event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId)) != null)
                setEvent(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new view is built on every call, so an event that is already held must be redrawn
        // here.
        scoreboardView = new ScoreboardView(activity);
        if (event != null && isAdded()) {
            updateWithEvent(event);
        }
        return scoreboardView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops the controller from calling back into a destroyed fragment.
        if (eventRealTimeController != null) {
            eventRealTimeController.removeDelegate(ertcDelegate);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.event != null) {
            outState.putString(EVENT_ID, event.getIdentifier());
        }
    }

    public void updateWithEvent(Event event) {
        // The banner and period are only redrawn while the fragment is attached.
        if (isAdded()) {
            updateBanner();
            updatePeriod(event);
            updateScores(event);
        }
    }

    public void updatePeriod(Event event) {
        if (event != null) {
            EventPeriod eventPeriod = event.getEventPeriod();
            if (eventPeriod != null) {
                scoreboardView.period.setText(eventPeriod.getName());
            } else {
                // An event with no period clears the label rather than leaving the old name
                // showing.
                scoreboardView.period.setText(null);
            }
        }
    }

    public void updateScores(Event event) {
        if (event != null) {
            List<Participant> participants = event.getParticipants();
            // Fewer than two participants leaves the view unchanged. The first two in the list
            // become side A and side B.
            if (participants.size() >= 2) {
                scoreboardView.teamA = participants.get(0);
                scoreboardView.teamB = participants.get(1);

                if (isAdded()) {
                    customizeScoreboard();
                }

                Integer teamAScore = null;
                Integer teamBScore = null;

                Map<String, Integer> scoresMap = event.getScoresMap();
                if (scoresMap != null) {
                    teamAScore = scoresMap.get(scoreboardView.teamA.getIdentifier());
                    teamBScore = scoresMap.get(scoreboardView.teamB.getIdentifier());
                }

                // A missing scores map or a missing entry shows as 0. For example, a map with only
                // A mapped to 3 shows "3" and "0".
                teamAScore = teamAScore == null ? 0 : teamAScore;
                teamBScore = teamBScore == null ? 0 : teamBScore;

                scoreboardView.participantAScore.setText(String.valueOf(teamAScore));
                scoreboardView.participantBScore.setText(String.valueOf(teamBScore));
            }
        }
    }

    public void customizeScoreboard() {
        scoreboardView.participantAAbbrv.setText(scoreboardView.teamA.getAbbreviation());
        scoreboardView.participantBAbbrv.setText(scoreboardView.teamB.getAbbreviation());

        final String teamALogoUrl = scoreboardView.teamA.getArtwork();
        final String teamBLogoUrl = scoreboardView.teamB.getArtwork();

        boolean useLogos = false;
        Application app = Application.getCurrentApplication();
        if (app != null && app.getAllowTeamArtworkSafe())
            useLogos = true;

        // Logos are used only when the application allows team artwork and both URLs are
        // non-blank. In every other case both abbreviations are shown.
        if (!useLogos || teamALogoUrl == null || teamBLogoUrl == null ||
                teamALogoUrl.trim().length() == 0 || teamBLogoUrl.trim().length() == 0) {
            scoreboardView.participantAAbbrv.setVisibility(View.VISIBLE);
            scoreboardView.participantBAbbrv.setVisibility(View.VISIBLE);
        } else {

            scoreboardView.pictureManager.displayImage(teamALogoUrl, scoreboardView.participantALogo);
            scoreboardView.pictureManager.displayImage(teamBLogoUrl, scoreboardView.participantBLogo);

            // INVISIBLE hides the abbreviations but still keeps their layout space.
            scoreboardView.participantAAbbrv.setVisibility(View.INVISIBLE);
            scoreboardView.participantBAbbrv.setVisibility(View.INVISIBLE);
        }
    }

    public void updateBanner() {
        scoreboardView.banner.setImageResource(R.drawable.sydetec_event_scoreboard_banner);
    }
}
