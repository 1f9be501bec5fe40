package com.sydetec.android.sdk.controller.base;

import android.util.Log;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PaginatedObjectController fetches data from a web service page by page.
 * Once fully loaded it can also remove obsolete items from the local cache.
 *
 * It must be subclassed to provide the remote fetching of a page.
 */
public abstract class PaginatedObjectController<T> extends ObjectController<List<T>> {

    public static final int DEFAULT_PAGE_SIZE = 10;

    private int pageSize;
    private List<T> content;
    private boolean isFullyLoaded;

    private String TAG = getClass().getSimpleName();

    /**
     * Callbacks queued by fetchFirstPage while a remote fetch was in flight. They are handed to a
     * new first-page fetch once that fetch succeeds.
     */
    private List<ObjectControllerCallback<List<T>>> callbacks = new ArrayList<ObjectControllerCallback<List<T>>>();

    private boolean shouldRemoveOldItems;
    private boolean isFetchingFirstPage;

    /**
     * Will initialize a controller with default page size
     */
    public PaginatedObjectController() {
        this(DEFAULT_PAGE_SIZE);
    }

    /**
     * Will initialize a controller with a custom page size
     *
     * @param fetchSize
     */
    public PaginatedObjectController(int fetchSize) {
        super();

        if (fetchSize <= 0) {
            throw new IllegalArgumentException("Must have a positive fetch size");
        }
        pageSize = fetchSize;

        shouldRemoveOldItems = false;
        isFullyLoaded = false;
        isFetchingFirstPage = false;

        content = new ArrayList<T>();
    }

    /**
     * As soon as a fetched page brings fewer new items than the page size, a controller is
     * said to be loaded, it means that no further remote calls will be requested
     *
     * @return true when fully loaded, false otherwise.
     */
    public boolean isFullyLoaded() {
        return isFullyLoaded;
    }

    /**
     * Read-only view, so callers can't change the list that the next offset is computed from.
     */
    protected List<T> getContent() {
        return content != null ? Collections.unmodifiableList(content) : null;
    }

    // ITEMS PRIOR RETRIEVAL TO BUILTIN INTERNAL CALLBACK
    @Override
    protected final void fetchObjectRemotely(final ObjectControllerCallback<List<T>> callback) {
        if (callback == null)
            return;

        // Once fully loaded, no request is made. The cached list is returned tagged as local, and
        // the caller's syncing flag is still cleared through the callback.
        if (isFullyLoaded) {
            callback.onSuccess(getContent(), ObjectController.FETCH_MODE_LOCAL);
            return;
        }

        // The offset is the number of items held. For example, 20 items with page size 10 request
        // offset 20. A first-page fetch starts at 0.
        fetchObjectRemotelyWithOffset(isFetchingFirstPage ? 0 : content.size(), pageSize, new ClientCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> object) {
                if (object == null) {
                    callback.onError(new ClientError(), FETCH_MODE_REMOTE);
                    return;
                }

                // Later pages continue from content.size().
                if (isFetchingFirstPage)
                    isFetchingFirstPage = false;

                int amount = 0;

                // An empty list takes the page as it is. Otherwise only items not already present
                // (by equals) are appended, so amount counts new items only.
                if (content.size() == 0) {
                    content = object;
                    amount = object.size();
                }
                else {
                    List<T> updatedContent = new ArrayList<T>(content);

                    for (T currItem : object) {
                        if (!updatedContent.contains(currItem)) {
                            amount++;
                            updatedContent.add(currItem);
                        }
                    }

                    content = updatedContent;
                }

                // Fewer new items than a page marks the end. For example, page size 10 with 7 new
                // items sets fully loaded. A page made only of known items counts as the end too.
                if (amount < pageSize) {
                    isFullyLoaded = true;

                    // we now have to clear the old items, if any
                    if (shouldRemoveOldItems && canFetchObjectLocally()) {
                        AbstractDao<T, ?> dao = getDao();
                        if (dao == null) {
                            Log.w(TAG, "You must return a valid Dao for the auto clean to work");
                        }
                        else {
                            // Local rows missing from the fetched content are obsolete. removeAll
                            // matches them using T's equals.
                            List<T> allObjects = dao.loadAll();
                            allObjects.removeAll(content);
                            if (allObjects.size() > 0) {
                                T[] oldObjects = (T[]) allObjects.toArray();
                                dao.deleteInTx(oldObjects);
                                Log.w(TAG, "Auto cleaned " + oldObjects.length + " obsolete items");
                            }
                        }
                    }
                }
                else {
                    Log.d(TAG, "PaginatedObjectController cannot clear old content if canFetchObjectLocally == false");
                }

                if (callback != null)
                    callback.onSuccess(content, FETCH_MODE_REMOTE);

                // Callbacks queued while this fetch ran go to a follow-up first-page fetch, once
                // the callback above has ended this fetch's sync.
                if (callbacks.size() > 0)
                    _fetchFirstPage();
            }

            @Override
            public void onError(ClientError error) {
                if (callback != null)
                    callback.onError(error, FETCH_MODE_REMOTE);
            }
        });
    }

    /**
     * The queue is copied and emptied first, so callbacks added during this fetch wait for the
     * next round. Every copied callback gets the same result.
     */
    private void _fetchFirstPage() {
        if (callbacks.size() == 0)
            return;

        final List<ObjectControllerCallback<List<T>>> localCallbacks = new ArrayList<ObjectControllerCallback<List<T>>>();
        localCallbacks.addAll(callbacks);
        callbacks.clear();

        fetchObjectWithMode(FETCH_MODE_REMOTE, new ObjectControllerCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> object, int fetchMode) {
                for (ObjectControllerCallback<List<T>> callback : localCallbacks)
                    callback.onSuccess(object, fetchMode);
            }

            @Override
            public void onError(ClientError error, int fetchMode) {
                for (ObjectControllerCallback<List<T>> callback : localCallbacks)
                    callback.onError(error, fetchMode);
            }
        });
    }

    // FETCH FIRST AND NEXT PAGES

    /**
     * Will first clear the local cache and then start through the first page
     *
     * @param callback
     */
    public void fetchFirstPage(final ObjectControllerCallback<List<T>> callback) {
        fetchFirstPage(FETCH_MODE_REMOTE, callback);
    }

    /**
     * Will first clear the local cache and then start through the first page
     *
     * @param fetchMode
     * @param callback
     */
    public void fetchFirstPage(int fetchMode, final ObjectControllerCallback<List<T>> callback) {
        // While a remote fetch is running, the callback is queued and the remote bit is dropped. A
        // local part, if any, still runs now.
        if (isMode(fetchMode, FETCH_MODE_REMOTE) && isSyncing()) {
            if (callbacks == null)
                callbacks = new ArrayList<ObjectControllerCallback<List<T>>>();

            callbacks.add(callback);

            fetchMode &= ~FETCH_MODE_REMOTE;
        }

        // Clearing content and setting the first-page flag makes the next remote fetch start at
        // offset 0.
        if (fetchMode != 0) {
            // we need to clear the old data
            content.clear();
            isFullyLoaded = false;
            isFetchingFirstPage = true;

            fetchObjectWithMode(fetchMode, callback);
        }
    }

    /**
     * Will fetch the next page starting from the position last visited.
     *
     * @param callback
     */
    public void fetchNextPage(final ObjectControllerCallback<List<T>> callback) {
        fetchObjectWithMode(FETCH_MODE_REMOTE, callback);
    }

    // DISABLE THE AUTOMATIC UPDATING FOR PAGINATED OBJECTS

    /**
     * Do not allow updating periodically because paginated controllers need
     * to be explicitely loaded before they actually load themselves
     *
     * @param ignorePeriodicUpdates
     */
    @Override
    public void setUpdatesPeriodically(boolean ignorePeriodicUpdates) {
        // Always throws, for false as well, so periodic updates can't be turned on.
        throw new IllegalStateException("Cannot do automatic updates on a paginated object controller");
    }

    // CLEANING OLD ITEMS

    /**
     * Returns the dao used to remove obsolete local items
     *
     * @return
     */
    protected AbstractDao<T, ?> getDao() {
        // Returning null disables the auto clean, which then only logs a warning.
        return null;
    }

    /**
     * Will automatically remove all old items once the controller has fully loaded
     *
     * canFetchObjectLocally must return true as well as getDao in order for this to work
     *
     * @param shouldRemoveOldItems
     */
    public void setShouldRemoveOldItems(boolean shouldRemoveOldItems) {
        this.shouldRemoveOldItems = shouldRemoveOldItems;
    }

    // ABSTRACT METHODS

    /**
     * This method must be overridden to return the data from the offset
     * up to limit number of items in the current set
     *
     * @param offset
     * @param fetchSize
     * @param callback
     */
    protected abstract void fetchObjectRemotelyWithOffset(int offset, int fetchSize, ClientCallback<List<T>> callback);
}
