/*
 * Wraps one question game as a timeline entry, paired with the module that created it. The
 * timeline orders the entry by the question's local trigger time and sends taps back through that
 * module.
 */
package com.sydetec.android.templates.event.timeline.question;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.Date;

public class KWTimelineQuestionObject implements KWTimelineObjectInterface {

    private KWTimelineQuestionModule timelineModule;

    private AbstractGame question;

    public KWTimelineQuestionObject(KWTimelineQuestionModule timelineModule, AbstractGame question) {
        this.timelineModule = timelineModule;
        this.question = question;
    }

    @Override
    public Date getDate() {
        // The time is read from the question on every call, so later changes to the question show
        // up here.
        return question.getLocalTriggerTime();
    }

    @Override
    public KWTimelineModuleInterface getTimelineModule() {
        return timelineModule;
    }

    public AbstractGame getQuestion() {
        return question;
    }

}
