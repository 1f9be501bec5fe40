/*
 * Renders a prediction, trivia or poll entry on the event timeline. updateView picks the status
 * icon, subtitle, points label and fading from the game's state: open, pending, or closed with or
 * without the user's answer. It then passes the game to an inner list adapter. While the game is
 * open the choice list is hidden and a detail accessory is shown in its place. Otherwise the
 * adapter lists the user's pick first, then the correct choice, then the rest, each with its share
 * of answers. updateView copies the answer counts into fields that the adapter reads when it draws
 * rows, so those counts are only as fresh as the last updateView call.
 */
package com.sydetec.android.templates.event.timeline.question;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydetec.android.components.text.KwTextView;
import com.sydetec.android.components.views.KWQuestionChoicePercentBar;
import com.sydetec.android.components.views.KWQuestionChoicePercentBar.KWQuestionChoiceBarType;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.AbstractGameTemplateChoice;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.sdk.model.Question;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.templates.R;
import com.sydetec.android.templates.event.timeline.KWTimelineCellView;
import com.sydetec.android.templates.event.timeline.KWTimelineObjectInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class KWTimelineQuestionCellView extends KWTimelineCellView {
    private KwTextView questionTitle;
    private ListView choiceList;
    private QuestionChoicesAdapter choicesAdapter;
    private ImageView questionStatus;
    private KwTextView questionSubtitle;
    private ImageView detailAccessory;
    private IllustratedLabel pointsLabel;
    private KwTextView  questionTime;

    /**
     * Snapshot of answer counts keyed by choice identifier. updateView refreshes it, and the
     * adapter reads it to compute each row's percentage.
     */
    private Map<String, Integer> answerCountMap;
    /**
     * Total answer count used as the divisor for the percentages; a value of zero or less makes
     * every row show 0%.
     */
    private int totalAnswer;


    public KWTimelineQuestionCellView(Context context, KWTimelineObjectInterface timelineObject) {
        super(context, timelineObject);
        inflate(context, R.layout.kw_timeline_question_cell_view, this);
        choiceList = (ListView) findViewById(R.id.kw_timeline_question_choices);
        // The embedded list is made unfocusable and disabled so it does not take focus or touches
        // as an interactive list inside the cell.
        choiceList.setFocusable(false);
        choiceList.setFocusableInTouchMode(false);
        choiceList.setEnabled(false);
        // The adapter is built before the other views are looked up. Its constructor already reads
        // the game's choices through setQuestion.
        choicesAdapter = new QuestionChoicesAdapter(choiceList, ((KWTimelineQuestionObject)getTimelineObject()).getQuestion());
        choiceList.setAdapter(choicesAdapter);

        questionStatus = (ImageView) findViewById(R.id.kw_timeline_question_status_imageview);
        questionTitle = (KwTextView) findViewById(R.id.kw_timeline_question_title_textview);
        questionSubtitle = (KwTextView) findViewById(R.id.kw_timeline_question_subtitle_textview);
        detailAccessory = (ImageView) findViewById(R.id.kw_timeline_question_detail_accessory);
        pointsLabel = (IllustratedLabel)findViewById(R.id.kw_timeline_question_cell_points_label);
        questionTime = (KwTextView) findViewById(R.id.kw_timeline_question_time);
        updateView();
    }

    /**
     * The choice list and the detail accessory are mutually exclusive: one is visible exactly when
     * the other is gone.
     */
    private void showChoices(boolean show) {
        choiceList.setVisibility(show ? VISIBLE : GONE);
        detailAccessory.setVisibility(show ? GONE : VISIBLE);
    }
    /**
     * Checks state in the order open, then pending, then closed, and chooses the icon by game
     * type. When no case matches, for example a pending Trivia, it returns 0, and
     * setImageResource(0) leaves the status image empty.
     */
    private int getResIdForQuestionStatus(AbstractGame question) {
        int statusResId = 0;
        if (question.isOpen()) {
            if (question instanceof Question) {
                statusResId = R.drawable.sydetec_timeline_prediction_open_icon;
            } else if (question instanceof Trivia) {
                statusResId = R.drawable.sydetec_timeline_trivia_open_icon;
            } else if (question instanceof Poll) {
                statusResId = R.drawable.sydetec_timeline_poll_open_icon;
            }
        } else if (question.isPending()) {
            if (question instanceof Question) {
                statusResId = R.drawable.sydetec_timeline_prediction_pending_icon;
            } else if (question instanceof Poll) {
                statusResId = R.drawable.sydetec_timeline_poll_pending_icon;
            }
        } else {
            // For a closed game the icon depends on whether the user answered. A closed poll has
            // no right answer, so it gets a single icon, while predictions and trivia split into
            // correct and wrong.
            if (question.hasUserSelection()) {
                if (question instanceof Poll) {
                    statusResId = R.drawable.sydetec_timeline_poll_closed_icon;
                } else if (question instanceof Question) {
                    if (question.isUserCorrect()) {
                        statusResId = R.drawable.sydetec_timeline_prediction_correct_icon;
                    } else {
                        statusResId = R.drawable.sydetec_timeline_prediction_wrong_icon;
                    }
                } else if (question instanceof Trivia) {
                    if (question.isUserCorrect()) {
                        statusResId = R.drawable.sydetec_timeline_trivia_correct_icon;
                    } else {
                        statusResId = R.drawable.sydetec_timeline_trivia_wrong_icon;
                    }
                }
            } else {
                if (question instanceof Question) {
                    statusResId = R.drawable.sydetec_timeline_prediction_missed_icon;
                } else if (question instanceof Trivia) {
                    statusResId = R.drawable.sydetec_timeline_trivia_missed_icon;
                } else if (question instanceof Poll) {
                    statusResId = R.drawable.sydetec_timeline_poll_missed_icon;
                }
            }
        }
        return statusResId;
    }
    @Override
    public void updateView() {
        AbstractGame question = ((KWTimelineQuestionObject)getTimelineObject()).getQuestion();
        /** datetime **/
        SimpleDateFormat justTimeFormat = new SimpleDateFormat("h:mma");
        // Uses the same short time format as the badge cell; for example 9:30 in the morning shows
        // as "9:30a".
        String dateString = justTimeFormat.format(getTimelineObject().getDate()).replace("AM","a").replace("PM", "p");
        questionTime.setText(dateString);
        questionStatus.setImageResource(getResIdForQuestionStatus(question));
        questionTitle.setText(question.getFullTitle());
        // Subtitle rules: an open game shows the time relative to its end, a pending game shows
        // the pending-result text, and a closed game the user skipped shows the didn't-answer
        // text. A closed answered game hides the subtitle.
        if (question.isOpen()) {
            Date date = question.getEndTime();
            // If the end time is null, getWordingTime returns null and the subtitle text is set to
            // null.
            String resultTime = getWordingTime(date);
            questionSubtitle.setVisibility(VISIBLE);
            questionSubtitle.setText(resultTime);
        } else if (question.isPending()) {
            questionSubtitle.setVisibility(VISIBLE);
            questionSubtitle.setText(R.string.kw_timeline_question_pending_result);
        } else if (!question.hasUserSelection()) {
            questionSubtitle.setText(R.string.kw_timeline_question_didnt_answer);
            questionSubtitle.setVisibility(VISIBLE);
        } else {
            questionSubtitle.setVisibility(GONE);
        }

        AbstractGameTemplateChoice selectedChoice = question.getUserSelectedChoice();

        // Points appear while the game is pending or once it has earned points. Polls and trivia
        // take the template's points, while predictions take the points of the selected choice.
        // setShowPlus is true only while the game is pending.
        if (question.isPending() || question.earnedPoints()) {
            int points;
            if (question instanceof Poll || question instanceof Trivia) {
                points = question.getGameTemplate().getPoints();
            } else {
                points = selectedChoice.getPointsSafe();
            }

            pointsLabel.setShowPlus(question.isPending());
            pointsLabel.setLabelNumber(points);
            pointsLabel.setVisibility(View.VISIBLE);

        } else {
            pointsLabel.setVisibility(View.GONE);
        }

        // These fields must be set before setQuestion triggers the adapter's notifyDataSetChanged,
        // so that redrawn rows use the new counts.
        answerCountMap = question.getAnswerCountMap();
        totalAnswer = question.getTotalAnswerCount();
        choicesAdapter.setQuestion(question);
        // Choices are listed only once the game is no longer open.
        showChoices(!question.isOpen());

        float pendingAlpha = 1.0f;
        // Only a game that is pending and not open is drawn at half opacity; every other state
        // resets the views to full opacity.
        if (!question.isOpen() && question.isPending()) {
            pendingAlpha = 0.5f;

        }

        questionTitle.setAlpha(pendingAlpha);
        questionTime.setAlpha(pendingAlpha);
        questionSubtitle.setAlpha(pendingAlpha);
        pointsLabel.setAlpha(pendingAlpha);
    }

    /**
     * Turns the gap between the given date and now into wording. The gap is taken in milliseconds
     * and divided by 1000 to get the seconds passed to timeInWords. For example, an end time 90 s
     * ahead gives 90000 ms, which becomes 90 s with the "left" wording. A past date gives a
     * negative gap and the "ago" wording.
     */
    private String getWordingTime(Date date) {
        String resultTime = null;
        if (date != null) {
            long timeInMilli = date.getTime() - new Date().getTime();
            Resources resources = getContext().getResources();

            String timeStr = SydetecUtils.timeInWords(resources, timeInMilli / 1000, false);

            if (timeInMilli < 0) {
                resultTime = resources.getString(R.string.kw_timeline_time_s_ago, timeStr);
            } else {
                resultTime = resources.getString(R.string.kw_timeline_time_s_left, timeStr);
            }
        }
        return resultTime;
    }

    /**
     * Feeds the disabled choice list. setQuestion rebuilds the row order, and getView draws each
     * row with its answer role, status icon and percentage, reading the counts stored on the outer
     * cell.
     */
    private class QuestionChoicesAdapter extends BaseAdapter {
        AbstractGame question;
        List<? extends AbstractGameTemplateChoice> questionChoices;
        ViewGroup parentCellView;

        public QuestionChoicesAdapter(ViewGroup parentCellView, AbstractGame question) {
            this.parentCellView = parentCellView;
            setQuestion(question);
        }

        public void setQuestion(AbstractGame question) {
            this.question = question;

            // Rows are ordered as user pick, then correct choice, then the remaining choices in
            // template order. For example, with choices A, B, C, where the user picked B and C is
            // correct, the order is B, C, A. If the user picked C and C is correct, the order is
            // C, A, B.
            List<? extends AbstractGameTemplateChoice> unorderedChoices = question.getGameTemplate().getGameTemplateChoiceList();
            ArrayList<AbstractGameTemplateChoice> newChoicesList = new ArrayList<AbstractGameTemplateChoice>();

            // check user selection
            AbstractGameTemplateChoice userChoice = question.getUserSelectedChoice();
            if (userChoice != null) {
                newChoicesList.add(userChoice);
            }

            AbstractGameTemplateChoice correctChoice = question.getCorrectChoice();
            if (correctChoice != null) {
                // When the correct choice has the same identifier as the user's pick, it is
                // dropped so that the choice is not listed twice.
                if (userChoice != null && correctChoice.getIdentifier().equals(userChoice.getIdentifier())) {
                    correctChoice = null;
                }
                if (correctChoice != null) newChoicesList.add(correctChoice);
            }

            // loop on choices and add non selected one at the end of the list
            for (AbstractGameTemplateChoice choice : unorderedChoices) {
                // Choices are matched by identifier, not by reference, when skipping the ones
                // already placed at the top.
                if ((userChoice != null && choice.getIdentifier().equals(userChoice.getIdentifier())) || (correctChoice != null && choice.getIdentifier().equals(correctChoice.getIdentifier()))) {
                    continue;
                }
                newChoicesList.add(choice);
            }

            questionChoices = newChoicesList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 before any choices are set, so the list draws no rows.
            return questionChoices != null ? questionChoices.size() : 0;
        }

        @Override
        public AbstractGameTemplateChoice getItem(int i) {
            return questionChoices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id, because the rows have no stable ids of
            // their own.
            return i;
        }

        @Override
        public View getView(int i, View viewToReuse, ViewGroup viewGroup) {
            View view = viewToReuse;

            // A recycled row is reused as is; every field below is set again, so no state from its
            // previous choice carries over.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.kw_timeline_question_choice_cell_view, null, false);
            }


            KWQuestionChoicePercentBar choiceStatBar = (KWQuestionChoicePercentBar)view.findViewById(R.id.kw_timeline_question_choice_stats_bar);
            KwTextView choicePrefixText = (KwTextView)view.findViewById(R.id.kw_timeline_question_choice_prefix_text);
            KwTextView choiceText =(KwTextView)view.findViewById(R.id.kw_timeline_question_choice_text);
            KwTextView percentText = (KwTextView) view.findViewById(R.id.kw_timeline_question_choice_percent);
            ImageView choiceStatusImageView = (ImageView)view.findViewById(R.id.kw_timeline_question_choice_status_icon);

            AbstractGameTemplateChoice choice = getItem(i);

            String prefix = null;
            KWQuestionChoiceBarType barType = KWQuestionChoiceBarType.Neutral;

            // The user's own choice gets the "my answer" prefix. Once a correct answer is known,
            // its bar is marked correct or wrong. Before that, or for games without a correct
            // answer, it is marked Selected.
            if (question.getUserSelectedChoiceId() != null && question.getUserSelectedChoiceId().equals(choice.getIdentifier())) {
                // Draw user selection
                prefix = getResources().getString(R.string.kw_timeline_question_choice_prefix_my_answer);

                if (question.hasCorrectSelection()) {
                    if (question.isUserCorrect()) {
                        barType = KWQuestionChoiceBarType.Correct;
                    } else {
                        barType = KWQuestionChoiceBarType.Wrong;
                    }
                } else {
                    barType = KWQuestionChoiceBarType.Selected;
                }
            } else if (question.getCorrectChoiceId() != null && question.getCorrectChoiceId().equals(choice.getIdentifier())) {
                // Draw correct selection
                prefix = getResources().getString(R.string.kw_timeline_question_choice_prefix_correct_answer);
                // A correct choice the user did not pick gets the correct-answer prefix and a
                // correct bar. Every other choice keeps the neutral bar and no prefix.
                barType = KWQuestionChoiceBarType.Correct;
            }

            // Only correct and wrong rows show an icon. INVISIBLE rather than GONE keeps the
            // icon's space reserved.
            if (barType == KWQuestionChoiceBarType.Correct) {
                choiceStatusImageView.setImageResource(R.drawable.sydetec_timeline_question_choice_icon_correct);
                choiceStatusImageView.setVisibility(VISIBLE);
            } else if (barType == KWQuestionChoiceBarType.Wrong) {
                choiceStatusImageView.setImageResource(R.drawable.sydetec_timeline_question_choice_icon_wrong);
                choiceStatusImageView.setVisibility(VISIBLE);
            } else {
                choiceStatusImageView.setVisibility(INVISIBLE);
            }

            if (prefix != null) {
                choicePrefixText.setText(prefix);
                choicePrefixText.setVisibility(VISIBLE);
            } else {
                choicePrefixText.setVisibility(GONE);
            }

            choiceText.setText(SydetecUtils.getReplacedString(choice.getTitle(), question.getEvent(), question.getGameTemplate(), choice));

            // The percentage is count times 100 divided by the total, rounded. For example, 3 of 8
            // answers gives 37.5, which rounds to 38. It is 0 when the map is null, the total is
            // zero or less, or the count is missing or negative. Because of rounding, the rows
            // need not add up to 100.
            int percent = 0;
            if (answerCountMap != null) {
                Integer choiceCount = answerCountMap.get(choice.getIdentifier());
                if (totalAnswer <= 0 || choiceCount == null || choiceCount < 0) {
                    percent = 0;
                } else {
                    percent = (int)Math.round(100.0 * choiceCount / totalAnswer);
                }
            }

            choiceStatBar.setBarType(barType);
            choiceStatBar.setPercent(percent);
            percentText.setText(percent + "%");

            float pendingAlpha = 1.0f;
            // Rows fade whenever the game is pending. This check does not look at isOpen as the
            // title fade does, but open games hide the list anyway.
            if (question.isPending()) {
                pendingAlpha = 0.5f;

            }
            choiceStatBar.setAlpha(pendingAlpha);
            choiceText.setAlpha(pendingAlpha);
            percentText.setAlpha(pendingAlpha);
            choicePrefixText.setAlpha(pendingAlpha);
            return view;
        }
    }
}
