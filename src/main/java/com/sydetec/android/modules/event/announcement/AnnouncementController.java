/*
 * Shows a non-cancelable dialog with a pager of announcements built from an event's real-time
 * callbacks. ertcDelegate turns answered questions, badges, victories, level-ups and ratings into
 * announcement objects and passes them on the UI thread to appendAnnouncement. Depending on the
 * state, appendAnnouncement either refreshes the open pager, shows the dialog, or, while paused,
 * rewrites a snapshot bundle. Pager contents go into a Bundle through dumpToBundle and are rebuilt
 * in onActivityCreated, either from saved state or from the arguments that resume sets.
 * Announcements report back through the delegate methods, which remove them, choose the next page
 * and dismiss the dialog once the list is empty. An event must be set, with a real-time controller
 * registered for it, before callbacks can arrive.
 */
package com.sydetec.android.modules.event.announcement;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.Rating;
import com.sydetec.android.sdk.model.UserLevel;
import com.sydetec.android.sdk.timeline.AbstractEventRealTimeControllerDelegate;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.event.announcement.BadgeAnnouncement;
import com.sydetec.android.templates.event.announcement.BaseAnnouncement;
import com.sydetec.android.templates.event.announcement.EventVictoryAnnouncement;
import com.sydetec.android.templates.event.announcement.LevelUpAnnouncement;
import com.sydetec.android.templates.event.announcement.QuestionAnnouncement;
import com.sydetec.android.templates.event.announcement.RatingAnnouncement;
import com.sydetec.android.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that displays the announcements of an event (answered questions, badges, victories,
 * level ups and ratings) in a view pager, one after another.
 */
public class AnnouncementController extends DialogFragment implements ViewPager.OnPageChangeListener, BaseAnnouncement.BaseAnnouncementDelegate {

	private static final String TAG = AnnouncementController.class.getSimpleName();

	private static final String EVENT_ID = "eventId";

	/**
	 * Each key is the fully qualified class name followed directly by the suffix. The index key is
	 * a format pattern: for i = 2 it ends in "BUNDLE_KEY.ANNOUNCEMENT_INDEX_2".
	 */
	private static final String BUNDLE_KEY_ANNOUNCEMENT_COUNT = AnnouncementController.class.getName()
            .concat("BUNDLE_KEY.ANNOUNCEMENT_COUNT");

	private static final String BUNDLE_KEY_ANNOUNCEMENT_INDEX = AnnouncementController.class.getName()
            .concat("BUNDLE_KEY.ANNOUNCEMENT_INDEX_%d");

	private static final String BUNDLE_KEY_ANNOUNCEMENT_POSITION = AnnouncementController.class.getName()
            .concat("BUNDLE_KEY.ANNOUNCEMENT_POSITION");


    /**
     * Announcements in page order. The list is handed to the pager adapter, and the adapter is
     * notified after every change to the list.
     */
    private List<BaseAnnouncement> announcementList;
    /**
     * These are announcements appended while revealing is true. They are kept in announcementList
     * too; the bundle-restore path of onActivityCreated adds them to the list it rebuilds, unless
     * pause() has already saved them with the rest.
     */
    private List<BaseAnnouncement> unfortunateAnnounements;
    private AnnouncementPagerAdapter announcementAdapter;

    private FragmentManager fragmentManager;
    private Event event;
    private EventRealTimeController eventRealTimeController;

    private AnnouncementControllerView announcementControllerView;
    /**
     * Set true in onCreate and whenever show is called; set false only in onDestroy.
     */
    private boolean visible;
    /**
     * True from creation or show until the dialog's OnShowListener fires. Announcements appended
     * during that window are also recorded in unfortunateAnnounements.
     */
    private boolean revealing;

    /**
	 * Indicates if the controller has been paused.
	 */
	private boolean paused;

	/**
	 * Bundle that holds announcements data while the controller has been
	 * paused.
	 */
	private Bundle pausedBundle;


    /**
     * Delegate that listen for real event time controller events.
     */
    private AbstractEventRealTimeControllerDelegate ertcDelegate = new AbstractEventRealTimeControllerDelegate() {

        // Each callback builds its announcement inside a Runnable passed to
        // ThreadUtils.runOnUIThread, and that Runnable calls appendAnnouncement.
        @Override
        public void didReceiveResponseForGame(EventRealTimeController controller, final AbstractGame game) {
            if (game instanceof Question) {
                ThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        // A question response becomes an announcement only if the user made a
                        // selection.
                        if (game.hasUserSelection()) {
                            appendAnnouncement(new QuestionAnnouncement((Question) game));
                        }
                    }
                });
            }
        }

        @Override
        public void didCollectBadge(EventRealTimeController controller, final Badge badge) {
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    appendAnnouncement(new BadgeAnnouncement(badge));
                }
            });
        }

        @Override
        public void didReceiveEventVictoryForCurrentUser(EventRealTimeController controller, final Event event) {
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    appendAnnouncement(new EventVictoryAnnouncement(event));
                }
            });
        }

        @Override
        public void didLevelUpForCurrentUser(EventRealTimeController controller, final UserLevel userLevel) {
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    appendAnnouncement(new LevelUpAnnouncement(userLevel));
                }
            });
        }

        @Override
        public void didAnswerGame(EventRealTimeController controller, AbstractGame game) {
            // Ratings arrive through didAnswerGame, and any other game type passed there is
            // ignored.
            if (game instanceof Rating) {
                final Rating rating = (Rating) game;

                ThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        appendAnnouncement(new RatingAnnouncement(rating));
                    }
                });
            }
        }
    };
    /**
     * The host activity, held from onAttach to onDetach. When it is null, the UI-thread refresh
     * steps that depend on it are skipped.
     */
    private Activity activity;

    /**
     * Used when the framework re-creates the fragment. event and fragmentManager stay null here,
     * and onCreate sets the event again from saved state if an id was stored.
     */
    public AnnouncementController() {
        this.announcementList = new ArrayList<BaseAnnouncement>();
        this.unfortunateAnnounements = new ArrayList<BaseAnnouncement>();
        this.announcementAdapter = new AnnouncementPagerAdapter(this.announcementList);
        this.pausedBundle = new Bundle();
    }

    /**
     * Creates a new instance of the controller.
     *
     * @param fragmentManager The fragment manager instance.
     * @param event           The owner event.
     */
    public AnnouncementController(FragmentManager fragmentManager, Event event) {
        if (fragmentManager == null) {
            throw new IllegalArgumentException("Announcement controller: FragmentManager cannot be null");
        }

        if (event == null) {
            throw new IllegalArgumentException("Announcement controller: Event cannot be null");
        }

        // setEvent runs after the null checks and before the lists are built. If no real-time
        // controller exists for the event, construction fails with IllegalStateException.
        this.setEvent(event);
        this.fragmentManager = fragmentManager;

        this.announcementList = new ArrayList<BaseAnnouncement>();
        this.unfortunateAnnounements = new ArrayList<BaseAnnouncement>();
        this.announcementAdapter = new AnnouncementPagerAdapter(this.announcementList);
        this.pausedBundle = new Bundle();
    }

    /**
     * Needs a real-time controller already registered for the event, otherwise it throws
     * IllegalStateException. Every call adds the delegate again; only a restored instance's
     * onDestroy removes it.
     */
    public void setEvent(Event event) {
        this.event = event;
        this.eventRealTimeController = EventRealTimeController.getEventRealTimeControllerForEvent(event, false);

        if (this.eventRealTimeController == null) {
            throw new IllegalStateException("Announcement controller: You never checkin in this event before.");
        }

        this.eventRealTimeController.addDelegate(this.ertcDelegate);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom view is created only here, so announcementControllerView is null before this
        // point. updatePageIndicator and dumpToBundle check for that case.
        Dialog dialog = new Dialog(getActivity(), R.style.AnnouncementDialogTheme);

        this.announcementControllerView = new AnnouncementControllerView(getActivity());

        // The dialog and the fragment are both made non-cancelable, so back presses and outside
        // touches do not close it; only the dismiss calls in this class do.
        dialog.setCancelable(false);
        dialog.setContentView(this.announcementControllerView);

        this.setCancelable(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Once the dialog is on screen, appendAnnouncement stops adding new items to
                // unfortunateAnnounements.
                revealing = false;
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null outState gets a new bundle, so the dump below does not fail.
        if (outState == null) {
            outState = new Bundle();
        }

        if (this.event != null) {
            // The event id lets onCreate reload the event from the database after re-creation.
            outState.putString(EVENT_ID, this.event.getIdentifier());
        }

        this.dumpToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pager, page indicator and page listener are connected before either path below uses
        // the list.
        ViewPager viewPager = this.announcementControllerView.getViewPager();
        viewPager.setAdapter(this.announcementAdapter);
        this.announcementControllerView.getPageIndicator().setViewPager(viewPager);
        this.announcementControllerView.setOnPageChangeListener(this);

        this.updatePageIndicator();

        // The real first reveal case
        if (savedInstanceState == null) {
            // With no saved state, the arguments are used instead. resume sets them to the paused
            // snapshot, and appendAnnouncement sets them to null.
            savedInstanceState = this.getArguments();

            if (savedInstanceState == null) {
                // First reveal: the list already holds the appended announcements. The first one
                // is revealed after the animation and starts its auto-dismiss; with an empty list
                // nothing happens.
                if (this.announcementList.size() == 0) {
                    return;
                } else {
                    this.announcementList.get(0).setRevealAfterAnimation(true);
                    this.announcementList.get(0).establishAutoDismiss(this.getFragmentManager());
                    return;
                }
            }
        }

        // Recovering state on restore scenario
        this.announcementList.clear(); // just in case

        // A count of 0 logs an error and dismisses the dialog, and the loop below then runs zero
        // times.
        int announcementCount = savedInstanceState.getInt(BUNDLE_KEY_ANNOUNCEMENT_COUNT, 0);
        if (announcementCount == 0) {
            Log.e(TAG, "Count recovered from bundle was 0");
            this.dismiss();
        }

        // Rebuilds the list in saved order. A missing index bundle is logged and skipped, and an
        // announcement that fromBundle cannot recover is left out silently. Recovered items need
        // setDelegate because the delegate is not part of the bundle.
        for (int i = 0; i < announcementCount; i++) {
            Bundle announcementBundle = savedInstanceState.getBundle(String.format(BUNDLE_KEY_ANNOUNCEMENT_INDEX, i));

            if (announcementBundle == null) {
                Log.e(TAG, String.format("Missing Announcement at index: %d", i));
                continue;
            } else {
                BaseAnnouncement recoveredAnnouncement = BaseAnnouncement.fromBundle(announcementBundle);

                if (recoveredAnnouncement != null) {
                    this.announcementList.add(recoveredAnnouncement);
                    recoveredAnnouncement.setDelegate(this);
                }
            }
        }

        // Append the announcements that arrived while the dialog was being revealed.
        this.announcementList.addAll(unfortunateAnnounements);
        // Cleared so those announcements are not added again on a later restore.
        unfortunateAnnounements.clear();

        this.announcementAdapter.notifyDataSetChanged();

        // Example: saved count 3 and position 1 give at least 3 items. Item 1 starts its
        // auto-dismiss, is marked to reveal if unseen, and the indicator moves to page 1. If the
        // saved position is out of range, no item starts an auto-dismiss and the pager stays on
        // its default page.
        int originalPosition = savedInstanceState.getInt(BUNDLE_KEY_ANNOUNCEMENT_POSITION, 0);
        if (originalPosition < this.announcementList.size()) {
            BaseAnnouncement announcement = this.announcementList.get(originalPosition);
            announcement.establishAutoDismiss(this.getFragmentManager());

            // Reveal the announcement after the animation if the user has not seen it yet.
            if (!announcement.isRevealedToUser()) {
                announcement.setRevealAfterAnimation(true);
            }

            this.announcementControllerView.getPageIndicator().setCurrentItem(originalPosition);
            this.updatePageIndicator();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the dialog exists, so an announcement appended before the dialog is shown is
        // treated as arriving during the reveal.
        this.visible = true;
        this.revealing = true;

        if (savedInstanceState != null) {
            String eventId = savedInstanceState.getString(EVENT_ID);
            if (eventId != null) {
                // The event must already be stored in the database, or restoring fails with
                // IllegalStateException.
                Event event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);

                if (event == null) {
                    throw new IllegalStateException(
                            "AnnouncementController: This event has never been loading  in the database: " + eventId);
                }

                this.setEvent(event);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.visible = false;
        // An instance the framework restored has no fragment manager to show itself again, so it
        // stops listening when it goes; the activity's own controller stays until the activity's
        // end removes every delegate.
        if (this.fragmentManager == null && this.eventRealTimeController != null) {
            this.eventRealTimeController.removeDelegate(this.ertcDelegate);
        }
    }

    /**
     * Indicates if the controller is paused.
     *
     * @return True if is paused, false otherwise.
     */
    public boolean isPaused() {
        return this.paused;
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Pauses the controller.
     */
    public void pause() {
        // Only the first call takes effect; later calls do nothing until resume clears the flag.
        if (!this.isPaused()) {
            // cancel all the autodismiss that was created
            for (BaseAnnouncement ann : this.announcementList) {
                // Auto-dismiss is cancelled for every announcement, so none removes itself while
                // the dialog is away.
                ann.cancelAutoDismiss();
            }
            this.setPaused(true);
            this.pausedBundle.clear();
            // The snapshot holds every announcement in the list, including those in
            // unfortunateAnnounements, so that list is cleared to keep them from being added twice
            // on restore.
            this.dumpToBundle(pausedBundle);
            this.unfortunateAnnounements.clear();

            if (this.visible) {
                this.dismiss();
            }
        }
    }

    /**
     * Resumes the controller if is paused. All the appended announcements
     * during the pause state will be displayed on the announcement view pager.
     */
    public void resume() {
        if (this.isPaused()) {
            this.setPaused(false);

            // The dialog is shown again only if the snapshot holds at least one announcement. Its
            // arguments are set to the snapshot so onActivityCreated rebuilds the pager from it.
            if (this.pausedBundle.getInt(BUNDLE_KEY_ANNOUNCEMENT_COUNT, 0) != 0) {
                this.setArguments(pausedBundle);
                this.show(fragmentManager, TAG);

                this.visible = true;
                this.revealing = true;
            }
        }
    }

    public void appendAnnouncement(BaseAnnouncement announcement) {

        // A null announcement is ignored. Otherwise the announcement gets this controller as
        // delegate and goes to the end of the list before the state branch runs.
        if (announcement != null) {
            announcement.setDelegate(this);
            this.announcementList.add(announcement);

            if (this.isPaused()) {
                // The controller is paused. Update the recovering bundle, which
                // resume() will use to show the dialog again. The bundle is
                // cleared first so it holds exactly the current announcements.
                this.pausedBundle.clear();
                this.dumpToBundle(this.pausedBundle);

            } else if (this.visible) {
                if (this.revealing) {
                    this.unfortunateAnnounements.add(announcement);
                }

                // With the dialog already open, the new page is added to the pager, and the
                // indicator appears once there are two or more pages.
                this.updatePageIndicator();
            } else {
                // Null arguments send onActivityCreated to the first-reveal path, which shows the
                // list as it stands, with this announcement already in it.
                this.setArguments(null);
                this.show(this.fragmentManager, TAG);

                this.visible = true;
                this.revealing = true;
            }

            if (null != this.activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter refresh runs only while an activity is attached.
                        announcementAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    public int getAnnouncementCount() {
        // Counts every listed announcement, including those not yet shown or those held for the
        // paused snapshot.
        return this.announcementList.size();
    }

    private void updatePageIndicator() {
        if (this.announcementControllerView != null && this.announcementControllerView.getPageIndicator() != null) {
            // The indicator is shown only for two or more announcements; with zero or one it is
            // hidden.
            if (this.announcementList.size() > 1) {
                this.announcementControllerView.showPageIndicator();
            } else {
                this.announcementControllerView.hidePageIndicator();
            }

            this.announcementControllerView.getPageIndicator().notifyDataSetChanged();
        }
    }

    private void dumpToBundle(Bundle dest) {
        // Save the number of elements at the time of restoring state.
        dest.putInt(BUNDLE_KEY_ANNOUNCEMENT_COUNT, this.announcementList.size());
        // The position is the pager's current page, or 0 if the view has not been created.
        dest.putInt(BUNDLE_KEY_ANNOUNCEMENT_POSITION,
                this.announcementControllerView == null ? 0 : this.announcementControllerView.getViewPager().getCurrentItem());

        // Save each announcement in the list to the bundle.
        for (int i = 0; i < this.announcementList.size(); i++) {
            // Each announcement writes itself into its own nested bundle under its index key.
            // Example: two items give count 2 and the keys ending in _0 and _1. A restore reads
            // only indexes below the count, so extra index keys left in a reused bundle are
            // ignored.
            BaseAnnouncement announcement = this.announcementList.get(i);

            Bundle announcementBundle = new Bundle();
            announcement.writeToBundle(announcementBundle);

            dest.putBundle(String.format(BUNDLE_KEY_ANNOUNCEMENT_INDEX, i), announcementBundle);
        }
    }

    /** **********************************************************************************************
     * ViewPager.OnPageChangeListener Implementation
     * ************************************************************************************************
     */

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions beyond the list are ignored.
        if (this.announcementList.size() > position) {
            this.announcementAdapter.setCurrentPosition(position);
            this.announcementControllerView.getPageIndicator().notifyDataSetChanged();

            // stop other autodismiss "action"
            for(BaseAnnouncement ann: this.announcementList){
                // Auto-dismiss is cancelled for every announcement, so only the page just
                // selected, and started below, counts down.
                ann.cancelAutoDismiss();
            }

            BaseAnnouncement announcement = this.announcementList.get(position);
            announcement.announcementRevealedToUser();
            announcement.establishAutoDismiss(this.getFragmentManager());
        }
    }

    /** **********************************************************************************************
     * BaseAnnouncement.BaseAnnouncementDelegate Implementation
     * ************************************************************************************************
     */

    @Override
    public void dismissAnnouncement(final BaseAnnouncement announcement) {
        // This only starts the exit animation. Removing the announcement from the list happens in
        // onAnnouncementDisappear.
        announcement.animateAnnouncementAway();
    }

    @Override
    public void onAnnouncementDisappear(final BaseAnnouncement announcement) {
        if (this.getView() != null) {
            // This path runs on a later layout pass of the dialog view, and only while a view and
            // an activity exist. It removes the announcement and then chooses the next page.
            this.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (activity != null) {

                        final int indexOfAnnouncement = AnnouncementController.this.announcementList.indexOf(announcement);
                        if (!AnnouncementController.this.announcementList.remove(announcement)) {
                            Log.e(TAG, "Failed to remove announcement: " + String.valueOf(announcement), new RuntimeException());
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AnnouncementController.this.announcementAdapter.notifyDataSetChanged();
                                    AnnouncementController.this.updatePageIndicator();
                                    BaseAnnouncement nextUserFacingAnnouncement = null;

                                    // An empty list closes the dialog, and any exception from
                                    // dismiss is logged instead of thrown.
                                    if (AnnouncementController.this.announcementList.size() == 0) {
                                        try {
                                            AnnouncementController.this.dismiss();
                                        } catch (Exception e) {
                                            Log.e(TAG, "Dismiss congrats box failed", e);
                                        }
                                    } else if (AnnouncementController.this.announcementList.size() == indexOfAnnouncement) {
                                        // We were browsing the last announcement in the list.
                                        // Show the last announcement (at indes-1).
                                        nextUserFacingAnnouncement = AnnouncementController.this.announcementList.get(AnnouncementController.this.announcementList
                                                .size() - 1);
                                    } else {
                                        // Show the announcement that will replace the one
                                        // that has been dismissed.
                                        nextUserFacingAnnouncement = AnnouncementController.this.announcementList.get(indexOfAnnouncement);
                                    }

                                    // The page that becomes central starts its auto-dismiss and is
                                    // marked revealed if it was not already.
                                    if (nextUserFacingAnnouncement != null) {
                                        // Establish dismiss for the next announcement that has become
                                        // the central one.
                                        nextUserFacingAnnouncement.establishAutoDismiss(AnnouncementController.this.getFragmentManager());
                                        if (!nextUserFacingAnnouncement.isRevealedToUser()) {
                                            nextUserFacingAnnouncement.announcementRevealedToUser();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        // The same removal and choice of the next page are also posted through
        // SydetecUtils.runOnUIThread, whether or not a view exists. If the announcement is no
        // longer in the list, the failure is logged and nothing else changes.
        SydetecUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final int indexOfAnnouncement = AnnouncementController.this.announcementList.indexOf(announcement);
                if (!AnnouncementController.this.announcementList.remove(announcement)) {
                    Log.e(TAG, "Failed to remove announcement: " + String.valueOf(announcement), new RuntimeException());
                } else {
                    AnnouncementController.this.announcementAdapter.notifyDataSetChanged();
                    AnnouncementController.this.updatePageIndicator();
                    BaseAnnouncement nextUserFacingAnnouncement = null;

                    if (AnnouncementController.this.announcementList.size() == 0) {
                        try {
                            AnnouncementController.this.dismiss();
                        } catch (Exception e) {
                            Log.e(TAG, "Dismiss congrats box failed", e);
                        }
                    } else if (AnnouncementController.this.announcementList.size() == indexOfAnnouncement) {
                        // We were browsing the last announcement in the list.
                        // Show the last announcement (at indes-1).
                        nextUserFacingAnnouncement = AnnouncementController.this.announcementList.get(AnnouncementController.this.announcementList
                                .size() - 1);
                    } else {
                        // Show the announcement that will replace the one
                        // that has been dismissed.
                        nextUserFacingAnnouncement = AnnouncementController.this.announcementList.get(indexOfAnnouncement);
                    }

                    if (nextUserFacingAnnouncement != null) {
                        // Establish dismiss for the next announcement that has become
                        // the central one.
                        nextUserFacingAnnouncement.establishAutoDismiss(AnnouncementController.this.getFragmentManager());
                        if (!nextUserFacingAnnouncement.isRevealedToUser()) {
                            nextUserFacingAnnouncement.announcementRevealedToUser();
                        }
                    }
                }
            }
        }, 1l);

    }

    @Override
    public void onShareAnnouncementToFacebook(BaseAnnouncement announcement) {
        // The share uses the host activity, which is null while the fragment is detached.
        announcement.shareToFacebook(this.getActivity());
    }

    /***********************************************************************************************
     * Lifecycle
     ************************************************************************************************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The attached activity is kept here so that appendAnnouncement and the layout listener
        // can post UI work to it.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.activity = null;
    }
}
