/*
 * Shows events in the history cell layout, newest first. The constructor replaces the inherited
 * comparator before any setEvents call, so sorting puts later start times first and null times
 * last, with equal times still ordered by identifier.
 */
package com.sydetec.android.templates.profile;

import android.app.Activity;

import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.templates.R;

import java.util.Comparator;
import java.util.Date;

public class EventsHistoryAdapter extends EventAdapter {

	public EventsHistoryAdapter(Activity mactivity) {
		super(mactivity, R.layout.kw_event_history_cell);
		this.cmp = new Comparator<Event>(){
			@Override
			public int compare(Event e1, Event e2) {
				Date date1 = e1.getStartTime();
				Date date2 = e2.getStartTime();
				
				if (date1 == null)
					return date2 == null ? 0 : 1;
				else if (date2 == null)
					return -1;
				
				if (date1.compareTo(date2) == 0
						&& e1 != null && e2 != null) {
					String id1 = e1.getIdentifier();
					String id2 = e2.getIdentifier();
					return id1.compareTo(id2);
				}else
					return -(date1.compareTo(date2));
			}
			
		};
	}

}
