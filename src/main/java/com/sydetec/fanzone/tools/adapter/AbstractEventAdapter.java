/*
 * Supplies list cells for a set of events. setEvents copies the given list, sorts it with cmp and
 * notifies observers, and getView binds each event's artwork, period and network label, and the
 * first two participants' short names and scores into the layout chosen by the subclass. When
 * hasLoader is set, getCount reports one extra row past the last event, and getView fills that row
 * with a loader cell instead of event data. isScoreHidden is fixed at construction and hides the
 * score text and the default live period label. Artwork is loaded through the default
 * PictureManager, which is fetched once in the constructor.
 */
package com.sydetec.fanzone.tools.adapter;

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
import com.sydetec.apps.fanzone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * BaseAdapter to display a list of events, sorted by start time, with an optional loader cell at the end.
 */
public abstract class AbstractEventAdapter extends BaseAdapter {

    // ------------------------------------------------------------------------
    // DATA
    // ------------------------------------------------------------------------
    protected Activity          mActivity;

    /**
     * Layout inflated for event cells. getView uses it without null checks, so it must contain
     * cell_image, cell_pb, cell_period and both participant groups, each holding cell_team_team
     * and cell_score_score.
     */
    protected int               layoutId;

    /**
     * Holds a private copy made by setEvents, so later changes to the caller's list don't alter
     * the rows. It starts empty, so getCount is 0 before the first call.
     */
    private List<Event>         events       = new ArrayList<Event>();
    /**
     * When true, score views are made invisible, and an event without a period gets no live label.
     */
    protected boolean           isScoreHidden = false;
    // ------------------------------------------------------------------------
    // UTILS
    // ------------------------------------------------------------------------
    private PictureManager      pictureManager;
    /**
     * Adds a trailing loader row. Change it through setHasLoader so the list is refreshed.
     */
    private boolean             hasLoader;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------
    /**
     * Constructor for an adapter that displays the scores.
     */
    public AbstractEventAdapter(Activity activity, int layoutId) {
        // Scores are shown by default.
        this(activity, layoutId, false);
    }
    
    public AbstractEventAdapter(Activity activity, int layoutId, boolean isScoreHidden) {
        mActivity = activity;
        this.layoutId = layoutId;
        this.isScoreHidden = isScoreHidden;

        // Fetched once and reused for every cell's artwork.
        this.pictureManager = PictureManager.getDefault();
    }
    
    
    
    public void setHasLoader(boolean hasLoader) {
        // Observers are notified only on an actual change, so repeated calls with the same value
        // don't redraw the list.
        if (this.hasLoader != hasLoader) {
            this.hasLoader = hasLoader;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With 3 events and the loader on, the count is 4, and position 3 is the loader row.
        int size = events == null ? 0 : events.size(); 
        if (hasLoader) {
            return size + 1;
        } else {
            return size;
        }
    }

    @Override
    public Event getItem(int pos) {
        if (events == null) {
            return null;
        }
        // Positions at or past the end, such as the loader row, return null instead of throwing.
        if (pos < events.size()) {
            return events.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids follow the sorted order and change when setEvents
        // re-sorts.
        return pos;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup parentView) {

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View cellView = view;
        // The loader row sits at position events.size(), one past the last event. It is inflated
        // fresh each time rather than reusing the given view.
        if (hasLoader && (this.events == null || pos == events.size())) {
            cellView = inflater.inflate(R.layout.cell_loader, null, false);
        } else {
            // A recycled view is reused only if it has cell_image. A loader cell lacks it, so a
            // recycled loader cell is replaced by a newly inflated event cell.
            if (cellView == null || cellView.findViewById(R.id.cell_image) == null) {
                cellView = inflater.inflate(layoutId, null, false);
    
            }

            View leftPadding = cellView.findViewById(R.id.cell_padding_left);
            View rightPadding = cellView.findViewById(R.id.cell_padding_right);
            // The outer paddings are optional. Left padding shows only on position 0, and right
            // padding only on position getCount()-1. When the loader row is present, that last
            // position is the loader, so no event cell shows right padding.
            if (leftPadding != null && rightPadding != null) {
                if (pos == 0) {
                    leftPadding.setVisibility(View.VISIBLE);
                } else {
                    leftPadding.setVisibility(View.GONE);
                }
    
                if (pos == getCount() - 1) {
                    rightPadding.setVisibility(View.VISIBLE);
                } else {
                    rightPadding.setVisibility(View.GONE);
                }
            }
    
            ImageView imageMatch = (ImageView) cellView.findViewById(R.id.cell_image);
    
            final ProgressBar progressBar = (ProgressBar) cellView.findViewById(R.id.cell_pb);
    
            Event el = getItem(pos);
    
            String currentArtwork = el.getEventArtwork();
    
            // Without artwork the image is cleared, so a recycled cell doesn't keep the previous
            // event's picture.
            if (currentArtwork != null) {
                progressBar.setVisibility(View.VISIBLE);
                pictureManager.displayImage(currentArtwork, imageMatch);
            } else {
                imageMatch.setImageDrawable(null);
                progressBar.setVisibility(View.INVISIBLE);
            }
    
            Map<String, Integer> scoresByParticipantId = el.getScoresMap();
            if (scoresByParticipantId == null) {
                // With an empty map, the score lookups below return null, and those show as 0.
                scoresByParticipantId = Collections.emptyMap();
            }
    
            EventPeriod eventPeriod = el.getEventPeriod();
            String network = el.getNetwork();
    
            TextView period = (TextView) cellView.findViewById(R.id.cell_period);
    
            // The period label is the period name, or the live string when there is no period and
            // scores are shown. An event with an artwork title gets no label.
            if (!el.hasArtworkTitle()) {
                String periodName = null;
    
                if (eventPeriod != null) {
                    periodName = eventPeriod.getName();
                } else {
                    if (!isScoreHidden) {
                        periodName = Sydetec.getSharedInstance().getContext().getString(R.string.lobby_live);
                    }
    
                }
    
                // The network is appended only when both parts are non-blank: a period "Q2" with
                // network "N1" shows "Q2 | N1". A blank period name is shown without the network.
                if (periodName != null && periodName.trim().length() > 0 && network != null && network.trim().length() > 0) {
                    periodName += " | " + network;
                }
    
                period.setText(periodName);
            } else {
                // an event with an artwork title doesn't display the period
                period.setText(null);
            }
            
            
            List<Participant> participants = el.getParticipants();
    
            ViewGroup participant1 = (ViewGroup) cellView.findViewById(R.id.cell_participant_a);
            ViewGroup participant2 = (ViewGroup) cellView.findViewById(R.id.cell_participant_b);
    
            // Index 0 maps to cell_participant_a and index 1 to cell_participant_b. Both texts are
            // cleared first, so a recycled cell doesn't keep old names or scores.
            for (int i = 0; i < 2; ++i) {
                ViewGroup parent = participant1;
                if (i == 0) {
                    parent = participant1;
                } else {
                    parent = participant2;
                }
                TextView teamTv = (TextView) parent.findViewById(R.id.cell_team_team);
                TextView scoreTv = (TextView) parent.findViewById(R.id.cell_score_score);
                teamTv.setText(null);
                scoreTv.setText(null);
    
                // Only the first two participants are shown. With fewer than two, or with an
                // artwork title, both slots stay blank.
                if (!el.hasArtworkTitle() && participants != null && participants.size() >= 2) {
    
                    Participant currentParticipant = participants.get(i);
                    Integer currentScore = scoresByParticipantId.get(currentParticipant.getIdentifier());
                    if (currentScore == null) {
                        currentScore = 0;
                    }
    
                    String name = currentParticipant.getShortName();
                    // A blank short name leaves the cleared text in place.
                    if (name != null && name.trim().length() != 0) {
                        teamTv.setText(name);
                    }
                    // Visibility is set on every bind because recycled cells may carry the other
                    // state.
                    if (isScoreHidden) {
                        scoreTv.setVisibility(View.INVISIBLE);
                    } else {
                        scoreTv.setVisibility(View.VISIBLE);
                        scoreTv.setText(String.valueOf(currentScore));
                    }
                }
            }
        }
        return cellView;
    }

    // ------------------------------------------------------------------------
    // SETTERS / GETTERS
    // ------------------------------------------------------------------------
    public void setEvents(final List<Event> list) {
        // Copies the caller's list, so the rows keep their sort order even if the original
        // changes.
        events = new ArrayList<Event>();
        events.addAll(list);
        this.sortEventByDate();
        super.notifyDataSetChanged();
    }

    public void sortEventByDate() {
        if (events != null) {
            // Sorts the list in place, so getItem positions follow cmp's order.
            Collections.sort(events, cmp);
        }
    }

    // Orders events by start time, then by identifier when the start times are equal
    public Comparator<Event> cmp           = new Comparator<Event>() {

                                                // Null start times sort before any date, and two
                                                // null start times compare equal. Equal dates fall
                                                // back to comparing identifier strings, so two
                                                // events at the same time with ids "b" and "a" are
                                                // ordered "a", then "b".
                                                public int compare(Event event1, Event event2) {
                                                    Date date1 = event1.getStartTime();
                                                    Date date2 = event2.getStartTime();

                                                    if (date1 == null) {
                                                        return date2 == null ? 0 : -1;
                                                    } else {
                                                        if (date2 == null) {
                                                            return 1;
                                                        } else {
                                                            if (date1.compareTo(date2) != 0 || event1 == null || event2 == null) {
                                                                return date1.compareTo(date2);
                                                            }
                                                        }
                                                    }


                                                    String id1 = event1.getIdentifier();
                                                    String id2 = event2.getIdentifier();

                                                    return id1.compareTo(id2);
                                                }
                                            };
}
