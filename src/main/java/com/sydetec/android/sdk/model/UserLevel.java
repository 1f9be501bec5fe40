package com.sydetec.android.sdk.model;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.R;

/**
 * Value object representing the level of a user defined by the number of points
 * accumulated by this user.
 */
public class UserLevel {

    private static final String TAG = UserLevel.class.getSimpleName();

    /**
     * Levels are grouped five to a grade: level 7 is grade 2, progress 2.
     */
    public static final int PROGRESS_STEPS_PER_GRADE = 5;

    public final int level;
    public final int grade;
    public final int progress;
    private String title;
    private String message;

    /**
     * Loaded once from resources by getLevelList under the class lock; index i holds the
     * definition of level i.
     */
    private static LevelDefinition[] levelList;

    private UserLevel(int level, int grade, int progress) {
        this.level = level;
        this.grade = grade;
        this.progress = progress;
    }

    private UserLevel(int level, int grade, int progress, String title, String message) {
        this.level = level;
        this.grade = grade;
        this.progress = progress;
        this.title = title;
        this.message = message;
    }

    /**
     * Factory method. Returns a UserLevel instance for the given level.
     */
    public static UserLevel newInstanceFromLevel(int level) {
        // Negative levels give null instead of an object.
        if (level < 0) {
            return null;
        }

        int grade = level / PROGRESS_STEPS_PER_GRADE + 1;
        int progress = level % PROGRESS_STEPS_PER_GRADE;

        return new UserLevel(level, grade, progress);
    }

    /**
     * Factory method. Returns a UserLevel instance for the given grade and
     * progress.
     *
     * @return The user level object or null if given parameters do not define a
     * valid level.
     */
    public static UserLevel newInstanceFromGradeAndProgress(int grade, int progress) {
        UserLevel level;
        // Progress equal to PROGRESS_STEPS_PER_GRADE is accepted, so grade 1 progress 5 and grade
        // 2 progress 0 both give level 5.
        if (grade < 1 || progress < 0 || progress > PROGRESS_STEPS_PER_GRADE) {
            level = null;
        } else {
            int levelValue = (grade - 1) * PROGRESS_STEPS_PER_GRADE + progress;
            level = new UserLevel(levelValue, grade, progress);
        }

        return level;
    }

    /**
     * Factory method. Returns a UserLevel instance for the given number of
     * points.
     *
     * @return The user level object or null if the user has not reached any
     * level.
     */
    public static UserLevel newInstanceFromUserPoints(int points) {
        UserLevel level = null;
        final LevelDefinition[] levelList = getLevelList();
        if (levelList != null) {
            // Scans from the highest level down, so entries must be in ascending requiredPoints.
            // Points must exceed the threshold: with thresholds 0 and 100, 100 points gives level
            // 0 and 101 gives level 1.
            for (int i = levelList.length - 1; i >= 0; i--) {
                if (points > levelList[i].requiredPoints) {
                    int level_ = i;
                    int grade = i / PROGRESS_STEPS_PER_GRADE + 1;
                    int progress = i % PROGRESS_STEPS_PER_GRADE;

                    // Make sure that all values are set include title and
                    // message for safety.
                    final String levelTitle = levelList[i].title;
                    final String levelUpMessage = levelList[i].message;
                    // A blank title or message yields null rather than a lower level, because the
                    // loop breaks anyway.
                    if ((levelTitle != null)
                            && (levelUpMessage != null)
                            && (levelTitle.trim().length() != 0)
                            && levelUpMessage.trim().length() != 0) {

                        level = new UserLevel(level_, grade, progress,
                                levelTitle, levelUpMessage);
                    }
                    break;
                }
            }
        }

        return level;
    }

    private synchronized static LevelDefinition[] getLevelList() {
        LevelDefinition[] ret = null;
        if (levelList == null) {
            // Needs the Sydetec shared instance to hold a context before the first lookup.
            Resources res = Sydetec.getSharedInstance().getContext().getResources();
            TypedArray userLevels = res.obtainTypedArray(R.array.user_levels);
            // Each user_levels entry must reference a string array of exactly three items: title,
            // required points as an integer, message.
            levelList = new LevelDefinition[userLevels.length()];
            for (int i = 0; i < userLevels.length(); i++) {
                // 0 is the default for an entry that is not a resource reference.
                int id = userLevels.getResourceId(i, 0);
                if (id > 0) {
                    String[] arr = res.getStringArray(id);
                    if (arr != null && arr.length == 3) {
                        try {
                            int pointsRequired = Integer.parseInt(arr[1]);
                            levelList[i] = new LevelDefinition(pointsRequired,
                                    arr[0], arr[2]);
                        } catch (NumberFormatException ex) {
                            Log.d(TAG, "Failed to load level definitions because of a bad string array at index: "
                                            + i,
                                    ex);
                            // The TypedArray is recycled on every exit path, since it must be
                            // returned to the system after use.
                            userLevels.recycle();
                            // ret is still null here, so a failed load reports no levels to this
                            // caller.
                            return ret;
                        }
                    } else {
                        Log.d(TAG, "Failed to load level definitions because of a bad string array at index: "
                                        + i);
                        userLevels.recycle();
                        return ret;
                    }
                } else {
                    Log.d(TAG, "Failed to load level definitions because of a bad id at index: "
                            + i);
                    userLevels.recycle();
                    return ret;
                }
            }
            userLevels.recycle();
        }
        ret = levelList;
        return ret;
    }

    /**
     * @return the message of this level. Might not be available depending on
     * how this UserLevel object was created.
     */
    public String getLevelUpMessage() {
        if (message == null) {
            final LevelDefinition[] levels = getLevelList();
            // A level beyond the loaded list leaves the message null; a found value is cached in
            // the instance.
            if (levels != null && level < levels.length) {
                message = levels[level].message;
            }
        }
        return message;
    }

    /**
     * @return the title of this level. Might not be available depending on how
     * this UserLevel object was created.
     */
    public String getLevelTitle() {
        if (title == null) {
            final LevelDefinition[] levels = getLevelList();
            // Same lookup and caching as getLevelUpMessage.
            if (levels != null && level < levels.length) {
                title = levels[level].title;
            }
        }
        return title;
    }

    /**
     * One parsed user_levels entry.
     */
    private static class LevelDefinition {

        public final int requiredPoints;
        public final String title;
        public final String message;

        LevelDefinition(int requiredPoints, String title, String message) {
            this.requiredPoints = requiredPoints;
            this.title = title;
            this.message = message;
        }

    }

}
