package com.sydetec.fanzone.specifics;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sydetec.android.sdk.model.CustomLobbyItem;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.lobby.LobbyCustomAdapter;

public class SpecificLobbyCustomAdapter extends LobbyCustomAdapter {

    public SpecificLobbyCustomAdapter(FragmentActivity mactivity) {
        super(mactivity);
    }

    /**
     *
     * @param theLobbyItem Bean for which we need to customize the graphic presentation
     * @param cellView View associated to the theLobbyItem
     */
    @Override
    public void customizeCell(CustomLobbyItem theLobbyItem, View cellView) {

        View customTitleWrapper = cellView.findViewById(R.id.kw_cell_custom_txt_wrapper);

        // The wrapper is only ever hidden here, never made visible, so when the artwork title flag
        // is false its visibility stays as the layout or an earlier call left it.
        if (theLobbyItem.getHasArtworkTitleSafe()) {

            customTitleWrapper.setVisibility(View.GONE);
        }
    }
}
