/*
 * Shows one timed prediction, poll or trivia game as a fragment, with a countdown header, a list
 * of choices, validation buttons and a payout footer. onCreate resolves the game, restoring it
 * from a saved id and type if needed, along with the game's real-time controller.
 * onActivityCreated then binds the views and either starts a one-second countdown or goes straight
 * to the results view. A selected choice is posted through the controller from a validation
 * button, from the countdown's last second, or from onStop. The controller delegate, registered
 * between onStart and onStop, switches the UI to results: it slides the timer away, slides the
 * footer in and refreshes the choice percentages every three seconds. Subclasses fill the footer
 * through populatePayoutFooter.
 */
package com.sydetec.android.templates.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.GameClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.AbstractGameTemplateChoice;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.sdk.timeline.AbstractEventRealTimeControllerDelegate;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.android.templates.event.game.GameChoiceListAdapter;
import com.sydetec.android.templates.event.game.GamePayoutFooter;
import com.sydetec.android.templates.event.game.GameUserChoiceCell;
import com.sydetec.android.templates.event.game.PollFragment;
import com.sydetec.android.templates.event.game.PredictionFragment;
import com.sydetec.android.templates.event.game.TriviaFragment;
import com.sydetec.android.utils.FontUtils;
import com.sydetec.android.utils.SoundUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens both to choice-list taps, through onItemClick, and to the footer's Facebook button,
 * through onClick. The validation buttons use their own listener instead.
 */
public abstract class AbstractGameFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Bundle key written by onSaveInstanceState and read back in onCreate to reload the game.
     */
    public static final String GAME_ID = "gameId";
    public static final String GAME_TYPE = "gameType";

    /**
     * Tags set on the lazily created validation buttons so that views holding them can tell the
     * text and image variants apart.
     */
    public static final String TEXT_BUTTON_VALIDATION_TAG = "text_button_validation_tag";
    public static final String IMAGE_BUTTON_VALIDATION_TAG = "image_button_validation_tag";

    /**
     * Implemented by the host. showRibbon receives game.isUserCorrect() once a trivia response
     * arrives.
     */
    public interface AbstractGameFragmentDelegate
    {
        void showRibbon(boolean correct);

        void hideRibbon();
    }

    /**
     * Interval in milliseconds between refreshes of the choice percentages in updatePercent. The
     * first refresh runs at once.
     */
    public final static int PERIOD_REFRESHING = 3000;
    /**
     * Length in milliseconds of the timer slide-out and the footer slide-in when results are
     * revealed live. Results already shown at start-up use 0.
     */
    public final static int ANIMATION_DURATION = 1500;

    private Activity activity;
    private Timer updateTimer;
    private TimerTask updateTimerTask;
    /**
     * triggerTime and endTime come from the game in onActivityCreated. totalDuration is their
     * difference in milliseconds and drives the dial angle.
     */
    private Date triggerTime;
    private Date endTime;
    private long totalDuration;
    private View layout;
    private ListView choicesTable;
    private ViewGroup timerViewGroup;
    private ImageView timeRemainingIndicator;
    private TextView timeRemaining;
    private TextView timeRemainingMagnitude;
    private TextView gameTitle;
    protected GamePayoutFooter gamePayoutFooter;
    private ImageView gameHeaderImageView;
    private AbstractGameFragmentDelegate delegate;
    private Button validationTextButton;
    private ImageButton validationImageButton;
    /**
     * Makes sure the five-seconds-left countdown sound plays at most once per fragment instance.
     */
    private boolean playedTimeRunningOutSound = false;

    protected AbstractGame game;
    protected GameChoiceListAdapter gameChoiceListAdapter;

    private boolean needsToUpdatePieChart = true;
    private GameClient gameClient;

    /**
     * This timer periodically refreshes the choice percentages
     */
    private Timer timer;
    /**
     * True when the game has expired or already has a user selection. While it is true,
     * onItemClick ignores taps and isShowingResults reports results.
     */
    private boolean answerMode = false;

    private EventRealTimeController eventRealTimeController;

    /**
     * Shared by both validation buttons and by the countdown's last second. Callers must ensure a
     * choice is selected, because submitAnswer indexes the choice list with it.
     */
    private View.OnClickListener okayOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            submitAnswer();
        }
    };

    /**
     * Set by submitAnswer and checked only by submitAnswerIfUnanswered, so a host call cannot
     * submit twice.
     */
    boolean submittedAnswer = false;

    /**
     * Maps the runtime model type to its concrete fragment. It returns null for a null game or any
     * other type, so callers should check with isFragmentForGame first.
     */
    public static AbstractGameFragment getFragmentForGame(AbstractGame game)
    {
        AbstractGameFragment gameFragment = null;

        if(game != null)
        {
            if(game instanceof Question)
            {
                gameFragment = new PredictionFragment(game);
            }
            else if(game instanceof Poll)
            {
                gameFragment = new PollFragment(game);
            }
            else if (game instanceof Trivia)
            {
                gameFragment = new TriviaFragment(game);
            }
        }

        return gameFragment;
    }

    public static boolean isFragmentForGame(AbstractGame game)
    {
        if(game == null)
            return false;

        // Accepts exactly the three types that getFragmentForGame handles.
        return (game instanceof Question || game instanceof Poll || game instanceof Trivia);
    }

    protected void setGame(AbstractGame newGame)
    {
        game = newGame;
        // A game counts as answered once it has expired or the user has a selection. The adapter
        // may not exist yet, because onActivityCreated creates it and recomputes this flag.
        answerMode = game.hasExpired() || game.hasUserSelection();

        if(gameChoiceListAdapter != null)
        {
            gameChoiceListAdapter.setAnswerMode(answerMode);
        }
    }

    public void setDelegate(AbstractGameFragmentDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A fragment recreated by the system loses its game field, so the game is rebuilt from the
        // id and type that onSaveInstanceState stored.
        super.onCreate(savedInstanceState);

        // if there is no game, try to load it from its type and id (contained in savedInstanceState)
        if(game == null && savedInstanceState != null)
        {
            String gameId = savedInstanceState.getString(GAME_ID);

            if(gameId != null)
            {
                game = AbstractGame.load(savedInstanceState.getString(GAME_TYPE), gameId);

                if (game != null)
                {
                    setGame(game);
                }
            }
        }

        // Every later lifecycle step dereferences the game, so failing here gives a clear error
        // instead of a null dereference further on.
        if (game == null)
        {
            throw new IllegalStateException("GameFragment: the game cannot be null");
        }

        // Answers are posted through this controller, and its delegate drives the reveal, so the
        // fragment cannot work without it.
        eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(game.getEvent(), false);

        if (eventRealTimeController == null)
        {
            throw new IllegalStateException("GameFragment: EventRealTimeController cannot be null. You may get this question in a wrong way");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_question, container, false);

        // Set Actions
        choicesTable = (ListView) layout.findViewById(R.id.game_choices_list);
        // Choice taps go to onItemClick. The view lookups below stay cached in fields for the
        // countdown runnable and the reveal animations.
        choicesTable.setOnItemClickListener(this);
        timerViewGroup = (ViewGroup) layout.findViewById(R.id.kw_game_timer);
        gameTitle = (TextView) layout.findViewById(R.id.game_title);
        gameHeaderImageView = (ImageView) layout.findViewById(R.id.game_header_image);
        timeRemaining = (TextView) layout.findViewById(R.id.game_countdown_time_remaining);
        timeRemainingMagnitude = (TextView) layout.findViewById(R.id.game_coundtown_time_magnitude);
        timeRemainingIndicator = (ImageView) layout.findViewById(R.id.game_countdown_time_remaining_indicator);
        gamePayoutFooter = (GamePayoutFooter) layout.findViewById(R.id.kw_game_payout_footer);
        // The footer's Facebook button routes to this fragment's onClick, which shares the game
        // artwork.
        gamePayoutFooter.setFacebookClickListener(this);
        timeRemaining.setTypeface(FontUtils.Fonts.BEBASNEUE);
        timeRemainingMagnitude.setTypeface(FontUtils.Fonts.BEBASNEUE);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Used only by updatePercent to fetch fresh game info for the percentage display.
        gameClient = new GameClient();

        if(game != null)
        {
            gameTitle.setText(game.getFullTitle());

            // Wraps the template's choice list, so adapter positions match the indices that
            // submitAnswer and the analytics use with getGameTemplateChoiceList().
            gameChoiceListAdapter =  new GameChoiceListAdapter(game.getGameTemplate().getGameTemplateChoiceList(), game);
            if(gameChoiceListAdapter != null)
            {
                answerMode = game.hasExpired() || game.hasUserSelection();
                gameChoiceListAdapter.setAnswerMode(answerMode);

                // some game choices may have been selected
                if(game.hasUserSelection())
                {
                    // Restores the highlight of an earlier pick by matching the choice identifier
                    // against each adapter item. The first match wins.
                    for(int i = 0; i < gameChoiceListAdapter.getCount(); i++)
                    {
                        if(game.getUserSelectedChoice().getIdentifier().equals(gameChoiceListAdapter.getItem(i).getIdentifier()))
                        {
                            gameChoiceListAdapter.setSelectedChoiceIndex(i);
                            break;
                        }
                    }
                }

                // If the correct choice is already known, for example when reopening a finished
                // game, it is marked right away.
                if(game.hasCorrectSelection())
                {
                    gameChoiceListAdapter.setRightAnswer(game.getCorrectChoiceId());
                    gameChoiceListAdapter.notifyDataSetChanged();
                }
            }

            // A white placeholder fills the header when the artwork URI is empty or the load
            // fails.
            PictureManager pictureManager = PictureManager.builder()
                    .showImageForEmptyUri(android.R.color.white)
                    .showImageOnFail(android.R.color.white)
                    .build();

            pictureManager.displayImage(game.getGameTemplate().getArtwork(), gameHeaderImageView);

            triggerTime = game.getLocalTriggerTime();
            endTime = game.getEndTime();
        }

        // Milliseconds between trigger and end. For a trigger at 0 and an end at 100000 this is
        // 100000, the denominator of the dial's progress.
        totalDuration = endTime.getTime() - triggerTime.getTime();
        choicesTable.setAdapter(gameChoiceListAdapter);

        // An already answered or expired game skips the countdown entirely and shows results with
        // no animation.
        if(gameChoiceListAdapter != null && gameChoiceListAdapter.isAnswerMode())
        {
            initializeAndRevealResults();
        }
        else
        {
            //set up timer
            if(updateTimer != null)
            {
                // Cancelling any earlier timer keeps two tasks from ticking the same labels if
                // this runs again.
                updateTimer.cancel();
            }
            updateTimer = new Timer();
            updateTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // TimerTask runs on a background thread, so the label updates are posted to
                    // the UI thread through the attached activity.
                    activity.runOnUiThread(updateTimerRunnable);
                }
            };
            // Ticks every second starting immediately, so the labels show real values before the
            // first full second passes.
            updateTimer.scheduleAtFixedRate(updateTimerTask, 0, 1000);
            animateTimeRemainingIndicator();
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops the countdown so its task no longer posts to the activity after the fragment is
        // gone.
        super.onDestroy();

        if(updateTimer != null)
        {
            updateTimer.cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        // take no action if we're showing results
        if(!answerMode)
        {
            // the clicked choice cell
            GameUserChoiceCell currentChoice = (GameUserChoiceCell)view;

            // Unselected cells take the tap as their new selection. Answered cells ignore it.
            // Every other state clears the selection to -1, so tapping again toggles it off.
            switch (currentChoice.getCurrentState())
            {
                case NOT_SELECTED_ANSWERING:
                case NONE_SELECTED_ANSWERING:
                    gameChoiceListAdapter.setSelectedChoiceIndex(position);
                    gameChoiceListAdapter.notifyDataSetChanged();
                    break;

                case SELECTED_ANSWERED:
                case NOT_SELECTED_ANSWERED:
                    break;

                default:
                    gameChoiceListAdapter.setSelectedChoiceIndex(-1);
                    gameChoiceListAdapter.notifyDataSetChanged();
                    break;
            }

            // While still answering, both validation buttons are enabled exactly when some choice
            // is selected (index other than -1). Buttons not yet created are skipped.
            if (!gameChoiceListAdapter.isAnswerMode())
            {
                boolean selecting = gameChoiceListAdapter.getSelectedChoiceIndex() != -1;

                if(validationTextButton != null)
                {
                    validationTextButton.setEnabled(selecting);
                }

                if(validationImageButton != null)
                {
                    validationImageButton.setEnabled(selecting);
                }
            }
        }
    }

    /**
     * Turns the indicator from an angle that reflects elapsed time down to 0 over exactly the time
     * remaining. It hides the indicator if time is already up.
     */
    public void animateTimeRemainingIndicator()
    {
        long timeLeft = endTime.getTime() - System.currentTimeMillis();
        if(timeLeft <= 0)
        {
            timeRemainingIndicator.setVisibility(View.GONE);
        }
        else
        {
            timeRemainingIndicator.setVisibility(View.VISIBLE);

            // Fraction of the game's span already elapsed. With a 100 s span and 25 s elapsed this
            // is 0.25, so startAngle is 160 - 40 = 120 degrees.
            float percentDone = (System.currentTimeMillis() - triggerTime.getTime()) / (float)totalDuration;
            float startAngle = 160 - (percentDone * 160);
            float endAngle = 0;

            // The pivot isn't perfectly centered, but is moved up slightly (15% of the indicator's height)
            Animation rotateAnimation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, -0.15f);
            // Setting the duration to the remaining milliseconds makes the dial reach 0 exactly at
            // endTime.
            rotateAnimation.setDuration(timeLeft);

            timeRemainingIndicator.startAnimation(rotateAnimation);
        }
    }

    /**
     * Takes seconds and picks the largest unit strictly exceeded: over 86400 gives d, over 3600
     * gives h, over 60 gives m. Exactly 3600 therefore shows m.
     */
    public void setMagnitudeStringBasedOnTimeLeft(long timeLeft)
    {
        String timeMag;
        if (timeLeft > 60 * 60 * 24)
        {
            timeMag = "d";
        }
        else if (timeLeft > (60 * 60))
        {
            timeMag = "h";
        }
        else if (timeLeft > 60)
        {
            timeMag = "m";
        }
        else if (timeLeft > 0)
        {
            timeMag = "s";
        }
        else
        {
            timeMag = "s";
            // Dims the label to semi-transparent white (alpha 0x88) once time is up.
            timeRemainingMagnitude.setTextColor(0x88ffffff);
        }
        timeRemainingMagnitude.setText(timeMag);
    }

    /**
     * Integer count in the same unit chosen by setMagnitudeStringBasedOnTimeLeft, zero-padded to
     * two digits. 7200 s gives 02 (h), 90061 s gives 01 (d), 45 s gives 45 (s).
     */
    public void setTimeStringBasedOnTimeLeft(long timeLeft)
    {
        int count;

        if (timeLeft > 60 * 60 * 24)
        {
            count = (int) (timeLeft /(60 * 60 * 24));
        }
        else if (timeLeft > (60 * 60))
        {
            count = (int) (timeLeft /(60 * 60));
        }
        else if (timeLeft > 60)
        {
            count = (int) (timeLeft / 60);
        }
        else if (timeLeft > 0)
        {
            count = (int) (timeLeft /1);
        }
        else
        {
            // Zero or negative time shows 00 and dims the number just like the unit label.
            count = 0;
            timeRemaining.setTextColor(0x88ffffff);
        }

        timeRemaining.setText(String.format("%02d",count));
    }

    // Update the UI, revealing the results
    private void initializeAndRevealResults()
    {
        // The adapter's mode is read before it is forced to true. When it was already in answer
        // mode, as at start-up, the timer and footer move without animation.
        int duration = ANIMATION_DURATION;

        // results already shown, no animation
        if (gameChoiceListAdapter.isAnswerMode())
        {
            duration = 0;
        }

        gameChoiceListAdapter.setAnswerMode(true);
        gameChoiceListAdapter.notifyDataSetChanged();
        game.hasUserSelection();
        // Starts the periodic percentage refresh. updatePercent does nothing if a refresh timer
        // already exists or updates are switched off.
        updatePercent();

        if (validationImageButton != null)
        {
            validationImageButton.setVisibility(View.GONE);
        }

        if (validationTextButton != null)
        {
            validationTextButton.setVisibility(View.GONE);
        }

        // Both moves wait for the next layout pass, because view heights are only known after
        // layout.
        dismissTimer(duration);
        displayPayout(duration, true);
    }

    /**
     * If the footer is already visible, only its label and Facebook button are updated. Otherwise
     * it is filled and slid up from below by its own height, and the Facebook button stays hidden
     * during the animation.
     */
    protected void displayPayout(int duration, boolean userSelected)
    {
        // showing footer
        if(gamePayoutFooter.getVisibility() == View.VISIBLE)
        {
            gamePayoutFooter.showPayoutLabelAndFacebookButton(userSelected, true);
        }
        else
        {
            // hiding Facebook button during animation
            gamePayoutFooter.showPayoutLabelAndFacebookButton(userSelected, false);
            // The subclass receives the inverse of userSelected as its showFooter flag.
            populatePayoutFooter(!userSelected);

            final View mainView = getView();
            ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();

            if (viewTreeObserver.isAlive())
            {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Removing the listener first makes the slide run once, instead of on
                        // every later layout pass.
                        mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The footer height comes from a dimension resource, so the start offset
                        // is known even before the footer is visible.
                        int dimen = getResources().getDimensionPixelSize(R.dimen.kw_game_answer_footer_height);
                        float viewHeight = dimen;
                        float endPosition = 0;

                        Animation animation = new TranslateAnimation(0, 0, viewHeight, endPosition);

                        animation.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                                // The footer becomes visible only when the slide starts, so it
                                // never flashes in its final position.
                                gamePayoutFooter.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) choicesTable.getLayoutParams();
                                // A bottom margin equal to the footer height keeps the last
                                // choices from being hidden behind the footer once it settles.
                                layoutParams.setMargins(0,0,0,(int)viewHeight);
                                choicesTable.setLayoutParams(layoutParams);
                            }
                        });

                        animation.setDuration(duration);
                        gamePayoutFooter.startAnimation(animation);
                    }
                });
            }
        }
    }

    /**
     * Slides the timer header up by its full measured height, then removes it from layout with
     * GONE so the list can use the space.
     */
    private void dismissTimer(int duration)
    {
        final View mainView = getView();
        ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();

        if (viewTreeObserver.isAlive())
        {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // getHeight is read inside the layout callback, where the measured height is
                    // available instead of 0.
                    float viewHeight = timerViewGroup.getHeight();
                    float endPosition = -viewHeight;
                    Animation animation = new TranslateAnimation(0, 0, 0, endPosition);

                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            timerViewGroup.setVisibility(View.GONE);
                        }
                    });

                    animation.setDuration(duration);
                    timerViewGroup.startAnimation(animation);
                }
            });
        }
    }

    /**
     * Runs on the UI thread once per second. It converts the remaining milliseconds to whole
     * seconds for the labels and decides when the game ends for this user.
     */
    private Runnable updateTimerRunnable = new Runnable()
    {
        public void run()
        {
            long timeLeft = endTime.getTime() - System.currentTimeMillis();
            setMagnitudeStringBasedOnTimeLeft(timeLeft/1000);
            setTimeStringBasedOnTimeLeft(timeLeft / 1000);

            //cancel timer, submit or pop off stack
            if (timeLeft/1000 <= 1)
            {
                SoundUtils.playSound(activity, R.raw.kw_game_end);
                if(updateTimer != null)
                {
                    updateTimer.cancel();
                }

                // Either submit this choice
                if(gameChoiceListAdapter.getSelectedChoiceIndex() != -1)
                {
                    // A pending selection is submitted automatically, just as if a validation
                    // button had been pressed.
                    okayOnClickListener.onClick(null);
                }
                // or, no choice selected, leave the game
                else
                {
                    // With nothing selected, the fragment removes itself by popping the back
                    // stack, if it still has a fragment manager.
                    if(getFragmentManager() != null)
                    {
                        getFragmentManager().popBackStack();
                    }
                }
            }
            else if (!playedTimeRunningOutSound && timeLeft/1000 == 5 && !(game != null && game.hasUserSelection()))
            {
                playedTimeRunningOutSound = true;
                SoundUtils.playSound(activity, R.raw.kw_game_countdown);
            }
        }
    };

    /**
     * Registered in onStart and removed in onStop, so controller callbacks reach this fragment
     * only while it is started.
     */
    private AbstractEventRealTimeControllerDelegate ertcDelegate = new AbstractEventRealTimeControllerDelegate()
    {
        @Override
        public void didAnswerGame(EventRealTimeController eventRealTimeController, final AbstractGame game)
        {
            // Once the answer is confirmed, the countdown stops so it cannot auto-submit or pop
            // the fragment afterwards, and the results are revealed.
            if(updateTimer != null)
            {
                updateTimer.cancel();
            }

            initializeAndRevealResults();
        }

        @Override
        public void didReceiveResponseForGame(EventRealTimeController eventRealTimeController, final AbstractGame game)
        {
            // Only trivia games get the correct or wrong ribbon and a footer refresh when a
            // response arrives.
            if(game instanceof Trivia)
            {
                if(delegate != null)
                {
                    delegate.showRibbon(game.isUserCorrect());
                }

                populatePayoutFooter(false);
            }

            // Any game type marks the correct choice once the response carries one.
            if(game.hasCorrectSelection())
            {
                // setting right answer
                gameChoiceListAdapter.setRightAnswer(game.getCorrectChoiceId());
                gameChoiceListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Subclasses fill the footer content for their game type. displayPayout passes the inverse of
     * userSelected, and the trivia response path passes false.
     */
    protected abstract void populatePayoutFooter(boolean showFooter);

    @Override
    public void onStart()
    {
        super.onStart();
        // Re-enables percentage refreshing after onStop turned it off. The refresh itself starts
        // only when updatePercent is next called.
        needsToUpdatePieChart = true;

        // analytics
        Map<String, String> data = new HashMap<String,String>();
        data.put("title", game.getFullTitle());
        data.put("id", game.getIdentifier());
        data.put("event_id", game.getEventId());
        // Logs a launch event each time the fragment starts, keyed by the game's title, id and
        // event id.
        Analytics.getInstance().logEvent("event.game", "launch", data);

        eventRealTimeController.addDelegate(ertcDelegate);
    }

    private void updatePercent()
    {
        // Only one refresh timer exists at a time. onStop cancels it and sets it back to null,
        // which allows a later call to create a new one.
        if(needsToUpdatePieChart && !this.isDetached() && timer == null)
        {
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    SydetecUtils.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The percentages are drawn from the current game state at once and
                            // again after the client reports success. An error is only logged.
                            gameChoiceListAdapter.updatePercentage(game);
                            gameClient.getInfoForGame(game, new ClientCallback<AbstractGame>()
                            {
                                @Override
                                public void onSuccess(AbstractGame result)
                                {
                                    gameChoiceListAdapter.updatePercentage(game);
                                    Log.d("getInfoForGame", "SUCCESS");
                                }

                                @Override
                                public void onError(ClientError error)
                                {
                                    Log.d("getInfoForGame", "ERROR");
                                }
                            });
                        }
                    });
                }
            }, 0, PERIOD_REFRESHING);
        }
    }


    @Override
    public void onClick(View v)
    {
        // Loads the template artwork, then shares a Facebook post whose text is built from the
        // template's sharing text with event, template and selected-choice values substituted.
        if(game != null)
        {
            // getting the image to share
            String artwork = game.getGameTemplate().getArtwork();

            PictureManager.getDefault().loadImage(artwork, new AbstractPictureManagerListener()
            {
                @Override
                public void onFinish(PictureManager manager, String uri, final Bitmap bitmap)
                {
                    String text = game.getGameTemplate().getSharingText();
                    text = SydetecUtils.getReplacedString(text, game.getEvent(), game.getGameTemplate(), game.getUserSelectedChoice());
                    // The activity is needed by the sharing helper. It is whatever onAttach stored
                    // and becomes null after onDetach.
                    SharingInfo info = new SharingInfo(text, bitmap, activity);

                    // sending the sharing
                    SocialHub.share(SocialHub.SharingService.Facebook, SocialHub.SharingSource.YourPick, info);

                    // analytics
                    sendAnalyticsSharePrediction();
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // stop refreshing the percentages
        needsToUpdatePieChart = false;

        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // if user hasn't explicitly
        // answered and the game hasn't expired and he selected an answer, submit answer
        if(!game.hasUserSelection() && !game.hasExpired() && gameChoiceListAdapter.getSelectedChoiceIndex() > -1)
        {
            submitAnswer();
        }

        // Removed last, so the submission above is still made while this fragment is registered.
        eventRealTimeController.removeDelegate(ertcDelegate);
    }

    /**
     * Returns true only when it actually submitted: not yet submitted by this fragment and a
     * choice selected.
     */
    public boolean submitAnswerIfUnanswered()
    {
        if(!submittedAnswer && gameChoiceListAdapter.getSelectedChoiceIndex() != -1)
        {
            submitAnswer();
            return true;
        }
        return false;
    }

    private void submitAnswer()
    {
        // Set before posting, so submitAnswerIfUnanswered will not submit again.
        submittedAnswer = true;

        int indexSelected = gameChoiceListAdapter.getSelectedChoiceIndex();
        // Precondition: the adapter must have a selection. An index of -1 would fail here, so
        // every caller checks it first.
        AbstractGameTemplateChoice gameTemplateChoice = game.getGameTemplate().getGameTemplateChoiceList().get(indexSelected);

        // sending analytics event
        sendAnalyticsEventPrediction();

        // The controller is looked up again the same way as in onCreate. The answer is posted only
        // if one is found.
        EventRealTimeController eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(game.getEvent(), false);

        //post user's answer
        if (eventRealTimeController != null)
        {
            eventRealTimeController.answerGame(game, gameTemplateChoice);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for the timer task, the sounds and sharing, all of which use the activity while the
        // fragment is attached.
        this.activity = activity;
    }



    @Override
    public void onDetach()
    {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Send analytics event "game.picked" for sharing
     */
    private void sendAnalyticsSharePrediction()
    {
        // Uses the game's recorded user choice, since sharing happens after an answer exists.
        AbstractGameTemplateChoice gameTemplateChoiceSelected = game.getUserSelectedChoice();

        Map<String, String> data = new HashMap<String,String>();
        data.put("title", game.getFullTitle());
        data.put("game_id", game.getIdentifier());
        data.put("template_id", game.getGameTemplateId());
        data.put("choice_title", gameTemplateChoiceSelected.getTitle());
        data.put("id", gameTemplateChoiceSelected.getIdentifier());

        Analytics.getInstance().logEvent("game.picked", "share", data);
    }

    /**
     * Send analytics event "game.choice" for selection
     */
    private void sendAnalyticsEventPrediction()
    {
        // Reads the choice from the adapter's pending index, because this runs from submitAnswer
        // before the game records a selection.
        int indexSelected = gameChoiceListAdapter.getSelectedChoiceIndex();
        AbstractGameTemplateChoice gameTemplateChoiceSelected = game.getGameTemplate().getGameTemplateChoiceList().get(indexSelected);

        Map<String, String> data = new HashMap<String,String>();
        data.put("title", game.getFullTitle());
        data.put("game_id", game.getIdentifier());
        data.put("template_id", game.getGameTemplateId());
        data.put("choice_title", gameTemplateChoiceSelected.getTitle());
        data.put("id", gameTemplateChoiceSelected.getIdentifier());

        Analytics.getInstance().logEvent("game.choice", "select", data);
    }


    /**
     * Reflects answerMode as set by setGame or onActivityCreated.
     */
    public boolean isShowingResults()
    {
        return answerMode;
    }

    /**
     * Lazily inflates the text button once, using the SDK's shared context and no parent, so the
     * host can place it. Its initial state mirrors the current mode and selection; later changes
     * come from onItemClick and the results reveal.
     */
    public Button getValidationTextButton()
    {
        if(validationTextButton == null)
        {
            // creating the validation buttons
            LayoutInflater inflater = (LayoutInflater) Sydetec.getSharedInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            validationTextButton = (Button) inflater.inflate(R.layout.kw_game_validation_button, null);

            // updating the display state of the validation buttons
            validationTextButton.setTag(TEXT_BUTTON_VALIDATION_TAG);
            validationTextButton.setOnClickListener(okayOnClickListener);

            // In results mode the button is hidden. Otherwise it is enabled only if a choice is
            // already selected.
            if(isShowingResults())
            {
                validationTextButton.setVisibility(View.GONE);
            }
            else if(gameChoiceListAdapter != null && gameChoiceListAdapter.getSelectedChoiceIndex() != -1)
            {
                validationTextButton.setEnabled(true);
            }
            else
            {
                validationTextButton.setEnabled(false);
            }
        }

        return validationTextButton;
    }

    /**
     * Image variant of the validation button, built once in code with the same tag, listener and
     * enabled or hidden rules as the text button.
     */
    public ImageButton getValidationImageButton()
    {
        if(validationImageButton == null)
        {
            // creating the validation buttons
            validationImageButton = new ImageButton(Sydetec.getSharedInstance().getContext());
            // updating the display state of the validation buttons
            validationImageButton.setTag(IMAGE_BUTTON_VALIDATION_TAG);
            validationImageButton.setImageResource(R.drawable.sydetec_common_default_avatar);
            validationImageButton.setBackgroundResource(R.drawable.kw_btn_game_validation);
            validationImageButton.setOnClickListener(okayOnClickListener);

            // Same three-way state as the text button: hidden for results, enabled with a
            // selection, disabled without one.
            if(isShowingResults())
            {
                validationImageButton.setVisibility(View.GONE);
            }
            else if(gameChoiceListAdapter != null && gameChoiceListAdapter.getSelectedChoiceIndex() != -1)
            {
                validationImageButton.setEnabled(true);
            }
            else
            {
                validationImageButton.setEnabled(false);
            }
        }

        return validationImageButton;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(game != null)
        {
            // onCreate loads the game back from its type and id.
            outState.putString(GAME_ID, game.getIdentifier());
            // The type is stored with the id because AbstractGame.load needs both to rebuild the
            // right game subclass.
            outState.putString(GAME_TYPE, game.getGameType());
        }
    }
}
