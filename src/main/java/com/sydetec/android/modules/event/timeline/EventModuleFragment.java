/*
 * Builds an event screen from three child fragments (scoreboard, user stats and timeline) that the
 * inflated layout registers in the fragment manager. Each child gets the event, and the timeline
 * reports back to this class as its listener. Game clicks and games received in real time both go
 * through openGame, which stacks a games queue over this view and sets a shared flag so that a
 * second game can't be pushed on top. A back stack listener clears the flag when the stack count
 * drops back to the value recorded before that push. The listener and the child fragments are
 * removed again in onDestroyView.
 */
package com.sydetec.android.modules.event.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.AbstractEventModuleFragment;
import com.sydetec.android.modules.event.ITooltip;
import com.sydetec.android.modules.event.PhoneEventMenuModuleActivity;
import com.sydetec.android.modules.event.game.GamesQueueFragment;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.event.AbstractGameFragment;
import com.sydetec.android.templates.event.scoreboard.ScoreboardFragment;
import com.sydetec.android.templates.event.timeline.TimelineFragment;
import com.sydetec.android.templates.event.userstats.UserStatsFragment;

import java.util.Collection;
import java.util.List;

public class EventModuleFragment extends AbstractEventModuleFragment implements TimelineFragment.TimelineFragmentListener, ITooltip {
	
	public TimelineFragment timelineFragment;
	public ScoreboardFragment scoreboardFragment;
	public UserStatsFragment userStatsFragment;

	public TopNavigationBar topNavigationBar;
	
	private Activity activity;
	/**
	 * Back stack entry count taken just before the game fragment is pushed; the stack returning to
	 * this count means the game layer was popped.
	 */
	private int gamesFragmentBackstackEntryCount = 0;
	/**
	 * True from openGame until the back stack returns to the recorded count; while it is set,
	 * further game requests are ignored.
	 */
	private boolean gamesFragmentActive = false;
	
	public EventModuleFragment() {
		
	}
	
	/**
	 * The event is stored before onCreateView, which passes it to each child; the no-argument
	 * constructor leaves it to be set elsewhere.
	 */
	public EventModuleFragment(Event event) {
		setEvent(event);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.sydetec_event_timeline_module, container, false);
		
		// The children are found through the same manager that holds this fragment, so the layout
		// must have registered them there; a missing id yields null and the setEvent calls below
		// fail.
		scoreboardFragment = (ScoreboardFragment) getFragmentManager().findFragmentById(R.id.scoreboard_fragment);
		userStatsFragment = (UserStatsFragment) getFragmentManager().findFragmentById(R.id.user_stats_fragment);
		timelineFragment = (TimelineFragment) getFragmentManager().findFragmentById(R.id.timeline_fragment);
		
		
		scoreboardFragment.setEvent(event);
		userStatsFragment.setEvent(event);
		timelineFragment.setEvent(event);
		timelineFragment.setTimelineFragmentListener(this);
		
		topNavigationBar = (TopNavigationBar) layout.findViewById(R.id.sydetec_top_navigation_bar);
		
		// Activity is set in onAttach, which runs before onCreateView; the menu button is reused
		// only when the host is the phone menu activity.
		if(activity != null && activity instanceof PhoneEventMenuModuleActivity) {
    		final PhoneEventMenuModuleActivity phoneEventMenuModuleActivity = (PhoneEventMenuModuleActivity) activity;	    	
			ImageButton imageButton = phoneEventMenuModuleActivity.getMenuButton();
			topNavigationBar.setRightImageButton(imageButton);
    	}
		
		topNavigationBar.setTitle(getTitle(event));
		
		// Matched by the removal in onDestroyView, so a recreated view doesn't leave an extra
		// listener behind.
		getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
		
		return layout;
	}
	
	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		
		@Override
		public void onBackStackChanged() {
			// Example: the count is 3 before the push and 4 after it; popping back to 3 clears the
			// flag, but a change that leaves the count at 5 does not.
			if (gamesFragmentBackstackEntryCount == getFragmentManager()
					.getBackStackEntryCount()) {
				gamesFragmentActive = false;
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		getFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
		
		// The fragments sit in the shared manager and would outlive this view unless removed.
		// commitAllowingStateLoss lets this run after state is saved. A configuration change
		// recreates them with the activity.
		if (!getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
			getFragmentManager()
					.beginTransaction()
					.remove(scoreboardFragment)
					.remove(userStatsFragment)
					.remove(timelineFragment)
					.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Returns the event title if it isn't empty, else a formatted title from the first two
	 * participants' abbreviations, else "" (null event or fewer than two participants). Example:
	 * empty title with participants X and Y gives timeline_title filled with X's and Y's
	 * abbreviations.
	 */
	public static String getTitle(Event event) {
		String ret = "";
		
		if (event != null) {
			if (event.getTitle() != null && !event.getTitle().isEmpty()) {
				ret = event.getTitle();
			} else if (event.getParticipants() != null
					&& event.getParticipants().size() > 1) {

				List<Participant> participants = event.getParticipants();

				if (participants.size() > 1) {
					Participant teamA = participants.get(0);
					Participant teamB = participants.get(1);

					ret = Sydetec.getSharedInstance().getContext()
							.getString(R.string.timeline_title, teamA.getAbbreviation(),
									teamB.getAbbreviation());
				}
			}			
		}
		
		return ret;
	}

	@Override
	public boolean showQuestionsTooltips() {
		return false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Analytics.getInstance().logPageView("/event/timeline", null);
	}

	private void openGame(AbstractGame game) {
		// Guards against a timeline click and a real-time game pushing two queues at once.
		if (!gamesFragmentActive) {
			gamesFragmentActive = true;
			GamesQueueFragment gamesFragment = new GamesQueueFragment(event, game);

			// Read before the commit, so the stored count excludes the game's own entry.
			gamesFragmentBackstackEntryCount = getFragmentManager()
					.getBackStackEntryCount();

			// Added into this fragment's own container id so the game covers the timeline; the pop
			// animations reverse the fade.
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.kw_fade_in, R.anim.kw_fade_out,
							R.anim.kw_fade_in, R.anim.kw_fade_out)
					.add(getId(), gamesFragment).addToBackStack("game").commit();
		}
	}
	
	@Override
	public void onGameClick(AbstractGame game) {
		openGame(game);
	}
	
	@Override
	public void didReceiveGame(EventRealTimeController controller, AbstractGame game) {

		// Only games that have a matching game fragment open automatically.
		if (AbstractGameFragment.isFragmentForGame(game)) {
			openGame(game);
		}
	}

	@Override
	public void didReceiveUpdateForGames(EventRealTimeController controller,
			Collection<AbstractGame> games) { }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a detached fragment holds no reference to the old activity.
		this.activity = null;
	}

	@Override
	public boolean isTooltipEnable() {
		return false;
	}

	@Override
	public TopNavigationBar getTopNavigationBar() {
		return topNavigationBar;
	}
}
