package com.sydetec.android.sdk.client;

import android.net.Uri;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.SingleObjectListCallback;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.model.AbstractGameTemplate;

/**
 * GameTemplateClient will get a GameTemplate from a game template identifier.
 *
 */
public class GameTemplateClient extends ModelClient {

    private final static String TAG = GameTemplateClient.class.getSimpleName();

    /**
     * Uses a new NetworkClient of its own.
     */
    public GameTemplateClient() {
        this(new NetworkClient());
    }

    /**
     * Package-private so that a NetworkClient can be supplied by tests.
     */
    GameTemplateClient(final NetworkClient networkClient) {
        super(networkClient);
    }

    /**
     * Sends a request to the Sydetec System for a {@link AbstractGameTemplate} with the given Id
     *
     * @param gameTemplateId Id to retrieve
     * @param callback called with the result
     */
    public void getGameTemplateWithIdentifier(final String gameTemplateId, final ClientCallback<AbstractGameTemplate> callback) {
        // Only a null id is rejected here. An empty id goes on to the request, unlike
        // GameClient.getGameTemplate, which rejects both.
        if (gameTemplateId == null) {
            callErrorCallback(callback, new MissingParameterError(GameTemplateClient.class, "String gameTemplateId"));
            return;
        }
        final Uri uri = NetworkClient.buildFullUri("/games/templates/" + gameTemplateId + "/");
        // SingleObjectListCallback adapts the parsed response to a callback that takes one
        // template.
        networkClient.getPath(uri, "GameTemplate", new SingleObjectListCallback(callback));
    }

}
