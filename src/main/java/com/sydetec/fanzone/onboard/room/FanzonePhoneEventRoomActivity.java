/*
 * Phone event room that picks the slide-menu banner by sport: the baseball banner when the event
 * type id equals the id_baseball string, and the football banner for any other type, including a
 * null one.
 */
package com.sydetec.fanzone.onboard.room;

import android.view.View;
import android.widget.ImageView;

import com.sydetec.android.modules.event.PhoneEventMenuModuleActivity;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.apps.fanzone.R;

public class FanzonePhoneEventRoomActivity extends PhoneEventMenuModuleActivity {
	
	@Override
	public void customizeSlideMenu(Event event, View viewCell) {
		String idBaseball = getResources().getString(R.string.id_baseball);
		ImageView slideMenuBanner = (ImageView) viewCell.findViewById(R.id.slide_menu_banner);
		// equals is called on the resource string, so a null event type id falls to the football
		// branch.
		if (idBaseball != null && idBaseball.equals(event.getEventTypeId())) {
			slideMenuBanner.setImageResource(R.drawable.banner_room_menu_baseball);
		} else {
			slideMenuBanner.setImageResource(R.drawable.banner_room_menu_football);
		}
	}
	
}
