/*
 * Binds a list of custom lobby items to cells and turns item clicks into navigation.
 * setLobbyCustomItems supplies the data, and setHasLoader can add one extra loader row after the
 * last item. A click takes the item's URL to a UrlRedirectionWorker, then logs an analytics event.
 * The adapter passes itself to the worker and implements the redirection callbacks: a web view,
 * the rewards tab, a reward detail dialog, an event room, or nothing for AR. Subclasses can adjust
 * each bound cell through customizeCell.
 */
package com.sydetec.fanzone.onboard.lobby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydetec.android.components.fragment.SydetecDialogFragment;
import com.sydetec.android.modules.reward.RewardDetailFragment;
import com.sydetec.android.modules.tools.activity.WebViewActivity;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.CustomLobbyItem;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.FanzoneModuleAccess;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.fanzone.tools.activity.AbstractTabFragmentActivity;
import com.sydetec.fanzone.tools.listener.IUrlRedirectionListener;
import com.sydetec.fanzone.tools.listener.UrlRedirectionWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LobbyCustomAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, IUrlRedirectionListener{

    private final String TAG = LobbyCustomAdapter.class.getSimpleName();

    private PictureManager pictureManager;

    /**
     * Stays null until setLobbyCustomItems is called. getCount and getItem treat null as an empty
     * list.
     */
    private List<CustomLobbyItem> lobbyCustom = null;

    private FragmentActivity mactivity;

    private UrlRedirectionWorker redirectionWorker;

    /**
     * When true, one extra row past the last item shows a loader cell.
     */
    private boolean hasLoader;

    public LobbyCustomAdapter(FragmentActivity mainactivity){

        this.mactivity = mainactivity;

        pictureManager = PictureManager.getDefault();

        // The adapter passes itself to the worker as the listener for its redirection callbacks.
        redirectionWorker = new UrlRedirectionWorker(this);

    }

    public void setHasLoader(boolean apply){

        // Notifies only on a real change, so setting the same value again causes no refresh.
        if(hasLoader!=apply){
            hasLoader = apply;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {

        // For example, 3 items with the loader gives 4, and a null list with the loader gives 1.
        int count = 0;

        if(lobbyCustom!=null){
            count = lobbyCustom.size();
        }

        if(hasLoader){
            count++;
        }

        return count;
    }

    @Override
    public CustomLobbyItem getItem(int position) {

        // Positions at or past the list size return null; with 3 items plus the loader, position 3
        // (the loader row) gives null.
        if (lobbyCustom != null && position < lobbyCustom.size()) {

            return lobbyCustom.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int pos) {

        return pos;
    }

    @Override
    public View getView(int pos, View currentView, ViewGroup parentView) {

        LayoutInflater inflater = (LayoutInflater) mactivity.getSystemService(mactivity.LAYOUT_INFLATER_SERVICE);

        View cellView = currentView;

        // The loader row is used when the list is null or the position is one past the last item.
        // It is inflated anew each time instead of reusing the recycled view.
        if(hasLoader&&(lobbyCustom==null||pos==lobbyCustom.size())){

            cellView = inflater.inflate(com.sydetec.apps.fanzone.R.layout.cell_loader, null, false);
        }
        else{

            // A recycled view is reused only if it has the custom image child. This keeps a
            // recycled loader cell from being bound as an item.
            if (cellView == null||cellView.findViewById(R.id.cell_custom_image)==null) {

                cellView = inflater.inflate(com.sydetec.apps.fanzone.R.layout.cell_custom_lobby, null, false);
            }

            View paddingLeft = cellView.findViewById(R.id.cell_padding_left);
            View paddingRight = cellView.findViewById(R.id.cell_padding_right);

            if(paddingLeft!=null&&paddingRight!=null){

                // Left padding shows only on the first cell and right padding only on the cell at
                // getCount()-1. Because getCount includes the loader row, with 3 items plus the
                // loader the last item (position 2) keeps its right padding hidden.
                if (pos == 0){

                    paddingLeft.setVisibility(View.VISIBLE);

                } else {

                    paddingLeft.setVisibility(View.GONE);
                }

                if (pos == getCount()-1){

                    paddingRight.setVisibility(View.VISIBLE);

                } else {

                    paddingRight.setVisibility(View.GONE);
                }
            }

            ImageView imageCustom = (ImageView) cellView.findViewById(R.id.cell_custom_image);
            TextView textCustom = (TextView) cellView.findViewById(R.id.cell_custom_text);
            ProgressBar progressBar = (ProgressBar) cellView.findViewById(R.id.cell_custom_pb);

            // This branch runs only for positions below the list size, so getItem returns an item
            // here.
            CustomLobbyItem item = getItem(pos);

            String currentArtwork = item.getArtwork();
            String customTitleText = item.getTitle();

            // The title text is shown only when the artwork does not already carry the title.
            // Otherwise it is cleared, since a recycled cell may still hold earlier text.
            if(!item.getHasArtworkTitleSafe()){

                textCustom.setText(customTitleText);
            } else {

                textCustom.setText(null);
            }

            // The progress bar is shown while the picture manager loads the artwork. Without
            // artwork the image is cleared, so a recycled cell does not show an earlier picture.
            if (currentArtwork != null){

                progressBar.setVisibility(View.VISIBLE);
                pictureManager.displayImage(currentArtwork, imageCustom);

            } else {

                progressBar.setVisibility(View.INVISIBLE);
                imageCustom.setImageDrawable(null);

            }

            // Runs after all base binding, so an override sees fully filled views.
            customizeCell(item, cellView);
        }

        return cellView;
    }

    /**
     * Does nothing by default; subclasses override it to add per-cell changes.
     */
    public void customizeCell(CustomLobbyItem item, View cellView){

    }

    /**
     * The list is stored by reference, so changes made to it later show up on the next refresh.
     */
    public void setLobbyCustomItems(List<CustomLobbyItem> customItems){

        lobbyCustom = customItems;
        super.notifyDataSetChanged();
    }

    /**
     * Hands the selected item's URL to the redirection worker and logs the click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicking the loader row yields null, so it triggers no redirection or analytics.
        CustomLobbyItem item = getItem(position);

        Log.d("debug", "lobby item clicked");

        if (item != null) {

            String urlToLoad = item.getUrl();

            Log.d("debug", "go to url" + urlToLoad);

            redirectionWorker.redirectionToThis(urlToLoad);

            // Analytics is logged after the redirection has been handed to the worker.
            sendAnalytics(urlToLoad, item.getTitle(), item.getIdentifier());
        }
    }

    /*
                IUrlRedirectionListener
             */
    @Override
    public void redirectionToBrowser(Uri uri) {

        Intent intent = WebViewActivity.getIntentForUri(mactivity, uri);

        mactivity.startActivity(intent);
    }

    @Override
    public void redirectionToRewards() {

        // The tab changes only when the hosting activity is a tab activity; otherwise nothing
        // happens.
        if (mactivity instanceof AbstractTabFragmentActivity) {
            ((AbstractTabFragmentActivity) mactivity).setTabSelected("Redeem");
        }
    }

    @Override
    public void redirectionToReward(String rewardId) {
        // A null id is ignored. A connected user gets the reward detail in a new dialog fragment,
        // with the id under the catalog item key. Anyone else is sent to onboarding.
        if (rewardId != null) {

            if (LoginManager.getSharedInstance().isConnected()) {

                Bundle args = new Bundle();
                args.putString("INTENT_KEY_CATALOG_ITEM_PK", rewardId);

                SydetecDialogFragment sydetecDialogFragment = new SydetecDialogFragment(mactivity);

                RewardDetailFragment rewardDetailFragment = new RewardDetailFragment();
                rewardDetailFragment.setArguments(args);

                sydetecDialogFragment.pushFragment(rewardDetailFragment);

            } else {

                OnBoardingFragmentActivity.launch(mactivity, true);
            }
        }

    }

    @Override
    public void redirectionToEvent(String eventId) {

        // A signed-out user is sent to onboarding instead of the event room.
        if (LoginManager.getSharedInstance().getUser() == null) {
            OnBoardingFragmentActivity.launch(mactivity, true);
        } else {
            // The event is read from the local DAO by id. If it is not stored locally, nothing
            // opens.
            Event event = Sydetec.getSharedInstance().getDaoSession().getEventDao().load(eventId);
            if (event != null) {
                mactivity.startActivity(FanzoneModuleAccess.getEventRoomActivityIntent(event));
            }
        }
    }

    /**
     * AR redirection does nothing in this adapter.
     */
    @Override
    public void redirectionToAR() {

    }

    /**
     * Packs the URL, title and identifier into a map and logs it as a click on lobby.custom_item.
     */
    private void sendAnalytics(String urlToLoad, String title, String id) {

        Map<String, String> analyticsMap = new HashMap<>();

        analyticsMap.put("url_to_load", urlToLoad);
        analyticsMap.put("title", title);
        analyticsMap.put("id", id);

        Analytics.getInstance().logEvent("lobby.custom_item", "click", analyticsMap);
    }
}
