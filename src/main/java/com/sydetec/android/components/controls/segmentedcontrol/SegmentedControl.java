/*
 * Renders a row of button tabs whose count and titles come from a SegmentedControlDataSource,
 * draws one tab as selected, and reports taps to a SegmentedControlDelegate. Setting the data
 * source builds nothing, so refreshUI must be called afterward to create the tabs. Each tab's view
 * id is its index, which links a click back to the tab list and to setSelectedSegment.
 */
package com.sydetec.android.components.controls.segmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sydetec.android.templates.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout implements View.OnClickListener {

    private SegmentedControlDataSource dataSource;
    private SegmentedControlDelegate delegate;
    /**
     * Kept across refreshUI calls, so a rebuild reapplies the previous selection; starts at the
     * first tab.
     */
    private int selectedTabIndex = 0;
    private LinearLayout tabContainer = null;
    private List<Button> tabs = new ArrayList<Button>();
    /**
     * One LayoutParams instance shared by every tab; equal weights split the width evenly, e.g.
     * three tabs each get a third.
     */
    private LayoutParams itemParams = null;

    public SegmentedControl(Context context) {
        super(context);
        init();
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentedControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){

        this.setBackgroundResource(R.drawable.kw_segmented_control_background);

        inflate(getContext(), R.layout.segmented_control, this);

        tabContainer = (LinearLayout) findViewById(R.id.segmented_control_container);

        itemParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        itemParams.gravity = Gravity.CENTER_VERTICAL;
        itemParams.weight = .5f;
    }

    public void refreshUI(){

        // The views and the list are both cleared before rebuilding so that tab positions stay
        // index-aligned; with no data source the control is left empty.
        tabContainer.removeAllViews();
        tabs.removeAll(tabs);

        if(getDataSource() == null){
            return;
        }

        for(int i=0; i< getDataSource().getSegmentCount(); i++){

            Button tabItem = (Button)(inflate(getContext(), R.layout.segmented_control_item, null));

            tabItem.setText(getDataSource().getSegmentTitle(i));
            // The id doubles as the segment index that onClick reads back.
            tabItem.setId(i);
            tabItem.setLayoutParams(itemParams);

            tabItem.setOnClickListener(this);

            tabs.add(tabItem);

            tabContainer.addView(tabItem,i);

        }

        // If the stored index is not below the new count, this call changes nothing and the new
        // buttons keep their inflated look.
        setSelectedSegment(selectedTabIndex);


    }

    /**
     * An index at or above the tab count is ignored; a negative index is stored and leaves every
     * tab drawn unselected, because all tabs are reset first and only an index above -1 is
     * highlighted.
     */
    public void setSelectedSegment(int index){

        if(index < tabs.size()){

            selectedTabIndex = index;

            for(Button button : tabs){

                button.setBackgroundResource(R.drawable.kw_segmented_control_bg_unselected);

                button.setTextColor(button.getResources().getColor(R.color.kw_segmented_control_unselected_txt_color));
            }

            if(selectedTabIndex > -1){

                tabs.get(selectedTabIndex).setBackgroundResource(R.drawable.kw_segmented_control_bg_selected);
                tabs.get(selectedTabIndex).setTextColor(tabContainer.getResources().getColor(R.color.kw_segmented_control_selected_txt_color));
            }
        }

    }

    public SegmentedControlDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(SegmentedControlDelegate delegate) {
        this.delegate = delegate;
    }

    public SegmentedControlDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(SegmentedControlDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onClick(View v) {
        // Highlights before notifying, so the delegate sees the new selection already drawn.
        setSelectedSegment(v.getId());

        if(getDelegate() != null){
            getDelegate().onSegmentSelected(v.getId());
        }
    }
}
