package com.sydetec.android.templates.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.sydetec.android.components.popup.QuickAction;
import com.sydetec.android.components.popup.QuickActionItem;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.AbstractTagMenuItem;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.receiver.ApplicationReceiver;
import com.sydetec.android.templates.R;

import java.util.List;

/**
 * Quick action dialog with a list of action items. The quick action popup is generated based on the
 * tag menu items of the current application.
 */
public class TagMenu extends QuickAction {
    private QuickActionItem selectedAction = null;
    private OnTagMenuChangeListener listener = null;
    private Button tagMenuButton;
    private ImageButton tagMenuImageButton;
    private TagType tagType = null;
    private List<? extends AbstractTagMenuItem> tagsFilter;
    private boolean isReady = false;
    private Activity activity;

    /**
     * Constructor.
     *
     * @param a - Activity
     */
    public TagMenu(final Activity a, final TagType tagType) {
        super(a);

        this.tagType = tagType;
        this.activity = a;
        // Fires when the application definition arrives. It unregisters itself first, so later
        // broadcasts do not rebuild the menu.
        applicationReceiver.setApplicationReceiverInterface(new ApplicationReceiver.ApplicationReceiverInterface() {
            @Override
            public void onReceive() {
                LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(applicationReceiver);
                setup();
                isReady = true;
                if (listener != null) {
                    listener.onTagMenuReady();
                }
            }
        });

        // Registering before the updating check means a definition that lands right after the
        // check still reaches the receiver.
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).registerReceiver(applicationReceiver,
            applicationReceiver.getIntentFilter());

        // Check if the application definition has already been downloaded
        if (!Sydetec.getSharedInstance().isApplicationDefinitionUpdating()) {
            // The definition is already available, so drop the receiver and build the menu now. No
            // listener can be set yet inside the constructor; setOnTagMenuChangeListener reports
            // readiness instead.
            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).unregisterReceiver(applicationReceiver);
            setup();
            isReady = true;
        }
    }

    /**
     * Listener for change events in the tag menu.
     *
     * @param listener
     */
    public void setOnTagMenuChangeListener(OnTagMenuChangeListener listener) {
        this.listener = listener;
        // If no update is in progress, readiness is reported to the new listener at once.
        // Otherwise the receiver reports it when the definition arrives.
        if (!Sydetec.getSharedInstance().isApplicationDefinitionUpdating()) {
            if (this.listener != null) {
                this.listener.onTagMenuReady();
            }
        }
    }

    /**
     * Builds the menu with "All" first (action id -1), then one item per tag whose action id is
     * its index in tagsFilter. Without a current application it does nothing and leaves the
     * existing items.
     */
    private void setup() {
        // sanity check
        Application app = Application.getCurrentApplication();
        if (app != null) {
            if (tagType == TagType.GLOBAL_LEADERBOARD) {
                tagsFilter = app.getLeaderboardTagMenuItemList();
            } else if (tagType == TagType.LOBBY) {
                tagsFilter = app.getLobbyTagMenuItemList();
            }

            // Clears earlier items so a repeated setup from update() does not duplicate entries.
            removeAllActions();

            // add the "All" action item as the first item of the tag menu
            selectedAction = new QuickActionItem(-1, mContext.getResources().getString(tagType.allStringResId));
            selectedAction.setSelected(true);
            addActionItem(selectedAction);

            // Each tag sits one position after its index because "All" takes position 0. For
            // example, index 2 appears at position 3.
            for (int i = 0; i < tagsFilter.size(); i++) {
                QuickActionItem action = new QuickActionItem(i, tagsFilter.get(i).getTitle());
                addActionItem(action);
            }

            setOnActionItemClickListener(new OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    setSelectedAction(source.getActionItem(pos));
                    if (listener != null) {
                        AbstractTagMenuItem tagMenuItem = null;
                        // Position 0 is "All" and is reported to the listener as null. Position n
                        // maps to tagsFilter.get(n - 1).
                        if (pos > 0) {
                            tagMenuItem = tagsFilter.get(pos - 1);
                        }
                        listener.onTagMenuSelection(tagMenuItem);
                    }
                }
            });
        }
    }

    /**
     * Determines whether the lobby has any filters.
     *
     * @return true if the lobby has filters, false otherwise
     */
    public boolean hasFilters() {
        // isReady stays false until setup has run after the definition loaded, so a list assigned
        // earlier is not counted.
        return isReady && tagsFilter != null && tagsFilter.size() > 0;
    }

    /**
     * Updates the filter drop down menu list.
     *
     * @return true if the menu item list was updated, false otherwise
     */
    public boolean update() {
        // Return true only if the filter list was updated.
        // If the filter list was not updated, return false.
        if (isShowing()) {
            // Rebuilding while the popup is visible would swap items under the user, so the update
            // is refused and false is returned.
            return false;
        } else {
            removeAllActions();
            setup();
            return true;
        }
    }

    /**
     * Gets the title of the currently selected tag menu item.
     *
     * @return the title of the currently selected tag menu item
     */
    public String getSelectedTitle() {
        return selectedAction != null ? selectedAction.getTitle() : null;
    }

    /**
     * Gets the {@link Button} which is associated with the {@link AbstractTagMenuItem}s list.
     *
     * @return button that is associated with tag menu items list
     */
    public Button getTagMenuButton() {
        // Inflated once and reused on later calls. Its text comes from selectedAction when setup
        // has already run.
        if (tagMenuButton == null) {
            LayoutInflater inflater = (LayoutInflater) Sydetec.getSharedInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tagMenuButton = (Button) inflater.inflate(R.layout.kw_tag_menu_button, null);
            tagMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to the clicked button.
                    show(v);
                }
            });

            // Sets the current selected tag menu item title as the button text
            if (selectedAction != null) {
                tagMenuButton.setText(selectedAction.getTitle());
            }
        }

        return tagMenuButton;
    }

    /**
     * Gets the {@link ImageButton} which is associated with the {@link AbstractTagMenuItem}s list.
     *
     * @return button that is associated with tag menu items list
     */
    public ImageButton getTagMenuImageButton() {
        // Inflated once and reused. Unlike the text button, no click listener is attached here.
        if (tagMenuImageButton == null) {
            LayoutInflater inflater = (LayoutInflater) Sydetec.getSharedInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tagMenuImageButton = (ImageButton) inflater.inflate(R.layout.kw_tag_menu_image_button, null);
        }

        return tagMenuImageButton;
    }

    /**
     * Returns the quick action item that is currently selected.
     *
     * @return a quick action item that is currently selected
     */
    public QuickActionItem getSelectedAction() {
        return selectedAction;
    }

    /**
     * Sets the currently selected action with the new action item and sets the new title in the button.
     *
     */
    public void setSelectedAction(QuickActionItem action) {
        // A null action is ignored and the current selection is kept. The old item is deselected
        // first so only one item carries the selected flag.
        if (action != null) {
            selectedAction.setSelected(false);
            selectedAction = action;
            selectedAction.setSelected(true);

            // Whenever a new action is selected, update the menu button text
            if (tagMenuButton != null) {
                // Updated only if the text button already exists. getTagMenuButton sets the text
                // when it creates the button.
                tagMenuButton.setText(action.getTitle());
            }
        }
    }

    /**
     * Gets the AbstractTagMenuItem.getTag() for the currently selected QuickActionItem.
     *
     */
    public String getSelectedTag() {
        if (selectedAction != null) {
            // action ids equal the tagsFilter index; the "All" action item has id -1
            int actionIndex = selectedAction.getActionId();

            if (actionIndex >= 0 && actionIndex < tagsFilter.size()) {
                return tagsFilter.get(actionIndex).getTag();
            }
        }

        // Returns null when nothing is selected or the computed index falls outside tagsFilter.
        return null;
    }

    /**
     * Each type picks which tag list setup reads and the string resource for its "All" item.
     */
    public enum TagType {

        LOBBY(R.string.kw_lobby_tag_menu_all),
        GLOBAL_LEADERBOARD(R.string.kw_leaderboard_tag_menu_all);

        protected final int allStringResId;

        TagType(final int allStringResId) {
            this.allStringResId = allStringResId;
        }
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    private final ApplicationReceiver applicationReceiver = new ApplicationReceiver();

    /**
     * Event listener for changes in the {@link TagMenu}.
     */
    public static interface OnTagMenuChangeListener {
        /**
         * Receiver for when the tag menu is ready.
         */
        void onTagMenuReady();

        /**
         * Receiver for when a tag was selected.
         * @param tagMenuItem {@link AbstractTagMenuItem} which was selected, null for the "All" item
         */
        void onTagMenuSelection(AbstractTagMenuItem tagMenuItem);
    }
}
