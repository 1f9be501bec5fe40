/*
 * Shows the result of an answered question. inflate sets up the points and credits labels, the
 * dashed line and tablet sizing. populate fills in the artwork, the title, the correct answer and
 * the share of all answers that picked it. It then switches between a win layout (with rewards and
 * a share button) and a loss layout (with the user's answer, zero rewards and no share button).
 * ChoiceHolder works out one choice's answer share and draws it as a pie chart and a percentage.
 */
package com.sydetec.android.templates.event.announcement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.components.views.AnswerPercentView;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.QuestionTemplateChoice;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.DrawableUtils;

import java.util.Map;

public class QuestionAnnouncementView extends BaseAnnouncementView {

    public QuestionAnnouncementView(final Context context) {
        super(context);
    }

    public QuestionAnnouncementView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionAnnouncementView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflate() {
        super.inflate();

        inflate(getContext(), R.layout.kw_announcement_question, this);

        // Both labels get their size and type here, before populate sets their numbers or hides
        // them.
        final IllustratedLabel pointsLabel = getPointsLabel();
        pointsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
        pointsLabel.setType(IllustratedLabel.IllustratedLabelType.POINTS);

        final IllustratedLabel creditsLabel = getCreditsLabel();
        creditsLabel.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
        creditsLabel.setType(IllustratedLabel.IllustratedLabelType.CREDITS);

        DrawableUtils.fixBackgroundRepeat(findViewById(R.id.announcement_dashed_line));

        final View resultDashedLine = findViewById(R.id.announcement_dashed_line);
        // The dashed line is made visible explicitly for this layout.
        resultDashedLine.setVisibility(VISIBLE);
        DrawableUtils.fixBackgroundRepeat(resultDashedLine);

        if (getResources().getBoolean(R.bool.kw_is_tablet)) {
            findViewById(R.id.announcement_content).setLayoutParams(
                    new RelativeLayout.LayoutParams((int) (SCREEN_WIDTH / 1.4f), (int) (SCREEN_WIDTH / 1.2f)));
        }
        // Credits are hidden here whenever hideUserCredits is true, whatever the outcome.
        if (hideUserCredits()) {
            creditsLabel.setVisibility(GONE);
        }
    }

    @Override
    public ImageView getHeaderImageView() {
        return (ImageView) findViewById(R.id.announcement_header_image);
    }

    @Override
    public void setOnShareClickListener(final View.OnClickListener shareListener) {
        findViewById(R.id.announcement_payout_facebook_share_button).setOnClickListener(shareListener);
    }

    @Override
    public void setHeaderMessage(final String message) {
        final TextView scotchText = (TextView) findViewById(R.id.announcement_tape_label);
        scotchText.setText(message);
    }

    @Override
    public IllustratedLabel getPointsLabel() {
        return (IllustratedLabel) findViewById(R.id.announcement_payout_points_label);
    }

    @Override
    public IllustratedLabel getCreditsLabel() {
        return (IllustratedLabel) findViewById(R.id.announcement_payout_credits_label);
    }

    public void setQuestionTitle(final String title) {
        final TextView questionTitleText = (TextView) findViewById(R.id.announcement_question_title);
        questionTitleText.setText(title);
    }

    public void populate(final Question question) {
        if (question != null) {
            // The cast expects the correct choice to be a QuestionTemplateChoice. Its title,
            // points and credits are all used below.
            final QuestionTemplateChoice correctChoice = (QuestionTemplateChoice) question.getCorrectChoice();

            // Transparent images are used for empty and failed artwork, so the header stays blank
            // instead of showing a placeholder.
            final PictureManager pictureManager = PictureManager.builder()
                    .showImageForEmptyUri(android.R.color.transparent)
                    .showImageOnFail(android.R.color.transparent)
                    .build();

            pictureManager.displayImage(question.getQuestionTemplate().getArtwork(), getHeaderImageView());

            setQuestionTitle(question.getFullTitle());

            final TextView correctAnswerText = (TextView) findViewById(R.id.kw_question_answered_cell_answer);
            // The correct answer's title has event values substituted before it is shown, and it
            // is always coloured with the same highlight colour.
            correctAnswerText.setText(SydetecUtils.getReplacedString(correctChoice.getTitle(), question.getEvent()));
            correctAnswerText.setTextColor(correctAnswerText.getResources().getColor(R.color.kw_question_answered_cell_me));

            final ImageView bigRibbon = (ImageView) findViewById(R.id.announcement_question_ribbon);
            final TextView payoutLabel = (TextView) findViewById(R.id.announcement_question_payout_text);

            // The holder is given the correct choice's id, so the pie chart shows how many
            // answerers got it right.
            final ChoiceHolder holder = new ChoiceHolder(getContext(), question, question.getCorrectChoiceId());
            holder.setupAnswerPercent(findViewById(R.id.announcement_question_answer_wrapper));
            holder.updateAnswerPercent();

            if (question.isUserCorrect()) {
                bigRibbon.setImageResource(R.drawable.sydetec_announcement_ribbon_win);
                setTitle(getResources().getString(R.string.kw_announcement_question_you_won));
                setHeaderMessage(getResources().getString(R.string.kw_announcement_question_your_answer_is_correct));
                payoutLabel.setText(R.string.kw_question_answered_payout);

                final Integer points = correctChoice.getPoints();
                // The points label is shown only for a positive value. Null or 0 hides it, and
                // credits are handled the same way.
                if (points != null && points > 0) {
                    getPointsLabel().setLabelNumber(points);
                } else {
                    getPointsLabel().setVisibility(GONE);
                }

                final Integer credits = correctChoice.getCredits();
                if (credits != null && credits > 0) {
                    getCreditsLabel().setLabelNumber(credits);
                } else {
                    getCreditsLabel().setVisibility(GONE);
                }
            } else {
                // Loss layout: shows the fail ribbon and the user's own answer, and hides the
                // share button, so sharing is offered only after a correct answer.
                bigRibbon.setImageResource(R.drawable.sydetec_announcement_ribbon_fail);
                setTitle(getResources().getString(R.string.kw_announcement_question_you_lost));
                setHeaderMessage(getResources().getString(R.string.kw_announcement_question_your_answer_is_incorrect));
                payoutLabel.setText(R.string.kw_announcement_question_your_answer);
                final TextView yourAnswerText = (TextView) findViewById(R.id.announcement_question_payout_your_answer_text);
                yourAnswerText.setVisibility(VISIBLE);
                yourAnswerText
                        .setText(SydetecUtils.getReplacedString(question.getUserSelectedChoice().getTitle(), question.getEvent()));
                findViewById(R.id.announcement_payout_facebook_share_button).setVisibility(GONE);

                final IllustratedLabel creditsLabel = getCreditsLabel();
                if (!hideUserCredits()) {
                    // When credits are shown, the credits label moves to the parent's right edge.
                    // An anchor of 0 removes its earlier RIGHT_OF rule so the two rules do not
                    // conflict.
                    final RelativeLayout.LayoutParams creditParams = (RelativeLayout.LayoutParams) creditsLabel.getLayoutParams();
                    creditParams.addRule(RelativeLayout.RIGHT_OF, 0); // clear
                    creditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    creditsLabel.setLayoutParams(creditParams);
                } else {
                    creditsLabel.setVisibility(GONE);
                }

                // On a loss both labels read 0, even when the credits label is hidden.
                creditsLabel.setLabelNumber(0);

                final IllustratedLabel pointsLabel = getPointsLabel();
                final RelativeLayout.LayoutParams pointsParams = (RelativeLayout.LayoutParams) pointsLabel.getLayoutParams();
                // The points label sits left of the credits label. If credits are hidden, it takes
                // the right edge itself.
                if (!hideUserCredits()) {
                    pointsParams.addRule(RelativeLayout.RIGHT_OF, 0); // clear
                    pointsParams.addRule(RelativeLayout.LEFT_OF, creditsLabel.getId());
                } else {
                    pointsParams.addRule(RelativeLayout.RIGHT_OF, 0); // clear
                    pointsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                pointsLabel.setLayoutParams(pointsParams);
                pointsLabel.setLabelNumber(0);
            }
        }
    }

    /**
     * Holds the views that show one choice's share of all answers. setupAnswerPercent must run
     * before updateAnswerPercent, which writes into the views it creates.
     */
    public static class ChoiceHolder {
        Context context;
        Question question;
        final String choiceId;

        AnswerPercentView answerPieChartView;
        TextView percentView;

        public ChoiceHolder(final Context context, final Question question, final String choiceId) {
            this.context = context;
            this.question = question;
            this.choiceId = choiceId;
        }

        public void setupAnswerPercent(final View resultsAnswerWrapper) {
            // Each call creates a new pie chart and adds it to the wrapper's container.
            answerPieChartView = new AnswerPercentView(context);
            answerPieChartView.setPieChartColorResId(R.color.kw_announcement_question_pie_chart);
            ((ViewGroup) resultsAnswerWrapper.findViewById(R.id.kw_question_answered_cell_pie_chart_container))
                    .addView(answerPieChartView);

            percentView = (TextView) resultsAnswerWrapper.findViewById(R.id.kw_question_answered_cell_percentage);
        }

        public void updateAnswerPercent() {
            final Map<String, Integer> countMap = question.getAnswerCountMap();

            Integer choiceCount = null;
            if (countMap != null) {
                choiceCount = countMap.get(choiceId);
            }

            final int totalAnswerCount = question.getTotalAnswerCount();
            // The percentage is round(100 × count / total). For example, 3 of 8 answers gives
            // 37.5, which rounds to 38. A zero total, a missing count or a negative count shows 0%
            // instead, which also avoids dividing by zero.
            if (totalAnswerCount > 0 && choiceCount != null && choiceCount >= 0) {
                final long percent = Math.round(100.0 * choiceCount / totalAnswerCount);
                answerPieChartView.setPercent(percent);
                percentView.setText(percent + "%");
            } else {
                answerPieChartView.setPercent(0);
                percentView.setText("0%");
            }

            // postInvalidate schedules a redraw and can be called from a thread other than the UI
            // thread.
            answerPieChartView.postInvalidate();
            percentView.postInvalidate();
        }
    }
}
