/*
 * Drives the app's push handling through Robolectric against the app server and a push server
 * started once for the class. The push client registers the device under a GCM token that is fresh
 * for each test, stores and reads back tags, and lists and opens inbox messages. GCM pushes turn
 * into notifications whose taps open an event room, an inbox message or a web address. Tests start
 * the app through launch, which waits for the device registration first. Pushes arrive through
 * GoogleCloudMessaging.deliverStandInMessage, and runStartedServices then runs the IntentServices
 * each push started. awaitDevice finds this test's device by its token, so devices left by earlier
 * tests never match.
 */
package com.sydetec.fanzone.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmenia.Carnival;
import com.belmenia.MessageActivity;
import com.belmenia.handlers.CarnivalTagsHandler;
import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.event.EventRoomActivity;
import com.sydetec.android.modules.event.EventRoomTest;
import com.sydetec.android.sdk.SdkTestSupport;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.AppTestSupport;
import com.sydetec.fanzone.FanzoneLauncherActivity;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboard.room.FanzonePhoneEventRoomActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.AppServer;
import standin.PushServer;

/** Push messages: the push client's device, tags and inbox, GCM pushes as notifications, the GCM token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static AppServer server;
    private static PushServer push;
    /**
     * Counts test starts across the class, so the first test gets gcm-token-1, the second
     * gcm-token-2, and so on.
     */
    private static int starts;
    /**
     * This test's GCM token; awaitDevice and the app-server checks look for exactly this value.
     */
    private String token;

    /** Starts both stand-ins and points the app and its push client at them before the app is created. */
    @BeforeClass
    public static void startServers() {
        server = AppTestSupport.SERVER;
        push = PushServer.start();
        // Cleared again in stopPushServer, so it must be set here, before any test launches the
        // app.
        System.setProperty("carnival.server.url", push.url());
        AppTestSupport.logOut();
    }

    @AfterClass
    public static void stopPushServer() {
        // Cleared so later test classes in the same JVM do not point the push client at the
        // stopped push server.
        System.clearProperty("carnival.server.url");
        push.stop();
    }

    /** Each test's device gets its own GCM token from Play services. */
    @Before
    public void loggedOut() {
        AppTestSupport.logOut();
        // Forgets earlier tests' requests, so request checks such as the PUT in
        // logInRegistersTheGcmTokenWithTheAppServer only see this test's calls.
        server.clearRequests();
        // Pre-increment: starts begins at 0, so the first test gets gcm-token-1.
        token = "gcm-token-" + (++starts);
        GoogleCloudMessaging.setStandInToken(token);
    }

    @After
    public void settle() throws InterruptedException {
        AppTestSupport.settle();
        AppTestSupport.logOut();
        push.clearMessages();
        // Clears the token set in loggedOut; the next test sets its own.
        GoogleCloudMessaging.setStandInToken(null);
    }

    @Test
    public void theAppRegistersItsDeviceWithItsGcmTokenAtStart() throws Exception {
        launch();
        // Returns only once the push server holds a device with this test's token, so the launch
        // has registered it.
        JSONObject device = awaitDevice();
        assertEquals("Android", device.getString("os_name"));
        assertEquals("1.0.0", device.getString("app_version"));
    }

    @Test
    public void tagsSetOnTheDeviceAreReadBack() throws Exception {
        launch();
        // The push server's device id, used below to find the stored device.
        String id = awaitDevice().getString("id");

        List<List<String>> answers = new ArrayList<>();
        // The list holds "soccer" twice; the reply and the read-back must each hold it once, in
        // first-seen order.
        Carnival.setTagsWithResponse(new ArrayList<>(Arrays.asList("soccer", "e1", "soccer")), tagsInto(answers));
        Carnival.getTags(tagsInto(answers));
        // Each handler adds one entry on success or error, so two entries means both calls have
        // answered.
        SdkTestSupport.await(() -> answers.size() == 2);
        assertEquals(Arrays.asList("soccer", "e1"), answers.get(0));
        assertEquals(Arrays.asList("soccer", "e1"), answers.get(1));
        // Reads the device back from the push server itself, to check the server stored the
        // deduplicated tags and not only the client's reply.
        JSONObject stored = push.devices().stream().filter(d -> d.optString("id").equals(id)).findFirst().get();
        assertEquals("[\"soccer\",\"e1\"]", stored.getJSONArray("tags").toString());
    }

    @Test
    public void theInboxListsTheMessagesAndOpensOne() throws Exception {
        Activity onboarding = launch();
        // Skips onboarding; AppTestSupport.next returns the tabs screen it starts.
        AppTestSupport.tap(onboarding.findViewById(R.id.onboarding_skip));
        Activity tabs = AppTestSupport.next(onboarding);
        String id = awaitDevice().getString("id");
        AppTestSupport.settle();
        push.addMessage(id, "Half-time quiz", "Three questions, one scarf.");
        push.addMessage(id, "Kick-off", "The match starts in ten minutes.");

        TopNavigationBar bar = (TopNavigationBar) tabs.findViewById(R.id.fanzone_top_navigation_bar);
        // The left button of the tabs' top bar opens the inbox screen.
        AppTestSupport.tap(bar.getLeftImageButton());
        Activity inbox = AppTestSupport.next(tabs);
        WebView stream = (WebView) inbox.findViewById(com.belmenia.R.id.webView);
        // load fetches the page over HTTP itself, since Robolectric's WebView does not render what
        // it is asked to load.
        String list = load(stream);
        assertTrue(list, list.contains("Kick-off") && list.contains("Half-time quiz"));

        // A tap on the first link opens that message.
        String link = list.substring(list.indexOf("href=\"") + 6, list.indexOf("\">"));
        // The WebViewClient must claim the link, returning true, and start the message screen
        // instead of loading the page in place.
        assertTrue(shadowOf(stream).getWebViewClient().shouldOverrideUrlLoading(stream, link));
        Activity message = AppTestSupport.next(inbox);
        String page = load((WebView) message.findViewById(com.belmenia.R.id.webView));
        assertTrue(page, page.contains("<h1>Kick-off</h1>") && page.contains("The match starts in ten minutes."));

        // A dialog covers the screen a moment; then the push of another message shows it in a banner
        // over the screen, whose View opens that message.
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        // Pausing and resuming the message screen plays out the brief cover by a dialog; the
        // banner must still appear over the resumed screen.
        android.callActivityOnPause(message);
        android.callActivityOnResume(message);
        JSONObject whistle = push.addMessage(id, "Final whistle", "The Lions win 2-0.");
        pushMessage(whistle, "Final whistle");
        // The banner is a window of its own, so EventRoomTest.window finds its root by the message
        // text.
        SdkTestSupport.await(() -> EventRoomTest.window("The Lions win 2-0.") != null);
        // button2 is the banner's View button.
        AppTestSupport.tap(EventRoomTest.window("The Lions win 2-0.").findViewById(com.belmenia.R.id.button2));
        // Lets the tap's posted work run before the started activity is read.
        idle(100);
        Intent opened = shadowOf(message).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        // The started message screen gets the message id in the _m extra.
        assertEquals(whistle.getString("id"), opened.getStringExtra("_m"));
    }

    @Test
    public void aPushBecomesANotificationWhoseTapOpensTheEventRoomOrThePushClientsMessage() throws Exception {
        // Only a logged-in user is taken on to the event room by the notification's tap.
        logIn(launch());

        Application app = RuntimeEnvironment.getApplication();
        pushEvent("e1");

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The event push must give exactly one notification.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(app.getString(com.belmenia.R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.KW_CHECKIN), shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        // The sound is the app's raw resource, addressed by an android.resource URI built from the
        // package name.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.push_notification), notification.sound);

        // Sending the PendingIntent only records the activity start on the application's shadow,
        // so the test builds the screen itself.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(OnBoardTabFragmentActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<OnBoardTabFragmentActivity> tabs = Robolectric.buildActivity(OnBoardTabFragmentActivity.class, tap).setup();
        // The tabs screen starts the room after setup, so the test waits for the start to be
        // recorded.
        SdkTestSupport.await(() -> shadowOf(tabs.get()).peekNextStartedActivity() != null);
        Intent room = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(FanzonePhoneEventRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("e1", room.getStringExtra(EventRoomActivity.INTENT_KEY_EVENT_LOBBY_ID));

        // The user leaves the app; a push of the push client for a message of the inbox becomes a
        // notification whose tap opens that message.
        tabs.pause().stop();
        JSONObject message = push.addMessage(awaitDevice().getString("id"), "Kick-off", "The match starts in ten minutes.");
        pushMessage(message, "Kick-off in ten minutes");
        idle(100);
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The event notification from earlier is still there, hence two.
        assertEquals(2, shown.size());
        // Picks the notification by its text rather than its position in the list.
        notification = shown.stream().filter(n -> "Kick-off in ten minutes".equals(shadowOf(n).getContentText().toString())).findFirst().get();
        assertEquals(app.getString(com.belmenia.R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        Activity messageScreen = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        String page = load((WebView) messageScreen.findViewById(com.belmenia.R.id.webView));
        assertTrue(page, page.contains("<h1>Kick-off</h1>") && page.contains("The match starts in ten minutes."));

        // A push of the push client with a web address becomes a notification whose tap opens it.
        Bundle link = new Bundle();
        link.putString("alert", "Read the match report");
        link.putString("_u", "https://club.example/report");
        // This bundle has an _u address and no _mid, so the tap must open the address with
        // ACTION_VIEW and not a message screen.
        GoogleCloudMessaging.deliverStandInMessage(app, "YOUR_GCM_SENDER_ID", link);
        runStartedServices();
        notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(n -> "Read the match report".equals(shadowOf(n).getContentText().toString())).findFirst().get();
        notification.contentIntent.send();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://club.example/report", opened.getDataString());
    }

    @Test
    public void logInRegistersTheGcmTokenWithTheAppServer() throws Exception {
        // The Facebook sign-in below gets this user and token.
        Session.setStandInUser("fb-token-alice", "1001");
        Activity onboarding = launch();
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        // Lets the login panel show before its Facebook button is tapped.
        idle(1000);
        AppTestSupport.tap(onboarding.findViewById(R.id.login_facebook_sign_in));
        // The button starts FacebookAuthActivity for a result; the test builds that screen from
        // the recorded intent.
        Intent facebookLogIn = shadowOf(onboarding).getNextStartedActivityForResult().intent;
        Activity facebook = Robolectric.buildActivity(FacebookAuthActivity.class, facebookLogIn).setup().get();
        // Done only when the Facebook screen has finished and the login manager reports a
        // connection.
        SdkTestSupport.await(() -> facebook.isFinishing() && LoginManager.getSharedInstance().isConnected());

        // Robolectric only records service starts, so the ones the login started run here before
        // the token is awaited.
        runStartedServices();
        // Waits until the app server lists this test's token for user u1.
        SdkTestSupport.await(() -> server.gcmTokens("u1").contains(token));
        // The token travels in the path of a PUT request.
        assertTrue(server.requests().stream().anyMatch(r -> r.method.equals("PUT") && r.path.equals("/token/GCM/" + token + "/")));
    }

    @Test
    public void anEmailLogInRegistersTheGcmTokenWithTheAppServer() throws Exception {
        logIn(launch());
        runStartedServices();
        SdkTestSupport.await(() -> server.gcmTokens("u1").contains(token));
    }

    @Test
    public void eachEventNotificationOpensItsOwnEventsRoom() throws Exception {
        logIn(launch());
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is taken before the e2 push. Its tap must still lead to e1, so
        // the second push must not overwrite the first notification's intent.
        pushEvent("e1");
        Notification first = shadowOf(notifications).getAllNotifications().get(0);
        pushEvent("e2");
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());

        first.contentIntent.send();
        Activity tabs = Robolectric.buildActivity(OnBoardTabFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SdkTestSupport.await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertEquals("e1", shadowOf(tabs).getNextStartedActivity().getStringExtra(EventRoomActivity.INTENT_KEY_EVENT_LOBBY_ID));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs alice in with her e-mail from the onboarding screen and opens the screen it goes on to. */
    private static void logIn(Activity onboarding) throws InterruptedException {
        AppTestSupport.tap(onboarding.findViewById(R.id.navigationbarbottom_login));
        // Lets the login panel show before its fields are filled.
        idle(2000);
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_user_name)).setText("alice@example.com");
        ((TextView) onboarding.findViewById(R.id.linearLogin_txt_login_password)).setText("alice123");
        AppTestSupport.tap(onboarding.findViewById(R.id.linearLogin_login_button));
        // A successful login starts the next screen; waiting for that start means the login went
        // through.
        SdkTestSupport.await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        // Opens the screen the login started.
        AppTestSupport.next(onboarding);
        AppTestSupport.settle();
    }

    /** Delivers a push of the app server for an event check-in, as Play services does, and runs the services it starts. */
    private static void pushEvent(String eventId) throws Exception {
        Bundle data = new Bundle();
        // For e1 this gives {"e":"e1","loc-key":"KW_CHECKIN"}; the first push test checks the
        // notification text against the KW_CHECKIN string resource.
        data.putString("sydetec", "{\"e\":\"" + eventId + "\",\"loc-key\":\"KW_CHECKIN\"}");
        GoogleCloudMessaging.deliverStandInMessage(RuntimeEnvironment.getApplication(), "YOUR_GCM_SENDER_ID", data);
        runStartedServices();
    }

    /** Delivers a push of the push client for a message of the inbox, as Play services does, and runs the services it starts. */
    private static void pushMessage(JSONObject message, String alert) throws Exception {
        Bundle data = new Bundle();
        data.putString("alert", alert);
        // _mid is the message id and _nid the id of the message's first notification, both as the
        // push server created them.
        data.putString("_mid", message.getString("id"));
        data.putString("_nid", message.getJSONArray("notifications").getJSONObject(0).getString("id"));
        GoogleCloudMessaging.deliverStandInMessage(RuntimeEnvironment.getApplication(), "YOUR_GCM_SENDER_ID", data);
        runStartedServices();
    }

    /**
     * Starts the app from its launcher and returns the screen it opens, as AppTestSupport.launch
     * does, but shows the launcher only once the push client has registered the device. Robolectric,
     * unlike Android, still delivers a broadcast to a receiver unregistered after it was sent: the
     * client's one-shot device-id receivers, registered when the first screen shows before the
     * device is known, would get both device-id broadcasts of the first registration and fail.
     */
    private Activity launch() {
        // Only created here; it becomes visible after the device registration below.
        ActivityController<FanzoneLauncherActivity> launcher = Robolectric.buildActivity(FanzoneLauncherActivity.class).create();
        awaitDevice();
        launcher.start().postCreate(null).resume().visible();
        // Gives the launcher time to go on to its next screen, which AppTestSupport.next then
        // returns.
        idle(2000);
        return AppTestSupport.next(launcher.get());
    }

    /** The push service's device that holds this test's GCM token, once it is there. */
    private JSONObject awaitDevice() {
        // Waits first and then searches again with the same filter, so the get() below always
        // finds a device.
        SdkTestSupport.await(() -> push.devices().stream().anyMatch(d -> token.equals(d.optString("token"))));
        return push.devices().stream().filter(d -> token.equals(d.optString("token"))).findFirst().get();
    }

    private static CarnivalTagsHandler tagsInto(List<List<String>> answers) {
        return new CarnivalTagsHandler() {
            @Override
            public void resultOK(ArrayList<String> tags) {
                answers.add(tags);
            }

            @Override
            public void resultError(int errorCode) {
                // An error becomes a one-item list, so a failing assertion shows the error code.
                answers.add(Arrays.asList("error " + errorCode));
            }
        };
    }

    /** Runs the services the app started, as Android does, each on the intent it was started with. */
    private static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets queued main-looper work run first, so services it would start are recorded before
        // the loop reads them.
        idle(100);
        // The loop queries again after each run, so a service started by another service runs too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // asSubclass throws if the started service is not an IntentService.
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            // Each service goes through create, handleIntent and destroy on the intent it was
            // started with.
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        }
    }

    /**
     * Fetches the page a WebView was asked to load, as the WebView does: a request without
     * credentials, and on the server's challenge the credentials the screen's WebViewClient gives.
     */
    private static String load(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        assertNotNull(url);
        // The page must come from the push server, the only server this helper expects to
        // challenge.
        assertTrue(url, url.startsWith(push.url()));
        HttpURLConnection first = (HttpURLConnection) new URL(url).openConnection();
        // The first request, sent without credentials, must be refused with 401.
        assertEquals(401, first.getResponseCode());
        String[] given = new String[2];
        // Asks the screen's WebViewClient for credentials, as the WebView would on the challenge
        // for realm "Application".
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given[0] = username;
                given[1] = password;
            }
        }, new URL(url).getHost(), "Application");
        assertNotNull("credentials given", given[0]);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Basic authentication sends "user:password" as Base64 of its UTF-8 bytes; user "a" and
        // password "b" give "YTpi".
        page.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((given[0] + ":" + given[1]).getBytes(StandardCharsets.UTF_8)));
        // The second request, with credentials, must succeed.
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given milliseconds and runs the tasks that fall
        // due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
