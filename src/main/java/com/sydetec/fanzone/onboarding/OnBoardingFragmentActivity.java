/*
 * Runs a seven-page swipeable onboarding flow: six OnBoardingFragment pages followed by a
 * login/signup page at index 6. The page indicator's change listener and the fields
 * playingCatchEm, playedCatchEm, previousPage, currentPage and skippingToLoginSignup together
 * decide when the badge game starts from page 4, and the pager stays disabled until
 * onActivityResult reports that game's result. The skip button, a login broadcast or the bottom
 * bar buttons all leave for OnBoardTabFragmentActivity or jump to the login page. Intent extras
 * choosing a starting page are applied only after the first layout pass.
 */
package com.sydetec.fanzone.onboarding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.android.sdk.receiver.ApplicationReceiver;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.SydetecApp;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboarding.login.OnBoardingLoginSignupFragment;
import com.sydetec.fanzone.onboarding.login.OnBoardingLoginSignupFragment.Mode;
import com.sydetec.fanzone.tools.activity.SydetecBadgeActivity;
import com.sydetec.fanzone.tools.components.adapter.SydetecPagerAdapter;
import com.sydetec.fanzone.tools.dialog.ISydetecAlertDialogFragmentListener;
import com.sydetec.fanzone.tools.dialog.SydetecAlertDialogFragment;
import com.sydetec.fanzone.tools.other.SydetecViewPager;
import com.sydetec.android.utils.AnalyticsTools;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;
import com.sydetec.fanzone.tools.utils.VersionningUtils;
import com.sydetec.fanzone.tools.widget.BottomNavigationBar;
import com.sydetec.fanzone.tools.widget.SoftInputLinearLayout;
import com.sydetec.android.modules.viewpagerindicator.IconPagerAdapter;
import com.sydetec.android.modules.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives alert-dialog button callbacks and skip-button clicks itself, and keeps analytics
 * behaviour from AnalyticsActivity.
 */
public class OnBoardingFragmentActivity extends AnalyticsActivity implements
        ISydetecAlertDialogFragmentListener, View.OnClickListener {

	private static final String TAG = OnBoardingFragmentActivity.class.getSimpleName();
    public static final String INTENT_KEY_FRAGMENT_INTENT_INDEX = "FRAGMENT_INDEX";
    public static final String INTENT_KEY_START_FROM_LOGIN = "START_FROM_LOGIN";
    public static final String INTENT_KEY_START_FROM_SIGN_UP = "START_FROM_SIGN_UP";
    public static final String INTENT_KEY_START_FROM_PROFILE = "START_FROM_PROFILE";
    public static final int PAGE_INDEX_CATCH_ME = 4;
    /**
     * Evaluates to 6, the index of the login/signup fragment, which is the last of the seven pages
     * added in initializePaging.
     */
    public static final int PAGE_INDEX_LOGIN = PAGE_INDEX_CATCH_ME + 2;

	private static final List<Integer> swipingDisable = new ArrayList<Integer>();

    /**
     * Divisor for the negative page margin used on landscape tablets; for example a
     * 1920-pixel-wide screen gives 1920 / 2.4 = 800, so the margin is -800.
     */
    public static final double PAGER_MARGIN = 2.4;

	private SydetecViewPager pager = null;
	private OnBoardingViewPagerAdapter mPagerAdapter;
	private DisplayMetrics metrics;
	private PageIndicator pageIndicator = null;
	private DialogFragment dialog = null;
	private Button skipBtn = null;
	private SoftInputLinearLayout mainLayout;
    private BottomNavigationBar bottomNavigationBar = null;

    /**
     * Only a true login flag is written to the extra, because loadFromIntent checks just whether
     * the key is present. The calling activity is finished after the start.
     */
    public static final void launch(Activity context, boolean startFromLogin) {
        Intent intent = new Intent(context, OnBoardingFragmentActivity.class);
        if (startFromLogin) {
            intent.putExtra(INTENT_KEY_START_FROM_LOGIN, true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        context.finish();
    }
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_on_boarding_pager_fragments);
        // Tablets are locked to landscape and phones to portrait.
        if (AnalyticsTools.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	
        // Must run before setConfiguration or loadFromIntent use the pager. The page listeners it
        // installs only dereference skipBtn when pages scroll, after the assignment below.
        initializePaging();
        skipBtn = (Button) findViewById(R.id.onboarding_skip);
        skipBtn.setOnClickListener(this);
        // Waits for the first global layout so the pager is measured before it is moved to a page
        // or the login page is opened.
        skipBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the intent is applied only once.
                skipBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                //Check intent for fragment to load
                Bundle b = getIntent().getExtras();
                loadFromIntent(b);
            }
        });

        currentPage = 0;

		bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.onboarding_bottom_navigation_bar);
		View.OnClickListener buttonsListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (R.id.navigationbarbottom_create_account == v.getId()) {
					launchButtonActivity(false);
				} else if (R.id.navigationbarbottom_login == v.getId()) {
					launchButtonActivity(true);
				}
			}

		};
		bottomNavigationBar.setButtonsOnClickListener(buttonsListener);

		// Both receivers stay registered until onDestroy.
		registerReceiver(loginBroadCastReceiver, new IntentFilter(SydetecApp.INTENT_KEY_ACTION_LOG_IN));
		registerReceiver(applicationReceiver, new IntentFilter(ApplicationReceiver.APPLICATION_FILTER));

        //Display app update if needed
        if (!Sydetec.getSharedInstance().isApplicationDefinitionUpdating()) {
            VersionningUtils.checkUpdateAvailableAndDisplayAlertIfNeeded(OnBoardingFragmentActivity.this);
        }
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, for example when onCreate failed before registering it. That case is
			// ignored.
			unregisterReceiver(loginBroadCastReceiver);
		}catch(IllegalArgumentException iae){}
		
		try{
			unregisterReceiver(applicationReceiver);
		}catch(IllegalArgumentException iae){}
	}
	
	private BroadcastReceiver loginBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A login broadcast ends onboarding by bringing the tab activity to the front and
			// closing this one.
			Intent onBoard = new Intent(OnBoardingFragmentActivity.this, OnBoardTabFragmentActivity.class);
			onBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(onBoard);
			finish();
		}

	};

	private BroadcastReceiver applicationReceiver = new ApplicationReceiver(new ApplicationReceiver.ApplicationReceiverInterface() {
		
		@Override
		public void onReceive() {
			//Display app update if needed
			VersionningUtils.checkUpdateAvailableAndDisplayAlertIfNeeded(OnBoardingFragmentActivity.this);
		}
	});

    /**
     * The login extra wins over sign-up, and both win over a page index. getInt returns 0 when the
     * index is absent, so an intent with no extras of these kinds stays on page 0. An index
     * outside 0 to getCount() - 1 is ignored.
     */
    private void loadFromIntent(Bundle b) {
        if (b != null) {
            int fragIdx = b.getInt(INTENT_KEY_FRAGMENT_INTENT_INDEX);

            boolean startFromLogin = b.containsKey(INTENT_KEY_START_FROM_LOGIN);
            boolean startFromSignUp = b.containsKey(INTENT_KEY_START_FROM_SIGN_UP);
            if (startFromLogin) {
                launchButtonActivity(true);
            } else if (startFromSignUp) {
                launchButtonActivity(false);
            } else if (fragIdx >= 0 && fragIdx < mPagerAdapter.getCount()) {
                pager.setCurrentItem(fragIdx);
            }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initializePaging() {
		try {
			// initialize the pager
			List<Fragment> fragments = new ArrayList<Fragment>();
			// Pages 0 to 5 are plain onboarding pages. Their order fixes PAGE_INDEX_CATCH_ME at 4
			// and PAGE_INDEX_LOGIN at 6.
			fragments.add(OnBoardingFragment.newInstance(0));
			fragments.add(OnBoardingFragment.newInstance(1));
			fragments.add(OnBoardingFragment.newInstance(2));
			fragments.add(OnBoardingFragment.newInstance(3));
			fragments.add(OnBoardingFragment.newInstance(4));
			fragments.add(OnBoardingFragment.newInstance(5));
			fragments.add(OnBoardingLoginSignupFragment.newInstance(Mode.LogIn));
			swipingDisable.add(PAGE_INDEX_CATCH_ME);

			// if the adapter is not set then set it
			if (mPagerAdapter == null) {
				mPagerAdapter = new OnBoardingViewPagerAdapter(super.getSupportFragmentManager(), fragments);
			}
			pager = (SydetecViewPager) super.findViewById(R.id.onBoardingPager);
			pager.setAdapter(mPagerAdapter);
			// Keeps all seven pages alive, so moving away from the login page does not destroy it.
			pager.setOffscreenPageLimit(fragments.size());

			// added circleIndicator
			pageIndicator = (PageIndicator) super.findViewById(R.id.onboarding_page_indicator);
			pageIndicator.setViewPager(pager);

            setConfiguration();

			pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// position is the leftmost visible page, so the skip button hides only once
					// the login page fills the screen.
					if(position == PAGE_INDEX_LOGIN){
						skipBtn.setVisibility(View.GONE);
					}else{
						skipBtn.setVisibility(View.VISIBLE);
					}

					// Starts the badge game the first time a scroll reports page 4 while not
					// moving backwards (4 >= previousPage). It is not started while the game is
					// already running, after it has been played, or during a jump to login from
					// launchButtonActivity. The pager is disabled and snapped back to page 4 until
					// onActivityResult re-enables it.
					if (position == PAGE_INDEX_CATCH_ME && position >= previousPage && !playingCatchEm && !skippingToLoginSignup && !playedCatchEm) {
						pager.setEnabled(false);
						playingCatchEm = true;
						SydetecBadgeActivity.launchBadgeGame(OnBoardingFragmentActivity.this, null, false);
						pager.setCurrentItem(position, true);
					}
					// Reaching page 6 ends the skip that let the jump pass page 4 without starting
					// the game.
					if (position == PAGE_INDEX_LOGIN) {
						skippingToLoginSignup = false;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {}

				@Override
				public void onPageSelected(int pageIndex) {
					if(pageIndex == PAGE_INDEX_LOGIN){
						OnBoardingLoginSignupFragment loginSignupFragment = (OnBoardingLoginSignupFragment) mPagerAdapter.getItem(PAGE_INDEX_LOGIN);

						// On the login page the bottom bar state follows the fragment's current
						// mode.
						bottomNavigationBar.setEnabled(loginSignupFragment.getMode() == Mode.LogIn, loginSignupFragment.getMode() == Mode.SignUp);

						((View) pageIndicator).setVisibility(View.GONE);
					}else{
						bottomNavigationBar.setEnabled(true, true);
						((View) pageIndicator).setVisibility(View.VISIBLE);
						// Leaving the login page hides any soft keyboard it opened.
						SydetecAppUtils.hidekeyBoard(getCurrentFocus(),getApplicationContext());
					}
					// previousPage holds the page selected before this one and is read by the
					// catch-me check in onPageScrolled.
					if (previousPage != currentPage) {
						previousPage = currentPage;
					}

					// While the game runs, any selection past page 4 is pushed back to page 4.
					if (pageIndex > PAGE_INDEX_CATCH_ME && playingCatchEm) {
						pager.setCurrentItem(PAGE_INDEX_CATCH_ME, true);
					}
					// Only the login page (index 6) clears playedCatchEm, so swiping back to page
					// 4 after reaching login starts the game again.
					if (pageIndex > 5) {
						playedCatchEm = false;
					}
					currentPage = pageIndex;
					// Refreshes the indicator so getIconResId is asked again with the new current
					// page.
					pageIndicator.notifyDataSetChanged();
				}

			});

		} catch (Exception e) {
			SydetecAppUtils.handleUnexpectedException(TAG, "Unable to initialize paging", "Internal error", false, e);
		}
	}

	private boolean playingCatchEm = false;
	private boolean playedCatchEm = false;
	private int currentPage= 0;
	private int previousPage= 0;
	private boolean skippingToLoginSignup = false;

	private void launchButtonActivity(boolean isLoginButton) {

		OnBoardingLoginSignupFragment loginSignupFragment = (OnBoardingLoginSignupFragment) mPagerAdapter.getItem(PAGE_INDEX_LOGIN);

		// When login is already showing, the fragment is reinitialised in the new mode at once.
		// Otherwise the mode is stored so the fragment starts correctly when the pager reaches it.
		if (pager.getCurrentItem() == PAGE_INDEX_LOGIN) {

			//We can directly initWithMode, no need to set a mode before
			loginSignupFragment.initWithMode(isLoginButton ? Mode.LogIn : Mode.SignUp, true);
		} else {
			//Set the proper mode for the fragment so that it's initialised correctly
			loginSignupFragment.setMode(isLoginButton ? Mode.LogIn : Mode.SignUp);

			// Set before scrolling so the smooth scroll across page 4 does not launch the badge
			// game.
			skippingToLoginSignup = true;

			pager.setCurrentItem(PAGE_INDEX_LOGIN, true);
		}

		// Enables the bottom bar according to the chosen button, the same way onPageSelected does
		// for the login page.
		bottomNavigationBar.setEnabled(isLoginButton, !isLoginButton);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the badge game launched from the catch-me page
		if (requestCode == SydetecBadgeActivity.REQUEST_CODE) {
			Analytics.getInstance().logEvent("on_boarding.how_to_play", "caught_medal", null);
			pager.setEnabled(true);
			playingCatchEm = false;
			playedCatchEm = true;
		}
	}

	@Override
	public void doPositiveClick(String tag, SydetecAlertDialogFragment dialog) {
		if (null != dialog) {
			dialog.dismiss();
		}
		//next
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
	}

	@Override
	public void doNegativeClick(String tag, SydetecAlertDialogFragment dialog) {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.onboarding_skip == v.getId()) {
			Intent intent = new Intent(this,OnBoardTabFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public String getActivityName() {
		return null;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop so the shared activity count stays balanced.
        SydetecAppUtils.incrementActivityCount();
    }
	
	@Override
    protected void onStop() {
        super.onStop();
        SydetecAppUtils.decrementActivityCount();
    }

	/*
		This listener hides the bottom layout on the login page while the soft keyboard is shown
	 */
	private SoftInputLinearLayout.OnSoftKeyboardListener onSoftKeyboardListener = new SoftInputLinearLayout.OnSoftKeyboardListener() {

		@Override
		public void onShown() {
			// Hides the bottom layout for the keyboard only on the login page. onHidden restores
			// it on any page.
			if(currentPage == PAGE_INDEX_LOGIN && findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE){
				findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			}
		}

		@Override
		public void onHidden() {
			if (findViewById(R.id.bottom_layout).getVisibility() == View.GONE) {
				findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

        // Applies the tablet page margin again for the new orientation.
        setConfiguration();
	}

    private void setConfiguration() {
        if(AnalyticsTools.isTablet(this)) {
            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                // Portrait tablets take their page margin from a resource integer, while landscape
                // tablets use a negative, width-based margin so neighbouring pages overlap.
                final int portraitCrossover = this.getResources().getInteger(R.integer.onboarding_portrait_crossover);
                pager.setPageMargin(portraitCrossover);
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                double margin = metrics.widthPixels / PAGER_MARGIN;
                pager.setPageMargin(-((int) margin));
            }
        }
    }
	
	/**
	 * Can run before initializePaging, in which case an empty adapter is created; initializePaging
	 * then keeps that adapter instead of its own list.
	 */
	public void updateFragmentPager(Fragment fragment, int pos) {
        if (mPagerAdapter == null) {
		    mPagerAdapter = new OnBoardingViewPagerAdapter(super.getSupportFragmentManager(), new ArrayList<Fragment>());
        }
		mPagerAdapter.updateItem(fragment, pos);
	}
	
	private class OnBoardingViewPagerAdapter extends SydetecPagerAdapter implements
			IconPagerAdapter {

		public OnBoardingViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm, fragments);
		}

		@Override
		public int getIconResId(int index) {
			// Reads the pager's current item, so the icons only change when the indicator is
			// refreshed after each page selection.
			return (OnBoardingFragmentActivity.this.pager.getCurrentItem() == index) ?
					R.drawable.page_indicator_current : R.drawable.page_indicator_other;
		}
	}
	
}
