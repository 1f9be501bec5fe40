/*
 * Adapts a list of event menu items to menu rows using a cached view holder per cell. Each row
 * shows the item's icon, optional title and a badge, and only the row at the active position is
 * drawn as selected. A row click only forwards the position to the delegate; the caller moves the
 * highlight with setActiveItem. Three helpers send fixed analytics page views or events.
 */
package com.sydetec.android.modules.event.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.analytics.base.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventMenuAdapter extends BaseAdapter implements OnItemClickListener{
    private List<BaseEventMenuItem> items = null;
    /**
     * Defaults to 0, so the first row is highlighted until setActiveItem changes it.
     */
    private int currentActiveItem = 0;
    private EventMenuAdapterDelegate delegate;

    public EventMenuAdapter(List<BaseEventMenuItem> listOfItems){
        this.items = listOfItems;
    }

    /**
     * Starts with no rows until setItemsList provides a list.
     */
    public EventMenuAdapter(){
        this(null);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public BaseEventMenuItem getItem(int pos) {
        return (this.items != null ? this.items.get(pos) : null);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parentView) {
        // A recycled cell already carries its CellTag, so only new cells are inflated and
        // searched.
        View cellView = view;
        CellTag tag;
        if(cellView == null){
            final LayoutInflater inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cellView = inflater.inflate(R.layout.kw_event_menu_cell, null, false);
            tag = new CellTag();
            tag.icon = (ImageView)  cellView.findViewById(R.id.event_menu_cell_icon);
            tag.label = (TextView)  cellView.findViewById(R.id.event_menu_cell_label);
            tag.count = (TextView)  cellView.findViewById(R.id.event_menu_cell_number_badge);

            cellView.setTag(tag);
        } else {
            tag = (CellTag)cellView.getTag();
        }
        BaseEventMenuItem currentLabel = getItem(pos);
        currentLabel.populateWithDrawable(tag.icon);
        // The label may be missing from the cell layout, while the icon and count views are used
        // without a null check.
        if(tag.label != null){
            tag.label.setText(currentLabel.getMenuTitle());
        }
	
	// The badge is hidden for 0 or negative values, e.g. 3 shows the text "3" and 0 hides it,
	// though the text is set either way.
	tag.count.setVisibility((currentLabel.getNumberBadgeValue() > 0) ? View.VISIBLE : View.GONE);
	tag.count.setText(String.valueOf(currentLabel.getNumberBadgeValue()));

        // The same comparison drives the selected state of icon and label and the choice of
        // background.
        final boolean isSelected = (pos == this.currentActiveItem);
        tag.icon.setSelected(isSelected);
        
        if(tag.label != null){
            tag.label.setSelected(isSelected);   
        }
        
        cellView.setBackgroundResource((isSelected) ? R.drawable.sydetec_menu_cell_background_selected : R.drawable.sydetec_menu_cell_background);
	
	return cellView;
    }
        
    private class CellTag {
	public ImageView icon = null;
	public TextView label = null;
	public TextView count = null;
    }

    public void setItemsList(List<BaseEventMenuItem> _listItems){
        this.items = _listItems;
        this.notifyDataSetChanged();
    }

    /**
     * The position is not range-checked; a position with no row simply leaves every row
     * unhighlighted.
     */
    public void setActiveItem(int _itemPos){
	this.currentActiveItem = _itemPos;
        this.notifyDataSetChanged();
    }

    public int getCurrentActiveItem(){
	return this.currentActiveItem;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
        if (this.delegate != null) {
            this.delegate.showFragmentAndCloseMenu(pos);
        }
    }

    public static interface EventMenuAdapterDelegate {
        public void showFragmentAndCloseMenu(int identifier);
    }

    public void setDelegate(EventMenuAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public void sendAnalyticsForTopPlayer() {
        Analytics.getInstance().logPageView("/event/top_players", null);
    }

    public void sendAnalyticsForMyProfile() {
        Analytics.getInstance().logEvent("event.profile",
                "click", null);
    }

    public void sendAnalyticsForCustomMenuItems(String urlToLoad) {
        Map<String, String> info = new HashMap<String, String>();
        // The only extra property attached to the custom menu item event is the target url.
        info.put("url_to_load", urlToLoad);
        Analytics.getInstance().logEvent("event.custom_menu_item",
                "click", info);
    }
}
