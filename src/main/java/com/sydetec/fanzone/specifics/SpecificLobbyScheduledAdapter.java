/*
 * Colours a scheduled lobby cell by sport, using the same type-id comparison as the live adapter.
 * Baseball events get the red left and right bars, the baseball logo and the baseball alarm
 * checkbox drawable. Every other event gets the blue bars and the football alarm drawable, with a
 * logo set only for football or fighting.
 */
package com.sydetec.fanzone.specifics;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sydetec.android.sdk.model.Event;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.lobby.LobbyScheduledAdapter;

public class SpecificLobbyScheduledAdapter extends LobbyScheduledAdapter {

    public SpecificLobbyScheduledAdapter(Activity act) {
        super(act);
    }

    /**
     * Update some ui objects and set the color according to the eventTypeId.
     * @param viewCell ListItem
     * @param eventObject Event
     */
    @Override
    public void customizeCell(View viewCell, Event eventObject) {
        View topbarleft = viewCell.findViewById(R.id.top_banner_left);
        View topbarright = viewCell.findViewById(R.id.cell_period);
        ImageView logoSport = (ImageView) viewCell.findViewById(R.id.top_banner_sport_label);
        CheckBox alarmClock = (CheckBox) viewCell.findViewById(R.id.cell_scheduled_alarm);

        // Sport ids come from string resources, so matching follows whatever values those
        // resources hold; a null type id never equals them and lands in the blue branch.
        String idCurrentEvent = eventObject.getEventTypeId();
        String idBaseball = viewCell.getResources().getString(R.string.id_baseball);
        String idFootball = viewCell.getResources().getString(R.string.id_football);
        String idFighting = viewCell.getResources().getString(R.string.id_fighting);

        if (idBaseball.equals(idCurrentEvent)) {
            topbarleft.setBackgroundResource(R.drawable.cell_scheduled_bar_left_red);
            topbarright.setBackgroundResource(R.drawable.cell_scheduled_bar_right_red);
            logoSport.setImageResource(R.drawable.cell_scheduled_logo_mlb);
            alarmClock.setButtonDrawable(R.drawable.checkbox_alarm_baseball);
        } else {
            // When the id is neither football nor fighting, the logo is not set and keeps its
            // current image.
            if (idFootball.equals(idCurrentEvent)) {
                logoSport.setImageResource(R.drawable.cell_scheduled_logo_nba);
            } else if (idFighting.equals(idCurrentEvent)) {
                logoSport.setImageResource(R.drawable.event_cell_scheduled_logo_fighting);
            }
            // These follow the logo choice, so all non-baseball ids share the blue styling.
            topbarleft.setBackgroundResource(R.drawable.cell_scheduled_bar_left_blue);
            topbarright.setBackgroundResource(R.drawable.cell_scheduled_bar_right_blue);
            alarmClock.setButtonDrawable(R.drawable.checkbox_alarm_football);
        }
    }
}
