/*
 * Hosts one event's games in R.id.content, showing one game fragment at a time and queuing further
 * open games that arrive from the event's real-time controller. Queued games are sorted with
 * GameEndTimeComparator. Once the current game shows results, a next button on the top navigation
 * bar swaps in the head of the queue. While results are shown, a 15-second timer opens an
 * auto-close dialog whose countdown pops the back stack, and onBackStackChanged then empties the
 * rest of it. The current game and the queue are saved to the instance state as game types and
 * identifiers and are reloaded in onCreate.
 */
package com.sydetec.android.modules.event.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sydetec.android.components.dialog.AutoCloseDialog;
import com.sydetec.android.components.dialog.AutoCloseDialogListener;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.AbstractEventModuleFragment;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.android.sdk.sort.GameEndTimeComparator;
import com.sydetec.android.sdk.timeline.AbstractEventRealTimeControllerDelegate;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.event.AbstractGameFragment;
import com.sydetec.android.utils.AnimationUtils;
import com.sydetec.android.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GamesQueueFragment extends AbstractEventModuleFragment implements FragmentManager.OnBackStackChangedListener, AbstractGameFragment.AbstractGameFragmentDelegate
{
    /**
     * Bundle keys for the current game's type and identifier, written in onSaveInstanceState and
     * read back in onCreate to reload the game with AbstractGame.load.
     */
    public static final String CURRENT_GAMES_TYPE = "currentGameType";
    public static final String CURRENT_GAMES_ID = "currentGameId";

    /**
     * Bundle keys for the queue, stored as two parallel string lists where index i in each
     * describes the same queued game.
     */
    public static final String GAME_TYPE_QUEUE = "gamesTypeQueue";
    public static final String GAME_ID_QUEUE = "gamesIdQueue";

    public static final String FRAGMENT_TAG = "gamesFragmentTag";

    /**
     * The game on screen; didExpireGame compares incoming games to it by reference, not by
     * identifier.
     */
    AbstractGame currentGame;

    /**
     * Re-sorted after every add, so index 0 is always the game the next button shows.
     */
    private List<AbstractGame> gamesQueue = Collections.synchronizedList(new ArrayList<AbstractGame>());
    FragmentManager fragmentManager;
    FragmentActivity activity;

    AbstractGameFragment currentGameFragment;

    /**
     * Set only through setGame; ertcDelegate is registered with it between onStart and onStop.
     */
    EventRealTimeController eventRealTimeController;

    /**
     * Both are null whenever no auto-close is pending, which is what lets setupAutoCloseTimer
     * schedule a new one.
     */
    private Timer resultAutoCloseTimer = null;
    private TimerTask resultAutoCloseTimerTask = null;

    /**
     * Last back stack entry count seen by onBackStackChanged, used to tell a pop from a push.
     */
    private int backStackcount = 0;

    private TopNavigationBar topNavigationBar = null;
    private ImageView winLoseRibbon = null;
    /**
     * Set when the ribbon is first shown and never reset in this class, so showRibbon runs its
     * sound and animation at most once per fragment instance.
     */
    private boolean showingWinLoseRibbon = false;

    /**
     * Moves the head of the queue on screen: it becomes currentGame and its fragment replaces the
     * content fragment as a new back stack entry.
     */
    private View.OnClickListener nextGameButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelled first so a timer started for the previous game's results cannot open the
            // dialog over the new game.
            cancelAutoCloseTimer();

            if (gamesQueue.isEmpty())
                throw new IllegalStateException("GamesQueueFragment: No more games in the queue!");

            // Get the next queued game
            final AbstractGame game = gamesQueue.get(0);
            currentGameFragment = AbstractGameFragment.getFragmentForGame(game);

            // A game whose fragment is already in results mode gets its auto-close countdown
            // started straight away.
            if ((currentGameFragment != null) && currentGameFragment.isShowingResults()) {
                setupAutoCloseTimer();
            }

            // The game is dropped from the queue and made current even when getFragmentForGame
            // returned null, in which case the screen is left unchanged.
            gamesQueue.remove(game);
            currentGame = game;

            if (currentGameFragment != null) {
                currentGameFragment.setDelegate(GamesQueueFragment.this);
                // Uses the same tag as the first game fragment, so after recreation
                // findFragmentByTag in onCreateView finds the most recent one.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.kw_fade_in, R.anim.kw_fade_out, R.anim.kw_fade_in, R.anim.kw_fade_out)
                        .replace(R.id.content, currentGameFragment, GamesQueueFragment.class.getSimpleName())
                        .addToBackStack(GamesQueueFragment.class.getSimpleName())
                        .commit();

                // The next button is replaced by the new game's validation button.
                if (topNavigationBar != null) {
                    topNavigationBar.removeRightTextButton();
                    topNavigationBar.setRightButton(currentGameFragment.getValidationTextButton());
                }
            }
        }
    };

    /**
     * Used by the framework when recreating the fragment; currentGame and the queue then come back
     * through onCreate instead.
     */
    public GamesQueueFragment() {}

    public GamesQueueFragment(Event event, AbstractGame currentGame) {
        setEvent(event);
        setGame(currentGame);
    }

    /**
     * A null game is ignored and leaves the current game and controller as they were.
     */
    public void setGame(AbstractGame game)
    {
        if (game != null) {
            currentGame = game;

            // Getting the corresponding eventRealTimeController
            eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(game.getEvent(), false);

            // A game whose event has no controller is rejected here.
            if (eventRealTimeController == null)
                throw new IllegalStateException("EventRealTimeController is null for this event. You may get this game from the wrong way");
        }
    }

    /**
     * Plays the win or loss sound, then shows and animates the matching ribbon; nothing happens if
     * the view is missing or a ribbon was already shown.
     */
    @Override
    public void showRibbon(boolean win){
        if(winLoseRibbon!=null && !showingWinLoseRibbon){

            if(win){
                SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_response_correct);
            }else{
                SoundUtils.playSound(Sydetec.getSharedInstance().getContext(),R.raw.kw_response_incorrect);
            }

            // Start animation here
            winLoseRibbon.setImageResource(win?R.drawable.sydetec_announcement_ribbon_win:R.drawable.sydetec_announcement_ribbon_fail);
            winLoseRibbon.setVisibility(View.VISIBLE);
            winLoseRibbon.startAnimation(AnimationUtils.getVerticalTranslateAnimation(winLoseRibbon.getY() - winLoseRibbon.getHeight(), 0, 0l, 500l));

            showingWinLoseRibbon = true;
        }

    }

    /**
     * Only hides the view; showingWinLoseRibbon stays true, so later showRibbon calls do nothing.
     */
    @Override
    public void hideRibbon(){
        if(winLoseRibbon!=null){
            winLoseRibbon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only on recreation and only when no game was set beforehand.
        if (savedInstanceState != null)
        {
            if (currentGame == null) {
                // Restore eventRealTimeController
                String currentGameId = savedInstanceState.getString(CURRENT_GAMES_ID);
                String currentGameType = savedInstanceState.getString(CURRENT_GAMES_TYPE);
                AbstractGame savedGame = AbstractGame.load(currentGameType,currentGameId);

                // If the saved game cannot be loaded, currentGame stays null and no controller is
                // set, so onStart registers no delegate.
                if (savedGame != null)
                {
                    setGame(savedGame);
                }

                // Games Queue
                ArrayList<String> typeQueue = savedInstanceState.getStringArrayList(GAME_TYPE_QUEUE);
                ArrayList<String> idQueue = savedInstanceState.getStringArrayList(GAME_ID_QUEUE);

                // Both lists are written together in onSaveInstanceState with one entry per queued
                // game, so index i pairs a type with its id; games that fail to load are skipped
                // and the saved order is kept.
                if (idQueue != null) {
                    gamesQueue.clear();

                    for (int i = 0; i < typeQueue.size(); i++) {

                        String type = typeQueue.get(i);
                        String id = idQueue.get(i);

                        AbstractGame queuedGame = AbstractGame.load(type, id);
                        if (queuedGame != null)
                            gamesQueue.add(queuedGame);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered on every view creation and removed again in onDetach or when
        // onBackStackChanged sees a pop.
        fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        View view = inflater.inflate(R.layout.games_fragment, container, false);

        topNavigationBar = (TopNavigationBar)view.findViewById(R.id.sydetec_top_navigation_bar);
        topNavigationBar.setTitle(getResources().getString(R.string.your_pick));
        winLoseRibbon = (ImageView)view.findViewById(R.id.game_result_ribbon);

        // On first creation the fragment for currentGame is built and pushed with slide
        // animations; after recreation the fragment manager already holds it.
        if (savedInstanceState == null) {

            currentGameFragment = AbstractGameFragment.getFragmentForGame(currentGame);

            if(currentGameFragment!=null){

                currentGameFragment.setDelegate(this);
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_right_to_left, R.anim.slide_left_to_right, R.anim.slide_right_to_left, R.anim.slide_left_to_right)
                        .replace(R.id.content, currentGameFragment, GamesQueueFragment.class.getSimpleName())
                        .addToBackStack(GamesQueueFragment.class.getSimpleName())
                        .commit();

                // During play the bar carries the game's validation button; in results mode it
                // gets no right button until a next button is shown.
                if (!currentGameFragment.isShowingResults()) {
                    Button b = currentGameFragment.getValidationTextButton();

                    topNavigationBar.setRightButton(b);
                }

            }

        }else{
            // Retrieve the already existing game fragment
            currentGameFragment = (AbstractGameFragment)fragmentManager.findFragmentByTag(GamesQueueFragment.class.getSimpleName());
        }

        // Applies to both branches, so a recreated fragment that is still showing results resumes
        // its auto-close countdown.
        if ((currentGameFragment != null) && currentGameFragment.isShowingResults()) {
            setupAutoCloseTimer();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The delegate follows the started lifecycle, so games that arrive while the fragment is
        // stopped are never queued.
        if (eventRealTimeController != null)
            eventRealTimeController.addDelegate(ertcDelegate);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventRealTimeController != null)
            eventRealTimeController.removeDelegate(ertcDelegate);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause cancels the timer, so resuming in results mode schedules a fresh 15-second
        // countdown.
        if ((currentGameFragment != null) && currentGameFragment.isShowingResults()) {
            setupAutoCloseTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel the auto-close timer
        cancelAutoCloseTimer();
    }

    /**
     * Games with no matching fragment type are ignored. The next button is shown only in results
     * mode, because during play the bar holds the validation button; the button change is posted
     * to the UI thread.
     */
    public void addGameToQueue (AbstractGame game)
    {
        if (AbstractGameFragment.isFragmentForGame(game)) {
            gamesQueue.add(game);
            sortGamesQueue();

            if ((currentGameFragment != null) && currentGameFragment.isShowingResults() && (activity != null)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayNextButton();
                    }
                });
            }
        }
    }

    /**
     * Cancelling both the task and the Timer stops the timer thread, and nulling them lets
     * setupAutoCloseTimer schedule again.
     */
    private void cancelAutoCloseTimer() {
        if (resultAutoCloseTimerTask != null) {
            resultAutoCloseTimerTask.cancel();
            resultAutoCloseTimerTask = null;
        }

        if (resultAutoCloseTimer != null) {
            resultAutoCloseTimer.cancel();
            resultAutoCloseTimer = null;
        }
    }
    // Auto-close timer setup
    private void setupAutoCloseTimer() {
        // A pending timer is kept, so repeated calls do not restart the 15 seconds. After the task
        // has fired the Timer stays non-null, so no new countdown starts until
        // cancelAutoCloseTimer runs, for example on the next button or in onPause.
        if (resultAutoCloseTimer == null) {

            resultAutoCloseTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Getting back on the UI thread
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // By the time the task runs the fragment may have been detached or
                                // hidden; then the timer is cancelled instead of showing the
                                // dialog.
                                if (getActivity() != null && !isDetached() && isAdded() && !isHidden()) {

                                    final AutoCloseDialog autoCloseDialog = new AutoCloseDialog();
                                    autoCloseDialog.setListener(new AutoCloseDialogListener() {
                                        @Override
                                        public void onDialogTapped(AutoCloseDialog autoCloseDialog) {
                                            // Tapping only dismisses the dialog and leaves the
                                            // game on screen.
                                            if (autoCloseDialog.isVisible() && !autoCloseDialog.isRemoving()) {
                                                autoCloseDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onCountDownEnded(AutoCloseDialog autoCloseDialog) {
                                            // The countdown end pops the back stack;
                                            // onBackStackChanged then sees the count drop and pops
                                            // the remaining entries.
                                            if (autoCloseDialog.isVisible() && !autoCloseDialog.isRemoving()) {
                                                // Dismiss the dialog and pop the back stack
                                                autoCloseDialog.dismiss();

                                                if (getActivity() != null)
                                                    fragmentManager.popBackStack();
                                            }
                                        }
                                    });
                                    autoCloseDialog.setAutoCloseDisplayText(getString(R.string.auto_close_dialog_message));
                                    autoCloseDialog.displayAutoCloseProgress(GamesQueueFragment.this.fragmentManager);
                                }
                                else {
                                    cancelAutoCloseTimer();
                                }
                            }
                        });
                    }
                }
            };

            resultAutoCloseTimer = new Timer();
            // One-shot delay of 15000 ms, with no repeat.
            resultAutoCloseTimer.schedule(resultAutoCloseTimerTask, 15000);
        }
    }

    //******************************************************
    // AbstractEventRealTimeControllerDelegate
    //******************************************************

    private AbstractEventRealTimeControllerDelegate ertcDelegate = new AbstractEventRealTimeControllerDelegate() {
        @Override
        public void didReceiveGame(EventRealTimeController controller, AbstractGame game) {
            // Closed games are dropped; only open ones can enter the queue.
            if (game.isOpen()) {
                addGameToQueue(game);
            }
        }

        @Override
        public void didAnswerGame(EventRealTimeController controller, AbstractGame game) {

            // The game argument is not checked, so any answered game refreshes the bar and starts
            // the auto-close timer.
            updateButtonForShowingResult();
        }
        @Override
        public void didExpireGame(EventRealTimeController controller, AbstractGame game) {
            // Compared by reference with the game on screen. Other expired games are
            // only taken out of the queue.
            if (game == currentGame) {
                updateButtonForShowingResult();
            }
            // Otherwise check the queue
            else if (gamesQueue.contains(game)) {
                gamesQueue.remove(game);

                // When the last queued game expires while results are shown, there is nothing to
                // advance to, so the next button is removed.
                if (gamesQueue.isEmpty() && (currentGameFragment != null) && currentGameFragment.isShowingResults()) {
                    // Update UI
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(topNavigationBar!=null){
                                topNavigationBar.removeRightTextButton();
                            }

                        }
                    });
                }
            }
        }
    };

    /**
     * Called from controller callbacks: the bar change is posted to the UI thread, while the timer
     * is scheduled directly on the calling thread.
     */
    private void updateButtonForShowingResult(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // If queue isn't empty, then set up the button
                if (!gamesQueue.isEmpty()) {
                    displayNextButton();
                }
                // Else make sure to removed existing buttons
                else {
                    if(topNavigationBar!=null){
                        topNavigationBar.removeRightTextButton();
                    }
                }
            }
        });

        // Enabling auto-close timer when results are being displayed
        setupAutoCloseTimer();
    }

    /**
     * Inflates a new button on each call and puts it in place of the current right button.
     */
    private void displayNextButton() {

        LayoutInflater inflater = (LayoutInflater)Sydetec.getSharedInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Button rightButton = (Button) inflater.inflate(R.layout.kw_question_next_button, null);
        rightButton.setOnClickListener(nextGameButtonListener);

        if(topNavigationBar!=null){
            topNavigationBar.setRightButton(rightButton);
        }
    }

    /**
     * Collections.sort is stable, so games that the comparator treats as equal keep their arrival
     * order.
     */
    private void sortGamesQueue() {
        Collections.sort(gamesQueue, new GameEndTimeComparator());
    }

    /**
     * Returns an empty string unless the event has at least two participants; only the first two
     * abbreviations are used, so with three participants the third is left out of timeline_title.
     */
    public static String getTitle(Event event, Fragment frg){
        String ret = "";
        if(event!=null&&event.getParticipants()!=null&&event.getParticipants().size()>1){
            List<Participant>participants = event.getParticipants();

            if(participants.size()>1){
                Participant top = participants.get(0);
                Participant bottom = participants.get(1);

                ret = frg.getString(R.string.timeline_title, top.getAbbreviation(), bottom.getAbbreviation());
            }

        }
        return ret;
    }

    //******************************************************
    // Other methods
    //******************************************************

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Current game
        if (currentGame != null) {
            outState.putString(CURRENT_GAMES_TYPE, currentGame.getGameType());
            outState.putString(CURRENT_GAMES_ID, currentGame.getIdentifier());
        }

        // Queue
        if (gamesQueue.size() > 0) {
            // Types
            ArrayList<String> typesList = new ArrayList<String>(gamesQueue.size());

            // Types and ids are collected in two passes over the same list in the same order, so
            // their indices line up for onCreate.
            Iterator<AbstractGame> it = gamesQueue.iterator();

            while (it.hasNext()) {
                AbstractGame currentEntry = it.next();
                typesList.add(currentEntry.getGameType());
            }

            outState.putSerializable(GAME_TYPE_QUEUE, typesList);

            // Ids
            ArrayList<String> idsList = new ArrayList<String>(gamesQueue.size());

            it = gamesQueue.iterator();

            while (it.hasNext()) {
                AbstractGame currentEntry = it.next();
                idsList.add(currentEntry.getIdentifier());
            }

            outState.putSerializable(GAME_ID_QUEUE, idsList);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        this.activity = (FragmentActivity) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
        // fragmentManager was set in onCreateView, so the listener added there is removed here.
        fragmentManager.removeOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        // A drop in the count means an entry was popped, for example by the back key or by the
        // auto-close dialog. The listener is removed and every remaining entry on this manager's
        // back stack is popped, so a drop from 3 to 2 issues two more pops and ends with an empty
        // stack. A push only records the new count.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        if (backStackEntryCount < backStackcount) {
            // Stop listening to remove instantiated fragments
            fragmentManager.removeOnBackStackChangedListener(this);

            // Remove all fragments from the back stack
            for (int i = 0; i < backStackEntryCount; i++) {
                fragmentManager.popBackStack();
            }

            backStackcount = 0;
        }
        else {
            backStackcount = backStackEntryCount;
        }
    }
}
