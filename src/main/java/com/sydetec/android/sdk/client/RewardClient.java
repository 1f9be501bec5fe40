package com.sydetec.android.sdk.client;

import android.net.Uri;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.SingleObjectListCallback;
import com.sydetec.android.sdk.client.base.VoidClientCallback;
import com.sydetec.android.sdk.client.error.InvalidParameterError;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.client.error.NeedsAuthenticationToken;
import com.sydetec.android.sdk.internal.client.base.NetworkClient;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Reward;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The `RewardClient` class is responsible to do all actions related to reward models on the network.
 *
 */
public class RewardClient extends ModelClient {

    public RewardClient() {
        this(new NetworkClient());
    }

    RewardClient(NetworkClient networkClient) {
        super(networkClient);
    }

    // region Public

    /**
     * Retrieves all the rewards of the current game (no max limit).
     * <p/>
     * This method retrieves all the rewards for the current game and pass the result
     * to the callback.
     *
     * @param callback The callback that will receive the list of reward models.
     */
    public void getAllRewards(ClientCallback<List<Reward>> callback) {
        // No skip or limit is sent, so the server decides how many rewards come back.
        Uri uri = NetworkClient.buildFullUri("/rewards/");
        networkClient.getPath(uri, "Reward", callback);
    }

    /**
     * Retrieves the list of rewards of the current game using a max limit of rewards to retrieve.
     * <p/>
     * This method retrieves the list of rewards available for the current game.
     *
     * @param skip     The number of rewards to skip.
     * @param limit    The limit of rewards to retrieve from the server.
     * @param callback The callback that will receive the list of reward models.
     */
    public void getRewards(int skip, int limit, ClientCallback<List<Reward>> callback) {
        // Skip may be 0 but limit must be at least 1. Invalid values go to the callback, and no
        // request is made.
        if(skip < 0) {
            callErrorCallback(callback, new InvalidParameterError(RewardClient.class, "skip : " + skip));
        } else if(limit <= 0) {
            callErrorCallback(callback, new InvalidParameterError(RewardClient.class, "limit : " + limit));
        } else {
            Map<String, String> params = new HashMap<String, String>(2);

            String limitString = String.valueOf(limit);
            params.put("limit", limitString);

            String skipString = String.valueOf(skip);
            params.put("skip", skipString);

            Uri uri = NetworkClient.buildFullUri("/rewards/", params);
            networkClient.getPath(uri, "Reward", callback);
        }
    }

    /**
     * Retrieves a reward for the provided identifier.
     * <p/>
     * This method retrieves a reward for the provided identifier.
     *
     * @param rewardId The identifier of the reward to get.
     * @param callback The callback that will receive the reward model.
     */
    public void getRewardWithIdentifier(String rewardId, ClientCallback<Reward> callback) {
        // Null or empty identifiers never reach the network.
        if (SydetecUtils.containsNullOrEmpty(rewardId)) {
            callErrorCallback(callback, new MissingParameterError(RewardClient.class, "String rewardId"));
        } else {
            Uri uri = NetworkClient.buildFullUri("/rewards/" + rewardId + "/");
            // The response is parsed as Reward objects, and SingleObjectListCallback is what
            // delivers the result to the single-Reward callback.
            networkClient.getPath(uri, "Reward", new SingleObjectListCallback(callback));
        }
    }

    /**
     * Start an order for a reward with a given provided identifier and transmit the email of the
     * user.
     * <p/>
     * This method will order a reward on the server.
     *
     * @param rewardId The reward identifier
     * @param email    The email of the user ordering the reward
     * @param callback The callback that will receive the result of the request.
     */
    public void redeemRewardWithIdentifier(String rewardId, String email, ClientCallback<Void> callback) {

        // The checks run in this order: missing values, then email format, then login. A
        // logged-out caller with a malformed email therefore gets InvalidParameterError, not
        // NeedsAuthenticationToken.
        if (SydetecUtils.containsNullOrEmpty(rewardId, email)) {
            callErrorCallback(callback, new MissingParameterError(RewardClient.class, "String rewardId", "String email"));
        } else if (!SydetecUtils.checkEmail(email)) {
            callErrorCallback(callback, new InvalidParameterError(RewardClient.class, "email: " + email));
        } else if (!LoginManager.getSharedInstance().canConnect()) {
            callErrorCallback(callback, new NeedsAuthenticationToken());
        } else {
            // The order is placed by posting the reward id and the email to "/orders/". The body
            // does not name the user.
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("reward_id", rewardId);
            params.put("email", email);

            Uri uri = NetworkClient.buildFullUri("/orders/");
            networkClient.postPath(uri, params, new VoidClientCallback(callback));
        }
    }

    // endregion
}
