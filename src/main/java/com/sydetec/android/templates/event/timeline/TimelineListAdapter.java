/*
 * Backs the timeline ListView with objects from several modules, kept sorted newest first by date.
 * Each row's view and view type come from the object's own module: the module's reuse identifier
 * is looked up in the list from setCellViewReuseIdentifiers, and its index there is the view type.
 * Every notifyDataSetChanged, including the one from setTimelineObjects, sorts the list in place
 * before notifying the ListView.
 */
package com.sydetec.android.templates.event.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.templates.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TimelineListAdapter extends BaseAdapter {

    /**
     * Held by reference and sorted in place, so the caller's list is reordered.
     */
    private List<? extends KWTimelineObjectInterface> timelineObjects;

    private ArrayList<String> cellViewReuseIdentifiers;

    public TimelineListAdapter(Context context) {
        super();
        this.context = context;
    }

    // Newest objects first
    @SuppressWarnings("unchecked")
    protected void sortTimeline() {
        if (this.timelineObjects != null) {
            // The cast lets a list of a subtype be sorted; comparing rhs to lhs gives descending
            // order, e.g. objects dated 10:00 and 11:00 end up with 11:00 first. Every object
            // needs a non-null date.
            Collections.sort((List<KWTimelineObjectInterface>) this.timelineObjects,
                    new Comparator<KWTimelineObjectInterface>() {

                        @Override
                        public int compare(KWTimelineObjectInterface lhs,
                                KWTimelineObjectInterface rhs) {
                            return rhs.getDate().compareTo(lhs.getDate());
                        }
                    });
        }
    }

    /*
     * Views
     */
    public void setCellViewReuseIdentifiers(ArrayList<String> cellViewReuseIdentifiers) {
        this.cellViewReuseIdentifiers = cellViewReuseIdentifiers;
    }

    private int itemViewTypeForReuseIdentifier(String reuseIdentifier) {
        // Returns -1 for an identifier missing from the list, and the first index if an identifier
        // appears twice.
        return this.cellViewReuseIdentifiers.indexOf(reuseIdentifier);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so 1 is reported before identifiers are set.
        return (this.cellViewReuseIdentifiers == null) ? 1 : this.cellViewReuseIdentifiers.size();
    }

    @Override
    public int getItemViewType(int position) {
        KWTimelineObjectInterface timelineObject = this.getTimelineObject(position);
        String cellViewReuseIdentifier = timelineObject.getTimelineModule()
                .getCellViewReuseIdentifier(timelineObject);
        int result = this.itemViewTypeForReuseIdentifier(cellViewReuseIdentifier);
        return result;
    }

    /*
     * Adapter
     */
    private Context context;

    private Context getContext() {
        return this.context;
    }

    private KWTimelineObjectInterface getTimelineObject(int position) {
        return this.timelineObjects.get(position);
    }

    @Override
    public int getCount() {
        return (this.timelineObjects != null) ? this.timelineObjects.size() : 0;
    }

    @Override
    public KWTimelineObjectInterface getItem(int i) {
        KWTimelineObjectInterface result = this.getTimelineObject(i);
        return result;
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so an object's id changes whenever sorting moves it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        KWTimelineObjectInterface timelineObject = this.getTimelineObject(position);

        // ListView hands back recycled views only of the same view type, so the module receives
        // one of its own cell views to reuse, or null.
        View view = timelineObject.getTimelineModule().getCellView(this.getContext(),
                timelineObject, (KWTimelineCellView) convertView);

        return view;
    }

    /*
     * Labels
     */
    private String getWordingTime(Date date) {
        String result = null;
        if (date != null) {

            long diff = (date.getTime()) - new Date().getTime();

            Resources resources = this.getContext().getResources();
            String answerTime = SydetecUtils.timeInWords(resources, diff / 1000, false);

            if (diff < 0) {
                result = resources.getString(R.string.kw_timeline_time_s_ago, answerTime);
            } else {
                result = resources.getString(R.string.kw_timeline_time_s_left, answerTime);
            }
        }
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting first makes the ListView read the rows already in date order.
        this.sortTimeline();
        super.notifyDataSetChanged();
    }

    public void setTimelineObjects(
            List<? extends KWTimelineObjectInterface> timelineObjects) {
        this.timelineObjects = timelineObjects;
        this.notifyDataSetChanged();
    }

}
