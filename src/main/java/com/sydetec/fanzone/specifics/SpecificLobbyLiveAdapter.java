/*
 * Styles a live lobby cell by sport. It compares the event's type id with sport ids read from
 * string resources, then picks the bar background and sport logo drawables to match.
 */
package com.sydetec.fanzone.specifics;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.sydetec.android.sdk.model.Event;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.lobby.LobbyLiveAdapter;

public class SpecificLobbyLiveAdapter extends LobbyLiveAdapter {

    public SpecificLobbyLiveAdapter(Activity mactivity) {
        super(mactivity);
    }

    @Override
    public void customizeCell(View viewCell, Event eventObject) {

        ImageView imageViewLine = (ImageView) viewCell.findViewById(R.id.cell_live_lobby_line);
        ImageView imageViewSportLogo = (ImageView) viewCell.findViewById(R.id.cell_live_sport);
        String idCurrentEvent = eventObject.getEventTypeId();
        String idBaseball = viewCell.getResources().getString(R.string.id_baseball);
        String idFootball = viewCell.getResources().getString(R.string.id_football);
        String idFighting = viewCell.getResources().getString(R.string.id_fighting);

        // The resource string is the receiver of equals, so a null type id is simply unequal and
        // falls into the else branch.
        if (idBaseball.equals(idCurrentEvent)) {
            imageViewLine.setBackgroundResource(R.drawable.event_cell_live_bar_baseball);
            imageViewSportLogo.setImageResource(R.drawable.event_cell_live_logo_baseball);
        } else {
            // An id that matches none of the three sports keeps whatever logo the view already
            // shows.
            if (idFootball.equals(idCurrentEvent)) {
                imageViewSportLogo.setImageResource(R.drawable.event_cell_live_logo_football);
            } else if (idFighting.equals(idCurrentEvent)) {
                imageViewSportLogo.setImageResource(R.drawable.event_cell_live_logo_fighting);
            }
            // Every non-baseball event, including unknown ids, gets the football bar.
            imageViewLine.setBackgroundResource(R.drawable.event_cell_live_bar_football);
        }
    }


}
