package com.sydetec.android.templates.event.timeline;

import android.content.Context;
import android.widget.BaseAdapter;

import com.sydetec.android.sdk.model.AbstractGame;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract Adapter class to be used as a base class for more complex Adapter instances.
 */
public abstract class AbstractGamesListAdapter extends BaseAdapter {

    private Context context;
    private List<AbstractGame> list;

    public AbstractGamesListAdapter(Context context) {
        this(context, null);
    }

    public AbstractGamesListAdapter(Context context, List<AbstractGame> list) {

        if (context == null) throw new NullPointerException("Cannot have a null Context");

        // A null list becomes an empty ArrayList, so getCount and the append methods work from the
        // start.
        final List<AbstractGame> gameList = (list == null) ? new ArrayList<AbstractGame>() : list;

        this.context = context;
        this.list = gameList;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public AbstractGame getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are sorted or removed.
        return position;
    }


    public void setGameList(List<AbstractGame> list) {
        // A non-null list is kept as given and a null list becomes an empty ArrayList; later
        // appends and removals change this same list object.
        this.list = (list == null) ? new ArrayList<AbstractGame>() : list;
        notifyDataSetChanged();
    }

    public void appendToGameList(AbstractGame game) {
        list.add(game);
        notifyDataSetChanged();
    }

    public void appendToGameList(List<AbstractGame> games) {
        list.addAll(games);
        notifyDataSetChanged();
    }

    public void removeFromGameList(AbstractGame game) {
        list.remove(game);
        notifyDataSetChanged();
    }

    public void removeFromGameList(List<AbstractGame> games) {
        list.removeAll(games);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {

        sortObjects(list);
        super.notifyDataSetChanged();
    }

    /**
     * Sorts the list in place; the default keeps insertion order.
     */
    protected void sortObjects(List<AbstractGame> list) {
        // Meant to be overriden
    }
}
