/*
 * Shows one trophy's title, description and artwork, starting from the trophy id passed in the
 * fragment arguments. onCreateView reads that id and finds the views. onStart loads the trophy
 * from the local DAO and, if its badge template is missing or incomplete, fetches the template
 * from the server before filling the views through updateViews. A missing id, a missing trophy or
 * a failed fetch closes the host activity.
 */
package com.sydetec.android.modules.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydetec.android.components.fragment.TopBarFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.client.GameClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.AbstractGameTemplate;
import com.sydetec.android.sdk.model.BadgeTemplate;
import com.sydetec.android.sdk.model.Trophy;

/**
 * Find a trophy and show its information
 */
public class TrophyDetailFragment extends TopBarFragment {
	/**
	 * Prefixed with the class's canonical name so the key does not clash with other Bundle keys.
	 */
	public static final String INTENT_KEY_TROPHY_ID = TrophyDetailFragment.class
			.getCanonicalName()
			+ "::INTENT_KEY_TROPHY_ID";
	// Views
	private ImageView trophyImage;
	private TextView trophyTitle;
	private TextView trophyDetails;
	private ProgressBar trophyProgress;
	private TopNavigationBar topNavigationBar;

	// Trophy
	private String trophyIdentifier;
	private BadgeTemplate template;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views below are looked up in mainLayout after this superclass call with the details
		// layout.
		super.onCreateView(inflater, container, R.layout.fragment_trophy_details);

		Bundle b = getArguments();
		if (b != null) {
			trophyIdentifier = b.getString(INTENT_KEY_TROPHY_ID);
		}

		trophyImage = (ImageView) mainLayout
				.findViewById(R.id.trophy_details_image);
		trophyTitle = (TextView) mainLayout
				.findViewById(R.id.trophy_details_title);
		trophyDetails = (TextView) mainLayout
				.findViewById(R.id.trophy_details_description);
		trophyProgress = (ProgressBar) mainLayout
				.findViewById(R.id.trophy_details_image_progress);
		topNavigationBar = (TopNavigationBar) mainLayout
				.findViewById(R.id.sydetec_top_navigation_bar);

		return mainLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (trophyIdentifier == null) {
			// Something went wrong, this badge has no identifier
			getActivity().finish();
		} else {
			Trophy trophy = Sydetec
					.getSharedInstance()
					.getDaoSession()
					.getTrophyDao()
					.load(trophyIdentifier);
			if (trophy == null) {
				getActivity().finish();
			} else {
				String templateId = trophy.getBadgeTemplateId();
				template = trophy.getBadgeTemplate();
				// An incomplete local template is still kept in the field while the full one is
				// requested.
				if (template == null || !template.hasAllFieldsLoaded()) {
					// Try to recover the template from the server
					GameClient gameClient = new GameClient();
					gameClient.getGameTemplate(templateId, new ClientCallback<AbstractGameTemplate>() {
						@Override
						public void onSuccess(AbstractGameTemplate newTemplate) {
							// The response is cast to BadgeTemplate; updateViews runs from this
							// callback, possibly after the fragment has detached.
							template = (BadgeTemplate) newTemplate;
							updateViews();
						}

						@Override
						public void onError(ClientError error) {
							// Something went wrong, close the view
							trophyProgress
									.setVisibility(ImageView.INVISIBLE);
							// The fragment may already be detached when the error arrives.
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
				} else {
					updateViews();
				}
				// Sets the bar title from whatever template is held at this point, which may be
				// the incomplete local one; a null template leaves the title to updateViews.
				if (template != null) {
					topNavigationBar.setTitle(template.getTitle());
				}
			}
		}
	}
	
	private void updateViews() {
		// Skipped when the fragment has no activity, since an asynchronous result may arrive after
		// it has detached.
		if (getActivity() != null) {
			trophyProgress.setVisibility(ImageView.INVISIBLE);
			topNavigationBar.setTitle(template.getTitle());
			this.trophyTitle.setText(getString(R.string.trophy_details_title,
					template.getTitle()));
			this.trophyDetails.setText(template.getDescription());
			PictureManager.getDefault().displayImage(template.getBackgroundArtwork(), trophyImage);
		}
	}
}
