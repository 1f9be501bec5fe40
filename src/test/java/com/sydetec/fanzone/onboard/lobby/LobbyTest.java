/*
 * Robolectric tests that drive the app from its onboarding screen into the tab screen, as a guest
 * by Skip or as a user through the log-in form. They then act on the lobby's views with hand-built
 * touch events, and check the texts on screen, the stored events and the requests the shared
 * AppServer recorded. The tests depend on the server's seeded events e1 to e4 and on per-test
 * cleanup: @Before logs out and clears recorded requests, and @After removes the events a test
 * added and sets e1 and e2 back to live. The helpers walk the visible view tree to find texts and
 * cells, and move the main looper's clock on so posted work and animations run.
 */
package com.sydetec.fanzone.onboard.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.event.EventRoomActivity;
import com.sydetec.android.modules.tools.activity.WebViewActivity;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.model.EventDao;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboard.room.FanzonePhoneEventRoomActivity;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.AppServer;

/** The lobby tab: its three lists, paging, the tag filter, and what a tap on a cell opens. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    private static AppServer server;
    private final List<String> addedEvents = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.SERVER;
        AppTestSupport.logOut();
    }

    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
        // Without this, the request checks could match traffic left over from an earlier test.
        server.clearRequests();
    }

    /** Lets the app finish its calls, logs out, and undoes what a test changed on the stand-in. */
    @After
    public void settle() throws InterruptedException {
        // Runs before the cleanup so that no call still in flight reaches the server after its
        // events have been reset.
        AppTestSupport.settle();
        AppTestSupport.logOut();
        for (String id : addedEvents) {
            server.removeEvent(id);
        }
        // The refresh test ends both live events; without this reset, later tests would find an
        // empty live list.
        server.setEventState("e1", "live");
        server.setEventState("e2", "live");
    }

    @Test
    public void listsFillFromTheStandInAndPullToRefreshReloadsThem() throws Exception {
        Activity tabs = lobbyAsGuest();
        // Both counts are 2 because the seeded data holds two live and two scheduled events.
        assertEquals("2", text(tabs, R.id.lobby_live_count_txt));
        assertEquals("2", text(tabs, R.id.lobby_scheduled_count_txt));
        assertTrue(texts(tabs.findViewById(R.id.lobby_custom_horizontal_list)).contains("Season tickets"));
        List<String> live = texts(tabs.findViewById(R.id.lobby_live_horizontal_list));
        assertTrue(live.toString(), live.contains("Hawks") && live.contains("Bears") && live.contains("24"));
        List<String> scheduled = texts(tabs.findViewById(R.id.lobby_scheduled_horizontal_list));
        assertTrue(scheduled.toString(), scheduled.contains("Bears") && scheduled.contains("Wolves"));
        assertFalse(emptyViewShown(tabs, R.id.lobby_live_empty_view));
        assertFalse(emptyViewShown(tabs, R.id.lobby_scheduled_empty_view));

        // Both live events end; a pull on the lobby reloads the lists from their first page.
        server.setEventState("e1", "completed");
        server.setEventState("e2", "completed");
        // Cleared just before the pull, so the skip=0 check below can only match a request that
        // the refresh made, not the first load.
        server.clearRequests();
        View pull = tabs.findViewById(R.id.pull_refresh_scrollview);
        // A downward drag at x 150 from y 20 to y 400 over the scroll view, which is the pull
        // gesture that starts a refresh.
        drag(pull, 150, 20, 150, 400);
        AppTestSupport.settle();
        idle(1000);
        // skip=0 shows that the refresh reloads from the first page rather than appending a
        // further page.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/lobby/live/") && "0".equals(r.query.get("skip"))));
        assertEquals("0", text(tabs, R.id.lobby_live_count_txt));
        // Once no events are live, the live list's empty view becomes visible; emptyViewShown
        // judges this by alpha.
        assertTrue(emptyViewShown(tabs, R.id.lobby_live_empty_view));
        assertEquals("2", text(tabs, R.id.lobby_scheduled_count_txt));
    }

    @Test
    public void theLastCellOfAFullPageLoadsTheNextPage() throws Exception {
        // Eleven more scheduled events plus the two seeded ones make 13, more than one page of 10.
        addedEvents.addAll(server.addEvents("scheduled", 11));
        Activity tabs = lobbyAsGuest();
        // Only the first page of 10 is loaded at this point, and a full page shows as "10+".
        assertEquals("10+", text(tabs, R.id.lobby_scheduled_count_txt));

        View list = tabs.findViewById(R.id.lobby_scheduled_horizontal_list);
        // "Home 11" is among the added events' texts, and it only appears after the list has
        // scrolled past the first page and the next page has loaded.
        dragUntil(list, () -> texts(list).contains("Home 11"));
        AppTestSupport.settle();
        idle(1000);
        // skip=10 is the request for the page that follows the first ten events.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/lobby/scheduled/") && "10".equals(r.query.get("skip"))));
        assertEquals("13", text(tabs, R.id.lobby_scheduled_count_txt));
        // The first page's events keep their state in the app's store.
        assertEquals(13, Sydetec.getSharedInstance().getDaoSession().getEventDao().queryBuilder()
                .where(EventDao.Properties.State.eq("scheduled")).count());
    }

    @Test
    public void theTagFilterNarrowsTheLists() throws Exception {
        Activity tabs = lobbyAsGuest();
        View bar = tabs.findViewById(R.id.fanzone_top_navigation_bar);
        // The navigation bar's right image button opens the tag menu as a PopupWindow, which
        // Robolectric's application shadow reports as the latest one.
        AppTestSupport.tap(((TopNavigationBar) bar).getRightImageButton());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View row = viewWithText(menu.getContentView(), "Basketball");
        // The "Basketball" text view may not take clicks itself, so the loop climbs to its first
        // clickable ancestor, the row that handles the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        AppTestSupport.tap(row);
        AppTestSupport.settle();
        idle(1000);

        // The tag is sent lower-case as the "tag" query value.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/lobby/live/") && "basketball".equals(r.query.get("tag"))));
        // Only one live and one scheduled event carry the basketball tag, so each count drops to
        // 1.
        assertEquals("1", text(tabs, R.id.lobby_live_count_txt));
        assertEquals("1", text(tabs, R.id.lobby_scheduled_count_txt));
        List<String> live = texts(tabs.findViewById(R.id.lobby_live_horizontal_list));
        assertTrue(live.toString(), live.contains("Hawks"));
        List<String> scheduled = texts(tabs.findViewById(R.id.lobby_scheduled_horizontal_list));
        assertTrue(scheduled.toString(), scheduled.contains("Wolves"));
        // The soccer matches outside the filter keep their state in the app's store.
        assertEquals("live", Sydetec.getSharedInstance().getDaoSession().getEventDao().load("e1").getState());
        assertEquals("scheduled", Sydetec.getSharedInstance().getDaoSession().getEventDao().load("e3").getState());
    }

    @Test
    public void aCustomItemOpensItsWebPageARewardOrTheRewardsTab() throws Exception {
        Activity tabs = lobbyAs("alice@example.com", "alice123");
        View list = tabs.findViewById(R.id.lobby_custom_horizontal_list);

        // The first custom item links to a web page, so the tap starts WebViewActivity, and its
        // shadow WebView records the URL it loaded.
        tapOn(list, viewWithText(list, "Season tickets"));
        Activity web = AppTestSupport.next(tabs);
        assertTrue(web instanceof WebViewActivity);
        WebView page = (WebView) web.findViewById(com.sydetec.android.modules.R.id.fullscreen_webview);
        assertEquals("https://tickets.club.example/", shadowOf(page).getLastLoadedUrl());

        // sydetec://rewards/r-scarf: the reward's detail, over the lobby until Back.
        dragUntil(list, () -> viewWithText(list, "Win the scarf") != null);
        tapOn(list, viewWithText(list, "Win the scarf"));
        AppTestSupport.settle();
        idle(1000);
        // The reward detail is looked up in the tab activity's own views, which shows it opens in
        // that screen and not as a separate activity.
        View detail = tabs.findViewById(com.sydetec.android.modules.R.id.redeem_detail_text_header);
        assertTrue(detail.isShown());
        assertEquals("Team scarf", ((TextView) detail).getText().toString());
        tabs.onBackPressed();
        idle(1000);
        // After Back, the detail's views are gone from the tab screen, so findViewById returns
        // null.
        assertNull(tabs.findViewById(com.sydetec.android.modules.R.id.redeem_detail_text_header));

        // sydetec://rewards: the Redeem tab.
        tapOn(list, viewWithText(list, "Rewards"));
        // The "Rewards" link switches the tab screen's own TabHost rather than starting an
        // activity.
        TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
        assertEquals("Redeem", tabHost.getCurrentTabTag());
        AppTestSupport.settle();
        idle(1000);
        List<String> shown = texts(tabs.findViewById(android.R.id.tabcontent));
        // "5,000" comes from the reward data the server returns for the logged-in user.
        assertTrue(shown.toString(), shown.contains(tabs.getString(R.string.rewards_list_title)) && shown.contains("5,000"));
    }

    @Test
    public void theProfileTabSendsAGuestToTheLogInPageAndLogOutClosesTheTabs() throws Exception {
        // Robolectric's TabHost has no tab widget to click: the tab is chosen through the TabHost, as
        // a click on its tab does.
        Activity tabs = lobbyAs("alice@example.com", "alice123");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(OnBoardTabFragmentActivity.INTENT_KEY_TAB_PROFILE_NAME);
        AppTestSupport.settle();
        idle(1000);
        TopNavigationBar bar = (TopNavigationBar) tabs.findViewById(R.id.sydetec_top_navigation_bar);
        // The profile tab's title shows the logged-in user's display name.
        assertEquals("Alice M.", ((TextView) bar.findViewById(R.id.topnavigationbar_title)).getText().toString());
        // The right button opens the profile settings, which hold the log-out button.
        AppTestSupport.tap(bar.getRightImageButton());
        idle(1000);
        AppTestSupport.tap(tabs.findViewById(com.sydetec.android.modules.R.id.profile_settings_logout_button));
        AppTestSupport.settle();
        idle(1000);
        // Logging out closes the whole tab screen.
        assertTrue(tabs.isFinishing());
        // Lets the log-out's pending work finish before a fresh launch, so the guest run does not
        // inherit the session.
        AppTestSupport.settle();

        Activity guestTabs = lobbyAsGuest();
        ((TabHost) guestTabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(OnBoardTabFragmentActivity.INTENT_KEY_TAB_PROFILE_NAME);
        assertLogInPage(guestTabs);
    }

    @Test
    public void anEventOpensItsRoomForAUserAndTheLogInPageForAGuest() throws Exception {
        Activity guestTabs = lobbyAsGuest();
        View guestLive = guestTabs.findViewById(R.id.lobby_live_horizontal_list);
        // A guest tapping an event is sent to the log-in form instead of the event room.
        tapOn(guestLive, viewWithText(guestLive, "Hawks"));
        assertLogInPage(guestTabs);

        Activity tabs = lobbyAs("alice@example.com", "alice123");
        View live = tabs.findViewById(R.id.lobby_live_horizontal_list);
        tapOn(live, viewWithText(live, "Hawks"));
        // For a logged-in user, the same tap starts the room activity for the event behind
        // "Hawks", which is e2.
        assertRoom(shadowOf(tabs).getNextStartedActivity(), "e2");

        View scheduled = tabs.findViewById(R.id.lobby_scheduled_horizontal_list);
        tapOn(scheduled, viewWithText(scheduled, "Wolves"));
        // Scheduled events open their room too; "Wolves" is e4.
        assertRoom(shadowOf(tabs).getNextStartedActivity(), "e4");
    }

    @Test
    public void aCustomEventItemOpensItsRoomForAUserAndTheLogInPageForAGuest() throws Exception {
        // sydetec://events/e1, the third item: half a screen's drag shows it (a whole one flings past it).
        Activity guestTabs = lobbyAsGuest();
        View guestList = guestTabs.findViewById(R.id.lobby_custom_horizontal_list);
        // A drag from the list's centre to x 10 moves the list by about half its width, enough to
        // bring the third item into view.
        drag(guestList, guestList.getWidth() / 2f, guestList.getHeight() / 2f, 10, guestList.getHeight() / 2f);
        tapOn(guestList, viewWithText(guestList, "Match day"));
        assertLogInPage(guestTabs);

        Activity tabs = lobbyAs("alice@example.com", "alice123");
        View list = tabs.findViewById(R.id.lobby_custom_horizontal_list);
        drag(list, list.getWidth() / 2f, list.getHeight() / 2f, 10, list.getHeight() / 2f);
        tapOn(list, viewWithText(list, "Match day"));
        assertRoom(shadowOf(tabs).getNextStartedActivity(), "e1");
    }

    @Test
    public void aReminderSetThenFiredShowsANotificationAndACancelledOneNone() throws Exception {
        Activity tabs = lobbyAsGuest();
        View list = tabs.findViewById(R.id.lobby_scheduled_horizontal_list);
        AlarmManager alarms = (AlarmManager) tabs.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);

        // Set, then cancelled: no alarm is left, so no notification can come.
        tapOn(list, alarmBox(list, "Wolves"));
        assertTrue(alarmBox(list, "Wolves").isChecked());
        // Checking the box schedules exactly one alarm with the AlarmManager.
        assertEquals(1, shadowAlarms.getScheduledAlarms().size());
        tapOn(list, alarmBox(list, "Wolves"));
        assertFalse(alarmBox(list, "Wolves").isChecked());
        // Unchecking it cancels that alarm, so none is left to fire.
        assertTrue(shadowAlarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // A tap on the check box must not also open the cell's event.
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // Set again: the alarm is at the event's start and, when it fires, shows the reminder.
        tapOn(list, alarmBox(list, "Wolves"));
        // The box is checked again here, so this alarm is the one just set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Two days after the server's start time, truncated to whole seconds: a sum of
        // 1,172,801,234 ms gives 1,172,801,000.
        assertEquals((server.startMillis() + 172800000L) / 1000 * 1000, alarm.triggerAtTime); // e4 starts two days on
        // Sending the alarm's PendingIntent stands for the alarm firing; the idle lets the
        // receiver post its notification.
        alarm.operation.send();
        idle(100);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The text is built from the event's two team names.
        assertEquals("Bears vs Wolves is now open. Reward yourself and play!",
                shadowOf(shown.get(0)).getContentText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The tabs, reached from the onboarding by Skip, with the lobby's lists loaded. */
    private static Activity lobbyAsGuest() throws InterruptedException {
        // AppTestSupport.launch starts the app at the onboarding screen.
        Activity onboarding = AppTestSupport.launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.onboarding_skip));
        // Skip starts the tab screen as a guest.
        return loaded(AppTestSupport.next(onboarding));
    }

    /** The tabs, reached by logging in on the onboarding's log-in form, with the lobby's lists loaded. */
    private static Activity lobbyAs(String email, String password) throws InterruptedException {
        Activity onboarding = AppTestSupport.launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        // Gives the log-in form time to appear before its fields are filled in.
        idle(2000);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_user_name)).setText(email);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_password)).setText(password);
        AppTestSupport.tap(onboarding.findViewById(R.id.linearLogin_login_button));
        // Waits until the onboarding has started its next activity, which happens once the log-in
        // answer has arrived.
        SdkTestSupport.await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        return loaded(AppTestSupport.next(onboarding));
    }

    /**
     * Checks that the activity is the tab screen, then waits for pending calls to finish and runs
     * a second of looper time so the lobby's lists are filled.
     */
    private static Activity loaded(Activity tabs) throws InterruptedException {
        assertTrue(tabs instanceof OnBoardTabFragmentActivity);
        AppTestSupport.settle();
        idle(1000);
        return tabs;
    }

    /** The tabs asked for the onboarding on its log-in form, and closed. */
    private static void assertLogInPage(Activity tabs) throws InterruptedException {
        // A guest's tap makes the tab screen start the onboarding again and then finish.
        Activity login = AppTestSupport.next(tabs);
        assertTrue(login instanceof OnBoardingFragmentActivity);
        assertTrue(tabs.isFinishing());
        // The onboarding needs about two seconds of looper time before its log-in form shows.
        idle(2000);
        assertTrue(login.findViewById(R.id.relativeLogin).isShown());
        AppTestSupport.settle();
    }

    /**
     * Checks that the intent starts the phone event room for the given event id and carries a room
     * menu of two items.
     */
    private static void assertRoom(Intent intent, String eventId) {
        assertNotNull(intent);
        assertEquals(FanzonePhoneEventRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(eventId, intent.getStringExtra(EventRoomActivity.INTENT_KEY_EVENT_LOBBY_ID));
        assertEquals(2, ((List<?>) intent.getSerializableExtra(EventRoomActivity.INTENT_KEY_ROOM_MENU_ITEM_LIST)).size());
    }

    /**
     * Moves the main looper's clock on by the given time and runs every task that falls due in
     * that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The empty view is hidden by its wrapper's alpha rather than by its visibility, so alpha
     * above 0 counts as shown.
     */
    private static boolean emptyViewShown(Activity activity, int id) {
        return activity.findViewById(id).findViewById(R.id.empty_view_wrapper).getAlpha() > 0;
    }

    /** The texts a list's cells show. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, null);
        return out;
    }

    /**
     * Returns the first view, in depth-first order, whose text equals the given text exactly, or
     * null when no visible view has that text.
     */
    private static View viewWithText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, new ArrayList<>(), v -> {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                found.add(v);
            }
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A view whose visibility is INVISIBLE or GONE is skipped along with its whole subtree, so
     * texts in hidden cells never count. Each visible view is passed to each, when each is given,
     * before its text is recorded and its children are visited.
     */
    private static void collect(View view, List<String> texts, java.util.function.Consumer<View> each) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (each != null) {
            each.accept(view);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, each);
            }
        }
    }

    /** The alarm check box of the scheduled cell that shows a team's name. */
    private static CheckBox alarmBox(View list, String team) {
        View cell = viewWithText(list, team);
        while (cell.getParent() != list) {
            cell = (View) cell.getParent();
        }
        return (CheckBox) cell.findViewById(R.id.cell_scheduled_alarm);
    }

    /** A finger tap on a view inside a list, as the list receives it. */
    private static void tapOn(View list, View target) {
        assertNotNull(target);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** A finger drag across a view. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 30, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(500);
    }

    /** Drags a list leftwards, a screen at a time, until the condition holds. */
    private static void dragUntil(View list, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 20 && !condition.call(); i++) {
            drag(list, list.getWidth() - 10, list.getHeight() / 2f, 10, list.getHeight() / 2f);
        }
        assertTrue(condition.call());
    }
}
