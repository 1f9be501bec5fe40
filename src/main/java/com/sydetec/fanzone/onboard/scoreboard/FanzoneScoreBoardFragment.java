/*
 * Customises the template scoreboard for a two-participant event using the inherited event and
 * scoreboardView fields. Each customisation fills in the abbreviations and shows artwork logos in
 * their place when allowed. After layout passes it overwrites the part-a and part-b text views
 * with short names. The root view from the superclass is kept in a field so the layout listener
 * can find those text views. The banner depends on whether the event type matches the baseball id
 * resource, with football as the fallback.
 */
package com.sydetec.fanzone.onboard.scoreboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Application;
import com.sydetec.android.sdk.model.Event;
import com.sydetec.android.sdk.model.Participant;
import com.sydetec.android.templates.event.scoreboard.ScoreboardFragment;
import com.sydetec.apps.fanzone.R;

import java.util.List;

/**
 * Overrides the scoreboard to customise participant logos, names and banner.
 */
public class FanzoneScoreBoardFragment extends ScoreboardFragment {

	/**
	 * Root view returned by the superclass; the layout listener reads it, so it stays null until
	 * onCreateView has run.
	 */
	View view;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
		
	}

	@Override
	public void updateWithEvent(Event event) {
		super.updateWithEvent(event);
	}

	@Override
	public void customizeScoreboard() {
		
		// Expects at least two participants: index 0 drives the A side and index 1 the B side, and
		// get(1) throws if the list is shorter.
		List<Participant> participants = event.getParticipants();
		final Participant teamA = participants.get(0);
		final Participant teamB = participants.get(1);
		scoreboardView.participantAAbbrv.setText(teamA.getAbbreviation());
		scoreboardView.participantBAbbrv.setText(teamB.getAbbreviation());

		String teamALogoUrl = teamA.getArtwork();
		String teamBLogoUrl = teamB.getArtwork();
		String id = getResources().getString(R.string.id_football);
		// A null current application forces abbreviations even for football, and a whitespace-only
		// artwork URL counts as unset because of the trim checks.
		Application app = Application.getCurrentApplication();
		// Logos are shown when team artwork is allowed (always for football) and both URLs are set
		if (app != null && (app.getAllowTeamArtworkSafe()
				|| id.equals(event.getEventTypeId()))
				&& teamALogoUrl != null && teamBLogoUrl != null && teamALogoUrl.trim().length() != 0 && teamBLogoUrl.trim().length() != 0) {

			PictureManager.getDefault().displayImage(teamALogoUrl, scoreboardView.participantALogo);
			PictureManager.getDefault().displayImage(teamBLogoUrl, scoreboardView.participantBLogo);

			// INVISIBLE rather than GONE keeps the abbreviations' space reserved, so the layout
			// does not shift around the logos.
			scoreboardView.participantAAbbrv.setVisibility(View.INVISIBLE);
			scoreboardView.participantBAbbrv.setVisibility(View.INVISIBLE);
		} else {
			scoreboardView.participantAAbbrv.setVisibility(View.VISIBLE);
			scoreboardView.participantBAbbrv.setVisibility(View.VISIBLE);
		}

		// Short names are written from a global layout callback, so they are applied on every
		// later layout pass; each call of this method registers one more listener.
		if (getView() != null && getView().getViewTreeObserver() != null) {
			getView().getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							if (view != null) {
								TextView txtA = (TextView) view.findViewById(R.id.scoreboard_part_a_tv);
								TextView txtB = (TextView) view.findViewById(R.id.scoreboard_part_b_tv);

								txtA.setText(teamA.getShortName());
								txtB.setText(teamB.getShortName());

							}
						}
					});
		}

	}
	
	@Override
	public void updateBanner() {
		// Only an exact match with the baseball id gives the baseball banner; any other type id,
		// including null, gets the football banner.
		String eventAppId = getResources().getString(R.string.id_baseball);
		if(eventAppId != null && eventAppId.equals(event.getEventTypeId())) {
			scoreboardView.banner.setImageResource(R.drawable.timeline_banner_baseball);
		} else {
			scoreboardView.banner.setImageResource(R.drawable.timeline_banner_football);
		}
	}

}
