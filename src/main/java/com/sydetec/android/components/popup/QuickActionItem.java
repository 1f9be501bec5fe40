package com.sydetec.android.components.popup;

/**
 * One row of a QuickAction: an id reported back on click, a title, and whether the row shows as
 * the selected one.
 */
public class QuickActionItem {

    private int actionId;
    private String title;
    private boolean selected;

    public QuickActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
