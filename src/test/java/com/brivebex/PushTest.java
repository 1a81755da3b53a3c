/*
 * Checks under Robolectric how the app registers its device for pushes and what each push leads
 * to, with a backend started once for the whole class. Each test builds the main screen and signs
 * a user in through the login screen. It then polls with until(), because the server's answers
 * arrive asynchronously. A push is either queued by the backend and handed over by
 * GcmHost.deliver, or built by push(); either way run() starts it as a service. The resulting
 * notification is read back from the shadowed NotificationManager by its id. Its content intent is
 * then sent to see which screen Screens.next() reports.
 */
package com.brivebex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivebex.util.Util;
import com.google.android.gms.gcm.GcmHost;
import com.synevik.library.core.ChatFacade;
import com.synevik.library.ui.SyneVikChatActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: the device registered for them on sign-in, a new message and a booking pushed by the
 * backend and delivered by the GCM stand-in, the review push, the chat's pushes, and the bar a
 * screen shows while the network is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The app's GCM sender (MainActivity.PROJECT_NUMBER). */
    private static final String SENDER = "YOUR_GCM_SENDER_ID";

    /** Before the app of the first test starts, so its chat init finds the chat server. */
    @BeforeClass
    public static void servers() {
        Backend.start();
    }

    /**
     * After sign-out the same token shows up under Nare. So the registration moves from one
     * account to the next on the same device, with no new token.
     */
    @Test
    public void signingInRegistersTheDeviceAndSigningOutForgetsItTillTheNextSignIn() throws Exception {
        JSONObject anna = MessagesTest.register("Anna", false);
        JSONObject nare = MessagesTest.register("Nare", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(anna);
        // Registration finishes only after sign-in returns, so the backend's device list is polled
        // instead of being read once.
        until(() -> !devices(anna).isEmpty());
        String token = Util.getData(app(), "REGISTRATION_ID", null);
        assertEquals(Collections.singletonList(token), devices(anna));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        // Both must be clear before the next sign-in starts: the backend's list for Anna and the
        // locally stored REGISTRATION_ID.
        until(() -> devices(anna).isEmpty() && Util.getData(app(), "REGISTRATION_ID", null) == null);
        signIn(nare);
        until(() -> !devices(nare).isEmpty());
        assertEquals(Collections.singletonList(token), devices(nare));
    }

    @Test
    public void aNewMessageIsPushedAndItsNotificationCountsAndOpensTheConversation() throws Exception {
        JSONObject davit = MessagesTest.register("Davit", true);
        String trip = MessagesTest.trip(davit);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(davit);
        until(() -> !devices(davit).isEmpty());
        MessagesTest.write(MessagesTest.register("Anna", false), trip, "Is there a seat?");

        // Exactly one push is waiting: the message for Davit's device. deliver only starts the
        // listener service, so the started intent is taken and run by hand below.
        assertEquals(1, GcmHost.deliver(app()));
        Intent push = shadowOf(app()).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), push.getComponent().getClassName());
        run(push);
        // The title counts the unread messages, here one, and the text carries the body Anna
        // wrote.
        Notification notification = notification(PushNotificationService.MESSAGE_NOTIFICATION_ID);
        assertEquals("1 նոր հաղորդագրություն", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Is there a seat?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second delivery finds nothing, so the message is not handed over twice.
        assertEquals(0, GcmHost.deliver(app()));
        // onResume is called by hand so the main screen reloads its unread count; the badge on the
        // tab at index 2 then reads 1.
        main.onResume();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals("1", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.menu_unread_message)).getText().toString());

        // The content intent opens the conversation. Its list fills from the server, so the test
        // waits for exactly one row.
        notification.contentIntent.send();
        MessagingActivity messaging = (MessagingActivity) Screens.next();
        ListView list = (ListView) messaging.findViewById(R.id.listMessages);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(Screens.texts(messaging.getWindow().getDecorView()).contains("Is there a seat?"));
    }

    @Test
    public void aReviewPushOpensTheReview() throws Exception {
        JSONObject davit = MessagesTest.register("Davit", true);
        String trip = MessagesTest.trip(davit);
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn(davit);
        // The push is built directly, so no device registration is awaited. It has type "2", and
        // its trip_id and trip_custommer_id come back below as the review screen's extras tripId
        // and tripRequestID.
        run(push(SENDER, "type", "2", "score", "1", "message", "How was the ride?", "trip_id", trip,
                "trip_custommer_id", "7", "user_name", "Davit"));
        Notification review = notification(PushNotificationService.MESSAGE_NOTIFICATION_ID);
        assertEquals("Գնահատել Davitին", review.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        review.contentIntent.send();
        AddReviewActivity add = (AddReviewActivity) Screens.next();
        assertEquals(trip, add.getIntent().getStringExtra("tripId"));
        assertEquals("7", add.getIntent().getStringExtra("tripRequestID"));
    }

    @Test
    public void aBookingIsPushedToTheDriverAndItsNotificationOpensTheTrip() throws Exception {
        JSONObject davit = MessagesTest.register("Davit", true);
        String trip = MessagesTest.trip(davit);
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn(davit);
        until(() -> !devices(davit).isEmpty());
        // Anna books two seats through the API with her session cookie. The backend then queues a
        // booking push for the driver's device.
        MessagesTest.api("POST", "/trips/" + trip + "/trip_custommers.json", "trip_custommer[terms_accepted]=1&trip_custommer[space_count]=2",
                new String[] {MessagesTest.register("Anna", true).getString("cookie")});

        assertEquals(1, GcmHost.deliver(app()));
        run(shadowOf(app()).getNextStartedService());
        Notification booking = notification(PushNotificationService.MESSAGE_NOTIFICATION_ID);
        // The title names the rider and the seat count of the booking: Anna, 2.
        assertEquals("Նոր ամրագրում՝ Anna, 2 տեղ", booking.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        booking.contentIntent.send();
        TripInfoActivity info = (TripInfoActivity) Screens.next();
        // The trip screen loads its details from the server, so the test waits for the driver's
        // full name to appear.
        until(() -> Screens.texts(info.getWindow().getDecorView()).contains("Davit Test"));
    }

    @Test
    public void anAgentsMessageIsPushedWhileTheChatIsClosedAndItsNotificationOpensTheChat() throws Exception {
        // The chat session exists only once the chat library is ready, so its chat id is read
        // after this wait.
        until(ChatFacade::isReady);
        // An agent named Maria says a line in this device's chat through the chat server. That
        // leaves one push to deliver.
        synevik.Synevik.start().say(ChatFacade.getSession().getChat().getChatId(), "Maria", "Your bag is found");

        assertEquals(1, GcmHost.deliver(app()));
        run(shadowOf(app()).getNextStartedService());
        // The chat's push does not use the app's message notification id. It is posted under id
        // 921, with the title from the synevik_notification_title string.
        assertNull(notification(PushNotificationService.MESSAGE_NOTIFICATION_ID));
        Notification chat = notification(921);
        assertEquals(app().getString(R.string.synevik_notification_title), chat.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        chat.contentIntent.send();
        SyneVikChatActivity screen = (SyneVikChatActivity) Screens.next();
        until(() -> Screens.texts(screen.getWindow().getDecorView()).contains("Your bag is found"));
    }

    @Test
    public void theScreenInFrontShowsOneBarWhileTheNetworkIsGone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String bar = app().getString(R.string.no_internet_connection);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Kept so that the same network can be put back at the end.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The shadow now reports no active network. The broadcast with EXTRA_NO_CONNECTIVITY set
        // tells receivers the connection is lost.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Screens.wait(10);
        // Offline without EXTRA_NO_CONNECTIVITY: the last state is told again, and the bar stays one.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_IS_FAILOVER, true));
        Screens.wait(1000);
        // The bar's text is counted rather than merely found, so a second bar added by the
        // repeated broadcast would fail the test.
        assertEquals(1, Collections.frequency(Screens.texts(main.getWindow().getDecorView()), bar));

        // A screen that comes to the front meanwhile shows it too, till the network is back.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Screens.wait(1000);
        assertTrue(Screens.texts(help.getWindow().getDecorView()).contains(bar));
        // The network is restored before the broadcast so that any check of the active network
        // sees it again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        Screens.wait(1000);
        assertFalse(Screens.texts(help.getWindow().getDecorView()).contains(bar));
    }

    // --- helpers ---

    /** A push as GcmHost starts the listener service with it: the sender, then key/value pairs. */
    private static Intent push(String from, String... data) {
        // The sender goes in the "from" extra, and the explicit class makes the intent start
        // PushNotificationService.
        Intent push = new Intent(GcmHost.ACTION_RECEIVE).setClass(app(), PushNotificationService.class).putExtra("from", from);
        // Pairs are read two at a time, so data must have an even length. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        return push;
    }

    /** Runs the service the host started, as Android would. */
    private static void run(Intent start) throws Exception {
        // The service class is loaded from the intent's component name, so any service the host
        // started can be run. create() followed by startCommand with flags 0 and start id 1 is a
        // first start.
        Robolectric.buildService(Class.forName(start.getComponent().getClassName()).asSubclass(Service.class), start)
                .create().startCommand(0, 1);
    }

    private static Notification notification(int id) {
        // Returns null when nothing was posted under that id; the chat test relies on this.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> devices(JSONObject user) {
        // The backend's device tokens for the account, found by the email in the user JSON.
        return Backend.start().devices(user.optString("email"));
    }




    /** Signs the user in on the login screen, over the main screen that is open. */
    private static void signIn(JSONObject user) throws Exception {
        // The login screen is built over whatever main screen the test has already set up. Every
        // account signs in with the password secret.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(user.getString("email"));
        ((EditText) login.findViewById(R.id.input_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing is taken as the end of sign-in.
        until(login::isFinishing);
        // Clearing the queue of started activities leaves later checks of the next screen with
        // only what the test itself triggers.
        shadowOf(app()).clearNextStartedActivities();
    }


    /** Lets the app work (its calls answer on the main looper) until the condition holds. */
    private static void until(BooleanSupplier done) throws Exception {
        // The deadline is 15 seconds of real time. Each round calls Screens.wait(50) and sleeps 20
        // ms of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes while the condition is still false.
            // A condition that is already true never reads the clock.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Screens.wait(50);
            Thread.sleep(20);
        }
    }
}
