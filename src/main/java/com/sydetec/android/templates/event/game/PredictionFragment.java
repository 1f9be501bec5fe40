package com.sydetec.android.templates.event.game;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.AbstractGameTemplateChoice;
import com.sydetec.android.templates.event.AbstractGameFragment;

/**
 * Presents a prediction game.
 */
public class PredictionFragment extends AbstractGameFragment {
    public PredictionFragment() {
        //this constructor needs to be empty and is required for the fragment to properly
        //restore itself when presented by the android system
    }

    /**
     * Rejects a null game up front, so the rest of the fragment can assume a game is always set.
     */
    public PredictionFragment(AbstractGame prediction) {
        if (prediction == null)
            throw new IllegalStateException("GameFragment: the game cannot be null");
        setGame(prediction);
    }

    protected void populatePayoutFooter(boolean showPlus) {
        // -1 means no choice is selected; the footer is then left as it was rather than cleared.
        if (gameChoiceListAdapter.getSelectedChoiceIndex() != -1) {
            AbstractGameTemplateChoice myChoice = gameChoiceListAdapter.getItem(gameChoiceListAdapter.getSelectedChoiceIndex());
            if (myChoice != null) {
                int credit = myChoice.getCreditsSafe();
                int point = myChoice.getPointsSafe();
                gamePayoutFooter.populate(point, credit, showPlus);
            }
        }
    }
}
