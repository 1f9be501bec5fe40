/*
 * Abstract activity for an event room. A slide-menu list selects which fragment fills
 * R.id.event_content, and the activity keeps a real-time controller for the event. init() runs
 * lazily from the first onStart. It loads the event, registers ertcDelegate, builds the menu and
 * shows the saved or first item. On start the activity checks in unless already checked in, and
 * onDestroy checks out. Controller callbacks refresh the unanswered-question badge on the first
 * menu entry and the tooltip, add event menu items after check-in, and show achievements and badge
 * games. Announcements pause while a GamesQueueFragment is shown.
 */
package com.sydetec.android.modules.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.components.tooltips.NewQuestionsTooltip;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.event.announcement.AnnouncementController;
import com.sydetec.android.modules.event.announcement.TournamentAchievement;
import com.sydetec.android.modules.event.common.PrefetchHelper;
import com.sydetec.android.modules.event.common.TopNavigationBarActivity;
import com.sydetec.android.modules.event.game.GamesQueueFragment;
import com.sydetec.android.modules.event.menu.BaseEventMenuItem;
import com.sydetec.android.modules.event.menu.CommonEventMenuItem;
import com.sydetec.android.modules.event.menu.EventMenuAdapter;
import com.sydetec.android.modules.event.menu.WebViewEventMenuItem;
import com.sydetec.android.modules.event.timeline.EventModuleFragment;
import com.sydetec.android.modules.tools.activity.WebViewActivity;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.Badge;
import com.sydetec.android.sdk.model.CustomMenuItem;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.timeline.AbstractEventRealTimeControllerDelegate;
import com.sydetec.android.sdk.timeline.EventRealTimeController;
import com.sydetec.android.templates.event.AbstractGameFragment;
import com.sydetec.android.templates.event.badge.BadgeCatchActivity;
import com.sydetec.android.templates.event.game.PollFragment;
import com.sydetec.android.templates.event.game.TriviaFragment;
import com.sydetec.android.utils.SoundUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class EventRoomActivity extends TopNavigationBarActivity implements EventMenuAdapter.EventMenuAdapterDelegate, NewQuestionsTooltip.Delegate {

	/**
	 * Passed as the delay to SydetecUtils.runOnUIThread before the event's web page is opened at
	 * the end of init.
	 */
	private static final long EVENT_URL_POPUP_DELAY = 2000;
	
	/**
	 * Boolean intent extra. When it is absent the default is true, so the timeline entry heads the
	 * menu.
	 */
	public static final String INTENT_KEY_ROOM_MENU_DEFAULT_TIMELINE = "::INTENT_KEY_ROOM_MENU_DEFAULT_TIMELINE";
	
	private static final String canonicalName = EventRoomActivity.class.getCanonicalName();
	/**
	 * String extra holding the identifier of the event to load.
	 */
	public static final String INTENT_KEY_EVENT_LOBBY_ID = canonicalName + "::INTENT_KEY_EVENT_LOBBY_ID";
	/**
	 * Parcelable ArrayList extra of menu items, appended after the timeline entry each time the
	 * menu is rebuilt.
	 */
	public static final String INTENT_KEY_ROOM_MENU_ITEM_LIST = canonicalName + "::INTENT_KEY_ROOM_MENU_ITEM_LIST";

	private static final String TAG = EventRoomActivity.class.getSimpleName();
	/**
	 * Saved-state key for the adapter's active position, read back in init.
	 */
	private static String CURRENT_MENU_ITEM_SELECTED_POSITION = "current_menu_item_selected_position";

	protected ListView menuList;
	protected EventMenuAdapter adapter;	
	
	private Event event;
	private String eventId;
	private EventRealTimeController eventRealtimeController;
	/**
	 * Compared by identity in replaceFragment to skip reselecting the shown item.
	 */
	private BaseEventMenuItem currentEventMenuItem = null;

	private List<BaseEventMenuItem> staticItems;
	/**
	 * Rebuilt in place by createBaseMenuItems. The same list instance is handed to the adapter,
	 * and index 0 carries the unanswered-question count.
	 */
	private List<BaseEventMenuItem> items = new ArrayList<BaseEventMenuItem>();
	protected NewQuestionsTooltip questionTooltip;
	private Boolean useDefaultTimeline = true;
	/**
	 * Created once and reused across rebuilds, so the identity check in replaceFragment still
	 * matches after check-in rebuilds the list.
	 */
	private CommonEventMenuItem timelineFragmentMenuItem;
	/**
	 * Kept because init runs from onStart, after onCreate has returned.
	 */
	private Bundle savedInstanceState;
	
	private int lastItemSelected = -1;

	private AnnouncementController announcementController;

	@Override
	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState, layout);
		// May be null when the extra is missing; createBaseMenuItems tolerates that.
		staticItems = getIntent().getParcelableArrayListExtra(INTENT_KEY_ROOM_MENU_ITEM_LIST);
		this.savedInstanceState = savedInstanceState;
	}

	public void init() {
		menuList = (ListView) findViewById(R.id.slide_menu_list);

		adapter = new EventMenuAdapter();
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(adapter);
		adapter.setDelegate(this);

		Bundle args = getIntent().getExtras();

		if (args != null) {
			eventId = String.valueOf(args.getString(INTENT_KEY_EVENT_LOBBY_ID));
			event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);
			customizeSlideMenu(event, findViewById(R.id.slide_menu_layout));
			// Read before initFragments so the first build already honours it. Without extras it
			// stays true.
			useDefaultTimeline = args.getBoolean(INTENT_KEY_ROOM_MENU_DEFAULT_TIMELINE, true);
		}

		// On this path eventRealtimeController stays null, which onStart uses to stop before
		// check-in.
		if (event == null) {
			Toast.makeText(this, R.string.room_could_not_enter, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		eventRealtimeController = EventRealTimeController.getEventRealTimeControllerForEvent(event, true);
		eventRealtimeController.addDelegate(ertcDelegate);
		initFragments(args);
		
		// Example: if the saved position is 3 but the rebuilt list holds 2 entries, position 0 is
		// shown.
		int itemSelected = 0; 
		if (savedInstanceState != null) {
			itemSelected = savedInstanceState.getInt(CURRENT_MENU_ITEM_SELECTED_POSITION, 0);
			if (itemSelected >= items.size()) {
				itemSelected = 0;
			}
		}
		// items must not be empty, and a restored position not below items.size() falls back to 0.
		// At this point items holds only the base entries; entries added on check-in are not there
		// yet.
		replaceFragment(items.get(itemSelected));
		// Keeps the menu highlight on the item whose fragment was just shown.
		adapter.setActiveItem(itemSelected);

		// Created only after the first fragment is placed. onPause and onPostResume null-check it
		// because init can finish the activity before this line.
		announcementController = new AnnouncementController(getSupportFragmentManager(), event);
		
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.event_content);
                Log.d("EventRoomActivity", "onBackStackChanged line 143");
                // Announcements stay paused while the games queue fills the content area and
                // resume for any other content.
                if (fragment instanceof GamesQueueFragment) {
                	Log.d("EventRoomActivity", "onBackStackChanged pause");
                	announcementController.pause();
                } else {
                	Log.d("EventRoomActivity", "onBackStackChanged resume");
                	announcementController.resume();
                }
            }
        });
		questionTooltip = new NewQuestionsTooltip(this);
		questionTooltip.setDelegate(this);
		
		final String eventUrl = event.getUrl();
		// Trimming skips whitespace-only URLs; for example " " trims to length 0 and no page
		// opens.
		if (eventUrl != null && eventUrl.trim().length() > 0) {
			SydetecUtils.runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					Intent i = WebViewActivity.getIntentForUrl(EventRoomActivity.this, eventUrl, false);
					startActivity(i);
				}
			}, EVENT_URL_POPUP_DELAY);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The controller is null only before the first successful init, so init runs once per
		// activity instance.
		if (eventRealtimeController == null) {
			init();
			Log.d(TAG, "Controller not initialized");
			// init() finishes the activity when the event could not be loaded
			if (eventRealtimeController == null) {
				return;
			}
		}
		
		// Checks in only when the controller reports no current event. Success or failure returns
		// through ertcDelegate.
		if (eventRealtimeController.getCurrentlyCheckedIntoEvent() == null) {
			eventRealtimeController.checkin();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only when the controller reports no announcements.
		if (announcementController != null && announcementController.getAnnouncementCount() == 0) {
			announcementController.pause();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		// Mirrors the back-stack listener: announcements resume unless the games queue is the
		// current content.
		if (announcementController != null && !(getSupportFragmentManager().findFragmentById(R.id.event_content) instanceof GamesQueueFragment)) {
			announcementController.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (eventRealtimeController != null) {
			// Delegates are removed before checkout.
			eventRealtimeController.removeAllDelegates();
			eventRealtimeController.checkout();
		}
		super.onDestroy();
	}

	private void initFragments(Bundle args) {
		// The args parameter is not read; the list comes from the fields set in init.
		createBaseMenuItems();
		adapter.setItemsList(items);
	}

	/**
	 * Replace the fragment displayed when an item on the menu is clicked/tapped.
	 *
	 * @param newEventMenuItem The new item that is clicked/tapped
	 */
	@SuppressWarnings("rawtypes")
	protected void replaceFragment(BaseEventMenuItem newEventMenuItem) {

		if (newEventMenuItem == null) {
			Log.e(TAG, "Tag requested was null");
			return;
		}

		String newTab = newEventMenuItem.getMenuTitle();
		Log.v(TAG, "Tab requested:" + newTab);

		// Identity comparison, so an equal but distinct item object would still replace the
		// content.
		if (currentEventMenuItem == newEventMenuItem) {
			Log.v(TAG, "Tab " + newTab + " is already the current one");
			return;
		}

		Fragment restoredContent = getSupportFragmentManager().findFragmentById(R.id.event_content);
		if (currentEventMenuItem != null) {
			// With no current item, content restored by the fragment manager after recreation is
			// removed instead. Otherwise two fragments would share the container.
			getSupportFragmentManager().beginTransaction().remove(currentEventMenuItem.getMenuFragment(this)).commit();
		} else if (restoredContent != null) {
			// After a configuration change the restored content goes too, before its view exists.
			getSupportFragmentManager().beginTransaction().remove(restoredContent).commit();
		}

		Fragment fragment = newEventMenuItem.getMenuFragment(this);

		// Gives the fragment its event and host before commit. Its onCreate still reloads the
		// event from arguments when they carry EVENT_ID.
		if (fragment instanceof AbstractEventModuleFragment) {
			((AbstractEventModuleFragment) fragment).setEvent(event);
			((AbstractEventModuleFragment) fragment).setAltActivity(this);
		}

		// Pops at most the top back-stack entry, such as a TournamentAchievement overlay added
		// with addToBackStack, before the new fragment replaces the content.
		getSupportFragmentManager().popBackStackImmediate();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.event_content, (fragment));
		ft.commit();
		currentEventMenuItem = newEventMenuItem;
	}
	
	@Override
	public void onQuestionsTooltipTouched(NewQuestionsTooltip tooltip) {
		tooltip.hide();
		// Simulates a click on position 0, the entry that carries the unanswered-question badge.
		menuList.performItemClick(null, 0, 0);
	}
	
	/**
	 * Acts only when the content fragment implements ITooltip and enables it. A count of 0 hides
	 * the tooltip; otherwise it is anchored to the right button of the fragment's top bar, and is
	 * left unshown if the bar or button is missing.
	 */
	private void updateTooltip() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.event_content);
		
		if (fragment instanceof ITooltip) {
			ITooltip moduleFragment = (ITooltip) fragment;
			if (moduleFragment.isTooltipEnable()) {
				int openQuestions = eventRealtimeController.getUnansweredGameCount();
				if (openQuestions == 0) {
					questionTooltip.hide();
				} else {
					questionTooltip.setQuestionCount(openQuestions);
					TopNavigationBar topNavigationBar = moduleFragment.getTopNavigationBar();
					
					if (topNavigationBar != null) {
						ImageButton menuButton = topNavigationBar.getRightImageButton();
						
						if (menuButton != null) {
							questionTooltip.show(menuButton);
						}
					}
				}
			}
		}
	}

	/**
	 * Overrides only the callbacks the room reacts to. Most of them marshal UI work through
	 * runOnUiThread.
	 */
	private AbstractEventRealTimeControllerDelegate ertcDelegate = new AbstractEventRealTimeControllerDelegate() {

		@Override
		public void didCheckinToEvent(EventRealTimeController controller, final Event event) {
			Log.d(TAG, "Going to start the prefetch");
			// Rebuilds the base entries and then appends the event's own entries. The order is
			// timeline, static items, application items, then event items. getMenuItemsList must
			// not return null here.
			createBaseMenuItems();
			List<CustomMenuItem> customMenuItems = event.getMenuItemsList();
			for (CustomMenuItem customMenuItem : customMenuItems) {
				String urlIconSelected = customMenuItem.getArtworkOn();
				String urlIconDefault = customMenuItem.getArtwork();
				String urlToLoad = customMenuItem.getUrl();
				// Entries without a URL get no menu item.
				if(urlToLoad != null){
					Uri uri = Uri.parse(urlToLoad);
					if(uri!= null){
						items.add(new WebViewEventMenuItem(customMenuItem.getTitle(), urlIconDefault, urlIconSelected, customMenuItem.getUrl()));
					}
				}
			}
			
			adapter.setItemsList(items);
			
			// Prefetch starts only after the menu list has been replaced.
			PrefetchHelper.prefetch(EventRoomActivity.this, event);
		};
		
		@Override
		public void didExpireGame(EventRealTimeController controller, AbstractGame game) {
			runOnUiThread(new Runnable() {
				public void run() {
					updateQuestionMenuItem();
					menuList.invalidateViews();
					updateTooltip();
				}
			});
		}

		@Override
		public void didAnswerGame(EventRealTimeController controller, AbstractGame game) {
			// Refreshes only the badge value; the list views and tooltip are refreshed on the next
			// game or response callback.
			updateQuestionMenuItem();
		}

		@Override
			public void didFailToCheckinToEvent(EventRealTimeController controller, Event event) {
				runOnUiThread(new Runnable() {
					public void run() {
						// A failed check-in closes the room after showing a message.
						Toast.makeText(EventRoomActivity.this, R.string.room_checkin_failed, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			};

		@Override
		public void didUnlockAchievementForCurrentUser(EventRealTimeController eventRealTimeController, Achievement achievement) {		
			TournamentAchievement achievementFragment = new TournamentAchievement();
			
			achievementFragment.setAchievement(achievement);
			
			// Added over the content and put on the back stack under the class's simple name,
			// which onBackPressed looks for to ask before leaving.
			getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in_from_bottom, -1)
			.add(R.id.event_content, achievementFragment).addToBackStack(TournamentAchievement.class.getSimpleName()).commit(); 	
		}

		@Override
		public void didReceiveGame(EventRealTimeController controller, final AbstractGame game) {
			runOnUiThread(new Runnable() {

				public void run() {
					updateQuestionMenuItem();
					menuList.invalidateViews();
					updateTooltip();
					// A new game is the only callback here that also plays a sound and vibrates.
					SoundUtils.playSound(EventRoomActivity.this, R.raw.kw_game_start);
					SoundUtils.vibrate(EventRoomActivity.this);
				}
			});
		}

		@Override
		public void didReceiveResponseForGame(EventRealTimeController controller, AbstractGame game) {
			runOnUiThread(new Runnable() {

				public void run() {
					updateQuestionMenuItem();
					menuList.invalidateViews();
					updateTooltip();
				}
			});
		}

		@Override
		public void didReceiveTimelineWithGames(EventRealTimeController controller, List<AbstractGame> openGames, List<AbstractGame> closedGames) {
			runOnUiThread(new Runnable() {

				public void run() {
					updateQuestionMenuItem();
					updateTooltip();
					menuList.invalidateViews();
				}
			});
		}

		@Override
		public void didReceiveBadge(EventRealTimeController controller, final Badge badge) {

			// The badge pin artwork is loaded first; the badge game is launched from the load
			// listener with the loaded image's URI.
			if (BadgeCatchActivity.canLaunchBadgeGame()) {
				PictureManager.getDefault().loadImage(badge.getBadgeTemplate().getPinArtwork(), new AbstractPictureManagerListener() {
					@Override
					public void onFinish(PictureManager manager, String uri, Bitmap loadedImage) {
						BadgeCatchActivity.launchBadgeGame(EventRoomActivity.this, badge, uri, true);
					}
				});
			}

		}

	};

	public void updateQuestionMenuItem() {
		// Throws if items is empty. Index 0 is the timeline entry when useDefaultTimeline is set,
		// and otherwise the first static item.
		items.get(0).setNumberBadgeValue(eventRealtimeController.getUnansweredGameCount());
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getActivityName() {
		return null;
	}

	/**
	 * Example: with the timeline enabled, two static items and one application item, the list
	 * holds 4 entries. A check-in that adds two event items with URLs makes it 6.
	 */
	public void createBaseMenuItems() {
		items.clear();
		
		if (useDefaultTimeline) {
			if (timelineFragmentMenuItem == null) {
				Bundle bundle = new Bundle(1);
				// The timeline fragment receives the event id as an argument, so its onCreate
				// loads the event itself.
				bundle.putString(AbstractEventModuleFragment.EVENT_ID, eventId);
				timelineFragmentMenuItem = new CommonEventMenuItem(getResources().getString(R.string.kw_event_menu_timeline), EventModuleFragment.class, R.drawable.menu_room_questions_state, bundle);
			}
			items.add(timelineFragmentMenuItem);
		}

		if (staticItems != null) {
			items.addAll(staticItems);
		}
			
		Application latestApplication = Application.getCurrentApplication();
		if (latestApplication != null && latestApplication.getMenuItemsList() != null) {
			List<CustomMenuItem> menuItems = latestApplication.getMenuItemsList();
			for (CustomMenuItem item : menuItems) {
				items.add(new WebViewEventMenuItem(
											item.getTitle(), 
											item.getArtwork(),
											item.getArtworkOn(),
											item.getUrl()
											)
						);
			}
		}
	}

	// Back pressed case
	@Override
	public void onBackPressed() {
		// Only the top back-stack entry's name decides whether the default back action runs.
		int fragmentBackStackCount = getSupportFragmentManager().getBackStackEntryCount();

		if (fragmentBackStackCount > 0) {
			FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(fragmentBackStackCount - 1);

			String fragmentName = backEntry.getName();

			if (fragmentName != null && fragmentName.equals(TournamentAchievement.class.getSimpleName())) {

				// Back over an achievement asks for confirmation first; the entry is popped only
				// when the dialog's click listener runs.
				TournamentAchievement.displayAchievementAlertBeforeToLeave(this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getSupportFragmentManager().popBackStack();
					}
				});

				// Prevent the action
				return;
			}
			else if (fragmentName != null && fragmentName.equals(GamesQueueFragment.class.getSimpleName())) {

				Fragment backStackFragment = getSupportFragmentManager().findFragmentById(R.id.content);

				// An unanswered trivia or poll game has its answer submitted, and that press is
				// consumed instead of navigating back.
				if (backStackFragment instanceof TriviaFragment || backStackFragment instanceof PollFragment) {

					AbstractGameFragment gameFragment = (AbstractGameFragment) backStackFragment;
					// Check if the game is already answered or not
					if (gameFragment.submitAnswerIfUnanswered()) {
						// Prevent the action
						return;
					}
				}
			}
		}

		super.onBackPressed();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the adapter's active position, which init clamps to the rebuilt list size.
		outState.putInt(CURRENT_MENU_ITEM_SELECTED_POSITION, adapter.getCurrentActiveItem());
	}

	/**
	 * Shows a fixed banner whatever the event; subclasses can override it to use the event.
	 */
	public void customizeSlideMenu(Event event, View cellView) {
		ImageView banner = (ImageView) cellView.findViewById(R.id.slide_menu_banner);
		banner.setImageResource(R.drawable.sydetec_menu_banner);
	}
}
