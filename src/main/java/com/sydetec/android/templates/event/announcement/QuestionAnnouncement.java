/*
 * Announces the result of an answered question and can share that result to Facebook. The question
 * is either passed in directly or reloaded from the DAO by the id that _writeToBundle saved, so an
 * announcement survives being written to and rebuilt from a Bundle. It builds a
 * QuestionAnnouncementView, plays a correct or incorrect sound when revealed, and logs analytics
 * before sharing the question's artwork with a congratulation message.
 */
package com.sydetec.android.templates.event.announcement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sydetec.android.components.sharing.SharingInfo;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.managers.AbstractPictureManagerListener;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.SocialHub;
import com.sydetec.android.utils.SoundUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionAnnouncement extends BaseAnnouncement {

    /**
     * The class name is joined directly to the suffix, with no separator, to form the bundle key.
     */
    private static final String BUNDLE_KEY_QUESTION_ID = QuestionAnnouncement.class.getName().concat("BUNDLE_KEY.QUESTION_ID");

    private Question question;

    public QuestionAnnouncement(final Bundle from) {
        super(from);

        // With a null bundle the question stays null. The view and the reveal sound both accept
        // that case.
        if (from != null) {
            final String questionId = from.getString(BUNDLE_KEY_QUESTION_ID);
            question = Sydetec.getSharedInstance().getDaoSession().getQuestionDao().load(questionId);
        }
    }

    public QuestionAnnouncement(final Question question) {
        super(null);

        this.question = question;
    }

    @Override
    protected BaseAnnouncementView _createAnnouncementView(final Context context) {
        final QuestionAnnouncementView questionView = new QuestionAnnouncementView(context);
        questionView.populate(question);
        return questionView;
    }

    @Override
    protected void _announcementRevealedToUser() {
        // A missing question is treated as a wrong answer for the sound.
        if (question == null) {
            SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_response_incorrect);
        } else if (question.isUserCorrect()) {
            SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_response_correct);
        } else {
            SoundUtils.playSound(Sydetec.getSharedInstance().getContext(), R.raw.kw_response_incorrect);
        }
    }

    @Override
    protected void _writeToBundle(final Bundle dest) {
        // Nothing is written when there is no question, so a later restore reads no id.
        if (question != null) {
            dest.putString(BUNDLE_KEY_QUESTION_ID, question.getIdentifier());
        }
    }

    @Override
    public void shareToFacebook(final Activity activity) {
        // Analytics are logged first, before the artwork request starts. The share itself happens
        // only inside onFinish, once the bitmap has been delivered.
        sendAnalytics();

        PictureManager.getDefault().loadImage(question.getQuestionTemplate().getArtwork(), new AbstractPictureManagerListener() {
            @Override
            public void onFinish(final PictureManager manager, final String uri, final Bitmap bitmap) {
                // The template's congratulation text is filled in from the event, the template and
                // the user's chosen answer.
                final String messageString = SydetecUtils.getReplacedString(question.getQuestionTemplate().getSharingCongratsText(),
                        question.getEvent(), question.getQuestionTemplate(), question.getUserSelectedChoice());

                final SharingInfo sharingInfo = new SharingInfo(messageString, bitmap, activity);

                SocialHub.share(SocialHub.SharingService.Facebook, SocialHub.SharingSource.QuestionAnsweredCorrectly, sharingInfo);
            }
        });
    }

    /**
     * Every field is read straight from question, so this path requires a non-null question that
     * has a selected choice.
     */
    private void sendAnalytics() {
        final Map<String, String> analyticsInfo = new HashMap<String, String>();

        analyticsInfo.put("title", question.getFullTitle());
        analyticsInfo.put("question_id", question.getIdentifier());
        analyticsInfo.put("template_id", question.getGameTemplateId());
        analyticsInfo.put("is_correct", String.valueOf(question.isUserCorrect()));
        analyticsInfo.put("choice_id", question.getUserSelectedChoiceId());
        analyticsInfo.put("choice", question.getUserSelectedChoice().getTitle());

        Analytics.getInstance().logEvent("question.result", "share", analyticsInfo);
    }
}
