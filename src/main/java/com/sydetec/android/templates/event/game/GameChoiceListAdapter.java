/*
 * Feeds a list of game choices into GameUserChoiceCell rows and pushes each row's answer
 * percentage, answer mode and selection state to it. The answer counts come from the game, at
 * construction and again on each updatePercentage call, which redraws the list. The selected index
 * and answer mode are set by the caller. getView applies them in a fixed order so the cell can
 * turn answering states into answered ones.
 */
package com.sydetec.android.templates.event.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydetec.android.sdk.model.AbstractGame;
import com.sydetec.android.sdk.model.AbstractGameTemplateChoice;

import java.util.List;
import java.util.Map;

public class GameChoiceListAdapter extends BaseAdapter {

	/**
	 * Keyed by choice identifier. It stays null when no game was given, and then getView skips
	 * percentages entirely.
	 */
	private Map<String, Integer> answerCountMap;
	private int totalAnswer;
	private boolean isAnswerMode = false;
	private List<? extends AbstractGameTemplateChoice> choices;
	/**
	 * -1 means no choice has been picked yet. Any other value is a position in choices.
	 */
	private int selectedIndex = -1;
	private int correctAnswerIndex = -1;
	private AbstractGame game;

	public GameChoiceListAdapter(List<? extends AbstractGameTemplateChoice> choices, AbstractGame game) {
		super();
		this.choices = choices;
		this.game = game;
		// A null game leaves answerCountMap null and totalAnswer at 0, so rows are drawn without
		// percentages.
		if(this.game!=null){
			this.answerCountMap = this.game.getAnswerCountMap();
			this.totalAnswer =  this.game.getTotalAnswerCount();
		}
	}
	
	/**
	 * A null game is ignored, which keeps the previous counts. Otherwise the new counts replace
	 * the old ones and every visible row is rebound.
	 */
	public void updatePercentage(AbstractGame game) {
		if (game!=null) {
			this.answerCountMap = game.getAnswerCountMap();
			this.totalAnswer = game.getTotalAnswerCount();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return choices.size();
	}

	@Override
	public AbstractGameTemplateChoice getItem(int i) {
		return choices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows arrive as convertView and are reused as they are. A new cell is built only
		// when none is offered.
		GameUserChoiceCell choiceView = (GameUserChoiceCell) convertView;
		if (choiceView == null) {
			choiceView = new GameUserChoiceCell(parent.getContext());
		}
		//the cell needs the game to resolve its event
		choiceView.setGame(this.game);

		AbstractGameTemplateChoice currentChoice = getItem(position);
		// Only the final row is told it is last, so only that row shows its bottom shadow.
		choiceView.populate(currentChoice, position == getCount()-1);
		
		if(this.answerCountMap!= null){
			long percent = 0;
			Integer choiceCount = this.answerCountMap.get(currentChoice.getIdentifier());
			if(this.totalAnswer >0 && choiceCount != null && choiceCount>=0){
				// Uses double maths so small shares are not cut to zero. For example, 3 of 8
				// answers gives 37.5, which rounds to 38. A missing or negative count, or no
				// answers at all, leaves 0.
				percent = Math.round((100d * choiceCount.intValue()/ this.totalAnswer));
			}
			choiceView.populatePercentage(percent);
		}
		
		// Must run before setCurrentState below, because the cell turns the answering states into
		// answered states only while its own answer mode is on.
		if (this.isAnswerMode) {
			choiceView.setAnswerMode(isAnswerMode); 
			
		}
		
		// With nothing selected, every row shows the neutral state. Once a choice is picked, that
		// row is marked selected and all the others unselected.
		if(this.selectedIndex == -1){
			choiceView.setCurrentState(GameUserChoiceCell.SelectedState.NONE_SELECTED_ANSWERING);
		}else{
			if (position == this.selectedIndex) {
					choiceView.setCurrentState(GameUserChoiceCell.SelectedState.SELECTED_ANSWERING);
			}else{
				choiceView.setCurrentState(GameUserChoiceCell.SelectedState.NOT_SELECTED_ANSWERING);
			}
		}
		return choiceView;
	}
	
	public void setAnswerMode(boolean isAnswerMode) {
		this.isAnswerMode = isAnswerMode;
	}
	
	public boolean isAnswerMode() {
		return this.isAnswerMode;
	}

	public int getSelectedChoiceIndex() {
		return selectedIndex;
	}

	public void setSelectedChoiceIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public List<? extends AbstractGameTemplateChoice> getChoices() {
		return choices;
	}

	public void setRightAnswer(String choiceId) {
		if (choiceId == null) {
			correctAnswerIndex = -1 ;
		}else{
			// The loop does not stop early, so if several choices share the identifier, the last
			// match wins. An unknown identifier leaves the previous index in place.
			for (int i = 0; i < this.getCount(); i++) {
				if (choiceId.equals(this.getItem(i).getIdentifier())) {
					correctAnswerIndex = i;
				}
			}
		}
	}	
}
