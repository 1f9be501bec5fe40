/*
 * A fragment for a poll game, which requires a non-null game when one is passed in. It fills the
 * shared payout footer from the poll template's points and credits, so the game must be a Poll.
 * When its activity is created, it calls displayPayout with 0 and false.
 */
package com.sydetec.android.templates.event.game;

import android.os.Bundle;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.Poll;
import com.sydetec.android.templates.event.AbstractGameFragment;

public class PollFragment extends AbstractGameFragment {

	/**
	 * The no-argument constructor lets the platform recreate the fragment. In that case no game is
	 * set here.
	 */
	public PollFragment() {
		super();
	}

	public PollFragment(AbstractGame game) {
		super();
		if(game == null){
			throw new IllegalStateException("GameFragment: the game cannot be null");
		}
		this.setGame(game);
	}
	
	@Override
	protected void populatePayoutFooter(boolean showPlus) {
		int credit = ((Poll) game).getPollTemplate().getCreditsSafe();
		int point = ((Poll) game).getPollTemplate().getPointsSafe();
		this.gamePayoutFooter.populate(point, credit, showPlus);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.displayPayout(0, false);
	}

}
