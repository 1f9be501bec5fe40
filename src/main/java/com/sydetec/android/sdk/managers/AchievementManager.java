/*
 * Works out which achievements the logged-in user has unlocked across the leaderboards of one
 * event. The public method resets a shared result list, then visits the leaderboards one at a
 * time. Each step waits for an asynchronous rank lookup and achievement fetch before it moves on.
 * For each leaderboard, the user's rank is read, a tag is built from the first two colon-separated
 * parts of the leaderboard identifier, achievements for that tag are fetched, and those tagged
 * with the rank are kept. The first error stops the walk and goes to the caller.
 */
package com.sydetec.android.sdk.managers;

import com.sydetec.android.sdk.client.AchievementClient;
import com.sydetec.android.sdk.client.EventClient;
import com.sydetec.android.sdk.client.LeaderboardClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.MissingParameterError;
import com.sydetec.android.sdk.model.Achievement;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Leaderboard;
import com.sydetec.android.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

public class AchievementManager {

    Event event;
    /**
     * Filled across the asynchronous steps of one walk and replaced at the start of each
     * achievementsUnlocked call.
     */
    List<Achievement> achievements;

    public AchievementManager(Event event) {
        this.event = event;
    }


    public void achievementsUnlocked(final ClientCallback<List<Achievement>> callback) {

        // Without an event there are no leaderboards to walk. The error names EventClient as the
        // class whose parameter is missing.
        if (event == null) {

            if (callback != null) {
                callback.onError(new MissingParameterError(EventClient.class, "Event event"));
            }

            return;
        }

        final List<Leaderboard> leaderboardList = event.getLeaderboardList();
        achievements = new ArrayList<Achievement>();

        // The walk starts at index 0. The wrapper only forwards to the caller's callback and
        // guards against that callback being null.
        achievementsUnlockedForLeaderboardList(leaderboardList, 0, new ClientCallback<List<Achievement>>() {
            @Override
            public void onSuccess(List<Achievement> result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(ClientError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

    }

    // Walks the leaderboards one by one, skipping the event's own leaderboard, and collects unlocked achievements
    private void achievementsUnlockedForLeaderboardList(final List<Leaderboard> leaderboardList, final int index, final ClientCallback<List<Achievement>> callback) {

        // Once the index passes the last leaderboard, the collected list is reported. An empty
        // leaderboard list therefore reports an empty result at once.
        if (index < leaderboardList.size()) {

            Leaderboard leaderboard = leaderboardList.get(index);

            // Matching is by identifier, and it calls equals on the event's identifier, so that
            // identifier must not be null.
            if (event.getIdentifier().equals(leaderboard.getIdentifier()))
                achievementsUnlockedForLeaderboardList(leaderboardList, index + 1, callback);
            else {

                achievementsUnlockedForLeaderboard(leaderboard, new ClientCallback<List<Achievement>>() {
                    @Override
                    public void onSuccess(List<Achievement> someAchievements) {
                        AchievementManager.this.achievements.addAll(someAchievements);
                        // Recursing from inside the success callback keeps the requests in
                        // sequence: the next leaderboard is only queried after this one has
                        // answered.
                        achievementsUnlockedForLeaderboardList(leaderboardList, index + 1, callback);
                    }

                    @Override
                    public void onError(ClientError error) {
                        // An error ends the walk. Achievements gathered so far are not reported.
                        callback.onError(error);
                    }

                });

            }

        } else
            callback.onSuccess(achievements);

    }

    private void achievementsUnlockedForLeaderboard(final Leaderboard leaderboard, final ClientCallback<List<Achievement>> callback) {

        // A user must be logged in. getUser() is dereferenced without a null check.
        User currentUser = LoginManager.getSharedInstance().getUser();
        LeaderboardClient leaderboardClient = new LeaderboardClient();

        leaderboardClient.getRankInLeaderboardForUser(leaderboard.getIdentifier(), currentUser.getIdentifier(), new ClientCallback<Integer>() {
            @Override
            public void onSuccess(final Integer rankNumber) {

                // A null rank ends in an error, which stops the whole walk in the caller.
                if (rankNumber != null) {

                    String tournamentTag = null;
                    // For the identifier "a:b:c", the parts are a, b and c, so the tag is "a:b".
                    // An identifier with no colon gives no tag and leads to an error.
                    String components[] = leaderboard.getIdentifier().split(":");
                    if (components.length > 1) {
                        tournamentTag = components[0] + ":" + components[1];
                    }

                    if (tournamentTag != null) {
                        AchievementClient achievementClient = new AchievementClient();
                        achievementClient.getAchievementsForTag(tournamentTag, new ClientCallback<List<Achievement>>() {
                            @Override
                            public void onSuccess(List<Achievement> availableAchievements) {
                                List<Achievement> achievementsUnlocked = getAchievementsUnlockedinListForUserRank(availableAchievements, rankNumber);
                                if (callback != null) {
                                    callback.onSuccess(achievementsUnlocked);
                                }
                            }

                            @Override
                            public void onError(ClientError error) {
                                if (callback != null) {
                                    // The error received here is not passed on. A new ClientError
                                    // with no details is sent instead.
                                    callback.onError(new ClientError());
                                }
                            }
                        });
                    }
                    else {
                        callback.onError(new ClientError());
                    }

                }
                else {
                    if (callback != null) {
                        callback.onError(new ClientError());
                    }
                }
            }

            @Override
            public void onError(ClientError clientError) {
                if (callback != null) {
                    callback.onError(new ClientError());
                }

            }

        });

    }

    /**
     * Keeps, in their given order, the fetched achievements whose tags contain the rank tag built
     * below.
     */
    private List<Achievement> getAchievementsUnlockedinListForUserRank(List<Achievement> availableAchievements, int number) {
        List<Achievement> achievementsUnlocked = new ArrayList<Achievement>();
        // For example, rank 3 gives the tag "rank:3".
        String rankTag = "rank:"+number;

        for (Achievement achievement : availableAchievements) {
            if (achievement.getTags().contains(rankTag)) {
                achievementsUnlocked.add(achievement);
            }
        }
        return achievementsUnlocked;
    }
}
