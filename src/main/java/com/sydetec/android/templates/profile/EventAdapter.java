/*
 * Turns a sorted list of events into list cells that show artwork, a period line and two
 * participant scores, optionally followed by one extra loader cell. setEvents copies the given
 * list, sorts it with the public comparator field cmp and notifies the list, so a subclass changes
 * the order by replacing cmp before events are set. getView fills either a recycled or a new cell
 * and clears its fields first, so values from an earlier event never carry over. Images are loaded
 * through the default PictureManager.
 */
package com.sydetec.android.templates.profile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.EventPeriod;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.android.templates.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventAdapter extends BaseAdapter {
    protected Activity mActivity;
	/**
	 * When true, scores are made invisible and no live period label is substituted for a missing
	 * period.
	 */
	protected boolean isScoreHidden = false;
	private List<Event> events = new ArrayList<Event>();
	protected int layoutId;
    private PictureManager pictureManager;
    /**
     * Adds one trailing loader cell to the count while true.
     */
    private boolean hasLoader;
	
    public EventAdapter(Activity mactivity, int layoutId, boolean isScoreHidden) {
		this.mActivity = mactivity;
        this.layoutId = layoutId;
        this.isScoreHidden = isScoreHidden;
        this.pictureManager = PictureManager.getDefault();
	}

    public EventAdapter(Activity mactivity, int layoutId) {
        this(mactivity, layoutId, false);
    }

    public void setHasLoader(boolean hasLoader) {
        // Notifies only when the value actually changes, so repeated calls with the same value do
        // not redraw the list.
        if (this.hasLoader != hasLoader) {
            this.hasLoader = hasLoader;
            notifyDataSetChanged();
        }
    }

    @Override
	public int getCount() {
		int count = 0;
		if (events != null)
			count = events.size();
        // The loader takes one extra position after the last event; for example, 5 events with a
        // loader give a count of 6.
        if (this.hasLoader) count++;
		return count;
	}
	

	@Override
	public Event getItem(int pos) {
		Event el = null;
		// Returns null for the loader position and for any index past the events.
		if (events != null && pos < events.size()) {
			el = events.get(pos);
		}
		return el;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		View cellView = null;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loader cell
        if (this.hasLoader && (events == null || pos == events.size())) {
            cellView = inflater.inflate(R.layout.kw_cell_loader, null, false);
        }

		// Match list cells
        else {
			cellView = view;
		     // A recycled view that lacks cell_image is a loader cell, so a match cell is inflated
		     // instead.
		     if (cellView == null || cellView.findViewById(R.id.cell_image) == null)
		     	cellView = inflater.inflate(layoutId, null, false);

            View leftPadding = cellView.findViewById(R.id.cell_padding_left);
            View rightPadding = cellView.findViewById(R.id.cell_padding_right);
            if (leftPadding != null && rightPadding != null) {
                // Only position 0 shows left padding and only position getCount()-1 shows right
                // padding; layouts missing either padding view skip this step.
                if (pos == 0) {
                    leftPadding.setVisibility(View.VISIBLE);
                } else {
                    leftPadding.setVisibility(View.GONE);
                }

                if (pos == this.getCount()-1) {
                    rightPadding.setVisibility(View.VISIBLE);
                } else {
                    rightPadding.setVisibility(View.GONE);
                }
            }

		     // first, use the image associated to the match
		    ImageView imageMatch = (ImageView) cellView.findViewById(R.id.cell_image);
		    ProgressBar progressBar = (ProgressBar) cellView.findViewById(R.id.cell_pb);
			Event el = this.getItem(pos);
			String currentArtwork = el.getEventArtwork();
			if (currentArtwork != null) {
				// The spinner shows while the image loads; without artwork the image is cleared so
				// a recycled cell does not keep an old picture.
				progressBar.setVisibility(View.VISIBLE);
                pictureManager.displayImage(currentArtwork, imageMatch);
			}
			else {
				imageMatch.setImageDrawable(null);
				progressBar.setVisibility(View.INVISIBLE);
			}
			
			Map<String, Integer> scoresByParticipantId = el.getScoresMap();
	         // A missing map is treated as empty, so every participant score falls back to 0.
	         if (scoresByParticipantId == null)
	         	scoresByParticipantId = Collections.emptyMap();
			 
	        
			
	         EventPeriod eventPeriod = el.getEventPeriod();
	         String network = el.getNetwork();
	
	         TextView period = (TextView)cellView.findViewById(R.id.cell_period);
	     	 
	         // First, check if we have eventArtworkTitle, will be use instead of participants and period
	         if(!el.hasArtworkTitle()){
	     	     
	     	    // Period - use live period name if the periodID is not associated to any period
	     			String periodName = null;
	     			// The name comes from the event period; without one, the live label is used
	     			// unless scores are hidden, which leaves it null. A non-blank network is
	     			// appended, so period "Half" with network "TV1" gives "Half | TV1".
	     			if (eventPeriod != null)
	     				periodName = eventPeriod.getName();
	     			else
	     				if (!this.isScoreHidden){
	     			
	     					Context activityLocalContext = Sydetec.getSharedInstance().getContext();
	     					periodName = activityLocalContext.getString(R.string.kw_period_live);
	     				}
	     			if (periodName != null && periodName.trim().length() > 0 
	     				&& network != null && network.trim().length() > 0)
	     				periodName = periodName + " | " + network;
	     			period.setText(periodName);
	
	         }
	         else{
	     	    
	     	    // Cleared so a recycled cell shows no old period when the artwork title takes its
	     	    // place.
	     	    period.setText(null);
	         }
			
			// Score
			List<Participant> participants = el.getParticipants();
	         ViewGroup participant1 = (ViewGroup)cellView.findViewById(R.id.cell_participant_a);
	         ViewGroup participant2 = (ViewGroup)cellView.findViewById(R.id.cell_participant_b);
	         
	         // Both slots are cleared first and stay empty when the artwork title is used or fewer
	         // than two participants exist; only the first two participants are shown.
	         for (int i = 0; i < 2; i++) {
	        	 ViewGroup parent = (i == 0) ? participant1 : participant2;
	((TextView)parent.findViewById(R.id.cell_team_team)).setText(null);
	        	 ((TextView)parent.findViewById(R.id.cell_score_score)).setText(null);
	
	        	 // Checks that we have participants, if not use eventArtworkTitle
	        	 if(el.hasArtworkTitle() || participants == null || participants.size() < 2)
	        		 continue;
	        	 
	     		Participant currentParticipant = participants.get(i);
	     		// Scores are keyed by participant identifier, and a missing entry is shown as 0.
	     		Integer currentScore = scoresByParticipantId.get(currentParticipant.getIdentifier());
	         	if (currentScore == null)
	         		currentScore = 0;
	         	

	         	TextView teamTv = (TextView)parent.findViewById(R.id.cell_team_team);
		         TextView scoreTv = (TextView)parent.findViewById(R.id.cell_score_score);
	     			
	     		String name = currentParticipant.getShortName();
	         	// A blank name leaves the cleared team text empty.
	         	if (name != null && name.trim().length() != 0)
	         		teamTv.setText(name);
	         	if(this.isScoreHidden){
	     			scoreTv.setVisibility(View.INVISIBLE);
	     		}
	     		else{
	     			scoreTv.setVisibility(View.VISIBLE);
	     			scoreTv.setText(String.valueOf(currentScore));
	     		}
	         }
         }

		
		return cellView;
	}
	
	public void setEvents(List<Event> list) {
		// The caller's list is copied, so later changes to it do not reach the adapter; the list
		// must not be null, because addAll throws on null.
		this.events = new ArrayList<Event>();
		this.events.addAll(list);
		sortEventByDate();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Ascending start time with null times first; equal times fall back to identifier order so
	 * ties sort the same way each time. It is public so subclasses can replace it before calling
	 * setEvents.
	 */
	public Comparator<Event> cmp = new Comparator<Event>(){
		@Override
		public int compare(Event e1, Event e2) {
			Date date1 = e1.getStartTime();
			Date date2 = e2.getStartTime();
			
			if (date1 == null)
				return date2 == null ? 0 : -1;
			else if (date2 == null)
				return 1;
			
			if (date1.compareTo(date2) == 0
					&& e1 != null && e2 != null) {
				String id1 = e1.getIdentifier();
				String id2 = e2.getIdentifier();
				// Identifiers are compared directly, so both must be non-null whenever the start
				// times match.
				return id1.compareTo(id2);
			}else
				return date1.compareTo(date2);
		}
		
	};
	
	

	/**
	 * Sorts with whatever comparator cmp holds at the moment of the call.
	 */
	public void sortEventByDate(){
		if (this.events != null)
			Collections.sort(this.events, this.cmp);
	}
}
