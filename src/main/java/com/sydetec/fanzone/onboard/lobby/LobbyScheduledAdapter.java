/*
 * Lists scheduled events in a lobby, and gives each cell a reminder checkbox that sets or cancels
 * an alarm through ReminderManager. Each alarm is keyed by an Intent for SydetecBroadcastReceiver
 * whose data URI is the event identifier. getView rebuilds the checkbox from whether such an alarm
 * exists and tags the cell with a CheckBoxStateManager. onItemClick compares that tag with the
 * current alarm state to tell a checkbox toggle from a row tap. A row tap sends logged-out users
 * to onboarding and opens the event room for everyone else.
 */
package com.sydetec.fanzone.onboard.lobby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.TimeInWordsFormat;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.ReminderManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.FanzoneModuleAccess;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.fanzone.tools.adapter.AbstractEventAdapter;
import com.sydetec.fanzone.tools.other.SydetecBroadcastReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extended control for SCHEDULED event lobby
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class LobbyScheduledAdapter  extends AbstractEventAdapter implements AdapterView.OnItemClickListener{

	private static final String TAG =  LobbyScheduledAdapter.class.getSimpleName();

	public LobbyScheduledAdapter(Activity act) {
		super(act, R.layout.cell_scheduled_lobby, true);
	}

	/**
	 * Per-cell record of the position a view shows and whether an alarm existed for that event
	 * when it was last recorded; the constructor reads the alarm state through hasPendingIntent,
	 * so getItem(position) must be valid when it runs.
	 */
	private class CheckBoxStateManager {
	    private int position;
	    private boolean originalCheckedState;

	    public CheckBoxStateManager(int position) {
	        this.position = position;
	        this.originalCheckedState = hasPendingIntent(getItem(position).getIdentifier());
	    }

	    private boolean isOriginalCheckedState() {
	        return originalCheckedState;
	    }

	    private void setOriginalCheckedState(boolean originalCheckedState) {
	        this.originalCheckedState = originalCheckedState;
	    }

	    private int getPosition() {
	        return position;
	    }

	    private void setPosition(int position) {
	        this.position = position;
	    }
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup viewGroup) {
		View view = super.getView(pos, convertView, viewGroup);

		CheckBox clock = (CheckBox) view.findViewById(R.id.cell_scheduled_alarm);

		if(clock != null) {
	        // The listener is removed before setChecked so that rebinding a recycled view does not
	        // fire the previous row's listener and toggle that event's alarm.
	        clock.setOnCheckedChangeListener(null);
			clock.setChecked(hasPendingIntent(getItem(pos).getIdentifier()));
	        clock.setFocusable(true);
			clock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					final String uuid = getItem(pos).getIdentifier();
					Intent intent = new Intent(mActivity, SydetecBroadcastReceiver.class);
					intent.setData(Uri.parse(uuid));
					// isChecked is ignored: the action comes from the live alarm state, so an
					// existing alarm is cancelled and a missing one is set.
					setOrCancelAlarm(hasPendingIntent(uuid), getItem(pos), mActivity, intent, uuid);
				}
			});

	        // A recycled view carries the tag of the row it showed before, so its position and
	        // recorded state are replaced with this row's values.
	        CheckBoxStateManager state = (CheckBoxStateManager) view.getTag();
	        if (state == null) {
	            state = new CheckBoxStateManager(pos);
	        } else {
	            state.setPosition(pos);
	            state.setOriginalCheckedState(clock.isChecked());
	        }
	        view.setTag(state);

			TextView timeTexteView = (TextView) view.findViewById(R.id.cell_period);
			Date startTime = getItem(pos).getStartTime();

			if (startTime != null) {
				// The gap to the start is converted to seconds, e.g. a start 90 000 ms away gives
				// 90 passed to timeInWords.
				final long timeInMilli = startTime.getTime() - new Date().getTime();

				Resources resources = mActivity.getResources();
				String timeWord = SydetecUtils.timeInWords(resources, (timeInMilli / 1000), false, TimeInWordsFormat.STANDARD);

				timeTexteView.setText("In " + timeWord);
			}

			// Hook for subclasses, called after the standard binding so their changes take
			// precedence.
			customizeCell(view, getItem(pos));
		}

		return view;
	}

	/**
	 * Builds the same Intent shape the listener uses (receiver class plus identifier URI) so the
	 * lookup matches the alarm that was set, and returns true when ReminderManager finds one.
	 */
	private boolean hasPendingIntent(String eventIdentifier){
		Intent intent = new Intent(mActivity, SydetecBroadcastReceiver.class);
		intent.setData(Uri.parse(eventIdentifier));
		return ReminderManager.getAlarm(intent, mActivity) != null;
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CheckBoxStateManager state = (CheckBoxStateManager) view.getTag();
        // If the tagged position matches and the alarm state no longer equals the recorded one,
        // the checkbox changed it, so the click only records the new state and does not open the
        // event.
        if (state != null && state.getPosition() == position && hasPendingIntent(getItem(position).getIdentifier()) != state.isOriginalCheckedState()) {
            state.setOriginalCheckedState(!state.isOriginalCheckedState());
        } else {
        	if (LoginManager.getSharedInstance().getUser() == null) {
				OnBoardingFragmentActivity.launch(mActivity, true);
			} else {
				final Event curEvent = getItem(position);
				if (curEvent == null) {
					return;
				}

				// Logs a "lobby.event"/"click" analytics event with the event id and title before
				// the room opens.
				sendAnalytics(curEvent.getIdentifier(), curEvent.getTitle());

				Intent intent = FanzoneModuleAccess.getEventRoomActivityIntent(curEvent);
				mActivity.startActivity(intent);
			}
        }
    }

    private void sendAnalytics(String curIdentifier, String curTitle) {
        Map<String, String> analys = new HashMap<String, String>();
        analys.put("id", curIdentifier);
        analys.put("title", curTitle);

        Analytics.getInstance().logEvent("lobby.event", "click", analys);
    }

	/**
	 * Empty by default, so cells are unchanged unless a subclass overrides it.
	 */
	public void customizeCell(final View viewCell, Event event) {

	}

	@SuppressWarnings("UnusedParameters")
	public static void setOrCancelAlarm(boolean hasSameIntentSet, Event event, Context context, Intent intent, String eventId) {
		if (hasSameIntentSet) {
			ReminderManager.cancelAlarm(intent, context);
		} else {
			List<Participant> participants = event.getParticipants();

			String name1 = participants.get(0).getName();
			String name2 = participants.get(1).getName();

			final Date eventTimeDate = event.getStartTime();
			if (eventTimeDate == null) {
				return;
			}

			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(eventTimeDate);

			String message = name1 + " vs " + name2 + " is now open. Reward yourself and play!";
			intent.putExtra("alarm_message", message);
			ReminderManager.setAlarm(context, calendar, intent);
		}
	}
}
