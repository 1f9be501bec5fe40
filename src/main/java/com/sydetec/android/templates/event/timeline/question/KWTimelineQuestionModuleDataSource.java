/*
 * Supplies the question games that the question module turns into timeline entries.
 */
package com.sydetec.android.templates.event.timeline.question;

import com.sydetec.android.sdk.model.AbstractGame;

import java.util.List;

public interface KWTimelineQuestionModuleDataSource {
    List<AbstractGame> getQuestions();
}
