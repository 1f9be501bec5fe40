package com.sydetec.fanzone;

import android.content.Intent;
import android.os.Bundle;

import com.sydetec.android.modules.event.EventRoomActivity;
import com.sydetec.android.modules.event.menu.BaseEventMenuItem;
import com.sydetec.android.modules.event.menu.CommonEventMenuItem;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.room.FanzoneEventProfileFragment;
import com.sydetec.fanzone.onboard.room.FanzonePhoneEventRoomActivity;
import com.sydetec.fanzone.onboard.room.FanzoneTabletEventRoomActivity;
import com.sydetec.fanzone.onboard.room.FanzoneTopPlayerFragment;

import java.util.ArrayList;

/**
 * Builds intents that open the event room with Fanzone's own menu items.
 */
public class FanzoneModuleAccess {

	/**
	 * Provide Fanzone specific intent to access event room activity. This method differentiate between phone and tablet
	 * UI to start the event room activity
	 * 
	 * @param event
	 *            selected event
	 * @return the fanzone specific version of the event room access
	 */
	public static Intent getEventRoomActivityIntent(Event event) {
		// A null event is rejected with IllegalStateException before any context lookup.
		if (event == null) {
			throw new IllegalStateException(
					"*** Sydetec Module not started: public static void getEventRoomActivityIntent(Event event, ArrayList<BaseRoomMenuItem> items, SydetecModuleIntentCallback callback) the module has to be started first");
		}

		Intent intent;
		// The tablet or phone activity is chosen from the kw_is_tablet resource, read through the
		// shared Sydetec context, so Sydetec must already hold a context.
		if (Sydetec.getSharedInstance().getContext().getResources().getBoolean(R.bool.kw_is_tablet)) {
			intent = new Intent(Sydetec.getSharedInstance().getContext(), FanzoneTabletEventRoomActivity.class);
		} else {
			intent = new Intent(Sydetec.getSharedInstance().getContext(), FanzonePhoneEventRoomActivity.class);
		}

		intent.putExtra(EventRoomActivity.INTENT_KEY_EVENT_LOBBY_ID, event.getIdentifier());
		// The menu list keeps its order: leaderboard first, then profile.
		intent.putExtra(EventRoomActivity.INTENT_KEY_ROOM_MENU_ITEM_LIST, getEventMenuItem(event));

		return intent;
	}

	private static ArrayList<BaseEventMenuItem> getEventMenuItem(Event event) {
		// Bundle containing the event id, provided to the leaderboard fragment
		Bundle bundle = new Bundle(1);
		// Only the leaderboard item receives this bundle. The profile item is built without one.
		bundle.putString("EVENT_ID", event.getIdentifier());

		// Populate the menu item lists according to your need.
		ArrayList<BaseEventMenuItem> menuItems = new ArrayList<BaseEventMenuItem>();

		// The Event Top Player fragment is the leaderboard at the event screen
		CommonEventMenuItem topPlayer = new CommonEventMenuItem(// Name
				Sydetec.getSharedInstance().getContext().getResources().getString(R.string.kw_event_menu_leaderboard),
				// Fragment class to use
				FanzoneTopPlayerFragment.class,
				// Icon of for the menu item (Drawable id)
				R.drawable.menu_room_leaderboard_state,
				// Bundle to provide to the fragment
				bundle);
		menuItems.add(topPlayer);

		// The Event Profile fragment is a general profile at the event screen
		CommonEventMenuItem profile = new CommonEventMenuItem(// Name
				Sydetec.getSharedInstance().getContext().getString(R.string.kw_event_menu_profile),
				// Fragment to use
				FanzoneEventProfileFragment.class,
				// Icon of for the menu item
				R.drawable.menu_room_profile_state);
		menuItems.add(profile);

		return menuItems;
	}

}
