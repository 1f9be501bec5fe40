/*
 * Turns question games into timeline entries and question cells. Each call to getTimelineObjects
 * reads the current questions from the data source and wraps each one in a new timeline object
 * that points back to this module. getCellView supplies a question cell for an entry, reusing the
 * given view when it is already a question cell. When a cell is tapped, the question is passed to
 * the listener, but only if it is still open. The data source and listener are set after
 * construction; until a data source is set, getTimelineObjects returns null, not an empty list.
 */
package com.sydetec.android.templates.event.timeline.question;

import android.content.Context;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineModuleInterface;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.util.ArrayList;
import java.util.List;

/** A module for a timeline creates the UI component and manages the model objects. */
public class KWTimelineQuestionModule implements KWTimelineModuleInterface {

    /**
     * Held for the timeline through getEvent and setEvent; nothing else in this class reads it.
     */
    private Event event;
    private KWTimelineQuestionModuleDataSource dataSource;
    private OpenQuestionListener onOpenQuestionListener;

    public KWTimelineQuestionModule(Event event) {
        setEvent(event);
    }

    @Override
    public Event getEvent() {
        return event;
    }

    @Override
    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public KWTimelineCellView getCellView(
            Context context, KWTimelineObjectInterface timelineObject, KWTimelineCellView cellViewToReuse) {
        // A missing view, or a cell of another module's type, is replaced by a new question cell;
        // a matching cell is reused by pointing it at the new object.
        if (cellViewToReuse == null || !(cellViewToReuse instanceof KWTimelineQuestionCellView)) {
            cellViewToReuse = new KWTimelineQuestionCellView(context, timelineObject);
        } else {
            cellViewToReuse.setTimelineObject(timelineObject);
        }
        return cellViewToReuse;
    }

    @Override
    public String getCellViewReuseIdentifier(KWTimelineObjectInterface timelineObject) {
        // Every question entry shares one identifier, the same single value listed by
        // getAllCellViewReuseIdentifiers.
        return "question_cell";
    }

    @Override
    public ArrayList<String> getAllCellViewReuseIdentifiers() {
        ArrayList<String> retValue = new ArrayList<>(1);
        retValue.add("question_cell");
        return retValue;
    }

    @Override
    public ArrayList<? extends KWTimelineObjectInterface> getTimelineObjects() {
        ArrayList<KWTimelineQuestionObject> retValue = null;
        // Without a data source the result is null; with one, an empty question list gives an
        // empty list.
        if (dataSource == null) {
            retValue = null;
        } else {
            retValue = new ArrayList<>();
            List<AbstractGame> questions = dataSource.getQuestions();
            for (AbstractGame question : questions) {
                // Each wrapper keeps a reference to this module, so the timeline can route taps on
                // it back to didTouchTimelineCell.
                KWTimelineQuestionObject timelineObject = new KWTimelineQuestionObject(this, question);
                retValue.add(timelineObject);
            }
        }
        return retValue;
    }

    public KWTimelineQuestionModuleDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(KWTimelineQuestionModuleDataSource questionDataSource) {
        dataSource = questionDataSource;
    }

    @Override
    public void didTouchTimelineCell(KWTimelineObjectInterface timelineObject) {
        // A tap does nothing when there is no listener, no object, or the question is closed.
        if (onOpenQuestionListener != null) {
            if (timelineObject != null) {
                // The cast assumes the object came from this module's getTimelineObjects.
                KWTimelineQuestionObject questionObject = (KWTimelineQuestionObject) timelineObject;
                AbstractGame question = questionObject.getQuestion();
                if (question.isOpen()) {
                    onOpenQuestionListener.openQuestion(question);
                }
            }
        }
    }

    /**
     * Holds nothing that needs releasing, so close does no work.
     */
    @Override
    public void close() {
    }

    public OpenQuestionListener getOnOpenQuestionListener() {
        return onOpenQuestionListener;
    }

    /**
     * Passing null turns off tap forwarding.
     */
    public void setOnOpenQuestionListener(OpenQuestionListener onOpenQuestionListener) {
        this.onOpenQuestionListener = onOpenQuestionListener;
    }

    /**
     * Receive open question notifications.
     */
    public interface OpenQuestionListener {
        /**
         * Open the question
         *
         * @param question The question to open
         */
        void openQuestion(AbstractGame question);
    }

}
