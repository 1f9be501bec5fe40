/*
 * Base class for paginated lobby listings, with a default page size of 10. It holds a LobbyClient
 * and an optional tag filter that subclasses pass to their remote calls. client has no
 * initializer, so the constructor always creates a new LobbyClient.
 */
package com.sydetec.android.sdk.controller;

import com.sydetec.android.sdk.client.LobbyClient;
import com.sydetec.android.sdk.controller.base.PaginatedObjectController;

public abstract class LobbyItemObjectController<T> extends PaginatedObjectController<T> {

    protected LobbyClient client;
    protected String tagFilter = null;

    public LobbyItemObjectController(final int pageSize) {
        super(pageSize);

        if(client == null) {
            client = new LobbyClient();
        }
    }

    public LobbyItemObjectController() {
        this(10);
    }

    public void setTagFilter(String tagFilter) {
        this.tagFilter = tagFilter;
    }
}
