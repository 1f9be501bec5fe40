package com.sydetec.android.templates.event.game;

import android.os.Bundle;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Trivia;
import com.sydetec.android.templates.event.AbstractGameFragment;

public class TriviaFragment extends AbstractGameFragment {

    public TriviaFragment() {
        //this constructor needs to be empty and is required for the fragment to properly
        //restore itself when presented by the android system
    }

    public TriviaFragment(AbstractGame trivia) {
        if (trivia == null)
            throw new IllegalStateException("GameFragment: the game cannot be null");
        setGame(trivia);
    }

    protected void populatePayoutFooter(boolean showPlus) {
        int credit = 0;
        int point = 0;

        // The payout shows while no answer is given or when the answer is correct; a wrong answer
        // shows 0 points and 0 credits.
        if (!game.hasUserSelection() || game.isUserCorrect()) {
            // The cast holds only if the game set on this fragment is a Trivia.
            credit = ((Trivia)game).getTriviaTemplate().getCreditsSafe();
            point = ((Trivia)game).getTriviaTemplate().getPointsSafe();
        }
        gamePayoutFooter.populate(point, credit, showPlus);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Populate the initial balance
        displayPayout(0, false);
    }
}
