/*
 * Shows the current user's points and correctness percentage for one event and keeps them current.
 * Setting an event registers a delegate with that event's real-time controller. The delegate posts
 * each points, credits or ratio change to the UI thread and pushes it into the view.
 * updateUserStats copies the controller's last known values whenever the view is created or the
 * event changes. The event's identifier is saved with the instance state and reloaded from the
 * local store in onCreate, and onDestroy unregisters the delegate.
 */
package com.sydetec.android.templates.event.userstats;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.timeline.AbstractEventRealTimeControllerDelegate;
import com.sydetec.android.sdk.timeline.EventRealTimeController;

public class UserStatsFragment extends Fragment {

    /*
     * Constants
     */
    public static String EVENT_ID = "userstats_eventId";

    /*
     * Private fields
     */
    private UserStatsView userStatsView;
    private Event event;
    /**
     * Null until an event is set, so every read of it must follow setEvent with a non-null event.
     */
    private EventRealTimeController eventRealTimeController;
    private Activity activity;

    /*
     * Constructors
     */
    public UserStatsFragment() {

    }

    /**
     * The framework recreates fragments through the no-argument constructor, so an event passed
     * here survives recreation only through the identifier saved in onSaveInstanceState.
     */
    public UserStatsFragment (Event event) {
        setEvent(event);
    }

    /*
     * Getters
     */
    public Event getEvent() {
        return event;
    }

    /*
     * Setters
     */
    public void setEvent(Event event) {
        this.event = event;
        if (this.event != null) {
            eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(event, true);
            // Registering here means updates can arrive before the view exists; each delegate
            // callback checks userStatsView and drops the update until then.
            eventRealTimeController.addDelegate(this.ertcDelegate);
            // Before onCreateView the view is absent, and onCreateView performs the refresh itself
            // once it has built the view.
            if( userStatsView != null )
                updateUserStats();
        }
    }

    /*
     * Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String eventId = savedInstanceState.getString(EVENT_ID);
            if (eventId != null) {
                // If no stored event matches the saved identifier, the fragment stays without an
                // event and the view is created without stats.
                Event loadedEvent = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);
                if (loadedEvent != null)
                    setEvent(loadedEvent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the Activity kept in onAttach, which the framework calls before onCreateView.
        userStatsView = new UserStatsView(activity);

        if (event != null) updateUserStats();

        return userStatsView;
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
        // The controller only exists once an event has been set
        if (eventRealTimeController != null)
            eventRealTimeController.removeDelegate(ertcDelegate);
    }

    /**
     * Reads eventRealTimeController without a null check, so an event must be set first; both
     * internal callers check for an event or rely on setEvent having just created the controller.
     */
    public void updateUserStats() {
        if (userStatsView != null) {
            userStatsView.setPoints(eventRealTimeController.getLastKnownUserPoints());
            userStatsView.setCredits(eventRealTimeController.getLastKnownUserCredits());
            // The ratio is a fraction that the view scales to a whole percentage, so 0.5 shows as
            // 50.
            userStatsView.setPercent(eventRealTimeController.getLastKnownCorrectnessRatio());
        }
    }

    /*
     * Overridden methods
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Important to save things
        if (event != null)
            outState.putString(EVENT_ID, this.event.getIdentifier());
    }

    /*
     * Callbacks
     */
    private AbstractEventRealTimeControllerDelegate ertcDelegate = new AbstractEventRealTimeControllerDelegate() {
        @Override
        public void didUpdateUserCorrectnessRatio(EventRealTimeController sender, final float ratio) {
            if (userStatsView != null) {
                // The view is only changed on the UI thread, so the value is captured as a final
                // parameter and applied inside the posted Runnable.
                SydetecUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        userStatsView.setPercent(ratio);
                    }
                });
            }
        }

        @Override
        public void didUpdatePointsForCurrentUser(EventRealTimeController sender, final int points) {
            if (userStatsView != null) {
                SydetecUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        userStatsView.setPoints(points);
                    }
                });
            }
        }

        @Override
        public void didUpdateCreditsForCurrentUser(EventRealTimeController sender, final int credits) {
            if (userStatsView != null) {
                SydetecUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        userStatsView.setCredits(credits);
                    }
                });
            }
        }
    };
}
