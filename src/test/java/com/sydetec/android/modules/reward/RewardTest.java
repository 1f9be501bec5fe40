/*
 * Drives the app's Redeem tab under Robolectric against the AppServer shared through
 * AppTestSupport, checking what the rewards grid, a reward's detail screen and its terms screen
 * show, and which requests and orders reach the server. Each test logs in through the onboarding
 * form with logIn, which keeps the started tabs activity's controller in tabsScreen, and redeemTab
 * then selects the tab and waits until four rewards are laid out. The helpers wait by pumping the
 * main looper through SdkTestSupport.await. Server state such as credits and orders persists
 * through the run, so tests read it before acting and compare against that. Every test starts and
 * ends logged out.
 */
package com.sydetec.android.modules.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.fanzone.tools.listener.IUrlRedirectionListener;
import com.sydetec.fanzone.tools.listener.UrlRedirectionWorker;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AppServer;

/** The Redeem tab: the rewards, a reward's detail and its terms, and redeeming a reward. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * Fragment tags that shown() looks up in the activity's fragment manager; the lookups work
     * only if the screens are added under their canonical class names.
     */
    private static final String DETAIL = RewardDetailFragment.class.getCanonicalName();
    private static final String TERMS = RewardDetailTermOfServiceFragment.class.getCanonicalName();

    /**
     * Static so that static helpers such as credits() can read users from it; it is also queried
     * for its request log and its orders.
     */
    private static AppServer server;

    /** The tabs screen that the last log-in opened. */
    private ActivityController<OnBoardTabFragmentActivity> tabsScreen;

    @BeforeClass
    public static void startServer() {
        // Logging out before any test runs means the first test does not inherit a session left by
        // an earlier test class.
        server = AppTestSupport.SERVER;
        AppTestSupport.logOut();
    }

    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
    }

    @After
    public void settleAndLogOut() throws InterruptedException {
        // Pending work is settled before the session is cleared, so every test ends in the same
        // logged-out state that the @Before method also sets up.
        AppTestSupport.settle();
        AppTestSupport.logOut();
    }

    @Test
    public void theRedeemTabListsTheRewardsWithPricesAndPicturesAndAPullLoadsThemAgain() throws Exception {
        FragmentActivity tabs = redeemTab("alice@example.com", "alice123");
        assertEquals(tabs.getString(R.string.rewards_list_title), text(tabs.findViewById(android.R.id.tabcontent), R.id.topnavigationbar_title));

        GridView grid = grid(tabs);
        assertEquals(4, grid.getChildCount());
        // The expected prices follow the grid's order and its grouped formatting, so 5000 appears
        // as "5,000".
        String[] prices = {"200", "50", "5,000", "2,000"};
        for (int i = 0; i < prices.length; i++) {
            assertEquals(prices[i], label(grid.getChildAt(i), R.id.redeem_item_price));
            ImageView picture = (ImageView) grid.getChildAt(i).findViewById(R.id.redeem_item_picture);
            // Pictures load asynchronously, so each one is awaited instead of being asserted at
            // once.
            SdkTestSupport.await(() -> picture.getDrawable() != null);
        }

        // The user leaves the app and comes back to the tab, then pulls the grid down from its
        // top and lets go.
        tabsScreen.pause().stop().restart().start().resume();
        // Work started by the resume is settled before the request count is taken, so only the
        // pull's requests are counted after it.
        AppTestSupport.settle();
        PullToRefreshGridView pull = (PullToRefreshGridView) tabs.findViewById(R.id.pull_refresh_list);
        int before = server.requests().size();
        // A drag of 280 pixels in ten steps from near the top; the next assertion shows that it is
        // enough to start a refresh.
        drag(pull, 20, 300);
        assertTrue(pull.isRefreshing());
        SdkTestSupport.await(() -> !pull.isRefreshing());
        // Only requests made since the pull are searched, and one of them must fetch the first
        // page (skip 0) successfully.
        assertTrue(server.requests().subList(before, server.requests().size()).stream()
                .anyMatch(r -> r.path.equals("/rewards/") && "0".equals(r.query.get("skip")) && r.status == 200));
        // The count is still 4 and the first price is unchanged, so the reload replaced the grid's
        // items instead of appending to them.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("200", label(grid.getChildAt(0), R.id.redeem_item_price));
    }

    @Test
    public void aRewardOpensItsDetailWithPicturesPriceCreditsAndTerms() throws Exception {
        FragmentActivity tabs = redeemTab("alice@example.com", "alice123");
        // Position 2 is the reward priced 5,000 in the grid's order.
        View detail = openReward(tabs, 2);

        assertEquals("Signed jersey", text(detail, R.id.topnavigationbar_title));
        assertEquals("Alice M.", text(detail, R.id.redeem_detail_user_name));
        // The expected credits are read from the server for user u1, not fixed, and are formatted
        // the way the label formats them.
        assertEquals(grouped(credits("u1")), label(detail, R.id.redeem_detail_credits_count));
        assertEquals("alice@example.com", text(detail, R.id.redeem_detail_email));

        // Page one: the picture and the price; the indicator marks it.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.redeem_detail_pager);
        ViewGroup indicator = (ViewGroup) detail.findViewById(R.id.redeem_detail_page_indicator);
        View photo = pager.getChildAt(0);
        assertEquals("5,000", label(photo, R.id.redeem_item_price));
        SdkTestSupport.await(() -> ((ImageView) photo.findViewById(R.id.redeem_item_picture)).getDrawable() != null);
        // Two pages give two indicator children, and the first page is selected on opening.
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());

        // Page two: the title and the description.
        pager.setCurrentItem(1);
        // Idling lets the page change and its indicator update run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The header is found from the pager because it lives on the pager's second page.
        assertEquals("Signed jersey", text(pager, R.id.redeem_detail_text_header));
        assertEquals("Signed by the whole squad", text(pager, R.id.redeem_detail_text_detail));
        assertFalse(indicator.getChildAt(0).isSelected());
        assertTrue(indicator.getChildAt(1).isSelected());

        AppTestSupport.tap(detail.findViewById(R.id.redeem_detail_hyperlink));
        // Tapping the hyperlink pushes the terms screen, which is awaited under its tag.
        View terms = shown(tabs, TERMS);
        assertEquals(tabs.getString(R.string.settings_about_terms), text(terms, R.id.topnavigationbar_title));
        assertEquals("Shipping within 4 weeks.", text(terms, R.id.tos_text));
    }

    @Test
    public void redeemingWithAnEmailPlacesTheOrderAndShowsTheCreditsLeft() throws Exception {
        // Carol, so that Alice keeps her seeded credits for the other tests of the run.
        FragmentActivity tabs = redeemTab("carol@example.com", "carol123");
        // Position 0 is the reward priced 200, which is the amount expected to be deducted and
        // whose id the order must carry.
        View detail = openReward(tabs, 0);
        int credits = credits("u3");
        assertEquals(grouped(credits), label(detail, R.id.redeem_detail_credits_count));
        // The order count before redeeming is the index at which the new order must appear.
        int orders = server.orders().size();

        ((TextView) detail.findViewById(R.id.redeem_detail_email)).setText("carol.gifts@example.com");
        AppTestSupport.tap(detail.findViewById(R.id.redeem_detail_button));
        AlertDialog confirm = AppTestSupport.awaitAlert(null);
        // The confirmation message is formatted from the price and the email typed into the field.
        assertEquals(tabs.getString(R.string.redeem_detail_popup_confirm_text, 200, "carol.gifts@example.com"),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView success = (TextView) detail.findViewById(R.id.redeem_email_reward_success);
        SdkTestSupport.await(success::isShown);
        assertEquals(tabs.getString(R.string.redeem_detail_send_email_reward_success), success.getText().toString());
        // On success, the credits label drops by the price, and the button and the email field are
        // hidden.
        assertEquals(grouped(credits - 200), label(detail, R.id.redeem_detail_credits_count));
        assertFalse(detail.findViewById(R.id.redeem_detail_button).isShown());
        assertFalse(detail.findViewById(R.id.redeem_detail_email).isShown());

        List<JSONObject> placed = server.orders();
        assertEquals(orders + 1, placed.size());
        JSONObject order = placed.get(orders);
        assertEquals("r-scarf", order.getString("reward_id"));
        assertEquals("u3", order.getString("user_id"));
        assertEquals("carol.gifts@example.com", order.getString("email"));
        // The deduction is made on the server as well as on screen.
        assertEquals(credits - 200, credits("u3"));
    }

    @Test
    public void aBadEmailOrTooFewCreditsIsRefusedBeforeAnyOrder() throws Exception {
        FragmentActivity tabs = redeemTab("alice@example.com", "alice123");
        View detail = openReward(tabs, 2); // the jersey: 5,000 credits, more than Alice has
        int credits = credits("u1");
        // Requests logged from here on are checked at the end to prove that no order call was
        // made.
        int before = server.requests().size();

        ((TextView) detail.findViewById(R.id.redeem_detail_email)).setText("alice@example");
        AppTestSupport.tap(detail.findViewById(R.id.redeem_detail_button));
        AlertDialog badEmail = AppTestSupport.awaitAlert(null);
        assertEquals(tabs.getString(R.string.redeem_detail_popup_email_error_text), shadowOf(badEmail).getMessage().toString());
        badEmail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((TextView) detail.findViewById(R.id.redeem_detail_email)).setText("alice@example.com");
        AppTestSupport.tap(detail.findViewById(R.id.redeem_detail_button));
        AlertDialog tooFew = AppTestSupport.awaitAlert(badEmail);
        assertEquals(tabs.getString(R.string.redeem_detail_popup_not_engouh_credits_text), shadowOf(tooFew).getMessage().toString());
        tooFew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissed dialog finish before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detail.findViewById(R.id.redeem_detail_button).isShown());
        assertFalse(detail.findViewById(R.id.redeem_email_reward_success).isShown());
        assertTrue(server.requests().subList(before, server.requests().size()).stream().noneMatch(r -> r.path.startsWith("/orders")));
        assertEquals(credits, credits("u1"));
    }

    @Test
    public void aRewardLinkInTheLobbyAsksAGuestToLogInAndOpensThatRewardsDetail() throws Exception {
        // Skipping onboarding leads to the tabs as a guest, with no log-in.
        Activity onboarding = AppTestSupport.launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.onboarding_skip));
        FragmentActivity guest = (FragmentActivity) AppTestSupport.next(onboarding);
        // As a guest the link opens no detail and starts the log-in screen instead.
        followLobbyLink(guest, "sydetec://rewards/r-wallpaper");
        assertNull(guest.getSupportFragmentManager().findFragmentByTag(DETAIL));
        Activity login = AppTestSupport.next(guest);
        assertTrue(login instanceof OnBoardingFragmentActivity);

        FragmentActivity tabs = logIn(login, "alice@example.com", "alice123");
        // Once logged in, the same link opens the detail of the reward priced 50.
        followLobbyLink(tabs, "sydetec://rewards/r-wallpaper");
        View detail = shown(tabs, DETAIL);
        // The detail is filled asynchronously, so its header is awaited before the other fields
        // are read.
        SdkTestSupport.await(() -> "Wallpaper pack".equals(text(detail, R.id.redeem_detail_text_header)));
        assertEquals("Wallpaper pack", text(detail, R.id.topnavigationbar_title));
        assertEquals("50", label(((ViewPager) detail.findViewById(R.id.redeem_detail_pager)).getChildAt(0), R.id.redeem_item_price));
        assertEquals(grouped(credits("u1")), label(detail, R.id.redeem_detail_credits_count));
    }

    /**
     * What a tap on a lobby custom item with this link runs (the seed has no such item): the lobby's
     * custom-item adapter answers the redirection worker.
     */
    private static void followLobbyLink(FragmentActivity tabs, String url) {
        TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
        // The lobby tab must be the current tab, since its custom list supplies the listener.
        assertEquals(OnBoardTabFragmentActivity.INTENT_KEY_TAB_LOBBY_NAME, tabHost.getCurrentTabTag());
        AdapterView<?> custom = (AdapterView<?>) tabs.findViewById(R.id.lobby_custom_horizontal_list);
        // The list's item-click listener is cast to IUrlRedirectionListener and handed to the
        // worker, which then handles the url as a tap on an item would.
        new UrlRedirectionWorker((IUrlRedirectionListener) custom.getOnItemClickListener()).redirectionToThis(url);
        // Idling runs whatever the redirection posted, such as a fragment transaction or an
        // activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the onboarding form, then picks the Redeem tab and waits for the rewards. */
    private FragmentActivity redeemTab(String email, String password) {
        Activity onboarding = AppTestSupport.launch();
        // Tapping the bottom bar's log-in shows the form on this same activity, which logIn then
        // fills in.
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        FragmentActivity tabs = logIn(onboarding, email, password);

        // Robolectric's TabHost keeps the tab buttons out of the TabWidget: select the tab as its
        // button does.
        TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
        // The tag must match the tag of the Redeem tab's spec.
        tabHost.setCurrentTabByTag("Redeem");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Redeem", tabHost.getCurrentTabTag());
        // Tests index grid children 0 to 3, so all four must be laid out.
        SdkTestSupport.await(() -> grid(tabs).getChildCount() == 4);
        return tabs;
    }

    /** Fills in and sends the onboarding's log-in form, and returns the tabs it opens. */
    private FragmentActivity logIn(Activity onboarding, String email, String password) {
        // Moves the main looper's clock two seconds ahead, so that work posted with a delay runs
        // before the form is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_user_name)).setText(email);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_password)).setText(password);
        AppTestSupport.tap(onboarding.findViewById(R.id.linearLogin_login_button));
        // peek leaves the intent in place until the get below takes it.
        SdkTestSupport.await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(OnBoardTabFragmentActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the start but does not run the activity, so it is built from the
        // intent and set up here, and the controller is kept so tests can drive its lifecycle.
        tabsScreen = Robolectric.buildActivity(OnBoardTabFragmentActivity.class, next).setup();
        return tabsScreen.get();
    }

    /** The user's credits on the server. */
    private static int credits(String userId) throws JSONException {
        // Reads scores.credits from the server's user object and throws JSONException if either
        // key is missing.
        return server.user(userId).getJSONObject("scores").getInt("credits");
    }

    /** A number as the app's labels write it. */
    private static String grouped(int n) {
        // Uses the default locale, so in an English locale 5000 becomes "5,000".
        return NumberFormat.getInstance().format(n);
    }

    private static GridView grid(FragmentActivity tabs) {
        // The pull-to-refresh view wraps the GridView whose children and adapter the tests use.
        return ((PullToRefreshGridView) tabs.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Taps the reward at this place in the grid and waits for its detail to be filled in. */
    private static View openReward(FragmentActivity tabs, int position) {
        GridView grid = grid(tabs);
        // The position is passed as the item id too.
        grid.performItemClick(grid.getChildAt(position), position, position);
        View detail = shown(tabs, DETAIL);
        // The adapter item's title tells when the detail has been filled in, because its header
        // shows that title.
        String title = ((RewardAdapter) grid.getAdapter()).getItem(position).getTitle();
        SdkTestSupport.await(() -> title.equals(text(detail, R.id.redeem_detail_text_header)));
        return detail;
    }

    /** Waits for the screen pushed under this tag and returns its view. */
    private static View shown(FragmentActivity activity, String tag) {
        SdkTestSupport.await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // The screen counts as shown only once the fragment exists, has a view and that view
            // is visible.
            return f != null && f.getView() != null && f.getView().isShown();
        });
        View view = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertNotNull(view);
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The number an IllustratedLabel (price, credits) shows. */
    private static String label(View root, int id) {
        // The label's id names a container, and its number sits in the child
        // kw_illustrated_label_text.
        return text(root.findViewById(id), R.id.kw_illustrated_label_text);
    }

    /** A finger put down at fromY, moved straight down to toY and lifted. */
    private static void drag(View view, float fromY, float toY) {
        // Every event shares down time t, and event times are 10 ms apart, with the lift at t+120
        // after the last move at t+100.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Linear steps: from 20 to 300, i=1 gives 20+280*1/10=48 and i=10 gives 300.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
