/*
 * Shows one page of a six-page onboarding pager. newInstance stores the page index in the
 * arguments, and onCreateView inflates the layout, caches its views and fills them through
 * setForPageNumber. setForPageNumber reads three parallel resource-id arrays at that index.
 * onStart logs an analytics page view for indices 0 to 4, and onAttach reports the fragment and
 * its index to a hosting OnBoardingFragmentActivity. Page 0's title and page 4's main text are
 * format strings filled with the app name.
 */
package com.sydetec.fanzone.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;

/**
 * This is a fragment for the onboarding app's pages
 */
public class OnBoardingFragment extends Fragment {

	/**
	 * Tag for log lines and for the unexpected-exception handler.
	 */
	private static final String TAG = OnBoardingFragment.class.getName();

	/**
	 * Attributes
	 */
	TextView title = null;
	TextView titleWithShadow = null;
	ImageView mainPicture = null;
	TextView mainText = null;

	/**
	 * Supporting arrays
	 */
	private static int[] tutoPictures = new int[6];
	/**
	 * The picture, title and text arrays are parallel, six entries each, so valid page indices are
	 * 0 to 5 and one index selects a matching set.
	 */
	private static int[] titles;
	private static int[] mainTextes;

	/**
	 * Resource IDs
	 */
	static {
		tutoPictures[0] = R.drawable.tuto_photo_0;
		tutoPictures[1] = R.drawable.tuto_photo_1;
		tutoPictures[2] = R.drawable.tuto_photo_2;
		tutoPictures[3] = R.drawable.tuto_photo_3;
		tutoPictures[4] = R.drawable.tuto_photo_4;
		tutoPictures[5] = R.drawable.tuto_photo_5;

		titles = new int[6];
		titles[0] = R.string.onboarding_title_0;
		titles[1] = R.string.onboarding_title_1;
		titles[2] = R.string.onboarding_title_2;
		titles[3] = R.string.onboarding_title_3;
		titles[4] = R.string.onboarding_title_4;
		titles[5] = R.string.onboarding_title_5;

		mainTextes = new int[6];
		mainTextes[0] = R.string.onboarding_main_text_0;
		mainTextes[1] = R.string.onboarding_main_text_1;
		mainTextes[2] = R.string.onboarding_main_text_2;
		mainTextes[3] = R.string.onboarding_main_text_3;
		mainTextes[4] = R.string.onboarding_main_text_4;
		mainTextes[5] = R.string.onboarding_main_text_5;
	}

	/**
	 * Method used to create the fragments.
	 * 
	 * @param pos position of the page in the pager
	 * @return fragment displaying the onboarding for the currently seen page.
	 */
	public static OnBoardingFragment newInstance(int pos) {
		OnBoardingFragment fragment = new OnBoardingFragment();
		Bundle args = new Bundle();
		// Read back under the same key by getShownIndex.
		args.putInt("index", pos);
		fragment.setArguments(args);
		return fragment;
	}

	public int getShownIndex() {
		// Returns -1 if the key is missing; this expects arguments set by newInstance, since
		// getArguments() is otherwise null.
		return getArguments().getInt("index", -1);
	}

	/**
	 * Enables fragment management
	 */
	public OnBoardingFragment() {
	}

	/**
	 * To track the state.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to a page logs its view again.
		sendAnalytics();
	}

	/**
	 * View creation process
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout view = null;
		// With a null container nothing is inflated and null is returned, so the view fields stay
		// null and setForPageNumber would only log an error.
		if (container != null) {
			view = (RelativeLayout) inflater.inflate(R.layout.fragment_on_boarding, container, false);
			title = (TextView) view.findViewById(R.id.onboarding_title);
			titleWithShadow = (TextView) view.findViewById(R.id.onboarding_title_with_shadow);
			mainText = (TextView) view.findViewById(R.id.onboarding_text);
			mainPicture = (ImageView) view.findViewById(R.id.onboarding_tuto_pic);
			float originalSize = title.getTextSize();
			float newSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, originalSize, getResources()
					.getDisplayMetrics());
			setForPageNumber(getShownIndex());
		}
		return view;
	}

	/**
	 * This method sets the relevant title etc for the given page.
	 * 
	 * @param pageNumber index of the page in fragment pager
	 */
	public void setForPageNumber(int pageNumber) {
		// An index outside 0 to 5, such as -1 from missing arguments, throws on the array access
		// and is passed to the handler, leaving the views as inflated.
		try {
			if (title != null) {
				// For example, pageNumber 2 takes titles[2], mainTextes[2] and tutoPictures[2]
				// with no format argument.
				String titleString = "";
				// The first title and the fifth text include the app name
				if (pageNumber == 0) {
					titleString = getString(titles[pageNumber], getString(com.belmenia.R.string.app_name));
				} else {
					titleString = getString(titles[pageNumber]);
				}
				String mainString = "";
				if (pageNumber == 4) {
					mainString = getString(mainTextes[pageNumber], getString(com.belmenia.R.string.app_name));
				} else {
					mainString = getString(mainTextes[pageNumber]);
				}

				title.setText(titleString);
				titleWithShadow.setText(titleString);
				mainText.setText(mainString);
				mainPicture.setImageResource(tutoPictures[pageNumber]);
			} else {
				Log.e(TAG, "Unable to get page information  : NULL reference");
			}
		} catch (Exception e) {
			SydetecAppUtils.handleUnexpectedException(TAG, "Unable to set current fragment", "Internal error", false,
					e);
		}
	}

	/**
	 * Frees memory
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Expects mainPicture to have been set in onCreateView; clearing it drops the image the
		// view holds.
		mainPicture.setImageBitmap(null);
	}

	/**
	 * Track page view
	 */
	private void sendAnalytics() {
		// Page 5 and the -1 default fall through, so no page view is logged for them.
		switch (getShownIndex()) {
		case 0:				
			Analytics.getInstance().logPageView("/on_boarding/welcome" ,null);
			break;
		case 1:
			Analytics.getInstance().logPageView("/on_boarding/reward" ,null);
			break;
		case 2:
			Analytics.getInstance().logPageView("/on_boarding/games", null);
			break;
		case 3:
			Analytics.getInstance().logPageView("/on_boarding/how_to_play", null);
			break;
		case 4:
			Analytics.getInstance().logPageView("/on_boarding/congrat_box", null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The index comes from arguments that newInstance set before the fragment was attached,
		// and only an OnBoardingFragmentActivity host is told about the fragment.
		if (activity instanceof OnBoardingFragmentActivity) {
			((OnBoardingFragmentActivity)activity).updateFragmentPager(this, getShownIndex());
		}
		
	}

}
