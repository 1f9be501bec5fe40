/*
 * Hosts the main tabbed screen with four tabs: lobby, global leaderboard, rewards and profile. It
 * is built on AbstractTabFragmentActivity. onCreate records the screen size in portrait terms and
 * registers receivers for application-definition updates and logout. It then calls super.onCreate
 * and checks the launch intent for a notification payload; onNewIntent repeats that check for
 * later intents. A switch to the profile tab is intercepted when nobody is logged in. The selected
 * tab tag is saved in onSaveInstanceState under LAST_TAB_SELECTED_TAG, and initialiseTabHost reads
 * that key back from the args it is given.
 */
package com.sydetec.fanzone.onboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.sydetec.android.modules.SydetecModule;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.receiver.ApplicationReceiver;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.FanzoneModuleAccess;
import com.sydetec.fanzone.SydetecApp;
import com.sydetec.fanzone.notifications.GcmIntentService;
import com.sydetec.fanzone.onboard.fancard.FanzoneProfileFragment;
import com.sydetec.fanzone.onboard.leaderboard.GlobalLeaderboardFragment;
import com.sydetec.fanzone.onboard.lobby.LobbyFragment;
import com.sydetec.fanzone.onboard.reward.RewardListFragment;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.fanzone.tools.activity.AbstractTabFragmentActivity;
import com.sydetec.fanzone.tools.other.SydetecFragmentInfo;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;
import com.sydetec.fanzone.tools.utils.VersionningUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardTabFragmentActivity  extends AbstractTabFragmentActivity
{
	/**
	 * Tab tags for easy access
	 */
	public static final String INTENT_KEY_TAB_LOBBY_NAME 		    = "Lobby";
    public static final String INTENT_KEY_TAB_PROFILE_NAME 			= "Profile";

	/**
	 * Keys for save/restore instance state
	 */
	public static final String LAST_TAB_SELECTED_TAG		= "last_tab_selected_tag";

    /**
     * Static, so other classes can read the size; overwritten on every onCreate.
     */
    public static int SCREEN_HEIGHT;
    public static int SCREEN_WIDTH;
    private DisplayMetrics metrics;
    private DialogFragment fbDialog = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // Set first so the inherited TAG is in place for later steps, including the error handler
        // in initialiseTabHost.
        TAG = OnBoardTabFragmentActivity.class.getSimpleName();

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Swaps the axes in landscape so the values always describe portrait orientation; a
        // 1920x1080 landscape display gives SCREEN_HEIGHT 1920 and SCREEN_WIDTH 1080.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            SCREEN_HEIGHT = metrics.widthPixels;
            SCREEN_WIDTH = metrics.heightPixels;
        }
        else
        {
            SCREEN_HEIGHT = metrics.heightPixels;
            SCREEN_WIDTH = metrics.widthPixels;
        }


        // register the receiver notified of application definition updates
        registerReceiver(applicationReceiver, new IntentFilter(ApplicationReceiver.APPLICATION_FILTER));

        // check for an update now unless the application definition is still updating
        if (!Sydetec.getSharedInstance().isApplicationDefinitionUpdating())
        {
            VersionningUtils.checkUpdateAvailableAndDisplayAlertIfNeeded(this);
        }

        // register a broadcast receiver for logout
        registerReceiver(logoutBroadcastReceiver, new IntentFilter(SydetecApp.INTENT_KEY_ACTION_LOG_OUT));

		// Called after both receivers are registered and before the launch intent is inspected.
		super.onCreate(savedInstanceState);
        // Handles a notification bundle that started this instance; bundles delivered to a running
        // instance go through onNewIntent.
        this.checkNotificationInfo(this.getIntent());
    }

    @Override
    protected void onDestroy()
    {
        if (logoutBroadcastReceiver != null)
        {
            unregisterReceiver(logoutBroadcastReceiver);
        }

        try
        {
            unregisterReceiver(applicationReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // receiver was not registered
        }

        super.onDestroy();
    }

    @Override
    public String getActivityName()
    {
        return null;
    }

    /**
	 * Create the view displayed in a tab
	 * @param resId The image resource id to display
	 * @return The view for the tab 
	 */
	private View createTabView(int resId)
	{
        // Delegates to the superclass overload with this screen's tab item layout and the image
        // view inside it that shows resId.
        return createTabView(resId, R.layout.onboard_tab_item, R.id.onboard_tab_background_picture);
	}
		
	@Override
	protected void initialiseTabHost(Bundle args)
	{
		super.initialiseTabHost(args);

		// Tabs are added in the order lobby, leaderboard, rewards, profile, so the lobby is index
		// 0 and the leaderboard index 1, which the setCurrentTab calls below rely on; every
		// fragment receives the same args bundle.
		try
		{
			 // Lobby
			addTab(this, mTabHost, mTabHost.newTabSpec(INTENT_KEY_TAB_LOBBY_NAME).setIndicator(createTabView(R.drawable.onboard_tab_icon_lobby)),
					(new SydetecFragmentInfo(INTENT_KEY_TAB_LOBBY_NAME, LobbyFragment.class, args)));
			
			// Leaderboard
            final String globalTag = "Leaderboard_Global";
			addTab(this, mTabHost, mTabHost.newTabSpec(globalTag).setIndicator(createTabView(R.drawable.onboard_tab_icon_leaderboard)),
					new SydetecFragmentInfo(globalTag, GlobalLeaderboardFragment.class, args));

            // Rewards
            final String rewardsTag = "Redeem";
            addTab(this, mTabHost, mTabHost.newTabSpec(rewardsTag).setIndicator(createTabView(R.drawable.onboard_tab_icon_redeem)),
                    new SydetecFragmentInfo(rewardsTag, RewardListFragment.class, args));

			// Profile (fanzone profile)
			addTab(this, mTabHost, mTabHost.newTabSpec(INTENT_KEY_TAB_PROFILE_NAME).setIndicator(createTabView(R.drawable.onboard_tab_icon_fancard)),
					(new SydetecFragmentInfo(INTENT_KEY_TAB_PROFILE_NAME, FanzoneProfileFragment.class, args)));
			
			// Routes every later switch through this class's onTabChanged, including the profile
			// login check.
			mTabHost.setOnTabChangedListener(this);
			
			String tabTodisplay = null;
			if (args != null)
            {
				tabTodisplay = args.getString(LAST_TAB_SELECTED_TAG);
            }

            // A saved lobby tag also takes the else branch, so the lobby is always reselected
            // through the double switch.
            if (tabTodisplay != null && !tabTodisplay.equals(INTENT_KEY_TAB_LOBBY_NAME))
            {
                // show the saved instance state
                mTabHost.setCurrentTabByTag(tabTodisplay);
            }
            else
            {
                // switch tabs so that the lobby selection is refreshed
                mTabHost.setCurrentTab(1);
                // Selecting index 1 and then 0 forces a real change, because TabHost ignores a
                // request for the tab that is already current.
                mTabHost.setCurrentTab(0);
            }
		}
		catch (Exception e)
		{
			// Any exception while building the tabs goes to the shared handler with this class's
			// TAG.
			SydetecAppUtils.handleUnexpectedException(TAG, "Unable to initialise tabs", "Internal error", false, e);
		}
	}

	public String getCurrentTabId()
    {
		// Returns null when mcurrentTab is unset; onSaveInstanceState then stores null and
		// initialiseTabHost falls back to the lobby.
		return (mcurrentTab != null) ? mcurrentTab.tag : null;
	}
	
	public int getTabCount()
	{
		return (mTabHost != null) ? mTabHost.getChildCount() : 0;
	}
	
	public View getTabViewAt(int tabId)
	{
		// tabId is a child index into mTabHost; null comes back when the host does not exist yet.
		return (mTabHost != null) ? mTabHost.getChildAt(tabId) : null;
	}

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onboard_tab;
    }

    @Override
	public void onTabChanged(String tabId)
	{
		// Without a logged-in user, the superclass switch for the profile tab is skipped and
		// onboarding is launched in its place; every other tab goes straight to the superclass.
		if (tabId.equals(OnBoardTabFragmentActivity.INTENT_KEY_TAB_PROFILE_NAME) && LoginManager.getSharedInstance().getUser() == null)
		{
            // the profile needs a logged in user, so launch the onboarding
			OnBoardingFragmentActivity.launch(this, true);
		}
		else
		{
			super.onTabChanged(tabId);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Written after the superclass state, under the key initialiseTabHost uses to reselect
		// this tab.
		outState.putString(OnBoardTabFragmentActivity.LAST_TAB_SELECTED_TAG, this.getCurrentTabId());
	}

    /**
     * Reads the GCM bundle forwarded by GcmIntentService: a JSON string under "sydetec" carrying
     * an event id under "e". Nothing happens if the bundle, JSON, id or locally stored event is
     * missing. The event room opens only after authentication succeeds; an authentication error
     * shows nothing.
     */
    private void checkNotificationInfo(Intent intent)
    {
        Bundle bundle = intent.getBundleExtra(GcmIntentService.SYDETEC_BUNDLE_NOTIF_KEY);
        if (bundle != null)
        {
            String notif_info = bundle.getString(GcmIntentService.SYDETEC_NOTIF_NOTIF_INFO_KEY);
            if (notif_info != null && !notif_info.isEmpty())
            {
                try
                {
                    final JSONObject notifInfoMessage = new JSONObject(notif_info);

                    // The null fallback makes a payload without "e" yield null, so it is ignored.
                    String forwardEventId = notifInfoMessage.optString(GcmIntentService.SYDETEC_NOTIF_EVENT_KEY, null);

                    if (forwardEventId != null)
                    {
                        // The event must already be stored in the local DAO; an id unknown on this
                        // device opens nothing.
                        final Event event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(forwardEventId);

                        if (event != null)
                        {
                            // The event room intent is built and started only inside onSuccess.
                            SydetecModule.authenticateUser(new ClientCallback<User>() {
                                @Override
                                public void onSuccess(User user)
                                {
                                    Intent intent = FanzoneModuleAccess.getEventRoomActivityIntent(event);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(ClientError clientError) {

                                }
                            });
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Malformed JSON is logged and otherwise ignored.
                    Log.e(OnBoardTabFragmentActivity.class.getCanonicalName(),"Unable to read the notifacation parameters");
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Covers notification taps that reach an instance that already exists, so their payloads
        // open the event room too.
        this.checkNotificationInfo(intent);
    }

    /**
     * Repeats the update check each time an application definition arrives, covering the case
     * where onCreate skipped it because an update was still running.
     */
    private BroadcastReceiver applicationReceiver = new ApplicationReceiver(new ApplicationReceiver.ApplicationReceiverInterface() {
        @Override
        public void onReceive() {
            // the application definition was received: check whether an update is available
            VersionningUtils.checkUpdateAvailableAndDisplayAlertIfNeeded(OnBoardTabFragmentActivity.this);
        }
    });

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for logout only while
     * this activity exists.
     */
    private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // close this activity on logout
            finish();
        }
    };

}
