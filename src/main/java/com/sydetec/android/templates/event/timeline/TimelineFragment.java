/*
 * Shows an event's games and tweets as one list, driven by real-time controller callbacks.
 * setEvent builds four timeline modules (questions, badges, ratings, tweets), then wires the
 * ListView and adapter once the view exists, and asks the controller for the timeline at most
 * once. The question, badge and rating modules filter the shared games list through their data
 * sources. Controller callbacks change games and call updateTimeline, which copies every module's
 * timeline objects into the adapter, followed by updateEmptyViews. The event identifier is saved
 * in the instance state and reloaded from the DAO in onCreate.
 */
package com.sydetec.android.templates.event.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydetec.android.components.views.KwEmptyView;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.sdk.model.Tweet;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.event.AbstractEventTemplateFragment;
import com.sydetec.android.templates.event.timeline.badge.KWTimelineBadgeModule;
import com.sydetec.android.templates.event.timeline.badge.KWTimelineBadgeModuleDataSource;
import com.sydetec.android.templates.event.timeline.question.KWTimelineQuestionModule;
import com.sydetec.android.templates.event.timeline.question.KWTimelineQuestionModuleDataSource;
import com.sydetec.android.templates.event.timeline.rating.KWTimelineRatingModule;
import com.sydetec.android.templates.event.timeline.rating.KWTimelineRatingModuleDataSource;
import com.sydetec.android.templates.event.timeline.tweet.KWTimelineTweetModule;
import com.sydetec.android.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimelineFragment extends AbstractEventTemplateFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the event identifier and onCreate reads it
     * back.
     */
    public static String EVENT_ID = "timeline_eventId";

    /**
     * Set in onAttach and cleared in onDetach; passed as the Context of the adapter created in
     * setEvent.
     */
    private Activity activity;

    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;

    /**
     * Becomes true with the first full timeline in didReceiveTimelineWithGames. Until then an
     * empty list shows the loader instead of the empty message, and tweet module updates do not
     * rebuild the list.
     */
    private boolean hasInitialLoad = false;

    private View layout = null;

    private ListView timelineListView;

    private TimelineListAdapter timelineListAdapter;

    private KwEmptyView emptyView;

    /**
     * Shared source for the question, badge and rating data sources, which read this field each
     * time they are called and so always see the current list. setEvent and
     * didReceiveTimelineWithGames replace it with a new list; single-game and badge callbacks
     * append to it.
     */
    private List<AbstractGame> games;

    /**
     * Modules in creation order (question, badge, rating, tweet); this order also decides the
     * order of reuse identifiers and so the adapter's view type numbers.
     */
    private ArrayList<KWTimelineModuleInterface> timelineModules;
    /**
     * Guards the single requestTimeline call, so repeated setEvent calls do not ask the controller
     * again.
     */
    private boolean loadedGames = false;

    public TimelineFragment() {
        super();
    }

    /**
     * Each module is created only while its field is null, so repeated setEvent calls neither
     * rebuild modules nor add duplicates to timelineModules; they keep the event they were first
     * created with.
     */
    KWTimelineQuestionModule questionModule = null;
    KWTimelineBadgeModule badgeModule = null;
    KWTimelineTweetModule tweetModule = null;
    KWTimelineRatingModule ratingModule = null;

    /**
     * Implemented by the host to open a game that the question module asks to open.
     */
    public static interface TimelineFragmentListener {
        public void onGameClick(AbstractGame game);
    }

    private TimelineFragmentListener timelineFragmentListener;

    public void setTimelineFragmentListener(TimelineFragmentListener timelineFragmentListener) {
        this.timelineFragmentListener = timelineFragmentListener;
    }

    /**
     * The no-argument constructor is the one Android uses when it recreates the fragment; that
     * path gets its event back in onCreate from the saved identifier.
     */
    public TimelineFragment(Event event) {
        this();
        this.setEvent(event);
    }

    @Override
    public void setEvent(Event event) {
        super.setEvent(event);
        if (event != null) {

            // Every call starts from an empty games list, so rows shown before this call are lost
            // until the timeline arrives again.
            games = new ArrayList<AbstractGame>();

            setupTimelineModules();

            // The list is wired once the view exists; onCreateView calls setEvent again.
            if (timelineListView == null) {
                return;
            }

            // Created only once and reused across later setEvent calls, so the ListView keeps the
            // same adapter.
            if (timelineListAdapter == null) {
                timelineListAdapter = new TimelineListAdapter(activity);
            }

            // Identifiers from all modules are joined in module order; the adapter uses each
            // identifier's position here as its view type, so this list must hold every identifier
            // any module can return for a cell.
            ArrayList<String> reuseIdentifiers = new ArrayList<String>();
            for (KWTimelineModuleInterface module : timelineModules) {
                reuseIdentifiers.addAll(module.getAllCellViewReuseIdentifiers());
            }

            timelineListAdapter.setCellViewReuseIdentifiers(reuseIdentifiers);

            timelineListView.setAdapter(timelineListAdapter);

            timelineListView.setClickable(true);
            timelineListView.setFocusable(true);
            timelineListView.setFocusableInTouchMode(true);
            timelineListView
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every row click is logged as an "event.question" click with the event
                    // identifier, whatever the kind of row.
                    Map<String, String> params = new HashMap<>();
                    params.put("id", getEvent().getIdentifier());
                    Analytics.getInstance().logEvent("event.question", "click", params);

                    KWTimelineObjectInterface timelineObject = timelineListAdapter.getItem(position);
                    if (timelineObject != null) {
                        // The tapped object's own module handles the touch, so clicks reach the
                        // right module without the fragment knowing the row kind.
                        timelineObject.getTimelineModule().didTouchTimelineCell(timelineObject);
                    }
                }
            });

            timelineListView.postInvalidate();

            // The adapter may still be empty here, so the empty view shows the loader until the
            // first timeline arrives.
            updateEmptyViews();
        }

        // Runs even when event is null, and only when the inherited controller is already
        // available; the flag is set only after the request is made.
        if (!this.loadedGames && eventRealTimeController != null) {
            eventRealTimeController.requestTimeline();
            this.loadedGames = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the event is looked up by its saved identifier; a missing key or an event
        // no longer in the DAO leaves the fragment without an event.
        if (savedInstanceState != null) {
            String eventId = savedInstanceState.getString(TimelineFragment.EVENT_ID);
            if (eventId != null) {
                Event event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);
                if (event != null) {
                    setEvent(event);
                }
            }
        }
    }

    /**
     * Does nothing without an event; safe to call repeatedly because each module is created only
     * once.
     */
    private void setupTimelineModules() {
        if (event != null) {
            if (timelineModules == null) {
                timelineModules = new ArrayList<KWTimelineModuleInterface>();
            }

            if (questionModule == null) {

                questionModule = new KWTimelineQuestionModule(event);
                questionModule.setDataSource(new KWTimelineQuestionModuleDataSource() {
                    @Override
                    public List<AbstractGame> getQuestions() {
                        List<AbstractGame> result = new ArrayList<AbstractGame>();
                        for (AbstractGame game : games) {
                            // Questions, trivia and polls share the question module; only games
                            // whose template reports valid are shown.
                            if ((game instanceof Question) ||
                                    (game instanceof Trivia) ||
                                    (game instanceof Poll)) {
                                if (game.getGameTemplate().isValid()) {
                                    result.add(game);
                                }
                            }
                        }
                        return result;
                    }
                });
                questionModule.setOnOpenQuestionListener(new KWTimelineQuestionModule.OpenQuestionListener() {
                    @Override
                    public void openQuestion(AbstractGame questionObject) {
                        // Ignored when no listener has been set, so tapping a question then does
                        // nothing here.
                        if ((questionObject != null) && (TimelineFragment.this.timelineFragmentListener != null)) {
                            TimelineFragment.this.timelineFragmentListener.onGameClick(questionObject);
                        }
                    }
                });
                timelineModules.add(questionModule);
            }

            if (badgeModule == null) {
                badgeModule = new KWTimelineBadgeModule(event);
                badgeModule.setDataSource(new KWTimelineBadgeModuleDataSource() {
                    @Override
                    public List<AbstractGame> getBadges() {

                        List<AbstractGame> result = new ArrayList<AbstractGame>();
                        for (AbstractGame game : games) {
                            // Badges are not filtered by template validity, unlike questions and
                            // ratings.
                            if (game instanceof Badge) {
                                result.add(game);
                            }
                        }
                        return result;
                    }
                });
                timelineModules.add(badgeModule);
            }

            if (ratingModule == null) {
                ratingModule = new KWTimelineRatingModule(event);
                ratingModule.setDataSource(new KWTimelineRatingModuleDataSource() {
                    @Override
                    public List<AbstractGame> getRatings() {

                        List<AbstractGame> result = new ArrayList<AbstractGame>();
                        for (AbstractGame game : games) {
                            if (game instanceof Rating) {
                                if (game.getGameTemplate().isValid()) {
                                    result.add(game);
                                }
                            }
                        }
                        return result;
                    }
                });
                ratingModule.setOnTimelineRatingListener(new KWTimelineRatingModule.OnTimelineRatingListener() {
                    @Override
                    public void userPerformedRating(Rating game) {
                        // A rating made in the timeline is sent as an answer through the
                        // controller; without a controller it is dropped.
                        if (TimelineFragment.this.eventRealTimeController != null) {
                            TimelineFragment.this.eventRealTimeController.answerGame(game);
                        }
                    }
                });

                timelineModules.add(ratingModule);
            }

            if (tweetModule == null) {

                tweetModule = new KWTimelineTweetModule(event);
                // The tweet module has no data source from games; it tells the fragment when its
                // own data changes through this delegate.
                timelineModules.add(tweetModule);
                tweetModule.setDelegate(new KWTimelineTweetModule.KWTimelineTweetModuleDelegate() {
                    @Override
                    public void didUpdateData() {
                        // Updates before the first full timeline are ignored; later ones rebuild
                        // the list without scrolling back to the top.
                        if (TimelineFragment.this.hasInitialLoad) {
                            TimelineFragment.this.updateTimeline(false);
                            TimelineFragment.this.updateEmptyViews();
                        }
                    }
                });
            }

        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the back stack empties, the user is back on this screen, so the adapter is
        // refreshed, which also resorts the rows.
        this.onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (TimelineFragment.this.getFragmentManager() != null) {
                    int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                    if (backStackEntryCount == 0) {
                        if (TimelineFragment.this.timelineListAdapter != null) {
                            TimelineFragment.this.timelineListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        // Registered here and removed in onDestroy with the same listener instance.
        this.getFragmentManager().addOnBackStackChangedListener(this.onBackStackChangedListener);

        updateEmptyViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // After the views exist, setEvent is run again with the current event so the ListView and
        // adapter get wired.
        layout = inflater.inflate(R.layout.kw_timeline, container, false);

        timelineListView = (ListView) layout.findViewById(R.id.kw_timeline_listview);
        emptyView = (KwEmptyView) layout.findViewById(R.id.kw_timeline_emptyview);
        emptyView.setType(KwEmptyView.EmptyViewType.EventTimeline);

        if (getEvent() != null) {
            setEvent(getEvent());
        }

        return layout;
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

        // Each module is closed when the fragment is destroyed.
        if (timelineModules != null) {
            for (KWTimelineModuleInterface module : timelineModules) {
                module.close();
            }
        }

        getFragmentManager().removeOnBackStackChangedListener(this.onBackStackChangedListener);
    }

    @Override
    public void willAttemptCheckinToEvent(EventRealTimeController controller, Event event) {
        // Check-in and update callbacks only replace the event field; they do not rebuild the
        // list.
        this.event = event;
    }

    @Override
    public void didFailToCheckinToEvent(EventRealTimeController controller, Event event) {
    }

    @Override
    public void didCheckinToEvent(EventRealTimeController controller, Event event) {
        this.event = event;
    }

    @Override
    public void didUpdatePeriodForEvent(EventRealTimeController controller, Event event) {
        this.event = event;
    }

    @Override
    public void didUpdateScoresForEvent(EventRealTimeController controller, Event event) {
        this.event = event;
    }

    /**
     * Both filters accept every game, so all open and closed games reach the timeline.
     */
    private boolean belongsInOpenTimeline(AbstractGame game) {
        return true;
    }

    private boolean belongsInClosedTimeline(AbstractGame game) {
        return true;
    }

    /**
     * Relies on timelineModules and timelineListAdapter having been created by setEvent with a
     * view. The adapter sorts the merged objects newest first when they are set, so module order
     * here does not decide row order.
     */
    private void updateTimeline(boolean updateToTopOfList) {
        if (this.getEvent() != null) {
            ArrayList<KWTimelineObjectInterface> timelineObjects = new ArrayList<KWTimelineObjectInterface>();

            // Collect the timeline objects of every module
            for (KWTimelineModuleInterface module : timelineModules) {
                List<? extends KWTimelineObjectInterface> moduleTimelineObjects = module
                .getTimelineObjects();
                for (KWTimelineObjectInterface timelineObject : moduleTimelineObjects) {
                    timelineObjects.add(timelineObject);
                }
            }

            this.timelineListAdapter.setTimelineObjects(timelineObjects);

            // New games and the full timeline scroll to the top; tweet updates pass false and keep
            // the scroll position.
            if (updateToTopOfList) {
                timelineListView.setSelectionAfterHeaderView();
            }
        }
    }

    @Override
    public void didReceiveTimelineWithGames(EventRealTimeController controller,
            List<AbstractGame> openGamesList, List<AbstractGame> closedGamesList) {

        hasInitialLoad = true;
        // A full timeline replaces the games list: open games first, then closed games, before the
        // adapter sorts them by date.
        this.games = new ArrayList<AbstractGame>();
        for (AbstractGame game : openGamesList) {
            if (this.belongsInOpenTimeline(game)) {
                this.games.add(game);
            }
        }

        for (AbstractGame game : closedGamesList) {
            if (this.belongsInClosedTimeline(game)) {
                this.games.add(game);
            }
        }

        this.updateTimeline(true);
        this.updateEmptyViews();
    }

    @Override
    public void didReceiveTweets(EventRealTimeController controller, List<Tweet> tweets,
            boolean isInitialLoad) {
        // The sound plays only for tweets after the initial load; the list itself is refreshed
        // through the tweet module's delegate.
        if (!isInitialLoad) {
            SoundUtils.playSound(this.getActivity(), R.raw.tweet_received);
        }
    }

    @Override
    public void didReceiveGame(EventRealTimeController controller, AbstractGame game) {
        // games is null only before setEvent has run with an event, so games received that early
        // are dropped.
        if (this.games != null) {
            Log.d("SYDETEC_DEBUG", "TimelineFragment didReceiveGame: " + game.getClass().getSimpleName() + " > " + game.getGameTemplate().getQuestionTitle());
            // Expired games are not added, but the list is still rebuilt and scrolled to the top.
            if (!game.hasExpired()) {
                this.games.add(game);
            }

            this.updateTimeline(true);
            this.updateEmptyViews();
        }
    }

    @Override
    public void didCollectBadge(EventRealTimeController controller, Badge badge) {
        // Collected and missed badges are both appended to the timeline the same way.
        games.add(badge);
        this.updateTimeline(true);
        this.updateEmptyViews();
    }

    @Override
    public void didMissBadge(EventRealTimeController controller, Badge badge) {
        games.add(badge);
        this.updateTimeline(true);
        this.updateEmptyViews();
    }

    @Override
    public void didAnswerGame(EventRealTimeController controller, AbstractGame game) {
    }

    @Override
    public void didExpireGame(EventRealTimeController controller, AbstractGame game) {
        // An expired game stays in games; only the rows are redrawn so they can show the new
        // state.
        this.timelineListView.postInvalidate();
        this.updateEmptyViews();
    }

    @Override
    public void didReceiveResponseForGame(EventRealTimeController controller, AbstractGame game) {
        // Refreshes rows in place; the adapter resorts before notifying, and the scroll position
        // is kept.
        this.timelineListAdapter.notifyDataSetChanged();
        this.updateEmptyViews();
    }

    @Override
    public void didReceiveUpdateForGames(EventRealTimeController controller,
            Collection<AbstractGame> gameList) {

        this.timelineListAdapter.notifyDataSetChanged();
        this.updateEmptyViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.event != null) {
            // Only the identifier is saved; onCreate reloads the full event from the DAO.
            outState.putString(TimelineFragment.EVENT_ID, this.event.getIdentifier());
        }
    }

    public void updateEmptyViews() {
        // Empty adapter before the first timeline: loader; empty after it: empty message; no
        // adapter or any rows: the empty view is hidden.
        if ((timelineListAdapter != null) && (timelineListAdapter.getCount() == 0)) {
            if (!hasInitialLoad) {
                // Still waiting for the first timeline
                emptyView.showLoader();
            } else {
                emptyView.show();
            }

        } else {
            emptyView.hide();

        }
    }

}
