/*
 * Supplies rating games; the rating module casts each one to Rating.
 */
package com.sydetec.android.templates.event.timeline.rating;

import com.sydetec.android.sdk.model.AbstractGame;

import java.util.List;

public interface KWTimelineRatingModuleDataSource {
    List<AbstractGame> getRatings();
}
