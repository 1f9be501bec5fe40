package com.sydetec.android.sdk.managers;

import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.model.UserLevel;

/**
 * This class is good for tracking when user level increases from the point of creation, i.e.
 * it will fire the onLevelUp event because it keeps track of the points added.
 */
public class UserLevelManager {

	private final User user;

    /**
     * Running total that starts from the user's stored points; only additions through this manager
     * raise it.
     */
    private int points;

    /**
     * Highest level already announced, so each level fires onLevelUp at most once.
     */
    private int lastLevelSeen;

	private LevelUpListener listener;


	/**
	 * Create the UserLevelManager
	 * @param user    the user to track
	 */
	public UserLevelManager(User user) {
		if (user == null) {
			throw new NullPointerException();
		}

		this.user = user;

        this.points = user.getPointsSafe();
        this.lastLevelSeen = user.getLevel().level;
	}

	/**
	 * Adds points to the user. Will trigger the {@link LevelUpListener#onLevelUp(UserLevel)} callback if
     * this UserLevelManager has been told of all the user's points and a new level is reached by adding
     * these points, i.e. assumes you are both loading your user and adding points, nothing else.
	 */
	public void addPoints(int points) {
		// Zero or negative amounts are ignored; they never lower the tracked total.
		if (points > 0) {
			this.points += points;

            UserLevel newLevel = UserLevel.newInstanceFromUserPoints(this.points);
            UserLevel userLevel = user.getLevel();

            // Must exceed both the stored user level and the last announced level. For example,
            // stored level 3 with added points reaching level 4 fires once; further points still
            // at level 4 fire nothing.
            if (newLevel.level > userLevel.level && newLevel.level > lastLevelSeen) {
                lastLevelSeen = newLevel.level;

                // The level is recorded even without a listener, so a listener set later is not
                // told about levels already reached.
                if (listener != null) {
                    listener.onLevelUp(newLevel);
                }
            }
		}
	}

	/**
	 * Sets a listener to be notified about user level changes
	 */
	public void setListener(LevelUpListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback interface for when the user's level changes
	 */
	public interface LevelUpListener {
		/**
		 * Called when a user levels up
		 * @param userLevel the user's level
		 */
		public void onLevelUp(UserLevel userLevel);
	}
}
