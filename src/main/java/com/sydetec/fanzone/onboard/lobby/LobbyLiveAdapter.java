/*
 * Base adapter for the live events strip that inflates cell_live_lobby cells through
 * AbstractEventAdapter and acts as its own click listener. A tap logs an analytics event when the
 * position holds an item. It then sends a signed-out user to onboarding or opens the event room
 * for a signed-in user. Subclasses decorate each non-null item's cell by overriding customizeCell.
 */
package com.sydetec.fanzone.onboard.lobby;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.FanzoneModuleAccess;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.fanzone.tools.adapter.AbstractEventAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class LobbyLiveAdapter extends AbstractEventAdapter implements android.widget.AdapterView.OnItemClickListener {
    private final String TAG = LobbyLiveAdapter.class.getSimpleName();

    public LobbyLiveAdapter(Activity mactivity) {
        super(mactivity, R.layout.cell_live_lobby);
    }

    /**
     * getItem can return null for a position. In that case no analytics are sent, but a signed-out
     * user is still sent to onboarding.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Event curEvent = getItem(position);
        if (curEvent != null) {
            sendAnalytics(curEvent.getIdentifier(), curEvent.getTitle());
        }

        if ( LoginManager.getSharedInstance().getUser() == null ) {
            // Analytics are logged before this check, so taps by signed-out users are recorded
            // too.
            OnBoardingFragmentActivity.launch(mActivity, true);
        } else  if ( curEvent != null ) {
            Log.d(TAG, "User has selected live item #"+position+" (id:"+curEvent.getIdentifier()+")");
            Intent intent = FanzoneModuleAccess.getEventRoomActivityIntent(curEvent);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Logs category "lobby.event", action "click", with the event's id and title as extra fields.
     */
    public void sendAnalytics(final String eventId, final String title) {
        Map<String, String> analyticsInfo = new HashMap<String, String>();
        analyticsInfo.put("id", eventId);
        analyticsInfo.put("title", title);

        Analytics.getInstance().logEvent(
                "lobby.event",
                "click",
                analyticsInfo
        );
    }

    /**
     * Positions with no item keep the base cell without customization.
     */
    @Override public View getView(int pos, View view, ViewGroup parentView) {
        View cellView = super.getView(pos, view, parentView);
        if ( getItem(pos) != null ) {
            customizeCell(cellView, getItem(pos));
        }
        return cellView ;
    }

    /**
     * Does nothing by default and receives only non-null events.
     */
    public void customizeCell(View viewCell, Event event) {
        // OVERRIDE AS NEEDED TO CUSTOMIZE YOUR CELL
    }
}
