/*
 * Shows one reward in a two-page pager, along with the signed-in user's name, avatar and credits,
 * and lets the user redeem the reward to an email address. The reward id comes from the fragment
 * arguments or from setItemId. A RewardObjectController caches the last fetched Reward, and
 * redeem, checkPoints, updateInformation and buyItem all read that cache. Tapping redeem checks
 * the email and the credits, then opens a confirmation dialog. Because this fragment is the
 * dialog's listener, its positive click calls buyItem only when isConfirmDialog is set, and
 * buyItem's callbacks update the views on the UI thread.
 */
package com.sydetec.android.modules.reward;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydetec.android.components.fragment.TopBarFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.dialog.ISydetecAlertDialogFragmentListener;
import com.sydetec.android.modules.tools.dialog.SydetecAlertDialogFragment;
import com.sydetec.android.modules.tools.utils.SydetecAppUtils;
import com.sydetec.android.modules.viewpagerindicator.PageIndicator;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.RewardClient;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.AbstractClientCallback;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.controller.RewardObjectController;
import com.sydetec.android.sdk.controller.base.AbstractObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectController;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallback;
import com.sydetec.android.sdk.controller.base.ObjectControllerCallbackHelper;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.Reward;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.ui.IllustratedLabel;
import com.sydetec.android.utils.AnalyticsTools;

import java.util.HashMap;
import java.util.Map;

public class RewardDetailFragment extends TopBarFragment implements ISydetecAlertDialogFragmentListener {

	private static final String TAG = RewardDetailFragment.class.getSimpleName();

	/**
	 * Bundle key under which onSaveInstanceState stores the pager's current page.
	 */
	private static final String KEY_VIEW_PAGER_INDEX = "KEY_VIEW_PAGER_INDEX";
	/**
	 * Argument key holding the reward id, which onCreateView reads to build the object controller.
	 */
	public static final String INTENT_KEY_CATALOG_ITEM_PK = "INTENT_KEY_CATALOG_ITEM_PK";

	private RewardObjectController rewardObjectController = null;
	private ViewPager mPager = null;
	private PageIndicator mIndicator = null;
	/**
	 * Reward being shown. rewardObjectController is created only once this is non-null, and
	 * loadItem, redeem and doPositiveClick all use that controller.
	 */
	private String itemId = null;

	private DialogFragment dialog = null;
	private Button redeem = null;
	private TextView email = null;
	/**
	 * Makes onStart prefill the email field only on its first run, so text the user typed is not
	 * overwritten when the fragment starts again.
	 */
	private boolean hasSetEmail = false;
	/**
	 * True only while the dialog last shown is the purchase confirmation, so a positive click on
	 * an error dialog never buys.
	 */
	private boolean isConfirmDialog = false;

	private TextView userName = null;
	private IllustratedLabel credits = null;
	private ImageView avatar = null;
	private ImageView rewardBackground;
	private ProgressBar progress = null;

	private TextView txtEmailSentSuccess = null;
	private TextView txtRewardsTerms = null;
	private TextView txtRewardsTermsLink = null;

	private ProgressBar buttonProgress = null;

	/**
	 * Signed-in user, read from LoginManager when the view is created and replaced by
	 * refreshAuthUser after a successful redemption. It supplies the credits checked by
	 * checkPoints and the email prefilled by onStart.
	 */
	private User authUser = null;
	private RewardsPagerAdapter mPagerAdapter;

	private PictureManager pictureManager;
	
	
	private TopNavigationBar topNavigationBar;

	
	
    // Fragment Creation
	public RewardDetailFragment() {
		super();
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set the mainLayout
		super.onCreateView(inflater, container, R.layout.sydetec_reward_detail_fragment);
		pictureManager = PictureManager.getDefault();
		
		
		topNavigationBar = (TopNavigationBar) mainLayout.findViewById(R.id.sydetec_top_navigation_bar);
		
		userName = (TextView) mainLayout.findViewById(R.id.redeem_detail_user_name);
		credits = (IllustratedLabel) mainLayout.findViewById(R.id.redeem_detail_credits_count);
		credits.setType(IllustratedLabel.IllustratedLabelType.CREDITS);
		credits.setSize(IllustratedLabel.IllustratedLabelSize.SMALL);
		
		avatar = (ImageView) mainLayout.findViewById(R.id.id_user_picture);
		rewardBackground = (ImageView) mainLayout.findViewById(R.id.reward_item_background_picture);
		progress = (ProgressBar) mainLayout.findViewById(R.id.redeem_detail_button_progress);

		// The pager must exist before any reward loads, because updatePicture and updateText look
		// up pages 0 and 1 from mPagerAdapter.
		initializePaging();

		// Pan instead of resizing the page when the keyboard shows, keyboard hidden at start
		activity.getWindow().setSoftInputMode(34);

		// Shows the cached user at once; the remote fetch below then overwrites only the credits
		// label.
		authUser = LoginManager.getSharedInstance().getUser();
		
		if (authUser != null) {
			String imageURL = authUser.getPhotoArtworkUrl();
			if (imageURL != null) {
				pictureManager.displayImage(imageURL, avatar);
			}
			
			userName.setText(authUser.getNameAndLastNameInitial());
			credits.setLabelNumber(authUser.getCredits());

		}
		

		String userId = LoginManager.getSharedInstance().getUserId();
		// Only the credits label is refreshed from the remote user, and a fetch error leaves the
		// cached value on screen.
		if (userId != null) {
			UserClient client = new UserClient();
			ObjectControllerCallback<User> objectControllerCallback = new ObjectControllerCallback<User>() {

				@Override
				public void onSuccess(User result, int fetchMode) {
					credits.setLabelNumber(result.getCredits());
				}

				@Override
				public void onError(ClientError error, int fetchMode) {
				}

			};

			ObjectControllerCallbackHelper<User> callback = new ObjectControllerCallbackHelper<User>(ObjectController.FETCH_MODE_REMOTE,
					objectControllerCallback);
			client.getUserAuthenticated(callback);
		}

		txtRewardsTerms = (TextView) mainLayout.findViewById(R.id.redeem_detail_terms);
		txtRewardsTermsLink = (TextView) mainLayout.findViewById(R.id.redeem_detail_hyperlink);
		txtEmailSentSuccess = (TextView) mainLayout.findViewById(R.id.redeem_email_reward_success);
		// The terms line is the redeem_detail_rewards_you format string with the app name
		// inserted.
		txtRewardsTerms.setText(getString(R.string.redeem_detail_rewards_you, getString(R.string.app_name)));
		Bundle b = getArguments();

		if (b != null) {
			itemId = b.getString(INTENT_KEY_CATALOG_ITEM_PK);
		}

		// Without an id no controller is created here; setItemId can supply both later.
		if (itemId != null) {
			rewardObjectController = new RewardObjectController(itemId);
		}

		// Pushes the terms screen onto the dialog's fragment stack with the current itemId, which
		// that screen uses to load the Reward locally.
		txtRewardsTermsLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launch Term Of Reward Details
				
					RewardDetailTermOfServiceFragment rewardDetailTermOfServiceFragment = new RewardDetailTermOfServiceFragment();
					Bundle extras = new Bundle();
					extras.putString(RewardDetailTermOfServiceFragment.INTENT_KEY_ITEM_ID, itemId);
					rewardDetailTermOfServiceFragment.setArguments(extras);

					getSydetecDialogFragment().pushFragment(rewardDetailTermOfServiceFragment);

			}

		});
		
		

		// Same view id as progress above. It is hidden at start, and buyItem's callbacks hide it
		// again when the request ends.
		buttonProgress = (ProgressBar) mainLayout.findViewById(R.id.redeem_detail_button_progress);
		buttonProgress.setVisibility(View.GONE);

		redeem = (Button) mainLayout.findViewById(R.id.redeem_detail_button);
		redeem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				redeem();
			}

		});
		email = (TextView) mainLayout.findViewById(R.id.redeem_detail_email);

		// Same view as txtRewardsTermsLink; LinkMovementMethod makes link spans in its text
		// respond to taps.
		TextView hyperlink = (TextView) mainLayout.findViewById(R.id.redeem_detail_hyperlink);
		hyperlink.setMovementMethod(LinkMovementMethod.getInstance());

		return mainLayout;
	}


	/**
	 * Switches to another reward by replacing the controller and starting a fetch at once. If this
	 * is called before the view exists, the fetch callback skips the update because mainLayout is
	 * null, and onStart loads the item again.
	 */
	public void setItemId(String itemId) {
		
		this.itemId = itemId;
		rewardObjectController = new RewardObjectController(itemId);
		loadItem(itemId);
		
	}

	
	/**
	 * Sizes the pager from the screen width and resource fractions, all of which are used as
	 * divisors. On tablets, the image width is the screen width divided by the modal width ratio
	 * and then by the image width percentage. The height is that width divided by the image ratio,
	 * and the left and right padding is half the gap between the modal width and the image width.
	 * On phones, the full width sets the height: a 1080 px screen with an image ratio of 2 gives a
	 * 540 px pager.
	 */
	private void initializePaging() {

		mPager = (ViewPager) mainLayout.findViewById(R.id.redeem_detail_pager);
		mPagerAdapter = new RewardsPagerAdapter(mPager);
		mPager.setAdapter(mPagerAdapter);

		mIndicator = (PageIndicator) mainLayout.findViewById(R.id.redeem_detail_page_indicator);
		mIndicator.setViewPager(mPager, 0);

		Display display = activity.getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthDevice = metrics.widthPixels;
		int widthModal = widthDevice;

		int heightImage;
		if (AnalyticsTools.isTablet(activity)) {
			int widthImage = (int) (widthDevice / getResources().getFraction(R.dimen.modal_view_width_ratio, 1, 1)
					/ getResources().getFraction(R.dimen.reward_detail_image_width_percentage, 1, 1));
			heightImage = (int) (widthImage / getResources().getFraction(R.dimen.reward_detail_image_ratio, 1, 1));
			int heightImageBigPictureBackground = (int) (widthImage / getResources().getFraction(R.dimen.reward_background_image_ratio, 1, 1));
			int padding = (int) ((widthDevice / getResources().getFraction(R.dimen.modal_view_width_ratio, 1, 1) - widthImage) / 2);

			mPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightImage));
			mPagerAdapter.setPaddingLeftAndRight(padding);

		} else {
			heightImage = (int) (widthModal / getResources().getFraction(R.dimen.reward_detail_image_ratio, 1, 1));

			mPager.setLayoutParams(new LinearLayout.LayoutParams(widthDevice, heightImage));
		}

		// Redraws the indicator each time a page is selected; scroll events are ignored.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				mIndicator.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Logs a reward.order event with the reward id and title, and passes the error to the overload
	 * that takes one when it is present.
	 */
	private void sendAnalyticsRedeem(String title, String actionString, Error error) {
		Map<String, String> analyticsInfo = new HashMap<String, String>();
		analyticsInfo.put("id", itemId);
		analyticsInfo.put("title", title);
		if (error == null) {
			Analytics.getInstance().logEvent("reward.order", actionString, analyticsInfo);
		} else {
			Analytics.getInstance().logEvent("reward.order", actionString, analyticsInfo, error);
		}
	}

	/**
	 * Runs when the redeem button is tapped. It hides the keyboard, then shows either an
	 * invalid-email dialog or, if checkPoints passes, a confirmation dialog with the price and
	 * address. When credits are short, checkPoints shows its own dialog instead. Any exception
	 * goes to the app's unexpected-exception handler rather than escaping the click.
	 */
	private void redeem() {
        try {

            // The confirmation text shows -1 as the price only when no reward has been fetched
            // yet.
            Integer itemPrice = -1;

            Reward item = rewardObjectController.getLastFetchData();
            if (item != null) {
                itemPrice = item.getCost();
            }

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

            String emailAddress = email.getText().toString();

            if (!SydetecUtils.checkEmail(emailAddress)) {

                isConfirmDialog = false;

                dialog = SydetecAlertDialogFragment.newInstance((String) getText(R.string.redeem_detail_popup_email_error_title), (String) getText(R.string.redeem_detail_popup_email_error_text), -1, false);
                dialog.show(getActivity().getSupportFragmentManager(), "RedeemDetail_EmailInvalid");

            } else if (checkPoints(true)) {

                // Set before showing the dialog, so doPositiveClick treats this dialog's positive
                // button as a purchase.
                isConfirmDialog = true;
                // The user has enough points
                // We ask for confirmation
                dialog = SydetecAlertDialogFragment.newInstance((String) getText(R.string.redeem_detail_popup_confirm_title), getString(R.string.redeem_detail_popup_confirm_text, itemPrice, emailAddress), -1,
                        true, null, this);

                dialog.show(activity.getSupportFragmentManager(), "RedeemDetail_Confirm");
            }

        } catch (Exception e) {
            SydetecAppUtils.handleUnexpectedException(TAG, "Unable to redeem selected item", "Internal error", false, e);
        }
	}

	/**
	 * Compares the user's credits with the reward cost and clears isConfirmDialog on failure. A
	 * missing user counts as 0 credits, and a missing reward costs 1. For example, 120 credits
	 * against a cost of 150 returns false and, when displayDialog is true, shows the
	 * not-enough-credits dialog.
	 */
	private boolean checkPoints(boolean displayDialog) {
		
		int userCredits = 0;
		
		int itemPrice = 1;

		if (authUser != null) {
			userCredits = authUser.getCreditsSafe();
		}

		Reward item = rewardObjectController.getLastFetchData();
		if (item != null) {
			itemPrice = item.getCost();
		}

		if (userCredits < itemPrice) {

			isConfirmDialog = false;
			if (displayDialog) {
				dialog = SydetecAlertDialogFragment.newInstance((String) getText(R.string.redeem_detail_popup_not_engouh_credits_title),
						(String) getText(R.string.redeem_detail_popup_not_engouh_credits_text), -1, false);
				dialog.show(activity.getSupportFragmentManager(), "RedeemDetail_NotEnoughPoints");
			}
			return false;
		}

		return true;

	}

	/**
	 * Fetches the reward with FETCH_MODE_BOTH. The callback ignores its result argument and
	 * redraws from the controller's cache, and only once the layout exists.
	 */
	private void loadItem(String itemId) {
		ObjectControllerCallback<Reward> objectControllerCallback = new AbstractObjectControllerCallback<Reward>() {

			@Override
			public void onSuccess(Reward result, int fetchMode) {
				if (mainLayout != null) {
					updateInformation();

				}
			}
		};

		rewardObjectController.fetchObjectWithMode(ObjectController.FETCH_MODE_BOTH, objectControllerCallback);

	}

	private void updateInformation() {
		// Reads the controller's cache rather than a callback argument, so the picture, text,
		// background and title all come from the same fetched reward.
		Reward item = rewardObjectController.getLastFetchData();

		if (item != null) {
			updatePicture(item);
			updateText(item);
			
	        pictureManager.displayImage(item.getBackgroundArtwork(), rewardBackground);
			
	        topNavigationBar.setTitle(item.getTitle());
		}
	}

	private void updatePicture(Reward item) {
		String detail = item.getDetailArtwork();

		// Page 0 holds the picture and price. If that page has not been created yet, nothing is
		// updated.
		View pageView = mPagerAdapter.getView(0);

		if (detail != null && pictureManager != null && pageView != null) {
			ImageView mainPicture = (ImageView) pageView.findViewById(R.id.redeem_item_picture);
			IllustratedLabel price = (IllustratedLabel) pageView.findViewById(R.id.redeem_item_price);

			pictureManager.displayImage(detail, mainPicture);
			price.setLabelNumber(item.getCost());
		}

	}

	private void updateText(Reward item) {
		// Page 1 holds the title and description, and is skipped while it does not exist.
		View pageView = mPagerAdapter.getView(1);

		if (pageView != null) {
			TextView mainText = (TextView) pageView.findViewById(R.id.redeem_detail_text_detail);
			TextView title = (TextView) pageView.findViewById(R.id.redeem_detail_text_header);
			Linkify.addLinks(mainText, Linkify.WEB_URLS);
			title.setText(item.getTitle());
			mainText.setText(item.getDescription());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the reward on every start so the details reflect the latest fetch.
		if (itemId != null) {
			loadItem(itemId);
		}
		if (!hasSetEmail) {// lets do this only the 1st time
			hasSetEmail = true;
			if (authUser != null) {
				email.setText(authUser.getEmail());
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_VIEW_PAGER_INDEX, mPager.getCurrentItem());
	}

	/**
	 * Sends the redemption of the cached reward to the entered email and logs Attempt, then
	 * Failure or Success. Both callbacks post their view changes with runOnUiThread. It is reached
	 * from doPositiveClick, which first checks that the cached reward is non-null.
	 */
	private void buyItem() {
        final Reward item = rewardObjectController.getLastFetchData();

		// track clicked on buy
		sendAnalyticsRedeem(item.getTitle(), "Attempt", null);

		RewardClient client = new RewardClient();

        client.redeemRewardWithIdentifier(item.getIdentifier(), email.getText().toString() , new ClientCallback<Void>() {

			@Override
			public void onError(ClientError error) {
				// track buy errors
				sendAnalyticsRedeem(item.getTitle(), "Failure", error);

				Log.e(TAG, "Unable to redeem  object : " + item.getIdentifier() + " error " + error);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						buttonProgress.setVisibility(View.GONE);
						String msg = getResources().getString(R.string.redeem_detail_send_email_reward_error);
						txtEmailSentSuccess.setText(msg);
						txtEmailSentSuccess.setVisibility(View.VISIBLE);
					}
				});
			}

            @Override
            public void onSuccess(Void unused) {
                // track success
                sendAnalyticsRedeem(item.getTitle(), "Success", null);
                // Starts a separate user fetch that replaces authUser when it returns; the
                // runnable below reads whichever authUser is set when it runs.
                refreshAuthUser();

                Runnable runable = new Runnable() {
                    @Override
                    public void run() {
                        buttonProgress.setVisibility(View.GONE);

                        if (authUser != null) {
                            // Shows the balance after the purchase without another fetch: 500
                            // credits and a cost of 150 display 350.
                            Integer newCredits = Integer.valueOf(authUser.getCredits()) - item.getCost();
                            credits.setLabelNumber(newCredits);
                        }

                        String msg = getResources().getString(R.string.redeem_detail_send_email_reward_success);
                        txtEmailSentSuccess.setText(msg);
                        txtEmailSentSuccess.setVisibility(View.VISIBLE);
                        // After a successful redemption, only the success message stays visible in
                        // place of the terms line and link.
                        txtRewardsTerms.setVisibility(View.GONE);
                        txtRewardsTermsLink.setVisibility(View.GONE);
                    }
                };
                getActivity().runOnUiThread(runable);
            }
		});
	}

	protected void refreshAuthUser() {
		UserClient client = new UserClient();
		client.getUserAuthenticated(new AbstractClientCallback<User>() {

			@Override
			public void onSuccess(User user) {
				authUser = user;

			}

		});

	}



    /**
     * Buys only for the confirmation dialog and only when a reward has been fetched. The email
     * field and redeem button are then hidden, so the purchase cannot be sent again from this
     * screen.
     */
    @Override
    public void doPositiveClick(String dialogTag, SydetecAlertDialogFragment dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (isConfirmDialog && rewardObjectController.getLastFetchData() != null) {
            buyItem();

            email.setVisibility(View.GONE);
            redeem.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the dialog without buying.
     */
    @Override
    public void doNegativeClick(String dialogTag, SydetecAlertDialogFragment dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
