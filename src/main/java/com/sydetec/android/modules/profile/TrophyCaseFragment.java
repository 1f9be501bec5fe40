/*
 * Shows the signed-in user's trophies in a grid and opens a detail screen when one is tapped.
 * onCreate builds a paging controller for the user, and onCreateView and onStart size the grid
 * from a column-count resource. onStart also attaches a fresh TrophyAdapter and asks for the first
 * page. Each successful page reaches mCallback, which hands the list to the adapter and keeps
 * requesting remote pages, with the loader showing, until the controller reports it is fully
 * loaded. A tap on a real trophy logs an analytics event and pushes a TrophyDetailFragment
 * carrying the trophy id.
 */
package com.sydetec.android.modules.profile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydetec.android.components.fragment.SydetecDialogFragment;
import com.sydetec.android.modules.R;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.controller.UserTrophiesObjectController;
import com.sydetec.android.sdk.controller.base.AbstractObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.Trophy;
import com.sydetec.android.utils.AnalyticsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrophyCaseFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private UserTrophiesObjectController controller;
	private GridView trophyCase;
	private TrophyAdapter trophyAdapter;

	private FragmentActivity activity;
	private SydetecDialogFragment sydetecDialogFragment;
	private ViewGroup mainLayout;

	/**
	 * Columns per row, also used as the adapter's row width for padding; it must be set in onStart
	 * before the adapter is built.
	 */
	private int numColumns;

	/**
	 * The same callback serves every page, so each success starts the next remote fetch until
	 * isFullyLoaded is true. Results that arrive before onStart has built the adapter are dropped.
	 */
	private ObjectControllerCallback<List<Trophy>> mCallback = new AbstractObjectControllerCallback<List<Trophy>>() {
		@Override
		public void onSuccess(List<Trophy> trophies, int fetchMode) {
			if (trophyAdapter != null) {
				trophyCase.setOnItemClickListener(TrophyCaseFragment.this);
				trophyAdapter.setTrophies(trophies);
				if (!controller.isFullyLoaded()) {
					// after we have some data, we should fetch the remaining pages
					controller.fetchObjectWithMode(
							ObjectController.FETCH_MODE_REMOTE, mCallback);
					trophyAdapter.setHasLoader(true);
				} else {
					trophyAdapter.setHasLoader(false);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String user_id = LoginManager.getSharedInstance().getUserId();
		// Page size for each trophy request.
		int limit = 20;
		controller = new UserTrophiesObjectController(user_id, limit);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainLayout = (ViewGroup) inflater.inflate(R.layout.fragment_trophy_case, container, false);
		trophyCase = (GridView) mainLayout.findViewById(R.id.fragment_trophy_case_gridview);
		
		// Both branches set the column count from the same resource; only the tablet path also
		// stores it in numColumns.
		if (AnalyticsTools.isTablet(getActivity().getApplicationContext())) {
			setTrophyCase(getResources().getConfiguration().orientation);
		} else {
			// Change the number of columns in every device
			trophyCase.setNumColumns(getResources()
					.getInteger(R.integer.trophy_case_num_columns));
		}
		return mainLayout;
	}

	/**
	 * Only in tablets we need to change the view or configuration of the
	 * Trophycase. We need to use this method to avoid duplicated code.
	 * 
	 * @param orientation
	 *            : Orientation of the tablet.
	 */
	private void setTrophyCase(int orientation) {
		// Change the number of columns in every device
		numColumns = getResources().getInteger(R.integer.trophy_case_num_columns);
		trophyCase.setNumColumns(numColumns);
	}

	@Override
	public void onStart() {
		super.onStart();

		// numColumns is filled on both paths here because the adapter below needs it as row width
		// and minimum size.
		if (AnalyticsTools.isTablet(getActivity().getApplicationContext())) {
			setTrophyCase(getResources().getConfiguration().orientation);
		} else {
			// Change the number of columns in every device
			numColumns = getResources()
					.getInteger(R.integer.trophy_case_num_columns);
		}
		
		// A minimum of four full rows keeps the case filled even when the user has few trophies.
		// For example, 5 columns gives at least 20 cells.
		trophyAdapter = new TrophyAdapter(this.getActivity(), true,
				numColumns, numColumns * 4);
		// The loader shows until the first page arrives and mCallback decides whether more pages
		// remain.
		trophyAdapter.setHasLoader(true);
		trophyCase.setAdapter(trophyAdapter);
		trophyCase.setOnItemClickListener(this);
		trophyCase.setSelector(android.R.color.transparent);
		controller.fetchFirstPage(mCallback);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the grid's column count changes here; the adapter keeps the row width it was given
		// in onStart.
		if (AnalyticsTools.isTablet(getActivity().getApplicationContext())) {
			// We need to change the configuration of the grid when the device
			// change from portrait to landscape (and when is a tablet)
			setTrophyCase(newConfig.orientation);
		} else {
			// Change the number of columns in every device
			trophyCase.setNumColumns(getResources()
					.getInteger(R.integer.trophy_case_num_columns));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Trophy trophy = trophyAdapter.getItem(position);
		// Loader and padding cells map to null, so taps on them do nothing.
		if (trophy != null) {
			sendAnalytics(trophy.getIdentifier(), trophy
					.getBadgeTemplateId(), trophy.getGameType());
			TrophyDetailFragment trophyDetailFragment = new TrophyDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString(TrophyDetailFragment.INTENT_KEY_TROPHY_ID,
					trophy.getIdentifier());
			trophyDetailFragment.setArguments(bundle);
			getSydetecDialogFragment().pushFragment(trophyDetailFragment);
		}
	}

	/**
	 * Logs a profile.trophy click event whose parameters are the trophy id, the badge template id
	 * and the game type.
	 */
	public void sendAnalytics(String trophyId, String templateId, String type) {
		Map<String, String> analyticsInfo = new HashMap<String, String>();
		analyticsInfo.put("id", trophyId);
		analyticsInfo.put("template_id", templateId);
		analyticsInfo.put("type", type);
		Analytics.getInstance().logEvent("profile.trophy",
				"click",
				analyticsInfo);
	}

	private SydetecDialogFragment getSydetecDialogFragment() {
		// Built once, on the first tap, from the activity stored in onAttach; later taps push onto
		// the same instance.
		if (sydetecDialogFragment == null) {
			sydetecDialogFragment = new SydetecDialogFragment(activity);
		}
		return sydetecDialogFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}
}
